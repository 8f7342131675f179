/*
 * Jackson-mapped store record whose currency supplies the products the convenience methods expose.
 * availableProducts copies the currency's product array into a cache on its first call.
 * availableVendorIds and currencyProductWithVendorId both read through it, so all three see the
 * products as they were at that first call.
 */
package com.lorlato.android.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties (ignoreUnknown = true)
@SuppressWarnings("unused")
public class PCStore {

	private String name;
	private String created_at;
	private String updated_at;
	private String description;
	private PCStoreCurrency currency;

	private PCCurrency[] products;
	private String[] vendorIds;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public PCStoreCurrency getCurrency() {
		return currency;
	}

	public void setCurrency(PCStoreCurrency currency) {
		this.currency = currency;
	}

	// -----------------------------------------------------------
	// Convenience Methods
	// -----------------------------------------------------------

	public PCCurrency[] availableProducts() {
		if (this.products == null) {
			this.products = new PCCurrency[currency.getProducts().length];
			System.arraycopy(currency.getProducts(), 0, products, 0, products.length);
		}
		// Each call returns a new array, so callers cannot reorder or replace the cache, though
		// the PCCurrency elements are shared.
		PCCurrency[] productsCopy = new PCCurrency[this.products.length];
		System.arraycopy(this.products, 0, productsCopy, 0, productsCopy.length);
		return productsCopy;
	}

	public String[] availableVendorIds() {
		// Vendor ids keep product order, so index i matches product i. This cached array itself is
		// returned, not a copy.
		if (this.vendorIds == null) {
			PCCurrency[] products = availableProducts();
			this.vendorIds = new String[products.length];
			int i = 0;
			for (PCCurrency product : products) {
				this.vendorIds[i++] = product.getVendor_id();
			}
		}
		return this.vendorIds;
	}

	// Scans a fresh copy in order; the first product whose vendor id equals the argument wins, and
	// null means no match.
	public PCCurrency currencyProductWithVendorId(String vendorId) {
		for (PCCurrency product : availableProducts()) {
			if (product.getVendor_id().equals(vendorId)) {
				return product;
			}
		}
		return null;
	}

}
