package com.lorlato.android.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A currency pack: vendor_id is the billing SKU, currency_product_id the store's own id.
 */
@JsonIgnoreProperties (ignoreUnknown = true)
@SuppressWarnings("unused")
public class PCCurrency {

	private String vendor_id;
	private String currency_product_id;
	private int quantity;
	private double price;

	public String getVendor_id() { return vendor_id; }

	public String getCurrency_product_id() { return currency_product_id; }

	public int getQuantity() { return quantity; }

	public double getPrice() { return price; }
}
