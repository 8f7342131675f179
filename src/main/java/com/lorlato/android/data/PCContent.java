/*
 * Carries one sticker as the store's JSON describes it; with ignoreUnknown, keys that have no
 * matching field are dropped instead of failing the parse. It reports itself as a single content,
 * never a group, so code holding IPCData can tell it from PCContentGroup. getImageURLForSize maps
 * an ImageSize to one of its three image URLs.
 */
package com.lorlato.android.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lorlato.android.utils.ImageSize;

import java.util.List;

/**
 * This class represents a single content (sticker) as served by the store API.
 */
@JsonIgnoreProperties (ignoreUnknown = true)
@SuppressWarnings("unused")
public class PCContent implements IPCData {

	private String content_id;
	private String name;
	private String small_image;
	private String medium_image;
	private String large_image;
	private String content_url;
	private String file_type;
	// May be null when the JSON has no tags; PCStickerPurchaseActivity turns a null list into an
	// empty one.
	private List<String> tags;
	// PCStickerPurchaseActivity shows a price of 0 or below as free.
	private int price;
	private PCBrand brand;

	@Override
	public boolean isContentGroup() {
		return false;
	}

	public String getContent_id() { return content_id; }
	public void setContent_id(String content_id) { this.content_id = content_id; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getSmall_image() { return small_image; }
	public void setSmall_image(String small_image) { this.small_image = small_image; }

	public String getMedium_image() { return medium_image; }
	public void setMedium_image(String medium_image) { this.medium_image = medium_image; }

	public String getLarge_image() { return large_image; }
	public void setLarge_image(String large_image) { this.large_image = large_image; }

	public String getContent_url() { return content_url; }
	public void setContent_url(String content_url) { this.content_url = content_url; }

	public String getFile_type() { return file_type; }
	public void setFile_type(String file_type) { this.file_type = file_type; }

	public List<String> getTags() { return tags; }
	public void setTags(List<String> tags) { this.tags = tags; }

	public int getPrice() { return price; }
	public void setPrice(int price) { this.price = price; }

	public PCBrand getBrand() { return brand; }

	/**
	 * Same choice as PCContentGroup.urlForPreviewImage; other sizes give null.
	 */
	public String getImageURLForSize(ImageSize size) {
		// size must not be null: a switch on a null enum throws NullPointerException.
		switch (size) {
			case SMALL:
				return small_image;
			case MEDIUM:
				return medium_image;
			case LARGE:
				return large_image;
			default:
				return null;
		}
	}

	@Override
	public String toString() {
		// super.toString puts the class name and hash code in front of the fields.
		return super.toString() + " Id: " + content_id + ", Name: " + name + ", Type: " + file_type + ", Price: " + price + ", Tags: " + tags;
	}
}
