package com.elvalio.itelmobiledialer.ims.stickers;

import com.lorlato.android.billing.ProductDetails;

/**
 * A coin pack of the store: its Play product and the coin count taken from the SKU.
 */
public class ProductItem {
	public ProductDetails details;
	public int skuNumber;
}
