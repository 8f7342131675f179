/*
 * Downloads the small, medium and large images of one content item on a background thread and
 * reports each step to a listener. For each URL the listener first decides whether to fetch it. If
 * so, the task reads the content length over its own connection, gets the bitmap (from the image
 * loader's cache when present, else by HTTP GET) and records it in a map keyed by URL. When the
 * background work ends, onPostExecute hands that map to the listener and drops the task's
 * references. One HTTP client is created on the first network fetch and closed once all URLs are
 * done.
 */
package com.lorlato.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.lorlato.android.data.PCContent;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class PCContentDownloadTask extends AsyncTask<Void, Void, Void> {
    private static final String CLIENT_ID = "com.lorlato.android.utils.PCContentDownloadTask";
    private AndroidHttpClient httpClient;
    private PCContent content;
    private PCImageLoader imageLoader;
    private OnContentDownloadListener onContentDownloadListener;
    private Map<String, Bitmap> downloadedImageMap;

    public PCContentDownloadTask(PCContent content, PCImageLoader imageLoader,
            OnContentDownloadListener onContentDownloadListener) {
        this.content = content;
        this.imageLoader = imageLoader;
        this.onContentDownloadListener = onContentDownloadListener;

        this.downloadedImageMap = new HashMap<String, Bitmap>();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Download images
        if (content != null) {
            // Order is fixed as small, medium, large, and the listener calls follow it.
            final String[] urls = new String[] {
                    content.getSmall_image(),
                    content.getMedium_image(),
                    content.getLarge_image()
            };
            for (String url : urls) {
                // Cancelling stops before the next URL, not during a download. AsyncTask then
                // skips onPostExecute, so no finished callback is made.
                if (isCancelled()) {
                    break;
                }
                // The listener is required: it is called without a null check here and in
                // onPostExecute.
                if(onContentDownloadListener.onContentImageShouldBeDownloaded(url)) {
                    try {
                        // getImageSize opens a separate connection just to read Content-Length,
                        // which is -1 when the server sends none. An IOException there skips the
                        // download.
                        final int imageSize = getImageSize(url);
                        onContentDownloadListener.onContentImageDownloadStarted(
                                content, url, imageSize);
                        Bitmap image = downloadImage(url);
                        // Null results are stored too, so a map key alone does not prove a bitmap
                        // was obtained.
                        downloadedImageMap.put(url, image);
                        if (image == null) {
                            onContentDownloadListener.onContentImageDownloaded(
                                    false, content, url, null);
                        } else {
                            onContentDownloadListener.onContentImageDownloaded(
                                    true, content, url, image);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        onContentDownloadListener.onContentImageDownloaded(
                                false, content, url, null);
                    }
                } else { // no need to download, still callback image downloaded
                    // Skipped URLs count as successful with a null bitmap and get no map entry.
                    onContentDownloadListener.onContentImageDownloaded(
                            true, content, url, null);
                }
            }
        }

        // The client exists only if some image missed the cache.
        if (httpClient != null) {
            httpClient.close();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread. The task forgets the map afterwards, so the listener owns it.
        onContentDownloadListener.onContentDownloadFinished(this,
                content, downloadedImageMap);
        // Recycle resources
        httpClient = null;
        content = null;
        downloadedImageMap = null;
    }

    private int getImageSize(String url) throws IOException {
        URL imageUrl = new URL(url);
        URLConnection ucon = imageUrl.openConnection();
        try {
            ucon.connect();
            int lengthOfFile = ucon.getContentLength();
            return lengthOfFile;
        } finally {
            if (ucon instanceof HttpURLConnection) {
                ((HttpURLConnection) ucon).disconnect();
            }
        }
    }

    /**
     * A cache hit returns without any request. A non-200 status, or a 200 with no entity, yields
     * null. The body is consumed so the connection is released.
     */
    private Bitmap downloadImage(String url) throws IOException {
        Bitmap bitmap = getCachedBitmap(url);
        if (bitmap == null) {
            if (httpClient == null) {
                httpClient = AndroidHttpClient.newInstance(CLIENT_ID);
            }
            HttpGet getRequest = new HttpGet(url);
            HttpResponse response = httpClient.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                PCLogger.d("LorlaToAndroidSDK",
                        "Error " + statusCode +
                        " while retrieving bitmap from " + url);
                bitmap = null;
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            } else {
                HttpEntity responseEntity = response.getEntity();
                if (responseEntity != null) {
                    InputStream inputStream = responseEntity.getContent();
                    // decodeStream returns null for data it cannot decode, and the caller reports
                    // that as failure.
                    bitmap = BitmapFactory.decodeStream(
                            new FlushedInputStream(inputStream));
                    inputStream.close();
                    responseEntity.consumeContent();
                }
            }
        }
        return bitmap;
    }

    private Bitmap getCachedBitmap(final String url) {
        Bitmap bmp = null;
        if (imageLoader != null) {
            // Only the entry stored under width and height 0 is found; bitmaps cached for other
            // sizes miss.
            bmp = imageLoader.getCachedBitmap(url, 0, 0);
        }
        return bmp;
    }

    /**
     * Makes skip advance the full n bytes unless EOF comes first.
     */
    static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            long bytesSkipped = 0L;
            // Example: n=10 and the stream skips 4, then 0, then 5. The zero is replaced by one
            // read byte, so the totals go 4, 5, 10.
            while (totalBytesSkipped < n) {
                bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    int bit = read(); // Read one byte
                    if (bit < 0) {
                        // Only here can the result be less than n.
                        break; // We reached EOF
                    } else {
                        bytesSkipped = 1; // We read one byte
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

    /**
     * The first three callbacks run on the background thread. onContentDownloadFinished runs on
     * the main thread.
     */
    public interface OnContentDownloadListener {
        public boolean onContentImageShouldBeDownloaded(String imageUrl);

        public void onContentImageDownloadStarted(PCContent content, String imageUrl, int imageSize);

        public void onContentImageDownloaded(boolean status, PCContent content,
                String imageUrl, Bitmap bitmap);

        public void onContentDownloadFinished(PCContentDownloadTask downloadTask,
                PCContent content, Map<String, Bitmap> bitmapMap);
    }
}
