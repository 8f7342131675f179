package com.elvalio.itelmobiledialer.ims.stickers;

import java.util.Comparator;

/**
 * Smallest pack first; the store's prices grow with the coin count.
 */
class PriceComparator implements Comparator<ProductItem> {
	@Override
	public int compare(ProductItem lhs, ProductItem rhs) {
		return lhs.skuNumber < rhs.skuNumber ? -1 : (lhs.skuNumber == rhs.skuNumber ? 0 : 1);
	}
}
