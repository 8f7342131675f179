package com.lorlato.android.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lorlato.android.utils.ImageSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This class represents a content object containing one or more contents.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PCContentGroup implements IPCData {
  /**
   * Orders accepted by sortContents. Null leaves the order unchanged.
   */
  public enum ContentSortType {
  	NAME,
  	CONTENT_ID,
  	PRICE
  }

  /**
   * Type of purchase options
   *
   */
  public interface PurchaseOptions {
  	/**
  	 * Known string values for a content group's purchase_option field.
  	 */
  	public static final String APP_CURRENCY   = "app_currency";
  	public static final String IN_APP_BILLING = "in_app_billing";
  	public static final String PICO_CURRENCY  = "pico_currency";
  }

  /**
   * Field names mirror the JSON keys. Unknown keys are ignored when parsing.
   */
  private String content_group_id;
  private boolean downloaded;
  private String name;
  private String desc;

  // Content group specific details
  private List<PCContent> contents; // Array created to store the contents of a content group when fetching content group.
  private String purchase_option;
  private int price;
  private String vendor_id;
  
  // List of contentIds that this content group has
  private List<String> contentIds;
  
  // Sorted set that combines all tags for the contents.
  private SortedSet<String> allTags;

  /**
   * Null when contents is null or empty. getBrand and the preview image both come from this first
   * entry.
   */
  public PCContent firstContent() {
    return (contents != null && contents.size() > 0) ? contents.get(0) : null;
  }
  
  /*
   * (non-Javadoc)
   * @see com.lorlato.android.data.IPCData#isContentGroup()
   */
  @Override
  public boolean isContentGroup() {
    return true;
  }

  // Getters and setters
  
  public String getContent_group_id() { return content_group_id; }
  public void setContent_group_id(String content_group_id) { this.content_group_id = content_group_id; }

  public List<PCContent> getContents() { return contents; }
  /**
   * Also rebuilds contentIds from the new list, which isPurchased relies on. A null list throws
   * NullPointerException here. The cached tag set is cleared.
   */
  public void setContents(List<PCContent> contents) { 
    this.contents = contents; 
    this.allTags = null;
    this.contentIds = new ArrayList<String>();
    for (int i = 0; i < this.contents.size(); i++) {
      this.contentIds.add(this.contents.get(i).getContent_id());
    }
  }

  public String getDesc() { return desc; }
  public void setDesc(String desc) { this.desc = desc; }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public int getPrice() { return price; }
  public void setPrice(int price) { this.price = price; }

  /**
   * Price is held in hundredths, so 199 gives 1.99.
   */
  public float getIABPrice() { return ((float) price / 100); }

  public boolean isDownloaded() { return downloaded; }
  public void setDownloaded(boolean downloaded) { this.downloaded = downloaded; }

  public String getPurchase_option() { return purchase_option; }
  public void setPurchase_option(String purchase_option) { this.purchase_option = purchase_option; }

  public String getVendor_id() { return vendor_id; }
  public void setVendor_id(String vendor_id) { this.vendor_id = vendor_id; }
  
  /**
   * Returns null when there are no contents. The union of tags is built once on the first call and
   * reused after that. Null contents are skipped.
   */
  public SortedSet<String> tags() {
  	SortedSet<String> allTags = null;
    if (this.contents == null || this.contents.size() <= 0)
      return null;

    if (this.allTags == null) {
      this.allTags = new TreeSet<String>();
      for (PCContent content : contents) {
        if (content != null)
          this.allTags.addAll(content.getTags());
      }
    }
    
    allTags = this.allTags;

    return allTags;
  }

  public PCBrand getBrand() {
    return firstContent() != null ? firstContent().getBrand() : null;
  }

  /**
   * Get the URL for the preview image. A preview image will be of the first content.
   * 
   * @param size Size of preview image.
   * @return URL of the preview image.
   */
  public String urlForPreviewImage(ImageSize size) {
    // Uses the first content only, and gives null when there are no contents. size must not be
    // null, since switching on a null enum throws.
    String url = null;
    if (contents != null && contents.size() > 0) {
      PCContent content = contents.get(0);
      switch (size) {
        case SMALL:
          url = content.getSmall_image();
          break;
        case MEDIUM:
          url = content.getMedium_image();
          break;
        case LARGE:
          url = content.getLarge_image();
          break;
      }
    }

    return url;
  }

  /**
   * Sorts contents in place. An empty list or an unrecognised sort type leaves the order
   * unchanged.
   */
  public void sortContents(ContentSortType sortBy) {
    Comparator<PCContent> comparator = null;
    if (contents != null && contents.size() > 0) {
      if (sortBy == ContentSortType.NAME) {
        comparator = new Comparator<PCContent>() {
        	/**
        	 * Ascending by name, case-sensitive via String.compareTo.
        	 */
        	@Override
        	public int compare(PCContent lhs, PCContent rhs) {
        		return (lhs.getName().compareTo(rhs.getName()));
        	}
        };
      } else if (sortBy == ContentSortType.CONTENT_ID) {
        comparator = new Comparator<PCContent>() {
        	/**
        	 * Ascending by content id compared as strings, so "10" sorts before "9".
        	 */
        	@Override
        	public int compare(PCContent lhs, PCContent rhs) {
        		return (lhs.getContent_id().compareTo(rhs.getContent_id()));
        	}
        };
      } else if (sortBy == ContentSortType.PRICE) {
        comparator = new Comparator<PCContent>() {
        	/**
        	 * Ascending by price, e.g. 100 before 250.
        	 */
        	@Override
        	public int compare(PCContent lhs, PCContent rhs) {
        		return (lhs.getPrice() - rhs.getPrice());
        	}
        };
      }
      if (comparator != null)
        Collections.sort(contents, comparator);
    }
  }

  /**
   * Check whether all the contents in this content group have been purchased.
   * 
   * @param purchasedContents List of purchased contents to check against.
   * @return Whether all the contents in this content group have been purchased.
   */
  public boolean isPurchased(List<String> purchasedContents) {
    // True only when every id in contentIds is in purchasedContents. False if either list is
    // missing or purchasedContents is empty.
    return (contentIds != null && purchasedContents != null && purchasedContents.size() > 0) ? purchasedContents.containsAll(contentIds) : false;
  }
  
  @Override
  public String toString() {
    // Calls tags(), so printing the group fills the tag cache.
    return super.toString() + " Id: " + this.content_group_id + ", Name: " + this.name + ", No. of contents in group: " + ((this.contents != null) ? this.contents.size() : "0") + ", Price: " + this.price + ", All Tags: " + this.tags();
  }

}
