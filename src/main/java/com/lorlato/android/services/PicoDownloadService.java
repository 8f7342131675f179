package com.lorlato.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Log;

import com.lorlato.android.data.PCContent;
import com.lorlato.android.data.PCModelObjectParser;
import com.lorlato.android.utils.PCImageLoader;
import com.lorlato.android.utils.PCLogger;
import com.lorlato.android.utils.PicoContentManager;
import com.lorlato.android.utils.PicoFileManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * A background IntentService for downloading 
 * images and storing it to the SDK directory, 
 * pre-caching it for future use
 * 
 *
 */
public class PicoDownloadService extends IntentService {

    public static final String ACTION_DOWNLOAD_CONTENT = "PicoDownloadService.ACTION_DOWNLOAD_CONTENT";
    public static final String EXTRA_PC_CONTENT = "PicoDownloadService.EXTRA_PC_CONTENT";
    public static final String EXTRA_VERIFY_DOWNLOADED_FILE = "PicoDownloadService.EXTRA_VERIFY_DOWNLOADED_FILE";
    
    /**
     * Passed to AndroidHttpClient.newInstance as the user-agent string.
     */
    private static final String CLIENT_ID = "com.lorlato.android.services.PicoDownloadService";

    /**
     * These three lists run in parallel: index i in each describes one queued item. They must
     * always be added to and removed from together.
     */
    private List<PCContent> queuedContents = new ArrayList<PCContent>(); // Content queue
    private List<String> queuedContentIds = new ArrayList<String>();			// List of content ids maintained to determine if content is already in queue
    private List<Boolean> queuedVerificationFlags = new ArrayList<Boolean>(); // Flags to determine if content should be verified

    private PCContent currentContent;						// currently downloading content
    private String currentContentId;
	private Boolean currentVerificationFlag;
    private AndroidHttpClient httpClient;		// HttpClient object for downloading images
    private PCImageLoader imageLoader;
    /**
     * Guards against re-entry. A single call to resumeDownloadQueue drains the whole queue before
     * the flag is cleared.
     */
    private boolean downloading;

    public PicoDownloadService() {
        super("PicoDownloadService");
		// If no loader is returned, getCachedBitmap always yields null and every image is
		// downloaded.
		imageLoader = PicoContentManager.getInstance().getContentImageLoader();
	downloading = false;
        PCLogger.d("LorlaToAndroidSDK", this+" started");
    }

    /**
     * This method is invoked to handle new intents received by the service.
     * It extracts the "PicoDownloadService.EXTRA_PC_CONTENT" extra, which 
     * is a json String value representing a PCContent object, and attempts
     * to parse it. If successful, it is added to the queue, and the 
     * downloading of images is resumed if needed.
     */
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Intents with any other action are ignored.
            if (action.equals(ACTION_DOWNLOAD_CONTENT)) {
                String pcContentObj = intent.getStringExtra(EXTRA_PC_CONTENT);
                // Verification is off when the extra is absent.
                Boolean verifyFlag = intent.getBooleanExtra(EXTRA_VERIFY_DOWNLOADED_FILE, false);
                
                try {
					// If parsing fails with an IOException, the content is dropped and the queue
					// is not resumed for this intent.
					PCContent pcContent = (PCContent)PCModelObjectParser.objectFromJsonString(pcContentObj, PCContent.class);
					this.addContentToQueue(pcContent, verifyFlag);
					this.resumeDownloadQueue();
				} catch (IOException e) {
					e.printStackTrace(); 
				}
            }
        }
    }

    /**
     * Resume downloading of queued images
     */
    private void resumeDownloadQueue() {
    
	// IntentService delivers intents one at a time on a worker thread. So the queue is normally
	// emptied before the next intent is handled.
	if (!this.downloading) {
		this.downloading = true;
		downloadNextContent();
		this.downloading = false;
	}
    }

    /**
     * Retrieves the first content in the download queue,
     * and attempts to download the content images
     */
    private void downloadNextContent() {
        // Once the queue is empty, the shared HTTP client is closed and cleared, so the next
        // download creates a new one.
        if (this.queuedContents.size() > 0) {
            this.currentContent = this.queuedContents.remove(0);
            this.currentContentId = this.queuedContentIds.remove(0);
	    this.currentVerificationFlag = this.queuedVerificationFlags.remove(0);
            this.downloadCurrentContent();
        }
	else {
		Log.i("LorlaToAndroidSDK", this+" All downloaded!");
		if (httpClient != null) {
			httpClient.close();
			httpClient = null;
		}
	}
    }

    /**
     * Downloads the image for the current content 
     */
    private void downloadCurrentContent() {
        if (this.currentContent != null) {
            
            PicoContentManager contentManager = PicoContentManager.getInstance();
            // Always three sizes, in this order: small, medium, large.
            String [] imagesToDownload = new String[3];
            imagesToDownload[0] = this.currentContent.getSmall_image();
            imagesToDownload[1] = this.currentContent.getMedium_image();
            imagesToDownload[2] = this.currentContent.getLarge_image();

            for (int i = 0; i < imagesToDownload.length; i++) {
                String imageURL = imagesToDownload[i];
                try {
                	// A bitmap found in the cache is still saved to the SDK directory, just like a
                	// downloaded one.
                	Bitmap contentBitmap = this.getCachedBitmap(imageURL);
                	
                	if (contentBitmap == null) {
                		
                    	contentBitmap = this.downloadImage(imageURL);
			Log.i("LorlaToAndroidSDK", this+" bitmap downloaded: "+contentBitmap);
                	}
					
                	if (contentBitmap != null)
			{
                		contentManager.saveDownloadedBitmapToSDKDirectory(imageURL, contentBitmap, this.currentVerificationFlag);
			}
                    
                } catch (Exception e) {
                	 e.printStackTrace();
                }
            }
            
            // downloadNextContent and downloadCurrentContent call each other once per queued item.
            // Stack depth therefore grows with the queue length.
            this.downloadNextContent();
        }
        else {
            this.downloadNextContent();
        }
    }

    /**
     * Add the specified content to the download queue,
     * only if it hasn't been added already.
     */
    private synchronized void addContentToQueue(PCContent content, Boolean verifyFlag) {
        // Ignored if the id is already queued. An id that is currently downloading has already
        // been removed from the list, so it can be queued again.
        if (!this.contentIsAlreadyInQueue(content)) {
            this.queuedContents.add(content);
            this.queuedContentIds.add(content.getContent_id());
	    this.queuedVerificationFlags.add(verifyFlag);
        }
    }

    /**
     * Determines if the specified content is already in the download queue
     */
    private synchronized boolean contentIsAlreadyInQueue(PCContent content) {
        // An empty queue or a null content reports false.
        return (this.queuedContentIds.size() > 0 && content != null ? this.queuedContentIds.contains(content.getContent_id()) : false);
    }

    // Get the file size of the specified resource in the LorlaTo SDK file directory
    private int getImageFileSize(String imagePath) {
        int filesize = 0;
        
        if (!TextUtils.isEmpty(imagePath)) {
            filesize = PicoFileManager.getInstance().getSizeOfFileInDirectory(imagePath).intValue();
        }
        
        return filesize;
    }

    // Downloads the specified image, and returns a Bitmap object
    private Bitmap downloadImage(String url) throws IOException {

        Bitmap bitmap = null;
	
        // The client is created lazily and reused for every image until the queue drains.
        if (this.httpClient == null)
		this.httpClient = AndroidHttpClient.newInstance(CLIENT_ID);

        HttpGet contentGet = new HttpGet(url);
        HttpResponse response = this.httpClient.execute(contentGet); 
        
        final int statusCode = response.getStatusLine().getStatusCode(); 
        
        // Any status other than 200 yields null, so nothing is saved for that URL.
        if (statusCode != HttpStatus.SC_OK) { 
            PCLogger.d("LorlaToAndroidSDK", "Error " + statusCode + " while retrieving bitmap from " + url); 
            if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
            return null;
        } 
        
        final HttpEntity entity = response.getEntity(); 
        if (entity != null) { 
            InputStream inputStream = null; 
            try { 
                inputStream = entity.getContent(); 
                // The wrapper makes every skip made while decoding either advance or stop at EOF.
                // decodeStream returns null for data it cannot decode.
                bitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream)); 
            } finally { 
                if (inputStream != null) {
                    inputStream.close();  
                }
                entity.consumeContent(); 
            } 
        } 
        
        return bitmap;
    }

    // Retrieves the specified content image if it is cached locally
    private Bitmap getCachedBitmap(String url) {
        // Returns null when no image loader was obtained.
        if (this.imageLoader != null) {
            return this.imageLoader.getCachedBitmap(url, 0, 0);
        }
        
        return null;
    }
}
