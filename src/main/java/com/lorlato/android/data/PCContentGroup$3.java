package com.lorlato.android.data;

import java.util.Comparator;

class PCContentGroup$3 implements Comparator<PCContent>{
	final PCContentGroup group;
	
	PCContentGroup$3(final PCContentGroup group) {
		this.group = group;
	}
	
	/**
	 * Ascending by price, e.g. 100 before 250.
	 */
	@Override
	public int compare(PCContent lhs, PCContent rhs) {
		return (lhs.getPrice() - rhs.getPrice());
	}
}
