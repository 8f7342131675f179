/*
 * Declares one callback that takes a tab position as an int.
 */
package com.elvalio.itelmobiledialer.phonebook;

public interface TabSelectionListener {
	void clearCheckedItem(int tabPosition);
}
