package com.lorlato.android.data;

import java.util.Comparator;

class PCContentGroup$2 implements Comparator<PCContent>{
	final PCContentGroup group;
	
	PCContentGroup$2(final PCContentGroup group) {
		this.group = group;
	}
	
	/**
	 * Ascending by content id compared as strings, so "10" sorts before "9".
	 */
	@Override
	public int compare(PCContent lhs, PCContent rhs) {
		return (lhs.getContent_id().compareTo(rhs.getContent_id()));
	}
}
