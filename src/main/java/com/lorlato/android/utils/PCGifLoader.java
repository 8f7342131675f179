package com.lorlato.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.lorlato.android.candybox.PicoSticker;
import com.lorlato.android.data.PCContent;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Basic thread manager that queues GIF loading for stickers and runs one loading thread
 * at a time.
 */
public final class PCGifLoader {
    /**
     * In kilobytes, as sizeOf below counts each GIF by its bytes: the cache holds up to 10 MB.
     */
    private static final int GIF_CACHE_SIZE = 10 * 1024;
    /**
     * Assigned by the constructor during static initialization of the singleton below, so it is
     * non-null once the class is loaded.
     */
    static LruCache<String, byte[]> gifCache;

    /**
     * The singleton instance
     */
    private static final PCGifLoader instance = new PCGifLoader();

    /**
     * Map of load queues for sticker threads
     */
    private Map<PicoSticker, Thread> stickerThreadMap;

    /**
     * List of the items that are waiting for loading their GIFs
     */
    private List<PicoSticker> stickersWaiting;

    /**
     * Current sticker that is being loaded
     */
    PicoSticker currentSticker;

    /**
     * Thread started for the current sticker
     */
    private Thread currentStickerThread;

    /**
     * Is GIF loader currently loading GIFs
     */
    private boolean loading;

    /**
     * Private constructor
     */
    private PCGifLoader() {
        // Holds one thread per queued sticker, from enqueue until its completion removes it;
        // lookups use the sticker's equals and hashCode.
        stickerThreadMap = new HashMap<PicoSticker, Thread>();
        stickersWaiting = new ArrayList<PicoSticker>();
        loading = false;
        gifCache = new LruCache<String, byte[]>(GIF_CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                return (value.length + 1023) / 1024;
            }
        };
    }

    /**
     * Public accessor of the singleton instance
     */
    public static PCGifLoader getInstance() {
        return instance;
    }

    /**
     * Enqueues a GIF sticker to be loaded.
     *
     * @param sticker the PicoSticker to enqueue for GIF loading
     * @param size the image size of the sticker
     * @param listener listener to capture the image load result
     */
    public final void enqueuePicoSticker(final PicoSticker sticker, final ImageSize size,
                                         final LoadGifListener listener) {
        // Queue state has no locking and completions run on the main looper, so enqueue, start and
        // stop are meant to be called from the main thread.
        if (stickerThreadMap.containsKey(sticker)) {
            Log.e("LorlaToAndroidSDK", "[PCGifLoader.loadGifForPicoSticker]" +
                    " Sticker is already queued for GIF loading, re-creating new thread...");

            // Each thread can be started only once, so a re-enqueued sticker gets a fresh thread
            // and goes to the back of the queue with the new listener.
            removePicoStickerFromLoadQueue(sticker);
        }

        // Create thread for sticker
        final Thread[] stickerThread = new Thread[1];
        stickerThread[0] = threadForSticker(sticker, size, new ThreadListener() {
            @Override
            public void onComplete(PicoSticker sticker, boolean success) {
                // The listener is optional; it runs on the main looper.
                if (listener != null) {
                    if (success) {
                        listener.onSuccess(sticker);
                    } else {
                        listener.onFail(sticker);
                    }
                }

                // Only the running load advances the queue; an earlier thread of this sticker
                // leaves the map and the running load alone.
                if (currentStickerThread == stickerThread[0]) {
                    // The finished entry must leave the map before the next load, or the same sticker
                    // could not be queued again.
                    if (stickerThreadMap.get(sticker) == stickerThread[0]) {
                        removePicoStickerFromLoadQueue(sticker);
                    }

                    // Starts the next waiting thread, or clears loading when none is left.
                    loadNextSticker();
                }
            }
        });
        addPicoStickerToLoadQueue(sticker, stickerThread[0]);
    }

    /**
     * Stack up a thread that will handle the load operation for that particular sticker
     *
     * @param sticker to add to LoadQueue
     * @param thread a Thread object that will handle GIF loading
     */
    private void addPicoStickerToLoadQueue(final PicoSticker sticker, final Thread thread) {
        // A sticker already in the map is ignored; start() begins loading only when idle,
        // otherwise the sticker waits its turn.
        if (!stickerThreadMap.containsKey(sticker)) {
            stickerThreadMap.put(sticker, thread);
            stickersWaiting.add(sticker);
            start();
        }
    }

    /**
     * Interrupts the sticker's thread and removes the sticker from the load queue
     *
     * @param sticker to handle
     */
    final void removePicoStickerFromLoadQueue(final PicoSticker sticker) {
        // interrupt() only sets a flag; the thread body reacts to it only during its opening
        // sleep, so a download in progress keeps running and its callbacks still post.
        if (stickerThreadMap.containsKey(sticker)) {
            // Hard stop the thread
            stickerThreadMap.get(sticker).interrupt();

            // Remove thread listing from queue
            stickerThreadMap.remove(sticker);

            // Remove sticker from waiting list
            stickersWaiting.remove(sticker);
        }
    }

    /**
     * Removes the sticker currently being loaded from the load queue
     */
    private void removeCurrentPicoStickerFromLoadQueue() {
        if (currentSticker != null) {
            removePicoStickerFromLoadQueue(currentSticker);
        }
    }

    /**
     * Start GIF loading queue
     */
    public final void start() {
        // No-op while loading; loadNextSticker clears the flag once the queue is empty.
        if (!loading) {
            loading = true;
            loadNextSticker();
        }
    }

    /**
     * Stop GIF loading queue
     */
    public final void stop() {
        // Clears the waiting list, but the waiting stickers' threads stay in the map, so
        // enqueueing them again goes through the re-create path.
        if (loading) {
            removeCurrentPicoStickerFromLoadQueue();
            stickersWaiting.clear();
            loading = false;
        }
    }

    /**
     * Whether the loader is currently loading GIFs
     *
     * @return if the loader is loading
     */
    public final boolean isLoading() {
        return loading;
    }

    /**
     * Load next sticker in the queue
     */
    final void loadNextSticker() {
        // Queue order is first-in, first-out.
        if (stickersWaiting.size() > 0) {
            final PicoSticker sticker = stickersWaiting.remove(0);
            currentSticker = sticker;
            currentStickerThread = stickerThreadMap.get(sticker);
            // The thread is left in the map until its completion removes it.
            stickerThreadMap.get(sticker).start(); // This will start the thread stacked
        } else {
            loading = false;
            currentSticker = null;
        }
    }

    /**
     * Creates the thread for the PicoSticker to handle GIF loading off the UI thread
     *
     * @param sticker to handle loading
     * @param size the image size to load
     * @param listener notifies the user the GIF load operation complete
     * @return a new Thread object or null if sticker is null
     */
    private Thread threadForSticker(final PicoSticker sticker,
                                    final ImageSize size,
                                    final ThreadListener listener) {
        Thread thread = null;
        if (sticker != null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // All listener calls and GifDrawable creation are posted to the main looper.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    final Runnable successRunnable = new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(sticker, true);
                        }
                    };
                    final Runnable failRunnable = new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(sticker, false);
                        }
                    };

                    try {
                        // Every load waits 200 ms before doing any work.
                        Thread.sleep(200);
                    } catch (final InterruptedException e) {
                        e.printStackTrace();
                        handler.post(failRunnable);
                        return;
                    }

                    final PCContent content = sticker.getContent();
                    // Content that is missing or not "image/gif" is reported as a failure without
                    // loading anything.
                    if (content != null && content.getFile_type().equals("image/gif")) {
                        final String imageUrl = content.getImageURLForSize(size);
                        final PicoImageURL imageURL = PicoImageURL.getImageURL(imageUrl);
                        PCLogger.d("LorlaToAndroidSDK",
                                "[PCGifLoader.threadForSticker] " + toString()
                                        + ", url: " + imageUrl);

                        byte[] gifBytes = null;

                        // First check cache for GIF
                        if (gifCache != null) {
                            gifBytes = getCachedGifBytes(imageUrl);
                        }

                        // If not in cache then try the SDK folder
                        if (gifBytes == null) {
                            PCLogger.d("LorlaToAndroidSDK",
                                    "Gif bytes not found in cache, retrieving from SDK directory...");
                            // A missing or unreadable file gives null here and falls through to
                            // the download.
                            gifBytes = getGifBytesFromFile(imageURL.getPathInSDKDirectory());
                        }

                        // If still not found, download the GIF from the server
                        if (gifBytes == null) {
                            PCLogger.d("LorlaToAndroidSDK",
                                    "Downloading gif file from server...");
                            InputStream input = null;
                            ByteArrayOutputStream output = null;
                            URLConnection connection = null;
                            try {
                                final URL gifUrl = new URL(imageUrl);
                                connection = gifUrl.openConnection();
                                input = connection.getInputStream();
                                output = new ByteArrayOutputStream();
                                int read;
                                // Reads one byte at a time until read() returns -1.
                                while ((read = input.read()) >= 0) {
                                    output.write(read);
                                }
                                final byte[] downloadedBytes = output.toByteArray();

                                PCLogger.d("LorlaToAndroidSDK",
                                        "***\nByte array of length: " + downloadedBytes.length +
                                                " downloaded for url: " + imageUrl + "\n***");
                                // Store bytes into file cache
                                writeGifBytesToFile(imageURL.getPathInSDKDirectory(), downloadedBytes);

                                // Process GIF data
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            GifDrawable gifDrawable = new GifDrawable(downloadedBytes);
                                            sticker.setGifDrawable(gifDrawable);
                                            storeGifBytesIntoCache(imageUrl, downloadedBytes);
                                            successRunnable.run();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            new File(imageURL.getPathInSDKDirectory()).delete();
                                            failRunnable.run();
                                        }
                                    }
                                });

                                output.flush();
                                output.close();
                                input.close();
                                ((HttpURLConnection)connection).disconnect();

                                // The decode runnable reports the result once the drawable is set
                                // or decoding fails.
                            } catch (MalformedURLException e) {
                                e.printStackTrace();

                                if (output != null) {
                                    try {
                                        output.flush();
                                        output.close();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                if (input != null) {
                                    try {
                                        input.close();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                if (connection != null) {
                                    ((HttpURLConnection)connection).disconnect();
                                }

                                // Every stream and the connection are closed before failure is
                                // reported.
                                handler.post(failRunnable);
                            } catch (IOException e) {
                                e.printStackTrace();

                                if (output != null) {
                                    try {
                                        output.flush();
                                        output.close();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                if (input != null) {
                                    try {
                                        input.close();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                if (connection != null) {
                                    ((HttpURLConnection)connection).disconnect();
                                }

                                handler.post(failRunnable);
                            }
                        } else { // Use GIF from cache or SDK folder
                            PCLogger.d("LorlaToAndroidSDK",
                                    "Using gif from cache...");

                            // Bytes taken from the file are not added to the memory cache on this
                            // path.
                            final byte[] cachedBytes = gifBytes;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        GifDrawable gifDrawable = new GifDrawable(cachedBytes);
                                        sticker.setGifDrawable(gifDrawable);
                                        successRunnable.run();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Log.e("LorlaToAndroidSDK", e.getMessage());
                                        new File(imageURL.getPathInSDKDirectory()).delete();
                                        failRunnable.run();
                                    }
                                }
                            });
                        }
                    } else {
                        handler.post(failRunnable);
                    }
                }
            });
        }

        return thread;
    }

    /**
     * Gets GIF bytes from cache
     *
     * @return byte array of the GIF
     */
    static byte[] getCachedGifBytes(final String imageUrl) {
        byte[] gifBytes = null;
        if (imageUrl != null) {
            gifBytes = gifCache.get(imageUrl);
        }
        return gifBytes;
    }

    /**
     * Stores GIF bytes into cache
     *
     * @param imageUrl the key to store into the cache
     * @param gifBytes the value to store into the cache
     */
    static void storeGifBytesIntoCache(String imageUrl, byte[] gifBytes) {
        PCLogger.d("LorlaToAndroidSDK",
                "[PCGifLoader.storeGifDrawableIntoCache] Storing bytes with length: " +
                        gifBytes.length + "downloaded from origin: " + imageUrl);
        gifCache.put(imageUrl, gifBytes);
    }

    /**
     * Retrieves the byte array from its path in the SDK storage directory
     *
     * @param path to directory
     * @return a byte array contains the file content
     */
    final byte[] getGifBytesFromFile(String path) {
        byte[] fileBytes = null;

        if (path != null) {
            try {
                final InputStream input = new BufferedInputStream(new FileInputStream(path));
                try {
                    final ByteArrayOutputStream output = new ByteArrayOutputStream();
                    int read;
                    while ((read = input.read()) >= 0) {
                        output.write(read);
                    }
                    fileBytes = output.toByteArray();
                } finally {
                    input.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return fileBytes;
    }

    /**
     * Writes the byte array to a file
     *
     * @param path to directory
     * @param bytes to write into file
     * @return true if the bytes were written
     */
    final boolean writeGifBytesToFile(String path, byte[] bytes) {
        // Null bytes return false without touching the disk.
        if (bytes != null) {
            PCLogger.d("LorlaToAndroidSDK",
                    "[PCGifLoader.writeGifBytesToFile] Path: " + path);

            PCLogger.d("LorlaToAndroidSDK",
                    "[PCGifLoader.writeGifBytesToFile] Byte array length: " + bytes.length);
            try {
                final File gifFile = new File(path);
                // Parent directories are created only when the file is absent; an existing file is
                // overwritten.
                if (!gifFile.exists()) {
                    File parent = new File(gifFile.getParent());
                    parent.mkdirs();
                    gifFile.createNewFile();
                }
                final FileOutputStream fos = new FileOutputStream(path);
                try {
                    fos.write(bytes);
                    fos.flush();
                } finally {
                    fos.close();
                }
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e("LorlaToAndroidSDK", e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("LorlaToAndroidSDK", e.getMessage());
            }
        }
        return false;
    }

    public interface LoadGifListener {
        public void onSuccess(final PicoSticker sticker);

        public void onFail(final PicoSticker sticker);
    }

    /**
     * The internal completion hook, run on the main looper once per sticker thread.
     */
    interface ThreadListener {
        void onComplete(PicoSticker sticker, boolean success);
    }
}
