package com.lorlato.android.data;

import java.util.Comparator;

class PCContentGroup$1 implements Comparator<PCContent>{
	final PCContentGroup group;
	
	PCContentGroup$1(final PCContentGroup group) {
		this.group = group;
	}
	
	/**
	 * Ascending by name, case-sensitive via String.compareTo.
	 */
	@Override
	public int compare(PCContent lhs, PCContent rhs) {
		return (lhs.getName().compareTo(rhs.getName()));
	}
}
