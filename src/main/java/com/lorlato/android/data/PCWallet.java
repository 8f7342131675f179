/*
 * A wallet read from JSON whose balance may be absent, with a map form and a text form of it.
 */
package com.lorlato.android.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

@JsonIgnoreProperties (ignoreUnknown = true)
@SuppressWarnings("unused")
public class PCWallet {

	// Boxed so that a missing balance stays null instead of 0, which toHashMap tests.
	private Integer balance;

	public Integer getBalance() { return balance; }

	// Same rule as PCStoreUser.toHashMap: a null balance is left out.
	public HashMap<String, Object> toHashMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (balance != null)
			map.put("balance", balance);
		return map;
	}

	@Override
	public String toString() {
		return super.toString() + " balance: " + balance;
	}
}
