/*
 * Jackson-mapped store user holding an id and a wallet, which toHashMap flattens into a map,
 * nesting the wallet's own map.
 */
package com.lorlato.android.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

@JsonIgnoreProperties (ignoreUnknown = true)
@SuppressWarnings("unused")
public class PCStoreUser {

	private String store_user_id;
	private PCWallet wallet;

	public String getStore_user_id() {
		return store_user_id;
	}

	public void setStore_user_id(String store_user_id) {
		this.store_user_id = store_user_id;
	}

	public PCWallet getWallet() {
		return wallet;
	}

	public void setWallet(PCWallet wallet) {
		this.wallet = wallet;
	}

	public HashMap<String, Object> toHashMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Null fields are left out rather than stored as null, so a user with neither field gives
		// an empty map.
		if (store_user_id != null)
			map.put("store_user_id", store_user_id);
		if (wallet != null)
			map.put("wallet", wallet.toHashMap());
		return map;
	}

	@Override
	public String toString() {
		return String.format(
			"%s store_user_id: %s | wallet: %s",
			super.toString(),
			store_user_id,
			String.valueOf(wallet)
		);
	}

}
