package com.lorlato.android.data;

import java.util.Comparator;

class PCCategoriesSearchResult$2 
	implements Comparator<PCContentTag> {
	
	final PCCategoriesSearchResult result;
	
	PCCategoriesSearchResult$2(final PCCategoriesSearchResult result) {
		this.result = result;
	}
	
	/**
	 * Ascending by numeric tag id, e.g. 3 before 12.
	 */
	@Override
	public int compare(PCContentTag lhs, PCContentTag rhs) {
    return lhs.getTag_id() - rhs.getTag_id();
	}
}
