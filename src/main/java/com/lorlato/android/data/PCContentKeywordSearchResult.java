/*
 * Holds the two halves of a keyword search, matching contents and matching content groups, each as
 * a PCContentSearchResult. The static factory first lets the shared parser build the object from
 * the whole JSON. It then passes each nested JSON object that is present to that half's own
 * resultsFromJSONObject as a second step.
 */
package com.lorlato.android.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lorlato.android.utils.PCLogger;

import java.io.IOException;

import org.json.JSONObject;

/**
 * This class represents the search results of a keyword search.
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PCContentKeywordSearchResult {
  private PCContentSearchResult contents;
  private PCContentSearchResult content_groups;

  /**
   * A null json returns null. If the first parse throws IOException, the stack trace is printed
   * and null is returned.
   */
  public static PCContentKeywordSearchResult contentKeywordSearchResultFromJSONObject(JSONObject json) {
    PCContentKeywordSearchResult searchResult = null;

    if (json != null) {
      PCLogger.d("LorlaToAndroidSDK", "[PCContentKeywordSearchResult.contentKeywordSearchResultFromJSONObject]");
      try {
        searchResult = (PCContentKeywordSearchResult) PCModelObjectParser.objectFromJSONObject(json, PCContentKeywordSearchResult.class);
        // Assumes the first parse set this field whenever the key exists; otherwise the call would
        // throw NullPointerException.
        if (json.has("contents"))
          searchResult.getContents().resultsFromJSONObject(json.optJSONObject("contents"));
        if (json.has("content_groups"))
          searchResult.getContent_groups().resultsFromJSONObject(json.optJSONObject("content_groups"));
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return searchResult;
  }

  public PCContentSearchResult getContent_groups() { return content_groups; }
  public void setContent_groups(PCContentSearchResult content_groups) { this.content_groups = content_groups; }

  public PCContentSearchResult getContents() { return contents; }
  public void setContents(PCContentSearchResult contents) { this.contents = contents; }

  @Override
  public String toString() {
    return super.toString() + ",\nContents: <" + contents + ">,\nContent groups: <" + content_groups + ">";
  }
}
