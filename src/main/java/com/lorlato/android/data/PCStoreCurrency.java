/*
 * A named list of currency packs read from JSON; getProducts returns the held array itself, not a
 * copy.
 */
package com.lorlato.android.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties (ignoreUnknown = true)
@SuppressWarnings("unused")
public class PCStoreCurrency {

	private String name;
	private PCCurrency[] products;

	public String getName() { return name; }

	public PCCurrency[] getProducts() { return products; }
}
