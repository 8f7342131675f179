/*
 * Holds one page of a content search response. Jackson fills page, per_page, total_count and
 * category through PCModelObjectParser. resultsFromJSONObject then walks the raw "results" array
 * and sorts each entry into a content or a content group by which id key it carries. The two lists
 * stay null until that method runs on an object with a "results" array; after that they are
 * counted by actualCount, reordered in place by the sort methods and summarised by toString.
 */
package com.lorlato.android.data;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lorlato.android.utils.PCLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keys with no matching property are dropped by Jackson instead of failing the parse.
 */
@JsonIgnoreProperties (ignoreUnknown = true)
@SuppressWarnings("unused")
public class PCContentSearchResult {

	private int page;
	private int per_page;
	private int total_count;
	private PCContentTag category;
	private List<PCContent> contents;
	private List<PCContentGroup> contentGroups;
	// The raw array is kept so toString can report its length, which counts entries that matched
	// neither id key.
	private JSONArray results;

	public static enum SortType {
		NAME, CONTENT_ID, PRICE
	}

	// Returns null when object is null or when Jackson throws IOException. An object without
	// "results" still yields a result, with only the paging fields set and both lists null.
	public static PCContentSearchResult contentSearchResultFromJSONObject(JSONObject object) {
		if (object != null) {
			PCLogger.d("LorlaToAndroidSDK", "[PCContentSearchResult.contentSearchResultFromJSONObject]");
			try {
				PCContentSearchResult result = (PCContentSearchResult) PCModelObjectParser.objectFromJSONObject(object, PCContentSearchResult.class);
				// This check only decides whether to warn; resultsFromJSONObject repeats it
				// itself.
				if (object.has("results")) {
					result.resultsFromJSONObject(object);
				} else {
					Log.w("LorlaToAndroidSDK", "JSON object does not have \"results\" property.");
				}
				return result;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	void resultsFromJSONObject(JSONObject object) {
		if (object != null && object.has("results")) {
			results = object.optJSONArray("results");
			PCLogger.d("LorlaToAndroidSDK", String.valueOf(results));
			if (results != null) {
				// Fresh lists replace any earlier ones, so a second call rebuilds rather than
				// appends.
				contents = new ArrayList<PCContent>();
				contentGroups = new ArrayList<PCContentGroup>();
				try {
					for (int i = 0, max = results.length(); i < max; i++) {
						JSONObject cObj = results.optJSONObject(i);
						if (cObj != null) {
							// An entry with both keys counts as content, and one with neither, or
							// a non-object entry, is skipped. For example,
							// [{"content_id":..},{"content_group_id":..},{"x":1}] gives one
							// content and one group from an array of length 3.
							if (cObj.has("content_id")) {
								PCContent content = (PCContent) PCModelObjectParser.objectFromJSONObject(cObj, PCContent.class);
								contents.add(content);
							} else if (cObj.has("content_group_id")) {
								PCContentGroup group = (PCContentGroup) PCModelObjectParser.objectFromJSONObject(cObj, PCContentGroup.class);
								contentGroups.add(group);
							}
						}
					}
				} catch (IOException e) {
					// One IOException ends the whole loop, and the items parsed before it stay in
					// the lists.
					e.printStackTrace();
				}
			}
		} else {
			Log.w("LorlaToAndroidSDK", "JSON object is null or does not have \"results\" property.");
		}
	}

	public PCContentTag getCategory() {
		return category;
	}

	public void setCategory(PCContentTag category) {
		this.category = category;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPer_page() {
		return per_page;
	}

	public void setPer_page(int per_page) {
		this.per_page = per_page;
	}

	public int getTotal_count() {
		return total_count;
	}

	public void setTotal_count(int total_count) {
		this.total_count = total_count;
	}

	public List<PCContent> getContents() {
		return contents;
	}

	public List<PCContentGroup> getContentGroups() {
		return contentGroups;
	}

	// Counts parsed items, not total_count, and a null list counts as 0. For example, 3 contents
	// and 2 groups give 5.
	public int actualCount() {
		int val = 0;
		if (this.contents != null)
			val += this.contents.size();
		if (this.contentGroups != null)
			val += this.contentGroups.size();
		return val;
	}

	// Sorts in place, and getContents hands out the same list, so callers see the new order. A
	// null or empty list, or a null type, leaves it untouched. Collections.sort is stable, so
	// equal keys keep their order.
	public void sortContents(final SortType type) {
		if (contents != null && contents.size() > 0) {
			Comparator<PCContent> comparator = null;
			if (type == SortType.NAME) {
				comparator = new Comparator<PCContent>() {
					@Override
					public int compare(final PCContent left, final PCContent right) {
						return (left.getName().compareTo(right.getName()));
					}
				};
			} else if (type == SortType.CONTENT_ID) {
				comparator = new Comparator<PCContent>() {
					@Override
					public int compare(final PCContent left, final PCContent right) {
						return (left.getContent_id().compareTo(right.getContent_id()));
					}
				};
			} else if (type == SortType.PRICE) {
				comparator = new Comparator<PCContent>() {
					@Override
					public int compare(final PCContent left, final PCContent right) {
						// Ascending price: comparing 100 with 250 gives -150, so the 100 item
						// comes first.
						return left.getPrice() - right.getPrice();
					}
				};
			}
			if (comparator != null) {
				Collections.sort(this.contents, comparator);
			}
		}
	}

	// Follows the same rules as sortContents, but CONTENT_ID compares content_group_id.
	public void sortContentGroups(final SortType type) {
		if (contentGroups != null && contentGroups.size() > 0) {
			Comparator<PCContentGroup> comparator = null;
			if (type == SortType.NAME) {
				comparator = new Comparator<PCContentGroup>() {
					@Override
					public int compare(final PCContentGroup left, final PCContentGroup right) {
						return (left.getName().compareTo(right.getName()));
					}
				};
			} else if (type == SortType.CONTENT_ID) {
				comparator = new Comparator<PCContentGroup>() {
					@Override
					public int compare(final PCContentGroup left, final PCContentGroup right) {
						return (left.getContent_group_id().compareTo(right.getContent_group_id()));
					}
				};
			} else if (type == SortType.PRICE) {
				comparator = new Comparator<PCContentGroup>() {
					@Override
					public int compare(final PCContentGroup left, final PCContentGroup right) {
						return left.getPrice() - right.getPrice();
					}
				};
			}
			if (comparator != null) {
				Collections.sort(this.contentGroups, comparator);
			}
		}
	}

	@Override
	public String toString() {
		// "Actual items count" is the raw array length, skipped entries included, so it can differ
		// from actualCount.
		return super.toString() +
				" Page: " + page +
				", Items Per Page: " + per_page +
				", Actual items count: " + (results != null ? results.length() : "0") +
				", Total count: " + total_count +
				", No. of contents: " + (contents != null ? contents.size() : "0") +
				", No. of content groups: " + (contentGroups != null ? contentGroups.size() : "0");
	}

}
