/*
 * Downloads content images through a Volley request queue, caches them in memory and on the
 * device, and records each image URL's download state in a Couchbase Lite database. Enqueued
 * content is first written to the candy box, then handed to a download helper whose callbacks mark
 * the tracked URL as in queue, downloaded or failed, and notify both the caller's listener and
 * every registered listener. When a batch completes, the bitmaps are written to disk on a
 * background thread, and each saved file's size is compared with the tracked size to set its
 * verified flag. URLs left with all three flags false are collected and downloaded again when the
 * network manager reports the device back online. The single instance is built eagerly, and its
 * constructor sets up the loaders, then the database, then the network observer.
 */
package com.lorlato.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.View;
import com.couchbase.lite.android.AndroidContext;
import com.lorlato.android.PicoManager;
import com.lorlato.android.candybox.CandyBoxContent;
import com.lorlato.android.candybox.CandyBoxService;
import com.lorlato.android.candybox.PicoSticker;
import com.lorlato.android.data.PCContent;
import com.lorlato.android.network.PicoHTTPClient;
import com.lorlato.android.network.PicoNetworkManager;
import com.lorlato.android.user.PicoUser;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;

public final class PicoContentManager {

	/**
	 * Callbacks for one content item succeeding or failing and for a whole batch finishing. Each
	 * enqueue takes one of these, and any number more can be registered globally through
	 * addDownloadContentsListener.
	 */
	public interface DownloadContentsListener {
		public void onContentDownloadSuccess(PCContent pcContent);
		public void onContentDownloadFail(PCContent pcContent);
		public void onAllContentsDownloaded(List<PCContent> pcContent);
	}

	/**
	 * Header names that setupLoaders adds to every request sent through this manager's queue.
	 */
	private static final String ACCESS_TOKEN_HEADER_FIELD = "User-Access-Token";
	private static final String API_KEY_HEADER_FIELD = "Api-Key";
	private static final String APP_ID_HEADER_FIELD = "App-Id";
	/**
	 * Name under which PicoHTTPClient creates this manager's request queue.
	 */
	private static final String REQUEST_QUEUE_ID = "com.lorlato.android.PicoContentManager";
	/**
	 * The view name and version are passed to setMap. Couchbase Lite rebuilds the view index when
	 * the version string changes, so the version must change whenever the emitted key changes.
	 */
	private static final String TRACKING_VIEW_NAME = "com_lorlato_downloadmanager_trackedFilesView";
	private static final String TRACKING_VIEW_VERSION = "1.0";
	/**
	 * Database holding one document per tracked image URL, with the URL as the document id.
	 */
	private static final String TRACKING_DB_NAME = "com_lorlato_downloadmanager_trackingdb";
	/**
	 * 5 * 1024 * 1024 = 5,242,880. The cache below overrides sizeOf to count each bitmap's bytes,
	 * so this limit is a byte budget.
	 */
	private static final int CACHE_MAX_SIZE = 5 * 1024 * 1024;
	
	/**
	 * Built during class initialisation, so the constructor runs on first use of this class. Its
	 * database setup reads PicoManager's current context, so PicoManager must already hold a
	 * context by then.
	 */
	private static final PicoContentManager instance = new PicoContentManager();
	
	/**
	 * Set while a retry batch runs, so repeated network-online events do not start overlapping
	 * retries. It is cleared only in the retry batch's onDownloadAllImagesCompleted.
	 */
	boolean retryingFailedDownloads = false;
	
	/**
	 * Shared by every sticker and download helper. setupLoaders creates it over requestQueue and
	 * contentImageCache.
	 */
	private PCImageLoader contentImageLoader;
	private RequestQueue requestQueue;
	
	/**
	 * Handed to each helper at enqueue time, so a change affects only later enqueues, not batches
	 * already running. The retry path does not pass it on.
	 */
	private ImageSize[] imageSizesToDownloadInBackground = new ImageSize[] { ImageSize.SMALL, ImageSize.LARGE };

	/**
	 * Memory cache behind contentImageLoader. On a miss it falls back to a bitmap already saved on
	 * the device.
	 */
	ImageCache contentImageCache = new ImageCache() {
        private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(CACHE_MAX_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counts a bitmap's bytes. For example, a 100 x 100 ARGB_8888 bitmap has 400 bytes
                // per row, so 400 * 100 = 40,000 bytes. About 131 such bitmaps fit in the
                // 5,242,880-byte budget before the least recently used are evicted.
                return value.getRowBytes() * value.getHeight();
            }
        };

		@Override
        public Bitmap getBitmap(String url) {
            Bitmap theBitmap = mCache.get(url);
            if(theBitmap == null)
            {
            	// Only keys containing an http or https scheme or a cdn. prefix are looked up on
            	// disk; any other key simply misses. The pattern is compiled again on every miss.
            	Pattern p = Pattern.compile("\\(?\\b(https?://|cdn[.])[-A-Za-z0-9+&amp;@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&amp;@#/%=~_()|]");
            	Matcher m = p.matcher(url);
            	if(m.find())
            	{
            		// strip the width/height suffix before resolving the local file
            		PicoImageURL theImageURL = PicoImageURL.getImageURL(url.replaceFirst("#W\\d*#H\\d*(#S\\d*)?", ""));
            		// A key ending in #W200#H150#S2, or in #W200#H150 alone, is resolved with that
            		// suffix removed, because the #S part is optional in the pattern.
            		if(theImageURL.isValid())
            		{
            			String thePathInSDKDirectory = theImageURL.getPathInSDKDirectory();
            			
            			if(thePathInSDKDirectory != null)
            			{
            				theBitmap = BitmapFactory.decodeFile(thePathInSDKDirectory);
            				if(theBitmap != null)
            				{
            					// Cached under the original key, suffix included, so the next
            					// request with the same sizing hits memory. A missing or
            					// undecodable file leaves the cache untouched and returns null.
            					mCache.put(url, theBitmap);
            				}
            			}
            		}
            	}
            }
            return theBitmap;
        }

		@Override
        public void putBitmap(String s, Bitmap bitmap) {
			// Volley's ImageLoader calls this after a network fetch. The bitmap is stored under
			// the loader's key unchanged.
			PCLogger.d("LorlaToAndroidSDK", "[PicoContentManager$contentImageCache.putBitmap] s: " + s);
            mCache.put(s, bitmap);
        }
    };
	
	// Couchbase Lite
	private Manager cblManager;
	/**
	 * Null when setupDatabase failed. Every tracking method then returns false or null instead of
	 * touching the database.
	 */
	private Database trackingDb;
	/**
	 * Indexes tracked documents by the key [in_queue, downloaded, verified], with each value
	 * converted by String.valueOf.
	 */
	private View fetchTrackedFilesView;
	
	/**
	 * Keeps running helpers referenced until their batch completes. The list is created lazily on
	 * the first enqueue or retry.
	 */
	private List<PCContentDownloadHelper> downloadHelpers;
	
	/**
	 * Notified after the per-call listener for enqueued batches. Retry batches notify neither kind
	 * of listener.
	 */
	private List<DownloadContentsListener> downloadListeners = new ArrayList<DownloadContentsListener>();
	
	private PicoContentManager()
	{
		// setupAsNetworkObserver runs last because a later network-online event calls
		// retryFailedDownloads, which needs both contentImageLoader and the tracking view.
		setupLoaders();
		setupDatabase();
		setupAsNetworkObserver();
	}
	
	public final ImageSize[] getImageSizesToDownloadInBackground()
	{
		return imageSizesToDownloadInBackground;
	}
	
	public final void setImageSizesToDownloadInBackground(ImageSize[] imageSizes)
	{
		// The array is stored by reference, so later changes to the caller's array show up in
		// future enqueues.
		imageSizesToDownloadInBackground = imageSizes;
	}
	
	public static PicoContentManager getInstance()
	{
		return instance;
	}
	
	/**
	 * Creates a sticker with the applied content
	 * @param content
	 * @return <b> Sticker </b> using the content image loader, or null if content is null
	 */
	public final PicoSticker getSticker(PCContent content) {
		PicoSticker theSticker = null;
		if (content != null){
			theSticker = new PicoSticker();
			theSticker.setImageLoader(contentImageLoader);
			theSticker.setContent(content);
		}
		return theSticker;
	}
	
	/**
	 * Adds a <b> PCContent</b> object to the content downloading queue
	 * Failed downloads will be retried when the network comes back online
	 * @param pcContent - the content to be downloaded
	 * @param listener - for callback when content has finished downloading
	 */
	public final void enqueueContentForDownload (PCContent pcContent, DownloadContentsListener listener)
	{
		// A null listener is dropped here silently. The list overloads call their listener without
		// a null check, so callers of those must pass a non-null one.
		if(pcContent != null && listener != null)
		{
			List<PCContent> theList = new ArrayList<PCContent>();
			theList.add(pcContent);
			enqueueContentsForDownload(theList, listener);
		}
	}
	
	/**
	 * Adds a list of <b> PCContent</b> objects to the content downloading queue
	 * Failed downloads will be retried when the network comes back online
	 * @param contentList - a list with <b> PCContent </b> objects for download
	 * @param listener - for callback when content has finished downloading
	 */
	public final void enqueueContentsForDownload (List<PCContent> contentList, DownloadContentsListener listener)
	{
		// A null group id marks the contents as bought individually.
		enqueueContentsForDownload(contentList, listener, null);
	}
	
	/**
	 * Adds a list of <b> PCContent</b> objects to the content downloading queue
	 * Failed downloads will be retried when the network comes back online
	 * @param contentList - a list with <b> PCContent </b> objects for download
	 * @param listener - for callback when content has finished downloading
	 * @param groupID - the content group id, or null if not purchased as a group
	 */
	public final void enqueueContentsForDownload (List<PCContent> contentList, DownloadContentsListener listener, String groupID)
	{
		// A null or empty list only logs an error; no helper and no candy box record is created.
		if(contentList != null && contentList.size() > 0)
		{
			// Contents are recorded in the candy box before any download starts, so they stay
			// there even if every image later fails.
			saveContentsIntoCandyBoxDatabase(contentList, groupID);
			
			if(downloadHelpers == null)
			{
				downloadHelpers = new ArrayList<PCContentDownloadHelper>();
			}
			
			PCLogger.d("LorlaToAndroidSDK", "[PicoContentManager.enqueueContentsForDownload]");
			PCLogger.d("LorlaToAndroidSDK", "Contents to download: " + contentList.toString());
			
			PCContentDownloadHelper helper;
			// The group id only picks the helper constructor; the callbacks below are the same for
			// both.
			if(groupID == null)
			{
				helper = new PCContentDownloadHelper(contentList, contentImageLoader);
			}
			else
			{
				helper = new PCContentDownloadHelper(contentList, groupID, contentImageLoader);
			}
			helper.setImageSizesToDownloadInBackground(getImageSizesToDownloadInBackground());
			helper.downloadAllImages(new PCContentDownloadHelper.DownloadImagesListener() {
				
				@Override
				public boolean fileShouldBeDownloaded(PCContentDownloadHelper helper, String imageURLString) {
					// Already verified URLs are skipped, so re-enqueuing content already on disk
					// does not fetch it again.
					return !fileIsAlreadyVerified(imageURLString);
				}
				
				@Override
				public void onDownloadForPCContentStarted(
						PCContentDownloadHelper helper, PCContent pcContent, String imageURLString, Integer byteSize) {
					Log.i("LorlaToAndroidSDK", "[PicoContentManager.onDownloadForPCContentStarted] content id: " + pcContent.getContent_id() + ", url: " + imageURLString + ", timestamp: " + new Date().getTime());
					
					// addTrackedFileContent creates a document only when none exists for this URL.
					// A URL tracked earlier keeps its previous flags at this point, and its next
					// state comes from the completion or failure callback.
					PicoTrackedDownloadContent aTrackedContent = PicoTrackedDownloadContent.newTrackedContent(imageURLString);
					aTrackedContent.fileSize = byteSize;
					aTrackedContent.inQueue = true;
					aTrackedContent.downloaded = false;
					aTrackedContent.verified = false;
					
					addTrackedFileContent(imageURLString, aTrackedContent);
				}
				
				@Override
				public void onDownloadForPCContentCompleted(PCContentDownloadHelper helper,
						PCContent pcContent, List<ImageContainer> containers) {
					Log.i("LorlaToAndroidSDK", "[PicoContentManager.onDownloadForPCContentCompleted] content id: " + pcContent.getContent_id() + ", timestamp: " + new Date().getTime());
					
					// Marks all three size URLs of the content, then notifies the caller's
					// listener before the global ones. A listener registered both ways hears the
					// event twice.
					markTrackedContentsAsDownloaded(pcContent);
					
					listener.onContentDownloadSuccess(pcContent);
					dispatchDownloadStatusToListeners(true, pcContent);
				}
				
				@Override
				public void onDownloadForPCContentFailed(PCContentDownloadHelper helper,
						PCContent pcContent, String imageURLString) {
					// Failure leaves all three flags false, which is the exact key
					// getFailedDownloadTrackedFileContents queries for, so this URL is picked up
					// by the next network-online retry. A URL with no document is not recorded and
					// is not retried.
					PicoTrackedDownloadContent aTrackedContent = getTrackedFileContentForURL(imageURLString);
					if(aTrackedContent != null)
					{
						aTrackedContent.inQueue = false;
						aTrackedContent.downloaded = false;
						aTrackedContent.verified = false;
						
						updateTrackedFileContent(imageURLString, aTrackedContent);
					}
					
					listener.onContentDownloadFail(pcContent);
					dispatchDownloadStatusToListeners(false, pcContent);
				}
				
				@Override
				public void onDownloadAllImagesCompleted(final PCContentDownloadHelper helper,
						List<PCContent> pcContents, final List<ImageContainer> containers) {
					Log.i("LorlaToAndroidSDK", "[PicoContentManager.onDownloadAllImagesCompleted] timestamp: " + new Date().getTime());
					// Disk writes happen here, after the whole batch, on a separate thread. The
					// verified flag is set only once each file is saved.
					saveDownloadedImagesToSDKDirectory(containers);
					removeDownloadHelper(helper);
					
					listener.onAllContentsDownloaded(pcContents);
					dispatchAllDownloadsCompleteToListeners(pcContents);
				}
			});
			
			downloadHelpers.add(helper);
		}
		else
		{
			Log.e("LorlaToAndroidSDK", "No contents to download!");
		}
	}
	
	/**
	 * Retry downloading all the failed files
	 * This method is called when the network comes back online
	 */
	public final void retryFailedDownloads()
	{
		// A call made while a retry batch is running does nothing. The failed URLs are picked up
		// on a later network-online event after that batch ends.
		if(retryingFailedDownloads)
		{
			PCLogger.d("LorlaToAndroidSDK", "[PicoContentManager.retryFailedDownloads] Already retrying downloads...");
		}
		else
		{			
			// Null when the tracking view was never set up; an empty list when nothing failed.
			List<PicoTrackedDownloadContent> failedContents = getFailedDownloadTrackedFileContents();
			
			if(failedContents != null && failedContents.size() > 0)
			{
				final List<PCContent> contentList = new ArrayList<PCContent>();
				
				for(PicoTrackedDownloadContent trackedContent : failedContents)
				{
					PCContent pcContent = trackedContent.asPCContent();
					contentList.add(pcContent);
				}
				
				PCLogger.d("LorlaToAndroidSDK", "[PicoContentManager.retryFailedDownloads]");
				PCLogger.d("LorlaToAndroidSDK", "Contents to download: " + contentList.toString());
				
				if(contentList.size() == 0)
				{
					PCLogger.d("LorlaToAndroidSDK", "[PicoContentManager.retryFailedDownloads] Nothing to download!");
				}
				else
				{
					retryingFailedDownloads = true;
					
					if(downloadHelpers == null)
					{
						downloadHelpers = new ArrayList<PCContentDownloadHelper>();
					}
					
					// Unlike enqueue, this builds the helper without a group id or the background
					// image sizes, and passes false as the extra argument to downloadAllImages.
					final PCContentDownloadHelper helper = new PCContentDownloadHelper(contentList, contentImageLoader);
					helper.downloadAllImages(new PCContentDownloadHelper.DownloadImagesListener() {
						
						@Override
						public boolean fileShouldBeDownloaded(PCContentDownloadHelper helper, String imageURLString) {
							// Every failed URL is fetched again without a verified check, because
							// only unverified URLs reach this list.
							return true;
						}
						
						@Override
						public void onDownloadForPCContentStarted(
								PCContentDownloadHelper helper, PCContent pcContent, String imageURLString, Integer byteSize) {
							PicoTrackedDownloadContent aTrackedContent = PicoTrackedDownloadContent.newTrackedContent(imageURLString);
							aTrackedContent.fileSize = byteSize;
							aTrackedContent.inQueue = true;
							aTrackedContent.downloaded = false;
							aTrackedContent.verified = false;
							
							// The document already exists for a retried URL, so this must update
							// it; addTrackedFileContent would leave it unchanged.
							updateTrackedFileContent(imageURLString, aTrackedContent);
						}
						
						@Override
						public void onDownloadForPCContentCompleted(PCContentDownloadHelper helper,
								PCContent pcContent, List<ImageContainer> containers) {
							// Retry results reach no listener; only the tracking database reflects
							// them.
							markTrackedContentsAsDownloaded(pcContent);
						}
						
						@Override
						public void onDownloadForPCContentFailed(PCContentDownloadHelper helper,
								PCContent pcContent, String imageURLString) {
							PicoTrackedDownloadContent aTrackedContent = getTrackedFileContentForURL(imageURLString);
							if(aTrackedContent != null)
							{
								aTrackedContent.inQueue = false;
								aTrackedContent.downloaded = false;
								aTrackedContent.verified = false;
								
								updateTrackedFileContent(imageURLString, aTrackedContent);
							}
						}
						
						@Override
						public void onDownloadAllImagesCompleted(final PCContentDownloadHelper helper,
								List<PCContent> pcContents, final List<ImageContainer> containers) {
							saveDownloadedImagesToSDKDirectory(containers);
							removeDownloadHelper(helper);
							// Clearing the flag last lets the next network-online event start a
							// new retry.
							retryingFailedDownloads = false;
						}
					}, false);
					
					downloadHelpers.add(helper);
				}
			}
			else
			{
				PCLogger.d("LorlaToAndroidSDK", "[PicoContentManager.retryFailedDownloads] Nothing to retry to download!");
			}
		}
	}
	
	/**
	 * Marks the small, medium and large URLs no matter which image sizes were requested; sizes
	 * with no tracking document are skipped. The verified flag is left as is and is set later by
	 * verifyImageFileAtDirectory.
	 */
	public final void markTrackedContentsAsDownloaded(PCContent content)
	{
		if(content != null)
		{
			String smallImageURL = content.getSmall_image();
			PicoTrackedDownloadContent aTrackedContent = getTrackedFileContentForURL(smallImageURL);
			if(aTrackedContent != null)
			{
				aTrackedContent.inQueue = false;
				aTrackedContent.downloaded = true;

				if(updateTrackedFileContent(smallImageURL, aTrackedContent)){
					Log.d("LorlaToAndroidSDK", "mark tracked content success for " + smallImageURL);
				}
			}
			
			String mediumImageURL = content.getMedium_image();
			aTrackedContent = getTrackedFileContentForURL(mediumImageURL);
			if(aTrackedContent != null)
			{
				aTrackedContent.inQueue = false;
				aTrackedContent.downloaded = true;
				
				if(updateTrackedFileContent(mediumImageURL, aTrackedContent)){
					Log.d("LorlaToAndroidSDK", "mark tracked content success for " + mediumImageURL);
				}
			}
			
			String largeImageURL = content.getLarge_image();
			aTrackedContent = getTrackedFileContentForURL(largeImageURL);
			if(aTrackedContent != null)
			{
				aTrackedContent.inQueue = false;
				aTrackedContent.downloaded = true;
				
				if(updateTrackedFileContent(largeImageURL, aTrackedContent)){
					Log.d("LorlaToAndroidSDK", "mark tracked content success for " + largeImageURL);
				}		
			}
		}
		else
		{
			Log.e("LorlaToAndroidSDK", "[PicoContentManager.markTrackedContentsAsDownloaded] Content is null!");
		}
	}
	
	/**
	 * Drops the reference that kept a finished helper alive.
	 */
	final void removeDownloadHelper(PCContentDownloadHelper helperToRemove)
	{
		if(helperToRemove != null && downloadHelpers != null)
		{
			downloadHelpers.remove(helperToRemove);
		}
	}
	
	/**
	 * Starts one thread per batch, which saves each container in order and verifies each saved
	 * file against its tracked size. A null or empty list starts no thread.
	 */
	final void saveDownloadedImagesToSDKDirectory(final List<ImageContainer> containers)
	{
		if(containers != null && containers.size() > 0)
		{
			PCLogger.d("LorlaToAndroidSDK", "[PicoContentManager.saveDownloadedImagesToSDKDirectory]" + containers.toString());
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					PicoFileManager theFileManager = PicoFileManager.getInstance();
					
					for(ImageContainer aContainer : containers)
					{
						// The request URL is the tracking key, so the saved file and its
						// verification map back to the same document.
						final String theResponseURLString = aContainer.getRequestUrl();
						Bitmap theBitmap = aContainer.getBitmap();
						
						saveDownloadedBitmapToSDKDirectory(theResponseURLString, theBitmap, true);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Public entry for saving one bitmap. Passing false skips the size check and leaves the
	 * tracking flags untouched.
	 */
	public final void saveDownloadedBitmapToSDKDirectory(final String theResponseURLString, Bitmap theBitmap, final boolean verifyImageFile)
	{
		PicoFileManager theFileManager = PicoFileManager.getInstance();
		
		if(theResponseURLString != null && theBitmap != null)
		{
			PicoImageURL theImageURL = PicoImageURL.getImageURL(theResponseURLString);
			if(theImageURL.isValid())
			{
				theFileManager.saveImageFileToDirectory(theBitmap, theImageURL.getParentFolderPathInSDKDirectory(), theImageURL.getFileName(), new PicoFileManager.SaveImageFileListener() {
					
					@Override
					public void onSaveImageFileSuccess(String parentFolderPath, String fileName) {
						PCLogger.d("LorlaToAndroidSDK", "File saved to folder: " + parentFolderPath + ", file name: " + fileName);
						if(verifyImageFile){
							verifyImageFileAtDirectory(theResponseURLString, parentFolderPath, fileName);
						}
					}
					
					@Override
					public void onSaveImageFileFail(String parentFolderPath, String fileName) {
						// A failed save leaves the tracking flags untouched.
						Log.e("LorlaToAndroidSDK", "File cannot be saved to folder: " + parentFolderPath + ", file name: " + fileName);
					}
				});
			}
			else
			{
				PCLogger.d("LorlaToAndroidSDK", "Invalid image url detected!");
			}
		}
		else
		{
			PCLogger.d("LorlaToAndroidSDK", "Null response detected: " + theResponseURLString + "," + theBitmap);
		}
	}
	
	/**
	 * Each content gets its own CandyBoxContent. With a null groupID it is stored with a null
	 * group id and purchasedAsGroup set to false.
	 */
	private void saveContentsIntoCandyBoxDatabase(List<PCContent> contentList, String groupID){
		if(contentList != null && contentList.size() > 0){
			for(int i = 0; i < contentList.size(); i++){
				PCContent aContent = contentList.get(i);
				CandyBoxContent aCandyBoxContent = new CandyBoxContent(aContent);
				aCandyBoxContent.setContentGroupId(groupID);
				aCandyBoxContent.setPurchasedAsGroup(groupID != null);
				
				CandyBoxService.getInstance().addPurchasedContentToCandyBox(aCandyBoxContent);
			}
		}
	}
	
	final void verifyImageFileAtDirectory(String urlString, String parentFolderPath, String fileName)
	{
		// Plain concatenation, so parentFolderPath must already end with a separator.
		String localFilePath = parentFolderPath + fileName;
		Double theActualFileSize = (double)PicoFileManager.getInstance().getSizeOfFileInDirectory(localFilePath);
		
		PicoTrackedDownloadContent aTrackedContent = getTrackedFileContentForURL(urlString);
		if(aTrackedContent != null)
		{
			aTrackedContent.localPath = localFilePath;
			
			Double theSavedFileSize = (double)aTrackedContent.fileSize;
			// For example, a tracked size of 10,000 bytes and a 6,500-byte file give 0.65 and
			// fail, while an 8,000-byte file gives 0.8 and passes. A tracked size of 0 with a
			// non-empty file gives Infinity, which passes; 0 over 0 gives NaN, which fails.
			Double theRatio = theActualFileSize / theSavedFileSize;
			
			aTrackedContent.inQueue = false;
			// Passing sets verified and keeps downloaded. Failing also clears downloaded, leaving
			// all three flags false, so the URL counts as failed and is retried.
			aTrackedContent.verified = (theRatio > 0.7);
			if(!aTrackedContent.verified)
			{
				aTrackedContent.downloaded = false;
			}
			
			PCLogger.d("LorlaToAndroidSDK", "pass: " + theRatio);
			PCLogger.d("LorlaToAndroidSDK", "actual file size: " + theActualFileSize);
			PCLogger.d("LorlaToAndroidSDK", "saved file size: " + theSavedFileSize);
			PCLogger.d("LorlaToAndroidSDK", "verified: " + aTrackedContent.verified);
			PCLogger.d("LorlaToAndroidSDK", "downloaded: " + aTrackedContent.downloaded);
			
			updateTrackedFileContent(urlString, aTrackedContent);
		}
	}
	
	public final PCImageLoader getContentImageLoader()
	{
		return contentImageLoader;
	}
	
	private void setupLoaders()
	{
		PCLogger.d("LorlaToAndroidSDK", "[PicoContentManager.setupLoaders]");
		
		// These null guards keep setup from running twice, though the private constructor is its
		// only caller.
		if(requestQueue == null)
		{
			final PicoHTTPClient httpClient = PicoHTTPClient.getInstance();
			// theUser is captured once here, but its access token is read on every request, so a
			// token set later is still sent.
			final PicoUser theUser = PicoUser.currentUser();
			// Devices at API level 9 or higher use HurlStack over HttpURLConnection; older ones
			// use AndroidHttpClient through HttpClientStack.
			if(Build.VERSION.SDK_INT >= 9)
			{
				PCLogger.d("LorlaToAndroidSDK", "Using HurlStack for new request queue");
				
				HurlStack theStack = new HurlStack()
				{
					@Override
					public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
						// Every request on this queue carries the app id and API key. The access
						// token header is added only when the current user has a token.
						additionalHeaders.put(APP_ID_HEADER_FIELD, httpClient.appId());
						additionalHeaders.put(API_KEY_HEADER_FIELD, httpClient.apiKey());
						if(theUser.getAccessToken() != null) {
							additionalHeaders.put(ACCESS_TOKEN_HEADER_FIELD, theUser.getAccessToken());
						}
						// This is a static setting, so it affects every HttpURLConnection in the
						// process, not just this queue's.
						HttpURLConnection.setFollowRedirects(true);
						return super.performRequest(request, additionalHeaders);
					}	
				};
				requestQueue = PicoHTTPClient.getInstance().createRequestQueue(REQUEST_QUEUE_ID, theStack);
			}
			else
			{
				PCLogger.d("LorlaToAndroidSDK", "Using HttpClientStack for new request queue");
				
				// volley/0 is the user agent string given to AndroidHttpClient.
				HttpClientStack theStack = new HttpClientStack(AndroidHttpClient.newInstance("volley/0")) {
					@Override
					public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
						additionalHeaders.put(APP_ID_HEADER_FIELD, httpClient.appId());
						additionalHeaders.put(API_KEY_HEADER_FIELD, httpClient.apiKey());
						if(theUser.getAccessToken() != null) {
							additionalHeaders.put(ACCESS_TOKEN_HEADER_FIELD, theUser.getAccessToken());
						}
						return super.performRequest(request, additionalHeaders);
					}	
				};
				
				requestQueue = PicoHTTPClient.getInstance().createRequestQueue(REQUEST_QUEUE_ID, theStack);
			}
		}
		
		if(contentImageLoader == null)
		{
			// Must come after the queue setup, since the loader is bound to requestQueue and to
			// the shared memory cache.
			contentImageLoader = new PCImageLoader(requestQueue, contentImageCache);
		}
	}
	
	private void setupDatabase()
	{
		if(cblManager == null)
		{
			// Requires PicoManager to hold a context already. The application context is used
			// rather than the current one.
			Context theContext = PicoManager.getInstance().currentContext().getApplicationContext();
			
			try
			{
				cblManager = new Manager(new AndroidContext(theContext), Manager.DEFAULT_OPTIONS);
				trackingDb = cblManager.getDatabase(TRACKING_DB_NAME);
				
				fetchTrackedFilesView = trackingDb.getView(TRACKING_VIEW_NAME);
				fetchTrackedFilesView.setMap(new Mapper()
				{

					@Override
					public void map(Map<String, Object> document, Emitter emitter) {
						// Emits the whole document as the value, which
						// getTrackedFileContentsWithFlags casts back to a map. String.valueOf
						// turns a missing property into the text null, so such documents never
						// match the 1 and 0 keys used by the lookup methods.
						emitter.emit(Arrays.asList(String.valueOf(document.get("in_queue")), String.valueOf(document.get("downloaded")), String.valueOf(document.get("verified"))), document);
					}
					
				}, TRACKING_VIEW_VERSION);
			}
			catch (CouchbaseLiteException cblEx)
			{
				// On failure trackingDb or the view stays null, and tracking is skipped for the
				// rest of the process.
				cblEx.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void setupAsNetworkObserver()
	{
		PicoNetworkManager.getInstance().networkStatusListeners.add(new PicoNetworkManager.NetworkStatusListener() {
			
			@Override
			public void onNetworkStatusChanged(boolean networkOnline) {
				// Only a switch to online acts; going offline does nothing here, and running
				// downloads are not cancelled.
				if(networkOnline)
				{
					// retry failed downloads
					retryFailedDownloads();
				}
			}
		});
	}
	
	/**
	 * Creates the document only when none exists for the key, and returns true only then; an
	 * existing document is left as is and false is returned. The key becomes the document id.
	 */
	final boolean addTrackedFileContent(String trackedContentKey, PicoTrackedDownloadContent trackedFileContent)
	{
		boolean result = false;
		if(trackingDb != null)
		{
			if(trackedContentKey != null && trackedFileContent != null)
			{
				Document theDoc = getDocumentForTrackedFileContent(trackedContentKey);
				if(theDoc == null)
				{
					theDoc = trackingDb.getDocument(trackedContentKey);
					Map<String, Object> theMap = trackedFileContent.asHashMap();
					
					try {
						if(theDoc.putProperties(theMap) != null)
						{
							result = true;
						}
						// Returns straight away, so the document count is logged only when the
						// document already existed or the write threw.
						return result;
					} catch (CouchbaseLiteException e) {
						e.printStackTrace();
					}
				}
				
				PCLogger.d("LorlaToAndroidSDK", "database document count: " + trackingDb.getDocumentCount());
			}
		}
		return result;
	}
	
	/**
	 * Rewrites every property of an existing document from trackedFileContent. Returns false when
	 * no document exists, so it never creates one.
	 */
	final boolean updateTrackedFileContent(String trackedContentKey, PicoTrackedDownloadContent trackedFileContent)
	{
		boolean result = false;
		if(trackingDb != null)
		{
			if(trackedContentKey != null && trackedFileContent != null)
			{
				Document theDoc = getDocumentForTrackedFileContent(trackedContentKey);
				
				if(theDoc != null)
				{
					String theRevisionID = theDoc.getCurrentRevisionId();
					
					Map<String, Object> theMap = trackedFileContent.asHashMap();
					// Couchbase Lite rejects a put without the current revision id as a conflict,
					// so the revision read just above is attached.
					theMap.put("_rev", theRevisionID);
					
					try {
						if(theDoc.putProperties(theMap) != null)
						{
							result = true;
						}
					} catch (CouchbaseLiteException e) {
						e.printStackTrace();
						result = false;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * This and the next two setters read the document, change one flag and write it back. Each
	 * returns false when the URL has no document.
	 */
	private boolean setTrackedFileContentAsInQueue(String trackedContentKey, boolean value)
	{
		boolean result = false;
		if(trackedContentKey != null)
		{
			PicoTrackedDownloadContent theTrackedContent = getTrackedFileContentForURL(trackedContentKey);
			if(theTrackedContent != null)
			{
				theTrackedContent.inQueue = value;
				result = updateTrackedFileContent(trackedContentKey, theTrackedContent);
			}
		}
		return result;
	}
	
	private boolean setTrackedFileContentAsDownloaded(String trackedContentKey, boolean value)
	{
		boolean result = false;
		if(trackedContentKey != null)
		{
			PicoTrackedDownloadContent theTrackedContent = getTrackedFileContentForURL(trackedContentKey);
			if(theTrackedContent != null)
			{
				theTrackedContent.downloaded = value;
				result = updateTrackedFileContent(trackedContentKey, theTrackedContent);
			}
		}
		return result;
	}
	
	private boolean setTrackedFileContentAsVerified(String trackedContentKey, boolean value)
	{
		boolean result = false;
		if(trackedContentKey != null)
		{
			PicoTrackedDownloadContent theTrackedContent = getTrackedFileContentForURL(trackedContentKey);
			if(theTrackedContent != null)
			{
				theTrackedContent.verified = value;
				result = updateTrackedFileContent(trackedContentKey, theTrackedContent);
			}
		}
		return result;
	}
	
	private List<PicoTrackedDownloadContent> getAllTrackedFileContents()
	{
		// With null flags no range bound is set, so every tracked document is returned.
		return getTrackedFileContentsWithFlags(null);
	}
	
	private List<PicoTrackedDownloadContent> getInQueueTrackedFileContents()
	{
		// Keys follow the view order [in_queue, downloaded, verified]. They only match documents
		// whose stored values stringify to exactly 1 and 0.
		List<String> aList = Arrays.asList("1", "0", "0");
		return getTrackedFileContentsWithFlags(aList);
	}
	
	private List<PicoTrackedDownloadContent> getDownloadedTrackedFileContents()
	{
		List<String> aList = Arrays.asList("0", "1", "0");
		return getTrackedFileContentsWithFlags(aList);
	}
	
	private List<PicoTrackedDownloadContent> getVerifiedTrackedFileContents()
	{
		// Verified means not in queue, downloaded and verified. A verified URL still marked in
		// queue is not found by fileIsAlreadyVerified.
		List<String> aList = Arrays.asList("0", "1", "1");
		return getTrackedFileContentsWithFlags(aList);
	}
	
	private List<PicoTrackedDownloadContent> getFailedDownloadTrackedFileContents()
	{
		// All flags false: the state left by a failed download or a failed size check, and the set
		// that is retried on reconnect.
		List<String> aList = Arrays.asList("0", "0", "0");
		return getTrackedFileContentsWithFlags(aList);
	}
	
	private List<PicoTrackedDownloadContent> getTrackedFileContentsWithFlags(List<String> flags)
	{
		// Null means the view was never created, while an empty list means no match; callers check
		// both.
		List<PicoTrackedDownloadContent> result = null;
		if(fetchTrackedFilesView != null)
		{
			result = new ArrayList<PicoTrackedDownloadContent>();
	        Query downloadedFilesQuery = fetchTrackedFilesView.createQuery();
	        // Equal start and end keys restrict the query to rows whose key is exactly flags.
	        downloadedFilesQuery.setStartKey(flags);
	        downloadedFilesQuery.setEndKey(flags);
	        try {
				Iterator<QueryRow> iter = downloadedFilesQuery.run();
				while(iter.hasNext())
				{
					QueryRow theRow = iter.next();
					// The document id is the image URL, so it becomes the tracked content's URL.
					PicoTrackedDownloadContent theTrackedContent = PicoTrackedDownloadContent.newTrackedContent(theRow.getDocumentId(), (Map<String, Object>) theRow.getValue());
					result.add(theTrackedContent);
				}
			} catch (CouchbaseLiteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Runs a full query and a linear scan on every call.
	 */
	final boolean fileIsAlreadyVerified(String urlString)
	{
		boolean result = false;
		List<PicoTrackedDownloadContent> verifiedContents = getVerifiedTrackedFileContents();
		if(verifiedContents != null && verifiedContents.size() > 0)
		{
			for(PicoTrackedDownloadContent aVerifiedContent : verifiedContents)
			{
				if(aVerifiedContent.url.equals(urlString))
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	private boolean fileIsAlreadyInQueue(String urlString)
	{
		boolean result = false;
		List<PicoTrackedDownloadContent> inQueueContents = getInQueueTrackedFileContents();
		if(inQueueContents != null && inQueueContents.size() > 0)
		{
			for(PicoTrackedDownloadContent aDownloadedContent : inQueueContents)
			{
				if(aDownloadedContent.url.equals(urlString))
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	private boolean fileIsAlreadyDownloaded(String urlString)
	{
		boolean result = false;
		List<PicoTrackedDownloadContent> downloadedContents = getDownloadedTrackedFileContents();
		if(downloadedContents != null && downloadedContents.size() > 0)
		{
			for(PicoTrackedDownloadContent aDownloadedContent : downloadedContents)
			{
				if(aDownloadedContent.url.equals(urlString))
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	private boolean removeTrackedFileContentForURL(String urlString)
	{
		boolean result = false;
		if(trackingDb != null && urlString != null)
		{
			// getExistingDocument returns null for an unknown id instead of creating one, so a
			// missing URL returns false.
			Document theDoc = trackingDb.getExistingDocument(urlString);
			if(theDoc != null)
			{
				try {
					result = theDoc.delete();
				} catch (CouchbaseLiteException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	final PicoTrackedDownloadContent getTrackedFileContentForURL(String urlString)
	{
		PicoTrackedDownloadContent result = null;
		// Null for an unknown or null URL, or when the database is missing.
		Document theDoc = getDocumentForTrackedFileContent(urlString);
		if(theDoc != null)
		{
			Map<String, Object> properties = null;
			try
			{
				properties = theDoc.getProperties();
			}
			catch(NullPointerException ex)
			{
				ex.printStackTrace();
			}
			// properties stays null if getProperties threw, and is passed on as is.
			result = PicoTrackedDownloadContent.newTrackedContent(urlString, properties);
		}

		return result;
	}
	
	private Document getDocumentForTrackedFileContent(String urlString)
	{
		Document theDoc = null;
		if(trackingDb != null && urlString != null)
		{
			// getExistingDocument is used rather than getDocument, so lookups never create empty
			// documents.
			theDoc = trackingDb.getExistingDocument(urlString);
		}
		return theDoc;
	}
	
	/**
	 * Checks only that the file exists, not its size or verified state.
	 */
	final boolean contentExistsOnLocalDevice(PicoImageURL contentURL)
	{
		boolean exists = false;
		if(contentURL != null && contentURL.isValid()){
			String filePath = contentURL.getPathInSDKDirectory();
			File contentFile = new File(filePath);
			exists = contentFile.exists();
		}
		return exists;
	}
	
	public final void addDownloadContentsListener(DownloadContentsListener listener)
	{
		// Duplicates are refused using equals, so a listener added twice is notified once.
		if(listener != null && !downloadListeners.contains(listener))
		{
			downloadListeners.add(listener);
		}
	}
	
	public final void removeDownloadContentsListener(DownloadContentsListener listener)
	{
		if(listener != null && downloadListeners.contains(listener))
		{
			downloadListeners.remove(listener);
		}
	}
	
	final void dispatchDownloadStatusToListeners(boolean success, PCContent pcContent)
	{
		if(downloadListeners != null && downloadListeners.size() > 0)
		{
			for(int i=0; i<downloadListeners.size(); i++)
			{
				// The same success flag decides which callback every listener receives.
				if(success)
				{
					downloadListeners.get(i).onContentDownloadSuccess(pcContent);
				}
				else
				{
					downloadListeners.get(i).onContentDownloadFail(pcContent);
				}
			}
		}
	}
	
	final void dispatchAllDownloadsCompleteToListeners(List<PCContent> pcContents)
	{
		if(downloadListeners != null && downloadListeners.size() > 0)
		{
			for(int i=0; i<downloadListeners.size(); i++)
			{
				downloadListeners.get(i).onAllContentsDownloaded(pcContents);
			}
		}
	}
}
