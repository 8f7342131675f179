/*
 * Application entry that, in onCreate, stores the app context and a CustomSharedPreferences
 * wrapper in static fields, starts DBFlow and the Universal Image Loader, and counts app opens.
 * The other code reads these through static getters, which return null before onCreate has run. It
 * also holds a lazily made analytics tracker and a single pending photo path, set by
 * setSamsungPathImage and removed by deleteSamsungPathImage.
 */
package com.draronia.zipt;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.draronia.zipt.utils.CustomSharedPreferences;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.io.File;

/**
 * Application singleton: holds the app context and preferences, and starts the database and the
 * image loader before any screen runs.
 */
public class ZiptApp extends Application {

    /**
     * Static so that any class can reach them without a Context; they are set in onCreate.
     */
    private static Context appContext;
    private static CustomSharedPreferences sharedPreferences;
    private static Tracker tracker;

    // A copy of a camera photo that some Samsung cameras leave in the gallery besides the
    // requested output file.
    private static String samsungPathImage;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        sharedPreferences = new CustomSharedPreferences(appContext);

        FlowManager.init(appContext);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
                .defaultDisplayImageOptions(options)
                .build();
        // The loader is set up once, with memory and disk caching as the default for every display
        // call.
        ImageLoader.getInstance().init(config);

        // Counts app starts for the login loyalty progress.
        sharedPreferences.setCustomInt("Open counter", Math.max(sharedPreferences.getCustomInt("Open counter"), 0) + 1);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static CustomSharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * synchronized, so concurrent first calls cannot create two trackers.
     */
    public static synchronized Tracker tracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(appContext).newTracker("YOUR_GA_TRACKING_ID");
        }
        return tracker;
    }

    public static void setSamsungPathImage(String path) {
        samsungPathImage = path;
    }

    public static void deleteSamsungPathImage() {
        // A null or empty path makes this a no-op.
        if (!TextUtils.isEmpty(samsungPathImage)) {
            File image = new File(samsungPathImage);
            if (image.exists()) {
                image.delete();
            }
            // Cleared after deleting, so a second call does nothing.
            samsungPathImage = null;
        }
    }
}
