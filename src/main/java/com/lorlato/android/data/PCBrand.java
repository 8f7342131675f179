/*
 * A store brand read from JSON; only its name is kept, and unknown keys are ignored.
 */
package com.lorlato.android.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties (ignoreUnknown = true)
@SuppressWarnings("unused")
public class PCBrand {

	private String name;

	public String getName() { return name; }
}
