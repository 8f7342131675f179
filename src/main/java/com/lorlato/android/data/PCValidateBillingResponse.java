package com.lorlato.android.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Server answer to a billing validation: the updated store user and whether the transaction is valid.
 */
@JsonIgnoreProperties (ignoreUnknown = true)
@SuppressWarnings("unused")
public class PCValidateBillingResponse {

	private PCStoreUser store_user;
	private boolean valid_transaction;

	public PCStoreUser getStore_user() { return store_user; }

	public boolean isValid_transaction() { return valid_transaction; }
}
