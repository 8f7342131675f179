/*
 * Parses an image URL into its parts and decides whether it is a recognized content image: the URL
 * must name one of two content hosts, and its path must match one of the layouts checked by
 * guessRemoteURLVersion. getImageURL is the only way to build an instance. For a recognized URL it
 * then derives, in order, the content identifier and image size, the "t/" or "m/" prefix, and a
 * relative folder built from those two. The folder places the image under the SDK's
 * candybox/contents folder, and getCorrespondingURLStringForImageSize rewrites the URL to point at
 * the small, medium or large variant.
 */
package com.lorlato.android.utils;

import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class stores the breakdown of an image URL from the CMS API: protocol, hostname, file name,
 * file extension, image size, content prefix ("t/" or "m/") and content identifier.
 */
public final class PicoImageURL {

	private static Map<String, String> splitQuery(URL url) {
		Map<String, String> query_pairs = new LinkedHashMap<String, String>();
		String query = url.getQuery();
		String[] pairs = query.split("&");
		try {
			for (String pair : pairs) {
				int idx = pair.indexOf("=");
				query_pairs.put(
						URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
						URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {

		}

		return query_pairs;
	}

	private String protocol;

	private String hostname;

	private String storeId;

	private String imageURL;

	private String imageFolder = null;

	private String fileName = null;

	private String fileExtension;

	private ImageSize imageSize;

	private String[] urlComponents;

	private String contentPrefix;

	private String contentIdentifier;

	private String queryString;

	private String suid;

	/**
	 * Set true only by getImageURL for a URL on a content host with a known layout; the plain
	 * getters return their fields either way.
	 */
	private boolean valid = false;

	private PicoImageURL() {
	}

	/**
	 * Picks the prefix from the path. "/t/" is tested first, so a path holding both gives "t/"; a
	 * path with neither, or a URL that fails to parse, gives an empty prefix.
	 */
	private void checkContentPrefix() {
		try {
			URL imageUrl = new URL(imageURL);

			if (imageUrl.getPath().contains("/t/")) {
				this.contentPrefix = "t/";
			} else if (imageUrl.getPath().contains("/m/")) {
				this.contentPrefix = "m/";
			} else {
				this.contentPrefix = "";
			}
		} catch (MalformedURLException e) {
			this.contentPrefix = "";
		}
	}

	/**
	 * Splits the path on "/" into at most 10 parts and examines the last one, which needs fileName
	 * to be set already. A plain file name that is not a size name means no identifier and MEDIUM
	 * size. A size name takes the part before it as the identifier, so /x/t/ab12/small.png gives
	 * "ab12" and SMALL. If neither case matches, both fields keep their earlier values.
	 */
	private void checkContentIdentifier() {
		try {
			URL imageUrl = new URL(imageURL);

			String[] pathComponets = imageUrl.getPath().split("/", 10);
			String lastPathComponent = pathComponets[pathComponets.length - 1];

			if (pathComponets.length > 1
					&& lastPathComponent.contentEquals(this.fileName)
					&& !lastPathComponent
							.matches("(small|medium|large|mini|xlarge).(png|gif)")) {
				// CASE: /lorlato/card/AMUzl5LPba/100.png
				this.contentIdentifier = "";
				this.imageSize = ImageSize.MEDIUM;
			} else if (pathComponets.length > 1
					&& pathComponets[pathComponets.length - 1]
							.matches("[a-z0-9]*.(png|gif)")) {
				// CASE: /lorlato/card/AMUzl5LPba/small.png

				this.contentIdentifier = pathComponets[pathComponets.length - 2];

				if (lastPathComponent.matches("small.(png|gif)")) {
					this.imageSize = ImageSize.SMALL;
				} else if (lastPathComponent.matches("medium.(png|gif)")) {
					this.imageSize = ImageSize.MEDIUM;
				} else if (lastPathComponent.matches("large.(png|gif)")) {
					this.imageSize = ImageSize.LARGE;
				} else if (lastPathComponent.matches("mini.(png|gif)")) {
					this.imageSize = ImageSize.MINI;
				} else if (lastPathComponent.matches("xlarge.(png|gif)")) {
					this.imageSize = ImageSize.XLARGE;
				}
			}

		} catch (MalformedURLException e) {

		}
	}

	private void checkURLComponent() {
		if (this.urlComponents != null && this.urlComponents.length > 1) {
			String firstURLComponent = this.urlComponents[0];

			firstURLComponent.isEmpty();
		}
	}

	/**
	 * Joins the prefix and the identifier with a trailing slash: "t/" and "ab12" give "t/ab12/",
	 * while an empty identifier gives just "t/".
	 */
	private void checkImageFolder() {
		this.imageFolder = this.contentPrefix
				+ ((this.contentIdentifier.length() > 0) ? (this.contentIdentifier + "/")
						: "");
	}

	public final String getContentPrefix() {
		return contentPrefix;
	}

	public final String getContentIdentifier() {
		return contentIdentifier;
	}

	/**
	 * Returns null for a null string. The URL must pass both URLUtil.isValidUrl and java.net.URL
	 * parsing before any part is stored; otherwise the object holds only the original string and
	 * isValid() is false.
	 */
	public static PicoImageURL getImageURL(String urlString) {
		if (urlString != null) {
			PicoImageURL imageURL = new PicoImageURL();

			imageURL.imageURL = urlString;

			if (!URLUtil.isValidUrl(imageURL.imageURL)) {
				imageURL.valid = false;
				return imageURL;
			} else {
				URL urlObj = null;
				try {
					urlObj = new URL(urlString);
				} catch (MalformedURLException e) {
					imageURL.valid = false;
					return imageURL;
				}

				if (urlObj.getQuery() != null) {
					imageURL.queryString = urlObj.getQuery();
				}

				imageURL.protocol = urlObj.getProtocol();
				imageURL.hostname = urlObj.getHost();
				imageURL.fileName = URLUtil
						.guessFileName(urlObj.getFile(), null, null);
				imageURL.fileExtension = MimeTypeMap
						.getFileExtensionFromUrl(urlObj.getFile());
				imageURL.urlComponents = urlObj.getPath().split("(/t/|/m/)");

				// checkImageFolder reads the identifier and the prefix, so it must run after the
				// two steps that set them.
				if (imageURL.guessRemoteURLVersion() > 0) {
					imageURL.valid = true;
					imageURL.checkContentIdentifier();
					imageURL.checkContentPrefix();
					imageURL.checkImageFolder();
				} else {
					imageURL.valid = false;
				}
			}

			return imageURL;
		} else {
			return null;
		}
	}

	/**
	 * Returns "<SDK folder>/candybox/contents/", the root under which getImageFolder paths are
	 * placed.
	 */
	public static String getCandyBoxContentsFolderInSDKDirectory() {
		return PicoFileManager.getInstance().pathForSDKDirectory() //
				+ File.separator //
				+ "candybox/contents/";
	}

	/**
	 * Returns the original URL when the requested size is the one parsed. With an identifier, the
	 * size name replaces the file name: .../t/ab12/small.png asked for LARGE becomes
	 * .../t/ab12/large.png. Without one, the text before ".ext" becomes a folder: .../t/100.png
	 * asked for SMALL becomes .../t/100/small.png. Other sizes and invalid URLs give null.
	 */
	public final String getCorrespondingURLStringForImageSize(ImageSize size) {

		if (this.valid) {
			if (size == this.imageSize) {
				return this.imageURL;
			} else if (this.contentIdentifier != null
					&& this.contentIdentifier.length() > 0) {
				// More images with content identifier
				String[] urlParts = this.imageURL.split(this.fileName);

				if (size == ImageSize.SMALL) {
					return urlParts[0] + "small." + fileExtension;
				} else if (size == ImageSize.MEDIUM) {
					return urlParts[0] + "medium." + fileExtension;
				} else if (size == ImageSize.LARGE) {
					return urlParts[0] + "large." + fileExtension;
				}
			} else {
				// No fancy content identifier
				String[] urlParts = this.imageURL.split("." + fileExtension);

				if (size == ImageSize.SMALL) {
					return urlParts[0] + "/small." + fileExtension;
				} else if (size == ImageSize.MEDIUM) {
					return urlParts[0] + "/medium." + fileExtension;
				} else if (size == ImageSize.LARGE) {
					return urlParts[0] + "/large." + fileExtension;
				}
			}
		}

		return null;
	}

	public final String getProtocol() {
		return this.protocol;
	}

	public final String getHostname() {
		return this.hostname;
	}

	public final String getBaseURL() {
		String result = this.protocol;

		if (!this.protocol.contains("://")) {
			result += "://";
		}

		result += this.hostname;

		return result;
	}

	public final String getImageURL() {
		return this.imageURL;
	}

	public final String getImageFolder() {
		return this.imageFolder;
	}

	public final String getFileName() {
		return this.fileName;
	}

	public final ImageSize getImageSize() {
		return imageSize;
	}

	public final String getQueryString() {
		return queryString;
	}

	public final boolean isValid() {
		return valid;
	}

	/**
	 * Null when no folder was derived, as with an invalid URL.
	 */
	public final String getParentFolderPathInSDKDirectory() {
		if (this.imageFolder != null) {
			return getCandyBoxContentsFolderInSDKDirectory() + this.imageFolder;
		} else {
			return null;
		}
	}

	/**
	 * Appends the file name to the folder path, for example "<SDK
	 * folder>/candybox/contents/t/ab12/small.png".
	 */
	public final String getPathInSDKDirectory() {
		String folderPath = getParentFolderPathInSDKDirectory();

		if (folderPath != null) {
			return folderPath + this.fileName;
		} else {
			return null;
		}
	}

	/**
	 * The fields are appended directly after Object.toString(), with no separator before "Valid".
	 */
	@Override
	public final String toString() {
		String dbgStr = super.toString();

		dbgStr += "Valid: " + this.valid + "\n";
		dbgStr += "Original URL: " + this.imageURL + "\n";
		dbgStr += "Image folder: " + this.imageFolder + "\n";
		dbgStr += "File name: " + this.fileName + "\n";
		dbgStr += "Local path: " + getPathInSDKDirectory();

		return dbgStr;
	}

	/**
	 * Guess remote URL version based on the URL format.
	 * 
	 * @return int version, 0 for a non-pico image
	 */
	public final int guessRemoteURLVersion() {
		// A URL that does not name a content host is version 0, whatever its path.
		if (!(matchesDomain(this.imageURL))) {
			return 0;
		} else {
			return guessRemoteURLVersion(this.imageURL);
		}
	}

	/**
	 * Matches the whole path against each layout in turn and returns the version of the first
	 * match: "/t/small/a1.png" gives 1, "/ab/t/a1.png" gives 2 and "/ab/cd/t/a1.png" gives 3. A
	 * null URL, one that cannot be parsed, or a path that matches no layout gives 0.
	 */
	public static int guessRemoteURLVersion(String url) {
		try {
			if (url != null) {
				// Get path from url
				URL uri_url = new URL(url);
				String path = uri_url.getPath();
				// v1
				Pattern pattern_v1 = Pattern
						.compile("/(t|m)/(xsmall|small|medium|large)/[0-9a-z]*.(png|gif)");
				Matcher matcher_v1 = pattern_v1.matcher(path);
				if (matcher_v1.matches() == true) {
					return 1;
				}
				// v2.1
				Pattern pattern_v21 = Pattern
						.compile("/[a-z0-9]*/(t|m)/(xsmall|small|medium|large)/[a-z0-9]*.(png|gif)");
				Matcher matcher_v21 = pattern_v21.matcher(path);
				if (matcher_v21.matches() == true) {
					return 2;
				}
				// v2.2
				Pattern pattern_v22 = Pattern
						.compile("/[a-z0-9]*/(t|m)/[a-z0-9]*.(png|gif)");
				Matcher matcher_v22 = pattern_v22.matcher(path);
				if (matcher_v22.matches() == true) {
					return 2;
				}
				// v3.1
				Pattern pattern_v31 = Pattern
						.compile("/[a-z0-9]*/(t|m)/(xsmall|small|medium|large)/[a-z0-9]*.(png|gif)");
				Matcher matcher_v31 = pattern_v31.matcher(path);
				if (matcher_v31.matches() == true) {
					return 3;
				}
				// v3.0
				Pattern pattern_v3 = Pattern
						.compile("/[a-z0-9]*(/[0-9a-z]*)?/(t|m)/[a-z0-9]*/(small|medium|xlarge|large).(png|gif)");
				Matcher matcher_v3 = pattern_v3.matcher(path);
				if (matcher_v3.matches() == true) {
					// group(1) is the optional second folder. Without it, as in
					// /ab/t/c1/small.png, the path counts as version 2; with it, as in
					// /ab/cd/t/c1/small.png, it counts as version 3.
					if (matcher_v3.groupCount() == 4
							&& matcher_v3.group(1) == null) {
						// v2.1
						return 2;
					} else {
						// v3.0
						return 3;
					}
				}

				// v3.2
				Pattern pattern_v32 = Pattern
						.compile("/[a-z0-9]*(/[0-9a-z]*)?/(t|m)/[a-z0-9]*.(png|gif)");
				Matcher matcher_v32 = pattern_v32.matcher(path);
				if (matcher_v32.matches() == true) {
					return 3;
				}
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * True only when the string contains "http" and one of the two content host names anywhere in
	 * the string, not only in the host part.
	 */
	private Boolean matchesDomain(String url) {
		if (url.contains("http") || url.contains("https")) {
			// http or https files of the content hosts
			if (url.contains("imagehost-one.example") || url.contains("imagehost-two.example")) {
				return true;
			} else {
				// other http or https files
				return false;
			}
		}
		return false;
	}

}
