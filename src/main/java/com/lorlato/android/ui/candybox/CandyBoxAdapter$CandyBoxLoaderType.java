package com.lorlato.android.ui.candybox;

/**
 * Type for loading content in the candybox, loading
 * options will allow you to determine what exactly gets
 * asynchronously loaded when you open the input panel
 * 
 *
 */
public enum CandyBoxAdapter$CandyBoxLoaderType {
	/**
	 * Adding a constant sends CandyBoxAdapter.getCount to its default branch, which counts all
	 * purchased content.
	 */
	CURSOR_TYPE_ALL_CONTENT,
	CURSOR_TYPE_RECENT,
	CURSOR_TYPE_FAVORITES,
	CURSOR_TYPE_CONTENT_GROUPS
}
