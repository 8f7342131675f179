package com.lorlato.android.data;

/**
 * Orders accepted by sortResults. Passing null keeps the server order.
 */
public enum PCCategoriesSearchResult$SortType {
  NAME,
  TAG_ID,
}
