/*
 * Holds one page of category search results, filled from JSON by the shared model parser, with
 * unknown JSON properties ignored. PCCategoriesHelper parses the response and then calls
 * sortResults with the caller's sort type, so the list it hands to listeners is already in order.
 */
package com.lorlato.android.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class represents the search results for categories.
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PCCategoriesSearchResult {
  public enum SortType {
    NAME,
    TAG_ID,
  }

  private int page;
  private int per_page;
  private List<PCContentTag> results;
  private int total_count;

  public int getPage() { return page; }
  public void setPage(int page) { this.page = page; }

  public int getPer_page() { return per_page; }
  public void setPer_page(int per_page) { this.per_page = per_page; }

  public List<PCContentTag> getResults() { return results; }
  public void setResults(List<PCContentTag> results) { this.results = results; }

  public int getTotal_count() { return total_count; }
  public void setTotal_count(int total_count) { this.total_count = total_count; }

  /**
   * Sorts the results list in place. A null list, or a sort type that matches neither branch (such
   * as null), leaves the order unchanged.
   */
  public void sortResults(SortType sortBy) {
    Comparator<PCContentTag> comparator = null;
    if (results != null) {
      if (sortBy == SortType.NAME) {
        comparator = new Comparator<PCContentTag>() {
        	@Override
        	public int compare(PCContentTag lhs, PCContentTag rhs) {
        	  // String.compareTo is case-sensitive, so "Zoo" sorts before "apple".
        	  return lhs.getName().compareTo(rhs.getName());
        	}
        };
      } else if (sortBy == SortType.TAG_ID) {
        comparator = new Comparator<PCContentTag>() {
        	@Override
        	public int compare(PCContentTag lhs, PCContentTag rhs) {
        	  // A negative difference puts lhs first; for example, tag ids 3 and 7 give -4, so tag
        	  // 3 comes first.
        	  return lhs.getTag_id() - rhs.getTag_id();
        	}
        };
      }
      if (comparator != null)
        Collections.sort(results, comparator);
    }
  }

  @Override
  public String toString() {
    return super.toString() + " No. of categories: " + (results != null ? results.size() : 0) + ", Page: " + page + ", Per page: " + per_page + ", Total count: " + total_count;
  }
}
