/*
 * Tracks one image download: its URL, local path, size class, file size, status flags and the time
 * it was added. An instance is built either from a URL alone, stamped with the current time, or
 * from a map shaped like the one asHashMap produces, where the flags are stored as 1 or 0 and the
 * date as epoch milliseconds. asPCContent turns the URL into a PCContent that holds the small,
 * medium and large variant URLs worked out by PicoImageURL.
 */
package com.lorlato.android.utils;

import com.lorlato.android.data.PCContent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PicoTrackedDownloadContent {
	
	/**
	 * Size classes stored in imageSize; UNKNOWN remains when the URL is null or cannot be parsed.
	 */
	public static final Integer IMAGE_UNKNOWN = -1;
	public static final Integer IMAGE_SMALL = 0;
	public static final Integer IMAGE_MEDIUM = 1;
	public static final Integer IMAGE_LARGE = 2;
	
	/**
	 * Map keys shared by asHashMap and the map constructor. URL_KEY and IMAGE_SIZE_KEY are written
	 * but never read back, because both values come from the URL argument.
	 */
	public static final String URL_KEY = "url";
	public static final String PATH_KEY = "path";
	public static final String IMAGE_SIZE_KEY = "image_size";
	public static final String FILE_SIZE_KEY = "file_size";
	public static final String DOWNLOADED_KEY = "downloaded";
	public static final String VERIFIED_KEY = "verified";
	public static final String IN_QUEUE_KEY = "in_queue";
	public static final String ADDED_ON_KEY = "added_on";
	
	public String url = null;
	public String localPath = null;
	public Integer imageSize = IMAGE_UNKNOWN;
	public Integer fileSize = 0;
	public Boolean downloaded = false;
	public Boolean verified = false;
	public Boolean inQueue = false;
	
	public Date addedOn = null;

	public static PicoTrackedDownloadContent newTrackedContent(String urlString) {
		return newTrackedContent(urlString, null);
	}
	
	public static PicoTrackedDownloadContent newTrackedContent(String urlString, 
			Map<String,Object> valuesDict) {
		return new PicoTrackedDownloadContent(urlString, valuesDict);
	}
	
	/**
	 * The size class is always derived from urlString. When a map is given, the three flags must
	 * be Integer values and ADDED_ON_KEY a Long, because they are unboxed directly; a flag counts
	 * as true only when it equals 1.
	 */
	public PicoTrackedDownloadContent(String urlString, Map<String,Object> valuesDict) {
	    this.url = urlString;
	    checkImageSizeByURL();
	    
	    if (valuesDict != null) {
	        this.localPath = (String)valuesDict.get(PATH_KEY);
	        this.fileSize = (Integer)valuesDict.get(FILE_SIZE_KEY);
	        this.downloaded = ((Integer)valuesDict.get(DOWNLOADED_KEY)) == 1;
	        this.verified = ((Integer)valuesDict.get(VERIFIED_KEY)) == 1;
	        this.inQueue = ((Integer)valuesDict.get(IN_QUEUE_KEY)) == 1;
	        this.addedOn = new Date( ((Long)valuesDict.get(ADDED_ON_KEY)).longValue() );
	    } else {
	        addedOn = new Date();
	    }
	}
	
	/**
	 * Searches the URL's file part, query included, for "small", then "medium", then "large". So
	 * .../xsmall.png is SMALL and .../xlarge.png is LARGE, while a name containing none of them,
	 * such as .../100.png, counts as MEDIUM.
	 */
	private void checkImageSizeByURL() {
		if (this.url != null) {
			try {
				URL imageUrl = new URL(this.url);
				String imageUrlFile = imageUrl.getFile();
				
				if (imageUrlFile.contains("small")) {
				    imageSize = IMAGE_SMALL;
		        } else if (imageUrlFile.contains("medium")) {
		        	imageSize = IMAGE_MEDIUM;
		        } else if (imageUrlFile.contains("large")) {
		        	imageSize = IMAGE_LARGE;
		        } else {
		            imageSize = IMAGE_MEDIUM;
		        }
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
		} else {
			imageSize = IMAGE_UNKNOWN;
		}
	}
	
	/**
	 * addedOn is set on both constructor paths, so getTime() has a date to read.
	 */
	public HashMap<String,Object> asHashMap() {
	    HashMap<String, Object> result = new HashMap<String, Object>();
	    result.put(URL_KEY, this.url);
	    result.put(PATH_KEY, this.localPath);
	    result.put(IMAGE_SIZE_KEY, this.imageSize);
	    result.put(FILE_SIZE_KEY, this.fileSize);
	    result.put(DOWNLOADED_KEY, this.downloaded ? 1 : 0);
	    result.put(VERIFIED_KEY, this.verified ? 1 : 0);
	    result.put(IN_QUEUE_KEY, this.inQueue ? 1 : 0);
	    result.put(ADDED_ON_KEY, this.addedOn.getTime());
	    
	    return result;
	}
	
	/**
	 * Returns null for a null URL. Each size URL is null when PicoImageURL does not recognize the
	 * URL or cannot rewrite it for that size.
	 */
	public PCContent asPCContent() {
	    
		PCContent result = null;
	
	    if (this.url != null) {
	        result = new PCContent();
	        PicoImageURL imgURL = PicoImageURL.getImageURL(this.url);
	        
	        result.setSmall_image( imgURL.getCorrespondingURLStringForImageSize(ImageSize.SMALL) );
	        result.setMedium_image( imgURL.getCorrespondingURLStringForImageSize(ImageSize.MEDIUM) );
	        result.setLarge_image( imgURL.getCorrespondingURLStringForImageSize(ImageSize.LARGE) );
	    }
	    
	    return result;
	}
}
