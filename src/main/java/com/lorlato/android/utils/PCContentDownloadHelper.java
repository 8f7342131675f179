/*
 * Downloads the small, medium and large images of a set of PCContent items and reports progress to
 * a DownloadImagesListener. downloadAllImages first optionally asks CandyStoreClient to authorize
 * each requested item one at a time, or a whole content group, and then proceedWithDownloads lists
 * every image URL and starts up to numberOfConcurrentTasks PCContentDownloadTask instances, one
 * per content. Each task reports back through the shared onContentDownloadListener, which records
 * containers, starts the next content and calls wrapUpDownloads once no content is left and no
 * task is running. wrapUpDownloads sends the final callback and cancelDownloads clears the per-run
 * state, which lets a new run start. Image sizes listed in imageSizesToDownloadInBackground are
 * handed to PicoDownloadService instead of being fetched here.
 */
package com.lorlato.android.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.lorlato.android.PicoManager;
import com.lorlato.android.candybox.CandyBoxContent;
import com.lorlato.android.candybox.CandyBoxService;
import com.lorlato.android.candystore.CandyStoreClient;
import com.lorlato.android.candystore.CandyStoreClient.RequestForContentDownloadListener;
import com.lorlato.android.candystore.CandyStoreClient.RequestForContentGroupDownloadListener;
import com.lorlato.android.data.PCContent;
import com.lorlato.android.data.PCContentGroup;
import com.lorlato.android.data.PCModelObjectParser;
import com.lorlato.android.services.PicoDownloadService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PCContentDownloadHelper {

    /**
     * Listener interface to notify observable of download events.
     */
    public interface DownloadImagesListener {
        /**
         * Download of all images completed.
         * @param downloadHelper
         * @param contents contents which have been downloaded. This is a list of PCContent.
         * @param containers The resulting images. This is a list of <code>ImageContainer</code> images.
         */
        void onDownloadAllImagesCompleted(PCContentDownloadHelper downloadHelper, List<PCContent> contents, List<ImageContainer> containers);

        /**
         * Downloads for all images of one PCContent item have been completed.
         * @param downloadHelper
         * @param content
         * @param containers Double check the actual size; images skipped because they already exist locally have no container.
         */
        void onDownloadForPCContentCompleted(PCContentDownloadHelper downloadHelper, PCContent content, List<ImageContainer> containers);

        /**
         * Download of image has started.
         * @param downloadHelper
         * @param content
         * @param imageURL
         * @param numberOfBytesToBeDownloaded
         */
        void onDownloadForPCContentStarted(PCContentDownloadHelper downloadHelper, PCContent content, String imageURL, Integer numberOfBytesToBeDownloaded);

        /**
         * Downloaded failed for one of the images of PCContent item.
         * @param downloadHelper
         * @param content
         * @param imageURL
         */
        void onDownloadForPCContentFailed(PCContentDownloadHelper downloadHelper, PCContent content, String imageURL);

        /**
         * Check if image file should be downloaded.
         * @param downloadHelper
         * @param imageURL
         * @return false if an image already existing on the device should be skipped
         */
        boolean fileShouldBeDownloaded(PCContentDownloadHelper downloadHelper, String imageURL);
    }

    private final boolean useDownloadTasks = true;
    
    protected PCImageLoader imageLoader;
    protected DownloadImagesListener downloadImagesListener;
    /** This is list of contents to download. */
    protected List<PCContent> contents;
    /** Required for downloading images using downloadAllImages method. */
    protected List<PCContent> requestedContents;
    /** Optional parameter for downloading images using downloadAllImages method. */
    protected String contentGroupId;

    /** URLs of successfully downloaded images. */
    protected List<String> downloadedImages;
    /**
     * Image URLs in content order, with each content's small, medium and large URL added in that
     * order and null URLs left out; a URL shared by two contents appears twice.
     */
    protected List<String> imagesURL;
    /**
     * Maps each image URL to its content; if two contents share a URL, the later content in the
     * list wins.
     */
    protected Map<String, PCContent> imageToContentMapping;
    protected List<ImageContainer> imageContainers;
    /**
     * Keyed by image URL so imageContainersForContent can pick one content's containers out of
     * imageContainers.
     */
    protected Map<String, ImageContainer> imageToContainerMapping;

    /**
     * Position in requestedContents of the store request in flight; starts at -1 so the first
     * increment selects item 0.
     */
    protected int requestContentDownloadIndex;
    /**
     * Position in imagesURL for the sequential downloadNextImage path; it is incremented before
     * use, so it must sit one below the next image, as the -1 set by cancelDownloads does.
     */
    protected int downloadIndex;
    /**
     * Index of the last content handed to a task; -1 means no content has been started yet.
     */
    protected int contentIndex = -1;
    /**
     * URL of the image the sequential path is fetching; the Volley callbacks read it, and it stays
     * valid because the next image is only chosen after a response or error.
     */
    protected String currentImageURL;
    /**
     * Last Volley container returned by the image loader, kept so cancelDownloads can cancel its
     * request.
     */
    protected ImageContainer imageContainer;
    /**
     * Upper bound on tasks in downloadTasks; change it only through setNumberOfConcurrentTasks
     * while idle.
     */
    protected int numberOfConcurrentTasks = 4;
    /** Download tasks which are running at this point of time. */
    protected List<PCContentDownloadTask> downloadTasks = new ArrayList<PCContentDownloadTask>();
    /**
     * Download of all images is in progress.
     */
    protected boolean downloading;

    /**
     * Initialize download object for one PCContent item. To download images, call {@link #downloadAllImages(DownloadImagesListener)}.
     * @param content
     */
    public PCContentDownloadHelper(PCContent content, PCImageLoader imageLoader) {
        super();

        // Wraps the single content in a new list so the rest of the class can treat every case as
        // a list.
        requestedContents = new ArrayList<PCContent>();
        requestedContents.add(content);
        this.imageLoader = imageLoader;
    }

    /**
     * Initialize download object for a list of PCContent items. To download images, call {@link #downloadAllImages(DownloadImagesListener)}.
     * @param contents
     */
    public PCContentDownloadHelper(List<PCContent> contents, PCImageLoader imageLoader) {
        super();

        // Keeps the caller's list itself rather than a copy, so changes the caller makes before
        // downloads start are seen here.
        this.requestedContents = contents;
        this.imageLoader = imageLoader;
    }

    /**
     * Initialize download object to download set of PCContent items. To download images, call {@link #downloadAllImages(DownloadImagesListener downloadImagesListener)}.
     * @param contentGroupId Identifier for PCContentGroup.
     * @param imageLoader
     */
    public PCContentDownloadHelper(List<PCContent> requestedContents, String contentGroupId, PCImageLoader imageLoader) {
        super();

        // A non-null group id makes downloadAllImages request the whole group, but
        // requestedContents must still be non-empty to pass its guard.
        this.contentGroupId = contentGroupId;
        this.requestedContents = requestedContents;
        this.imageLoader = imageLoader;
    }

    public ImageSize[] getImageSizesToDownloadInBackground() {
        return imageSizesToDownloadInBackground;
    }

    public void setImageSizesToDownloadInBackground(ImageSize[] imageSizesToDownloadInBackground) {
        this.imageSizesToDownloadInBackground = imageSizesToDownloadInBackground;
    }

    /**
     * Empty by default, so imageShouldBeDownloadedInBackground returns false and no image goes to
     * the background service until sizes are set.
     */
    protected ImageSize[] imageSizesToDownloadInBackground = new ImageSize[] {};
    
    public void downloadAllImages(DownloadImagesListener downloadImagesListener) {
        // Defaults to asking the store for each content before any image is fetched.
        downloadAllImages(downloadImagesListener, true);
    }
    
    /**
     * Download all images for the requested PCContent items. These can be acquired from:
     * {@link #PCContentDownloadHelper(PCContent, m)},
     * {@link #PCContentDownloadHelper(List, m)} or
     * {@link #PCContentDownloadHelper(List, String, m)}.
     * @param requestForContentDownload
     */
    public void downloadAllImages(DownloadImagesListener downloadImagesListener, boolean requestForContentDownload) {
        // Guards against a second run sharing the same lists and indexes; downloading is cleared
        // only in cancelDownloads.
        if (downloading) {
            PCLogger.d("LorlaToAndroidSDK", "[PCContentDownloadHelper.downloadAllImages] Already downloading!");
            return;
        }
        if (downloadImagesListener == null) {
            Log.e("LorlaToAndroidSDK", "[PCContentDownloadHelper.downloadAllImages] Listener is null!");
            return;
        }
        // Even the content-group path returns here when requestedContents is null or empty,
        // although that path later uses only the group's own contents.
        if (requestedContents == null || requestedContents.size() <= 0 || imageLoader == null) {
            Log.e("LorlaToAndroidSDK", "[PCContentDownloadHelper.downloadAllImages] Null parameters detected!");
            return;
        }
        // Set before any asynchronous request starts, so calls made while the store requests are
        // pending are also rejected.
        downloading = true;

        this.downloadImagesListener = downloadImagesListener;
        if (requestForContentDownload) {
            if (this.contentGroupId == null) {
                requestForContentDownload();
            } else {
                requestForContentGroupDownload();
            }
        } else {
            // Without a store request the requested items are used as they are; copying keeps
            // later edits to the caller's list out of this run.
            contents = new ArrayList<PCContent>(requestedContents);
            proceedWithDownloads();
        }
    }

    public List<PCContent> getContents() {
        return contents;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public int getNumberOfConcurrentTasks() {
        return numberOfConcurrentTasks;
    }

    public void setNumberOfConcurrentTasks(int numberOfConcurrentTasks) {
        // Ignored while a run is in progress, because initializeConcurrentDownloads and
        // getAvailableDownloadTask read this limit during the run.
        if (!downloading) {
            if (numberOfConcurrentTasks > 0) {
                this.numberOfConcurrentTasks = numberOfConcurrentTasks;
            } else {
                // Zero or negative values fall back to one, so at least one task can run; for
                // example 0 and -3 both give 1.
                this.numberOfConcurrentTasks = 1;
            }
        }
    }

    /**
     * Send a request to download one PCContent item.
     */
    protected void requestForContentDownload() {
        if (requestedContents == null || requestedContents.size() <= 0) {
            return;
        }

        // Starts empty and only gains contents the store returned, so if 3 items are requested and
        // the second fails, contents holds 2.
        contents = new ArrayList<PCContent>();
        requestContentDownloadIndex = -1;
        requestForNextContentDownload();
    }

    /**
     * Request for one of the items from passed values.
     */
    protected void requestForNextContentDownload() {
        // Advances before the bounds check, so the chain ends after the last item by calling
        // proceedWithDownloads.
        requestContentDownloadIndex++;
        if (requestContentDownloadIndex < requestedContents.size()) {
            final CandyStoreClient client = CandyStoreClient.getInstance();
            // Each follow-up request, and so the final proceedWithDownloads, is posted to the main
            // looper whatever thread the store callback arrives on.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            // A new thread is started for each item so the store call does not block the thread
            // that requested it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Runnable nextRequest = new Runnable() {
                        @Override
                        public void run() {
                            //request next
                            requestForNextContentDownload();
                        }
                    };

                    // The index is read inside the worker thread; it stays unchanged because it is
                    // only advanced when nextRequest runs after this item's callback.
                    PCContent content = requestedContents.get(requestContentDownloadIndex);
                    if (content != null) {
                        client.requestForContentDownload(
                                content.getContent_id(),
                                new RequestForContentDownloadListener() {
                                    @Override
                                    public void onSuccess(String contentId, PCContent content) {
                                        // update purchased content for current user with remote URL
                                        CandyBoxContent boxContent = new CandyBoxContent(content);
                                        // Records the remote URL of the purchased content for the
                                        // current user before the item is added to the download
                                        // list.
                                        Map<String, Object> inappMetadata = new HashMap<>();
                                        inappMetadata.put("remote_url", boxContent.getRemoteURL());
                                        CandyBoxService.getInstance().updatePurchasedContentForCurrentUser(contentId, inappMetadata);
                                        
                                        // A null content from the store is dropped, and the chain
                                        // still moves on to the next item.
                                        if (content != null) {
                                            contents.add(content);
                                        }
                                        
                                        mainHandler.post(nextRequest);
                                    }
                                    
                                    @Override
                                    public void onFail(String errorMessage) {
                                        // A failed item is skipped with no listener callback, so
                                        // the caller can only see it by comparing getContents with
                                        // what was requested.
                                        mainHandler.post(nextRequest);
                                    }
                                });
                    } else {
                        // Null entries in requestedContents are skipped without a store request.
                        mainHandler.post(nextRequest);
                    }
                }
            }).start();
        } else {
            proceedWithDownloads();
        }
    }

    /**
     * Send a request to download one PCContentGroup.
     */
    protected void requestForContentGroupDownload() {
        if (contentGroupId == null) {
            return;
        }

        final CandyStoreClient client = CandyStoreClient.getInstance();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        client.requestForContentGroupDownload(contentGroupId, new RequestForContentGroupDownloadListener() {
            @Override
            public void onSuccess(String contentGroupId, PCContentGroup contentGroup) {
                // The group's contents replace whatever was passed as requestedContents for this
                // run.
                contents = contentGroup.getContents();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        proceedWithDownloads();
                    }
                });
            }

            @Override
            public void onFail(String errorMessage) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null contents and a null containers list tell the listener the group
                        // request failed; cancelDownloads comes after so the listener is still set
                        // for this call.
                        downloadImagesListener.onDownloadAllImagesCompleted(PCContentDownloadHelper.this, null, null);
                        cancelDownloads();
                    }
                });
            }
        });
    }

    /**
     * Gather all images of all contents and start their downloads using a pool of concurrent tasks.
     */
    protected void proceedWithDownloads() {
        // Builds the URL list and both mappings before any task starts, because task callbacks use
        // them to record results.
        gatherAllImages();

        // Drops any tasks kept from an earlier run so the concurrency count starts at zero.
        downloadTasks = new ArrayList<PCContentDownloadTask>();

        contentIndex = -1;
        initializeConcurrentDownloads();
    }

    protected void gatherAllImages() {
        // With no contents the image lists are not rebuilt; initializeConcurrentDownloads then
        // starts no task and wraps up at once.
        if (contents != null && contents.size() > 0) {
            // we start downloading all images now:
            // create list of all images to download
            downloadedImages = new ArrayList<String>();
            imagesURL = new ArrayList<String>();
            imageToContentMapping = new HashMap<String, PCContent>();
            imageContainers = new ArrayList<ImageContainer>();
            imageToContainerMapping = new HashMap<String, ImageContainer>();
            for (PCContent content : contents) {
                if (content.getSmall_image() != null) {
                    imagesURL.add(content.getSmall_image());
                    imageToContentMapping.put(content.getSmall_image(), content);
                } else {
                    Log.w("LorlaToAndroidSDK", "[PCContentDownloadHelper.downloadAllImages] Small image is missing for content(" + content.getContent_id() + ")!");
                }
                if (content.getMedium_image() != null) {
                    imagesURL.add(content.getMedium_image());
                    imageToContentMapping.put(content.getMedium_image(), content);
                } else {
                    Log.w("LorlaToAndroidSDK", "[PCContentDownloadHelper.downloadAllImages] Medium image is missing for content(" + content.getContent_id() + ")!");
                }
                if (content.getLarge_image() != null) {
                    imagesURL.add(content.getLarge_image());
                    imageToContentMapping.put(content.getLarge_image(), content);
                } else {
                    Log.w("LorlaToAndroidSDK", "[PCContentDownloadHelper.downloadAllImages] Large image is missing for content(" + content.getContent_id() + ")!");
                }
            }
            // Logs the number of image URLs, which is up to three per content.
            PCLogger.d("LorlaToAndroidSDK", "no. of contents to download: " + imagesURL.size());
        }
    }

    /**
     * Loop all available image URLs and started their downloads.
     */
    protected void downloadNextImage() {
        downloadIndex++;
        // The URL list is null after cancelDownloads or when no image list was built, and the run
        // is finished in that case.
        if (imagesURL == null) {
            wrapUpDownloads();
        } else if (downloadIndex < imagesURL.size()) {
            currentImageURL = imagesURL.get(downloadIndex);
            
            PicoImageURL imageURL = PicoImageURL.getImageURL(currentImageURL);
            PicoContentManager contentManager = PicoContentManager.getInstance();
            boolean fileExistsOnProperPath = contentManager.contentExistsOnLocalDevice(imageURL);
            boolean shouldBeForcedToDownload = downloadImagesListener.fileShouldBeDownloaded(this, currentImageURL);
            // An image is skipped only when it already exists locally and the listener does not
            // ask for it; a true from fileShouldBeDownloaded forces a new download.
            boolean skipDownload = fileExistsOnProperPath && !shouldBeForcedToDownload;
            boolean shouldBeDownloadedInBackground = imageShouldBeDownloadedInBackground(imageURL);
            Log.d("LorlaToAndroidSDK", "[PCContentDownloadHelper.downloadNextImage] content exists: " + fileExistsOnProperPath + ", download in background: " + shouldBeDownloadedInBackground + ", should download: " + shouldBeForcedToDownload + ", skip download: " + skipDownload);
            if (skipDownload) {
                // A skipped image counts as downloaded but gets no container, so completion
                // callbacks can report fewer containers than images.
                downloadedImages.add(currentImageURL);
                if (downloadIndex < imagesURL.size()) {
                    if (allImagesDownloadedForContent(currentImageURL)) {
                        processAndNotifyContentDownloaded();
                    }
                    // Moves straight to the next image by recursion, so a long run of images that
                    // already exist is handled in one call chain.
                    downloadNextImage();
                } else {
                    wrapUpDownloads();
                }
            } else if (!shouldBeDownloadedInBackground) {
                downloadCurrentImageIndex();
            } else {
                // In this case the image goes to the background service and this method does not
                // itself move on to the next image.
                downloadImageInBackground(currentImageURL);
            }
        } else {
            wrapUpDownloads();
        }
    }

    /**
     * All images of one PCContent have been downloaded.
     */
    protected void processAndNotifyContentDownloaded() {
        // Uses currentImageURL, so it must be called while the last image of that content is still
        // the current one.
        PCContent content = contentForImageURL(currentImageURL);
        List<ImageContainer> containers = imageContainersForContent(content);
        downloadImagesListener.onDownloadForPCContentCompleted(this, content, containers);
    }

    /**
     * Start download of the current image with the image loader.
     *
     * The image loader request is posted to the UI thread.
     */
    protected void downloadCurrentImageIndex() {
        final Runnable downloadTask = new Runnable() {
            @Override
            public void run() {
                // The loader call runs in a Runnable posted to the main looper, because Volley's
                // ImageLoader must be called on the main thread.
                imageContainer = imageLoader.get(currentImageURL, new ImageListener() {
                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        // Volley may first call back at once without a bitmap when the image is
                        // not cached; only a response carrying a bitmap is recorded and moves the
                        // chain on.
                        if (response.getBitmap() != null) {
                            String url = response.getRequestUrl();
                            PCLogger.d("LorlaToAndroidSDK", "Image: " + response.getBitmap() + "image downloaded: " + url);
                            imageContainers.add(response);
                            imageToContainerMapping.put(url, response);
                            downloadedImages.add(url);
                            
                            if (allImagesDownloadedForContent(currentImageURL)) {
                                processAndNotifyContentDownloaded();
                            }
                            if (downloadIndex < imagesURL.size()) {
                                downloadNextImage();
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("LorlaToAndroidSDK", "[PCContentDownloadHelper.downloadNextImage] Image cannot be downloaded: " + error);
                        // Report this error
                        if (downloadImagesListener != null) {
                            PCContent content = contentForImageURL(currentImageURL);
                            downloadImagesListener.onDownloadForPCContentFailed(PCContentDownloadHelper.this, content, currentImageURL);
                        }
                        // After reporting the failure the chain continues, so one bad image does
                        // not stop the remaining downloads.
                        downloadNextImage();                        
                    }
                });
            }
        };
        
        // Opens a connection on a worker thread only to learn the content length for the started
        // callback before the loader fetches the image.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(currentImageURL);
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.connect();
                    // URLConnection returns -1 when the server sends no length, and that value is
                    // passed to the listener unchanged.
                    Integer length = urlConnection.getContentLength();
                    urlConnection.getHeaderFields();
                    
                    PCContent content = contentForImageURL(currentImageURL);
                    // This started callback runs on the worker thread, not the main thread.
                    downloadImagesListener.onDownloadForPCContentStarted(PCContentDownloadHelper.this, content, currentImageURL, length);
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(downloadTask);                
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // A bad URL or connection error skips the image without a failure callback to
                    // the listener.
                    downloadNextImage();
                } catch (IOException e) {
                    e.printStackTrace();
                    downloadNextImage();
                }
            }
        }).start();
        
    }

    /**
     * Synchronized with getAvailableDownloadTask and removeDownloadTask, so task callbacks that
     * finish together do not change the task list at the same time.
     */
    protected synchronized void downloadNextContent() {
        contentIndex++;
        // Once the index passes the last content nothing is started; the finished-task callback
        // then decides whether to wrap up.
        if (!maxContentIndexReached()) {
            PCContent content = contents.get(contentIndex);
            PCContentDownloadTask task = getAvailableDownloadTask(content);
            if (task != null) {
                task.execute();
            }
        }
    }

    protected void initializeConcurrentDownloads() {
        boolean started = false;
        // Fills the pool: with a limit of 4 and 6 contents, tasks start for contents 0 to 3 and
        // contentIndex is left at 3; with 2 contents the loop stops when the index reaches 2.
        while (downloadTasks.size() < getNumberOfConcurrentTasks()) {
            contentIndex++;
            if (maxContentIndexReached()) {
                break;
            } else {
                Log.i("LorlaToAndroidSDK", "initializing concurrent downloads with content id: " + contents.get(contentIndex).getContent_id());
                PCContentDownloadTask task = getAvailableDownloadTask(contents.get(contentIndex));
                task.execute();
                started = true;
            }
        }
        // No task was started because there were no contents, so the listener is told at once that
        // the run is complete.
        if (!started) {
            wrapUpDownloads();
        }
    }
    
    protected boolean maxContentIndexReached() {
        // True for an empty list right after the reset to -1 and the first increment, and stays
        // true as further finished tasks push the index past the end.
        return contentIndex >= contents.size();
    }

    protected void cancelDownloads() {
        // Cancels only the last Volley request kept in imageContainer; tasks still in
        // downloadTasks are left to finish.
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        downloadedImages = null;
        imagesURL = null;
        downloadIndex = -1;
        // Clearing this flag lets downloadAllImages start a new run; contents is not cleared, so
        // getContents still returns the last list.
        downloading = false;
        // With the listener cleared, a later wrapUpDownloads call sends no callback.
        downloadImagesListener = null;
        imageContainers = null;
        imageToContentMapping = null;
        imageToContainerMapping = null;
        currentImageURL = null;
    }

    /**
     * There are no more images to download or any content to download.
     * Notify observable, clear variables.
     */
    protected void wrapUpDownloads() {
        if (downloadImagesListener != null) {
            // Sends the lists before cancelDownloads nulls them; the other order would pass null
            // containers to the listener.
            downloadImagesListener.onDownloadAllImagesCompleted(this, contents, imageContainers);
        }
        cancelDownloads();
    }

    protected boolean allImagesDownloadedForContent(String imageURL) {
    	boolean result = false;
    	if (imageURL != null) {
    		PCContent content = contentForImageURL(imageURL);
    		if (content != null) {
                // Needs all three URLs recorded, so a content missing any of its images never
                // counts as complete on this path, since null is never added to downloadedImages.
                if (downloadedImages.contains(content.getSmall_image()) && downloadedImages.contains(content.getMedium_image()) && downloadedImages.contains(content.getLarge_image())) {
    		        result = true;
    		    }
    		}
    	}
    	return result;
    }

    /**
     * For provided image URL retrieve the content to which this image belongs to.
     * Method should be called only after {@link #downloadAllImages(DownloadImagesListener)} has been called.
     * @param imageURL
     * @return PCContent or <code>null</code>.
     */
    protected PCContent contentForImageURL(String imageURL) {
        // The mapping exists only between gatherAllImages and cancelDownloads, which is why calls
        // are limited to a running download.
        return imageURL != null ? imageToContentMapping.get(imageURL) : null;
    }

    /**
     * For content retrieve image containers.
     * Contents are matched using his image URLs.
     * Method should be called only after {@link #downloadAllImages(DownloadImagesListener)} has been called.
     * @param content
     */
    protected List<ImageContainer> imageContainersForContent(PCContent content) {
        if (content == null) {
            return null;
        }

        // Collects in small, medium, large order and leaves out images with no container, such as
        // those skipped because they already existed locally.
        List<ImageContainer> containers = new ArrayList<ImageContainer>();
        if (imageToContainerMapping.containsKey(content.getSmall_image())) {
            containers.add(imageToContainerMapping.get(content.getSmall_image()));
        }
        if (imageToContainerMapping.containsKey(content.getMedium_image())) {
            containers.add(imageToContainerMapping.get(content.getMedium_image()));
        }
        if (imageToContainerMapping.containsKey(content.getLarge_image())) {
            containers.add(imageToContainerMapping.get(content.getLarge_image()));
        }
        return containers;
    }

    protected synchronized PCContentDownloadTask getAvailableDownloadTask(PCContent content) {
        // Returns null when the content is null or the pool already holds numberOfConcurrentTasks
        // tasks, so callers must check before executing.
        if (content != null && downloadTasks.size() < getNumberOfConcurrentTasks()) {
            // Every task shares the one onContentDownloadListener, so all tasks record their
            // results into this helper's lists.
            PCContentDownloadTask downloadTask = new PCContentDownloadTask(content, imageLoader, onContentDownloadListener);
            downloadTasks.add(downloadTask);
            return downloadTask;
        } else {
            return null;
        }
    }

    protected synchronized void removeDownloadTask(PCContentDownloadTask downloadTask) {
        // Removing a task frees a slot for getAvailableDownloadTask; unknown or null tasks are
        // ignored.
        if (downloadTask != null && downloadTasks.contains(downloadTask)) {
            downloadTasks.remove(downloadTask);
        }
    }

    /**
     * Collects the results of every PCContentDownloadTask and drives the pool: each finished
     * content starts the next one until all are done.
     */
    PCContentDownloadTask.OnContentDownloadListener onContentDownloadListener = new PCContentDownloadTask.OnContentDownloadListener() {

        @Override
        public void onContentImageDownloadStarted(PCContent content, String imageURL, int imageSize) {
            downloadImagesListener.onDownloadForPCContentStarted(PCContentDownloadHelper.this, content, imageURL, imageSize);

        }

        @Override
        public void onContentImageDownloaded(boolean success, PCContent content, String imageURL, Bitmap bitmap) {
            if (success) {
                // The task returns a bitmap rather than a container, so one is built through the
                // image loader to keep containers the same for every download path.
                ImageContainer container = imageLoader.createPlaceholderImageContainer(bitmap, imageURL);
                imageContainers.add(container);
                imageToContainerMapping.put(imageURL, container);
                downloadedImages.add(imageURL);
            } else {
                // A failed image is reported but not added to downloadedImages, and the task's
                // finish callback still follows for the content.
                downloadImagesListener.onDownloadForPCContentFailed(PCContentDownloadHelper.this, content, imageURL);
            }
        }

        @Override
        public boolean onContentImageShouldBeDownloaded(String imageURL) {
            boolean shouldBeDownloaded = false;
            
            PicoImageURL picoImageURL = PicoImageURL.getImageURL(imageURL);
            PicoContentManager contentManager = PicoContentManager.getInstance();
            boolean fileExistsOnProperPath = contentManager.contentExistsOnLocalDevice(picoImageURL);
            boolean shouldBeForcedToDownload = downloadImagesListener.fileShouldBeDownloaded(PCContentDownloadHelper.this, imageURL);
            boolean skipDownload = fileExistsOnProperPath && !shouldBeForcedToDownload;
            boolean shouldBeDownloadedInBackground = imageShouldBeDownloadedInBackground(picoImageURL);
            // Returns true only when the task should fetch the image itself; images that already
            // exist locally or go to the background service make it return false.
            if (skipDownload) {
                downloadedImages.add(imageURL);
            } else if (shouldBeDownloadedInBackground) {
                // The background service handles this image, so the task skips it and no container
                // is recorded for it.
                downloadImageInBackground(imageURL);
            } else {
                shouldBeDownloaded = true;
            }
            
            return shouldBeDownloaded;
        }

        @Override
        public void onContentDownloadFinished(PCContentDownloadTask task, PCContent content, Map<String, Bitmap> downloadedImages) {
            // Containers are gathered from the shared mapping, not from the task's bitmap map, so
            // images that already existed locally are absent here.
            List<ImageContainer> containers = imageContainersForContent(content);
            downloadImagesListener.onDownloadForPCContentCompleted(PCContentDownloadHelper.this, content, containers);

            // The task is removed before the next content starts so its slot can be reused, and
            // before the count check below.
            removeDownloadTask(task);
            downloadNextContent();

            // Wraps up only when no content is left to start and this was the last running task;
            // with 2 contents, the first finish leaves one task, the second leaves none.
            if (maxContentIndexReached() && downloadTasks.size() == 0) {
                wrapUpDownloads();
            }
        }
    };

    protected boolean imageShouldBeDownloadedInBackground(PicoImageURL imageURL) {
        boolean shouldBeDownloadedInBackground = false;
        
        if (imageURL != null) {
            ImageSize imageSize = imageURL.getImageSize();
            // The configured array is copied into a list only to use contains, which compares
            // ImageSize values with equals.
            final List<ImageSize> sizesToBeDownloadedInBackground = new ArrayList<ImageSize>(Arrays.asList(getImageSizesToDownloadInBackground()));
            shouldBeDownloadedInBackground = sizesToBeDownloadedInBackground.contains(imageSize);
        }
        
        return shouldBeDownloadedInBackground;
    }
    
    protected void downloadImageInBackground(String imageURL) {
        // Null or empty URLs are ignored without a callback.
        if (TextUtils.isEmpty(imageURL)) {
            return;
        }
        
        PCContent content = contentForImageURL(imageURL);
        // Only URLs found in the mapping can be sent, because the service receives the whole
        // content, not the single image URL.
        if (content != null) {
            try {
                // The content is sent to the service as a JSON string extra; if serialization
                // fails the error is printed and no service is started.
                String contentString = PCModelObjectParser.jsonStringFromObject(content);
                
                // Uses the context currently held by PicoManager both to build the intent and to
                // start the service.
                Context currentContext = PicoManager.getInstance().currentContext();
                Intent delayedIntent = new Intent(currentContext, PicoDownloadService.class);
                delayedIntent.setAction("PicoDownloadService.ACTION_DOWNLOAD_CONTENT");
                delayedIntent.putExtra("PicoDownloadService.EXTRA_PC_CONTENT", contentString);
                // Asks the service to check the downloaded file after it is saved.
                delayedIntent.putExtra("PicoDownloadService.EXTRA_VERIFY_DOWNLOADED_FILE", true);
                PicoManager.getInstance().currentContext().startService(delayedIntent);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
    }
}
