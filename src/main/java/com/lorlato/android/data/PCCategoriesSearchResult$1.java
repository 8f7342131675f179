package com.lorlato.android.data;

import java.util.Comparator;

class PCCategoriesSearchResult$1 
	implements Comparator<PCContentTag> {
	
	final PCCategoriesSearchResult result;
	
	PCCategoriesSearchResult$1(final PCCategoriesSearchResult result) {
		this.result = result;
	}
	
	/**
	 * Ascending by name using String.compareTo, which is case-sensitive: "Zoo" sorts before
	 * "apple".
	 */
	@Override
	public int compare(PCContentTag lhs, PCContentTag rhs) {
	  return lhs.getName().compareTo(rhs.getName());
	}
}
