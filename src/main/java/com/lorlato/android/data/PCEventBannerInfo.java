package com.lorlato.android.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A banner: image is the picture's URL, url the target opened on tap.
 */
@JsonIgnoreProperties (ignoreUnknown = true)
@SuppressWarnings("unused")
public class PCEventBannerInfo {

	private String image;
	private String url;

	public String getImage() { return image; }

	public String getUrl() { return url; }
}
