/*
 * Jackson target holding only a token string, ignoring any other JSON fields.
 */
package com.draronia.zipt.models.chat.signin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SignInData {

    public String token;
}
