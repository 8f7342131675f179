package com.lorlato.android.candybox;

import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lorlato.android.data.PCContent;
import com.lorlato.android.data.PCContentGroup;
import com.lorlato.android.data.PCModelObjectParser;
import com.lorlato.android.utils.ImageSize;
import com.lorlato.android.utils.PicoImageURL;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * <h3>CandyBox Content</h3>
 * <p>CandyBox reads in and generates {@link CandyBoxContent} for persistent storage or usage in the UI. CandyBoxContent maps to a PC
 * content as well as additional CandyBox content. The following data is recorded in the CandyBox Content info: remote_url, file_name, created_at, updated_at, used_at,
 * favourite, content_group_id, content_id, purchased_as_group, tags</p>
 *   
 */
public class CandyBoxContent {
	private String contentId;
	private String contentGroupId;
	private String fileName;
	private String contentMetaInfo;
	private String remoteURL;
	private String localURL;
	private String fileType;
	private Date createdAt;
	private Date usedAt;
	private Date updatedAt;
	private boolean isFavourite;
	private boolean purchasedAsGroup;
	private List<String> tags;
	
	/**
	 * <p>Default initializer for the CandyBoxContent object</p>
	 */
	public CandyBoxContent()
	{
		// Passing a String selects the String overload rather than the PCContent one.
		this("");
	}
	
	/**
	 * <p>Initializes the CandyBoxContent with the given PCContent Object</p>
	 */
	public CandyBoxContent(PCContent pcContent)
	{
		if (pcContent != null)
		{
			setContentId(pcContent.getContent_id());
			// Falls back to the medium image URL when the content has no content URL.
			String pcContentURL = (pcContent.getContent_url() != null) ? pcContent.getContent_url() : pcContent.getMedium_image();
			// An invalid URL leaves remoteURL and fileName null. remoteURL is assigned directly,
			// so setRemoteURL's name derivation is skipped in favour of guessFileName.
			if (URLUtil.isValidUrl(pcContentURL)) {
				remoteURL = pcContentURL;
				setFileName(URLUtil.guessFileName(pcContentURL, null, null));
			}
			// An empty tag list leaves tags null, not empty.
			if (pcContent.getTags() != null && pcContent.getTags().size() > 0) {
				tags = new ArrayList<String>();
				for (String tag : pcContent.getTags()) {
					// String.valueOf turns a null tag into the text "null".
					tags.add(String.valueOf(tag));
				}
			}
		}
	}
	
	/**
	 * A URL whose fragment was built by getRemoteURL restores the content and group ids. The
	 * fragment stays in remoteURL, so getRemoteURL returns it unchanged instead of appending
	 * another. A null URL leaves every field unset.
	 */
	public CandyBoxContent(String remoteURL) {
		
		// if the remote url is missing
		if (remoteURL == null) {
			
			// break from the function
			return;
		}
		
		// update the remote url <-> automatically sets the file name as well
		setRemoteURL(remoteURL);
		
		// analyse the remote url and generate the content info
		generateContentInfoFromRemoteURL();
	}
	
	/**
	 * <p>Utility function for generating an array of {@link CandyBoxContent} from a {@link PCContentGroup}</p>
	 *  
	 * @param contentGroup the given content group that contains all the {@link PCContent} that are to be turned into {@link CandyBoxContent}
	 * @return the array of {@link CandyBoxContent} generated from the pico content group
	 */
	static public List<CandyBoxContent> getCandyBoxContentsFromGroup(PCContentGroup contentGroup) {
		List<CandyBoxContent> candyBoxContents;
		// A null group, null contents or no contents returns null, not an empty list.
		if (contentGroup != null && contentGroup.getContents() != null && contentGroup.getContents().size() > 0) {
			candyBoxContents = new ArrayList<CandyBoxContent>();
			for (PCContent content : contentGroup.getContents()) {
				
				CandyBoxContent candyBoxContent = new CandyBoxContent(content);
				// The group's id replaces whatever group id each content had.
				candyBoxContent.setContentGroupId(contentGroup.getContent_group_id());
				candyBoxContents.add(candyBoxContent);
			}
		} else {
			candyBoxContents = null;
		}
		return candyBoxContents;
	}

	/**
	 * <p>This function creates the {@link CandyBoxContent} object using the given JSON string in the format of the {@link PCContent} JSON format</p> 
	 * 
	 * @param contentJSONString the given pico content json string
	 * @return the candy box content generated using the content json string
	 */
	static public CandyBoxContent createCandyBoxContentFromJSON(String contentJSONString) {
		try {
			// Parse failures reported as IOException and a null parse result both end in a null
			// return.
			PCContent pcContent = (PCContent) PCModelObjectParser.objectFromJsonString(contentJSONString, PCContent.class);
			if (pcContent != null) {
				return new CandyBoxContent(pcContent);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * <p>This function creates the {@link CandyBoxContent} object using the given map of file info, generated by the content info parameter of {@link CandyBoxContent#getContentInfo}
	 * 
	 * @param contentInfo contentInfo: the map containing the content info to parse
	 * @return the candy box content generated with following content info
	 */
	static public CandyBoxContent createCandyBoxContentFromContentInfo(Map<String, Object> contentInfo) {
		
		// if the given map is valid
		CandyBoxContent candyBoxContent = null;
		if (contentInfo != null) {
			
			// create the candy box content object
			candyBoxContent = new CandyBoxContent();
			
			// update the local properties of the candy box content from the content info map
			if (contentInfo.containsKey("remote_url")) {
				// fileName is still null here, so setRemoteURL derives it from the URL path, and a
				// file_name entry read next overwrites it. contentId is not set yet, so no
				// fragment is added while deriving.
				candyBoxContent.setRemoteURL((String) contentInfo.get("remote_url"));
			}
			if (contentInfo.containsKey("file_name")) {
				candyBoxContent.setFileName((String) contentInfo.get("file_name"));
			}
			if (contentInfo.containsKey("created_at")) {
				try {
					// Stored timestamps are seconds as decimal strings, so "1.5" becomes 1500 ms.
					// A non-String value or unparseable text falls back to now.
					Date date = new Date((long)(1000.0 * Double.parseDouble((String) contentInfo.get("created_at"))));
					candyBoxContent.setCreatedAt(date);
				} catch (Exception e) {
					candyBoxContent.setCreatedAt(new Date());
				}
			} else {
				candyBoxContent.setCreatedAt(new Date());
			}
			if (contentInfo.containsKey("updated_at")) {
				try {
					Date date = new Date((long)(1000.0 * Double.parseDouble((String) contentInfo.get("updated_at"))));
					candyBoxContent.setUpdatedAt(date);
				} catch (Exception e) {
					candyBoxContent.setUpdatedAt(new Date());
				}
			} else {
				candyBoxContent.setUpdatedAt(new Date());
			}
			if (contentInfo.containsKey("used_at")) {
				try {
					Date date = new Date((long)(1000.0 * Double.parseDouble((String) contentInfo.get("used_at"))));
					candyBoxContent.setUsedAt(date);
				} catch (Exception e) {
					candyBoxContent.setUsedAt(new Date(0L));
				}
			} else {
				// Unlike the other two, used_at falls back to the epoch (0 ms) when missing or
				// unreadable. This matches the 0 that getContentInfo writes for a null usedAt.
				candyBoxContent.setUsedAt(new Date(0L));
			}
			if (contentInfo.containsKey("favourite")) {
				// Accepts a Boolean or the 1/0 Integer written by getContentInfo. Any other type
				// leaves the flag false.
				if (contentInfo.get("favourite") instanceof Boolean) {
					candyBoxContent.setAsFavourite((Boolean) contentInfo.get("favourite"));
				} else if (contentInfo.get("favourite") instanceof Integer) {
					candyBoxContent.setAsFavourite((Integer)contentInfo.get("favourite") == 1);
				}
			}
			if (contentInfo.containsKey("content_group_id")) {
				candyBoxContent.setContentGroupId((String)contentInfo.get("content_group_id"));
			}
			if (contentInfo.containsKey("content_id")) {
				candyBoxContent.setContentId((String)contentInfo.get("content_id"));
			}
			if (contentInfo.containsKey("purchased_as_group")) {
				// The value must be an Integer. Any other type throws ClassCastException and a
				// null value throws on unboxing; neither is caught here.
				candyBoxContent.setPurchasedAsGroup((Integer)contentInfo.get("purchased_as_group") == 1);
			}
			if (contentInfo.containsKey("tags")) {
				// Unchecked cast: the elements are not verified to be Strings.
				candyBoxContent.setTags((List<String>)contentInfo.get("tags"));
			}
		}
		
		// return the candy box content generated
		return candyBoxContent;
	}
	
	/**
	 * <p>Returns the content id, if it exists, of the {@link CandyBoxContent}</p> 
	 * 
	 * @return the content id of the content
	 */
	public String getContentId() {
		return contentId;
	}

	/**
	 * <p>Sets the content id of the {@link CandyBoxContent}</p> 
	 * 
	 * @param contentId contentId: the content id of the content to set
	 */
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	/**
	 * <p>Returns the content group id, if exists, of the {@link CandyBoxContent}</p> 
	 * 
	 * @return the content group id of the content
	 */
	public String getContentGroupId() {
		return contentGroupId;
	}

	/**
	 * <p>Sets the content group id of the {@link CandyBoxContent}</p> 
	 * 
	 * @param contentGroupId contentGroupId: the content group id of the content to set
	 */
	public void setContentGroupId(String contentGroupId) {
		
		// set the content group id
		this.contentGroupId = contentGroupId;
	}

	/**
	 * <p>Returns the file name, if it exists, of the {@link CandyBoxContent}</p> 
	 * 
	 * @return the file name of the content
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * <p>Sets the file name of the {@link CandyBoxContent}</p> 
	 * 
	 * @param fileName fileName: the file name to set
	 */
	public void setFileName(String fileName) {
		
		// set file name
		this.fileName = fileName;
	}

	/**
	 * <p>Generates and returns the hash containing the content meta information relating to the remote URL of the content</p> 
	 * 
	 * @return the content meta info string in the form of a base64 encoded string
	 */
	public String getContentMetaInfo() {
		
		// generate meta info from the remote url and return it
		generateContentMetaInfo();
		// Rebuilt on every call rather than cached, so it follows the current ids and URL.
		return contentMetaInfo;
	}

	/**
	 * <p>Returns the remote URL of the {@link CandyBoxContent} from which the file can be downloaded. The remote URL has the content meta info appended at the end</p> 
	 * 
	 * @return the remote url of the content
	 */
	public String getRemoteURL() {
		String contentMetaInfo = getContentMetaInfo();
		// With contentId set and no fragment yet, a URL ending in a.png becomes a.png# followed by
		// the Base64 of a JSON object holding content_id and, when known, content_group_id.
		return (contentMetaInfo == null) ? remoteURL : remoteURL.toString() + "#" + contentMetaInfo;
	}

	/**
	 * <p>Sets the remote URL of the {@link CandyBoxContent}. If the remote_url is set and the file name for the {@link CandyBoxContent} doesn't exist, the file name is auto generated for the file at remote URL</p> 
	 * 
	 * @param remoteURL remoteURL: the remote URL to set
	 */
	public void setRemoteURL(String remoteURL) {
		
		// set the remote url
		this.remoteURL = remoteURL;
		
		// if the file name is missing, generate it from the remote url
		if (fileName == null) {
			// Only fills a missing name; setting a new URL keeps an earlier file name.
			generateFileNameFromRemoteURL();
		}
	}

	/**
	 * <p>Returns the local URL of the {@link CandyBoxContent} from which the file can be accessed</p> 
	 * 
	 * @return the local url of the content
	 */
	public String getLocalURL() {
		return localURL;
	}

	/**
	 * <p>Sets the local URL of the {@link CandyBoxContent}</p> 
	 * 
	 * @param localURL localURL: the local url of the content
	 */
	public void setLocalURL(String localURL) {
		this.localURL = localURL;
	}
	
	/**
	 * <p>Returns the file-type of the {@link CandyBoxContent}</p> 
	 * 
	 * @return the file-type of the candy box content
	 */
	public String getFileType() {
		return fileType;
	}

	/**
	 * <p>Sets the file-type of the {@link CandyBoxContent}</p> 
	 * 
	 * @param fileType fileType: the file-type of the content
	 */
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	/**
	 * <p>Returns the created at time-stamp of the {@link CandyBoxContent}</p> 
	 * 
	 * @return the created at time-stamp of the candy box content
	 */
	public Date getCreatedAt() {
		return createdAt;
	}

	/**
	 * <p>Sets the created at time-stamp of the {@link CandyBoxContent}</p> 
	 * 
	 * @param createdAt createdAt: the created at time-stamp of the candy box content
	 */
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * <p>Returns the used at time-stamp of the {@link CandyBoxContent}</p> 
	 * 
	 * @return the used at time-stamp of the candy box content
	 */
	public Date getUsedAt() {
		return usedAt;
	}

	/**
	 * <p>Sets the used at time-stamp of the {@link CandyBoxContent}</p> 
	 * 
	 * @param usedAt usedAt: the used at time-stamp of the candy box content
	 */
	public void setUsedAt(Date usedAt) {
		this.usedAt = usedAt;
	}

	/**
	 * <p>Returns the updated at time-stamp of the {@link CandyBoxContent}</p> 
	 * 
	 * @return the updated at time-stamp of the candy box content
	 */
	public Date getUpdatedAt() {
		return updatedAt;
	}

	/**
	 * <p>Sets the updated at time-stamp of the {@link CandyBoxContent}</p> 
	 * 
	 * @param updatedAt updatedAt: the updated at time-stamp of the candy box content
	 */
	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	/**
	 * <p>Returns whether the {@link CandyBoxContent} is marked as a favourite</p> 
	 * 
	 * @return the truth value on whether the candy box content is a favourite
	 */
	public boolean isFavourite() {
		return isFavourite;
	}

	/**
	 * <p>Sets the candy box content as a favourite or not</p> 
	 * 
	 * @param isFavourite isFavourite: the truth statement on whether to mark the content as a favourite or not
	 */
	public void setAsFavourite(boolean isFavourite) {
		this.isFavourite = isFavourite;
	}
	
	public boolean isPurchasedAsGroup() {
		return purchasedAsGroup;
	}

	public void setPurchasedAsGroup(boolean purchasedAsGroup) {
		this.purchasedAsGroup = purchasedAsGroup;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	/**
	 * <p>Returns a hash containing the set properties of the {@link CandyBoxContent}</p> 
	 * 
	 * @return the hash map with the content properties
	 */
	public Map<String, Object> getContentInfo()
	{
		// create the map to use
		Map<String, Object> candyBoxContentInfo = new HashMap<String, Object>();
		
		// default time-stamps for missing values
		Date javaZeroDate = new Date(0L);
		// Both defaults are taken once, so a null createdAt and a null updatedAt get the same
		// time. Timestamps are written as seconds with six decimals, e.g. 1500 ms as 1.500000, and
		// a null usedAt as 0.
		Date javaCurrentDate = new Date();
		
		// set the created at time-stamp of the candy box content
		String createdAtValue = (createdAt != null) ?
				String.format(Locale.US, "%f", ((double)createdAt.getTime() / 1000.0)) :
					String.format(Locale.US, "%f", ((double)javaCurrentDate.getTime() / 1000.0));
		
		// set the used at time-stamp of the candy box content
		String usedAtValue = (usedAt != null) ?
				String.format(Locale.US, "%f", ((double)usedAt.getTime() / 1000.0)) :
					String.format(Locale.US, "%f", ((double)javaZeroDate.getTime()));
		
		// set the updated at time-stamp of the candy box content
		String updatedAtValue = (updatedAt != null) ?
				String.format(Locale.US, "%f", ((double)updatedAt.getTime() / 1000.0)) :
					String.format(Locale.US, "%f", ((double)javaCurrentDate.getTime() / 1000.0));
		
		// set all the properties in the hash
		candyBoxContentInfo.put("remote_url", remoteURL);
		// The remote_url entry above stores the field, not getRemoteURL, so no meta-info fragment
		// is saved. favourite and purchased_as_group go in as 1/0 and tags as an empty list when
		// null, the forms createCandyBoxContentFromContentInfo reads.
		candyBoxContentInfo.put("file_name", fileName);
		candyBoxContentInfo.put("created_at", createdAtValue);
		candyBoxContentInfo.put("updated_at", updatedAtValue);
		candyBoxContentInfo.put("used_at",usedAtValue);
		candyBoxContentInfo.put("favourite", ((isFavourite) ? 1 : 0));
		candyBoxContentInfo.put("content_group_id", contentGroupId);
		candyBoxContentInfo.put("content_id", contentId);
		candyBoxContentInfo.put("purchased_as_group", ((purchasedAsGroup) ? 1 : 0));
		candyBoxContentInfo.put("tags", ((tags != null) ? tags : new ArrayList<String>()));
		
		// return the hashmap
		return candyBoxContentInfo;
	}
	
	/**
	 * <p>Returns an equivalent {@link PCContent} object from the {@link CandyBoxContent}</p> 
	 * 
	 * @return the Pico Candy content
	 */
	public PCContent getPCContent() {
		PCContent pcContent = new PCContent();
		pcContent.setContent_id(getContentId());
		// Uses the raw remoteURL, without the meta-info fragment.
		pcContent.setContent_url(remoteURL);
		if (fileName != null) {
			// The type is guessed from a substring anywhere in the name; other names leave
			// file_type unset. Image URLs, name and tags are set only when fileName is known.
			if (fileName.contains(".png")) {
				pcContent.setFile_type("image/png");
			} else if (fileName.contains(".gif")) {
				pcContent.setFile_type("image/gif");
			}
			PicoImageURL imageURL = PicoImageURL.getImageURL(remoteURL);
			Log.d("LorlaToAndroidSDK", "getPCContent " + imageURL.toString());
			pcContent.setSmall_image(imageURL.getCorrespondingURLStringForImageSize(ImageSize.SMALL));
			pcContent.setMedium_image(imageURL.getCorrespondingURLStringForImageSize(ImageSize.MEDIUM));
			pcContent.setLarge_image(imageURL.getCorrespondingURLStringForImageSize(ImageSize.LARGE));
			pcContent.setName(getFileName());
			pcContent.setTags(tags);
		}
		return pcContent;
	}
	
	/**
	 * <p>Returns an JSON String object that represents the equivalent {@link PCContent} object of the {@link CandyBoxContent}, in the Pico Content JSON string format</p> 
	 * 
	 * @return the Pico Candy JSON String of the content
	 */
	public String toJSONString() {
		// Stays null when serialization fails.
		String contentJSONString = null;
		PCContent pcContent = getPCContent();
		try {
			contentJSONString = PCModelObjectParser.jsonStringFromObject(pcContent);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return contentJSONString;
	}

	/**
	 * <p>Displayable string representation of a CandyBox Content File. Also overrides the parent object toString method {@link Object#toString}</p> 
	 * 
	 * @return the string with the content properties
	 */
	@Override
	public String toString() {
		// getRemoteURL here may run the service lookup and set contentGroupId.
		return  "\n***\n" +
				super.toString() + 
				"\n\tContent ID: " + getContentId() + 
				"\n\tContent Group ID: " + getContentGroupId() +
				"\n\tRemote URL: " + getRemoteURL() +
				"\n\tFile Name: " + getFileName() +
				"\n\tCreated At: " + getCreatedAt() +
				"\n\tUpdated At: " + getUpdatedAt() +
				"\n\tUsed At: " + getUsedAt() +
				"\n\tFavourite: " + isFavourite() +
				"\n\tPurchased As Group: " + isPurchasedAsGroup() +
				"\n\tTags: " + getTags() +
				"\n***";
	}
	
	/**
	 * <p>Generates the file name of the {@link CandyBoxContent} from the remote URL of the {@link CandyBoxContent}</p> 
	 */
	private void generateFileNameFromRemoteURL() {
		if (fileName == null && remoteURL != null) {
			try {
				// getFile returns path and query but not the fragment, so a path /dir/pic.png?v=2
				// names the file pic.png?v=2. Any parse failure leaves fileName null.
				URL fullURL = new URL(getRemoteURL());
				File tmpFile = new File(fullURL.getFile());
				fileName = tmpFile.getName();
			} catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * <p>Generates the content meta information string (base64 encoded) of the data of the {@link CandyBoxContent} from the current data of the {@link CandyBoxContent}. The content meta info can be extracted from the remote url which has the base64 encoded string stored in the form of the fragment identifier.</p> 
	 */
	private void generateContentMetaInfo() {
		
		// create a hash map to load up the data and return as a string
		HashMap<String, String> metaInfo = new HashMap<String, String>();
		if (contentId != null) {
			metaInfo.put("content_id", contentId);
		}
		if ((contentId != null) & (contentGroupId == null)) {
			try
			{
				// Fills a missing group id from the service and keeps it in the field, so calling
				// getRemoteURL, getContentMetaInfo or toString can change contentGroupId. Any
				// failure here leaves it unchanged.
				CandyBoxContent contentInfo = CandyBoxService.getInstance().getContentInfoForCurrentUser(contentId);
				contentGroupId = contentInfo.getContentGroupId();
			} catch (Exception e) {				
			}
		}
		if (contentGroupId != null) {
			metaInfo.put("content_group_id", contentGroupId);
		}
		
		// create the json object from the hash map
		JSONObject json = new JSONObject(metaInfo);
		
		try {
			// No meta info when the URL already has a fragment, when there are no ids to encode,
			// or when remoteURL is null or unparseable. This keeps getRemoteURL from appending a
			// second fragment.
			if (!(new URL(remoteURL).getRef() == null) || metaInfo.size() == 0) {
				contentMetaInfo = null;
			} else {				
				// NO_WRAP keeps the encoding on one line with no trailing newline, so it can sit
				// in a URL fragment. The reader decodes it with Base64.DEFAULT.
				contentMetaInfo = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
			}
		} catch (Exception e) {
			contentMetaInfo = null;
		}
	}
	
	private void generateContentInfoFromRemoteURL() {
		
		// if the remote url is valid
		if (remoteURL == null) {
			return;
		}
		
		try {

			// create the url and file for the remote url
			URL fullURL = new URL(getRemoteURL());
			
			// update the file name
			if (fileName == null) {
				File tmpFile = new File(fullURL.getFile());
				fileName = tmpFile.getName();
			}
			
			// get the fragment identifier
			String decode = fullURL.getRef();
			if (decode != null) {
				// Invalid Base64 or JSON throws and is ignored, leaving the ids unset.
				decode = new String(Base64.decode(fullURL.getRef(), Base64.DEFAULT));
		
				// parse the decoded meta info
				JSONObject json = new JSONObject(decode);
		
				// JSONObject.opt returns null when a key is absent, so each id is read on its own.
				if (contentId == null && json.opt("content_id") != null) {
					contentId = json.opt("content_id").toString();
				}
				if (contentGroupId == null && json.opt("content_group_id") != null) {
					contentGroupId = json.opt("content_group_id").toString();
					// A group id taken from the fragment also marks the content as purchased as a
					// group.
					setPurchasedAsGroup(true);
				}
			}		
		} catch (Exception e) {
		}
	}
}
