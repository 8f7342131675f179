/*
 * Wraps an integer success field and a nested SignInData that carries the token, ignoring unknown
 * fields.
 */
package com.draronia.zipt.models.chat.signin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SigninUUID {

    public int success;
    public SignInData data;
}
