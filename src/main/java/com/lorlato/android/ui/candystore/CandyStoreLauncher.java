package com.lorlato.android.ui.candystore;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lorlato.android.PicoManager;
import com.lorlato.android.data.PCContent;
import com.lorlato.android.data.PCContentGroup;
import com.lorlato.android.data.PCContentTag;
import com.lorlato.android.data.PCModelObjectParser;
import com.lorlato.android.utils.PCURLSchemeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CandyStoreLauncher {

    /**
     * Created eagerly at class load; the constructor registers with PicoManager, so PicoManager
     * must be usable before anything touches this class.
     */
    private static final CandyStoreLauncher instance = new CandyStoreLauncher();

    /**
     * Request codes 600/601 pair with result codes 700/701; the purchase code is sent both as the
     * request code and as the START_ACTIVITY_CODE_KEY extra.
     */
    public static int START_PURCHASE_ACTIVITY_REQUEST = 600;
    public static int PURCHASE_ACTIVITY_RESULT = 700;
    public static int START_SEARCH_RESULT_ACTIVITY_REQUEST = 601;
    public static int SEARCH_RESULT_ACTIVITY_RESULT = 701;
    public static String START_ACTIVITY_CODE_KEY = "com.lorlato.android.ui.candystore.CandyStoreLauncher.START_ACTIVITY_CODE_KEY";
    public static String SOURCE_ACTIVITY_NEED_REFRESH_KEY = "com.lorlato.android.ui.candystore.CandyStoreLauncher.SOURCE_ACTIVITY_NEED_REFRESH_KEY";

    private static final boolean TEST_MAINTENANCE_MODE = false;

    /**
     * True from a successful launch call until the store front reports any status through
     * updateStoreFrontStatus.
     */
    public boolean isLaunchingStoreFront() {
        return launchingStoreFront;
    }

    /*
     * Listeners
     */
    public interface LaunchStoreFrontListener {
        void onLaunchSuccess(Context launcherContext, CandyStoreLauncher launcher);

        void onLaunchFail(Context launcherContext, CandyStoreLauncher launcher);
    }

    /*
     * An enumeration that describes the status of the store front
     */
    public enum StoreFrontStatus {
        CREATED,
        STARTED,
        STOPPED
    }

    /*
     * Private
     */
    // keeps track of the StoreFront activity launch status
    private boolean launchingStoreFront = false;

    // this context is the one that is currently waiting for a result to
    // be dispatched to it
    private Context storeFrontLauncherContext;

    // dictionary containing listener/callback objects
    //
    // key = the class of the activity that was launched
    //
    // value = the LaunchStoreFrontListener that was passed into the initial launch
    // call from the caller object
    //
    // on success of the store activity notifies CandyStoreLauncher to dispatch a
    // callback on the corresponding listener object in the map
    private Map<Object, Object> listenersMap;

    // the URL listener launches the matching store views when
    // certain urls are loaded/clicked in certain views
    PCURLSchemeManager.URLDispatchListener urlDispatchListener =new PCURLSchemeManager.URLDispatchListener() {
        @Override
        public void onURLProcessed(String url, Object caller, PCURLSchemeManager.URLSourceType sourceType,
                                   PCURLSchemeManager.URLDestinationType destType, String action, String param, Map<String, Object> query) {
            Log.d("LorlaToAndroidSDK", "url: " + url);
            Log.d("LorlaToAndroidSDK", "caller: " + caller);
            Log.d("LorlaToAndroidSDK", "source type: " + sourceType);
            Log.d("LorlaToAndroidSDK", "dest type: " + destType);
            Log.d("LorlaToAndroidSDK", "action: " + action);
            Log.d("LorlaToAndroidSDK", "param: " + param);
            Log.d("LorlaToAndroidSDK", "query: " + query);

            // Only Activity callers are handled, since every target is started from an Activity;
            // other callers and unknown actions are ignored. The action must not be null.
            if (caller instanceof Activity) {
                if (action.equals("search")) {
                    // search
                    String searchQuery = (String)query.get("query");
                    // The single "query" value becomes a one-element keyword list.
                    launchSearchResultViewWithKeywords((Activity)caller, new ArrayList<String>(Arrays.asList(searchQuery)));
                } else if (action.equals("newest-stickers")) {
                    // newest stickers
                    launchSearchResultViewForSearchType((Activity)caller, PCStickerSearchResultActivity.SearchTypes.NEWEST_STICKERS);
                } else if (action.equals("newest-stickerpacks")) {
                    // newest stickerpacks
                    launchSearchResultViewForSearchType((Activity)caller, PCStickerSearchResultActivity.SearchTypes.NEWEST_STICKER_PACKS);
                } else if (action.equals("featured-stickers")) {
                    // featured stickers
                    launchSearchResultViewForSearchType((Activity)caller, PCStickerSearchResultActivity.SearchTypes.FEATURED);
                } else if (action.equals("popular-stickers")) {
                    // popular stickers
                    launchSearchResultViewForSearchType((Activity)caller, PCStickerSearchResultActivity.SearchTypes.POPULAR);
                } else if (action.equals("most-purchased")) {
                    // most-purchased stickers
                    launchSearchResultViewForSearchType((Activity)caller, PCStickerSearchResultActivity.SearchTypes.MOST_PURCHASED);
                } else if (action.equals("webview")) {

                    // Without a "url" entry in the query, nothing is launched.
                    if (query != null && query.get("url") != null) {
                        String url_ = (String)query.get("url");
                        launchInternalWebView((Activity)caller, url_);
                    }

                } else if (action.equals("external")) {
                    // external url
                    if (query != null && query.get("url") != null) {
                        String url_ = (String)query.get("url");
                        launchExternalWebView((Activity)caller, url_);
                    }
                } else if (action.equals("mailto")) {
                    // mail recipient
                    if (query != null && query.get("recipient") != null) {
                        String recipient_ = (String)query.get("recipient");
                        launchExternalMailClient((Activity)caller, recipient_);
                    }
                }
            }
        }
    };

    /*
     * maintenance mode listener
     */
    PicoManager.MaintenanceModeListener maintenanceModeListener = new PicoManager.MaintenanceModeListener() {
        @Override
        public void onMaintenanceMode(boolean isMaintenanceMode) {

            // we catch the event and simply launch the maintenance view
            launchMaintenanceModeActivity(isMaintenanceMode);
        }
    };

    /*
     * Constructor
     */
    private CandyStoreLauncher() {

        listenersMap = new HashMap<Object, Object>();

        PicoManager.getInstance().addMaintenanceModeListener(maintenanceModeListener);
    }

    /*
     * Returns the singleton instance
     */
    public static CandyStoreLauncher getInstance() {

        return instance;
    }

    /*
     * Public
     */
    public void launchStoreFront(Context launcherContext, LaunchStoreFrontListener listener) {

        // A null context or listener makes this a no-op, and no callback fires.
        if (launcherContext != null && listener != null) {

            // While an earlier launch is still pending, further calls are dropped without calling
            // their listener.
            if (launchingStoreFront == false) {

                // first check to see if the server is in maintenance mode
                if (!serverInMaintenanceMode(true)) {
                    launchingStoreFront = true;

                    try {
                        Intent intent = new Intent(launcherContext, PCStoreFrontActivity.class);
                        launcherContext.startActivity(intent);

                        // startActivity returns before the new activity is created, so the
                        // listener is stored here and then dispatched when the activity reports
                        // CREATED. Only one pending listener per activity class is kept.
                        listenersMap.put(PCStoreFrontActivity.class, listener);
                        storeFrontLauncherContext = launcherContext;
                    } catch (ActivityNotFoundException exception) {
                        launchingStoreFront = false;
                        storeFrontLauncherContext = null;
                        listener.onLaunchFail(launcherContext, this);
                    }
                }
            }
        }
    }

    /**
     * Returns true while the server is in maintenance mode. When asked, it also shows the
     * maintenance activity, which launchMaintenanceModeActivity opens at most once per maintenance
     * period.
     */
    private boolean serverInMaintenanceMode(boolean showMaintenanceModeActivity) {

        boolean retVal = true;

        boolean isMaintenance = PicoManager.getInstance().isMaintenanceMode();

        if (isMaintenance) {
            if (showMaintenanceModeActivity) {
                launchMaintenanceModeActivity(true);
            }
        } else {
            retVal = false;
        }

        return retVal;
    }

    /*
     * Brings the StoreFrontActivity back into view from the hosting activity.
     */
    void restoreStoreFront(Activity hostActivity) {
        // add a check to make sure the activity hosting this context still exists when
        // this event gets dispatched
        if (hostActivity != null) {
            Intent intent = new Intent(hostActivity, PCStoreFrontActivity.class);
            hostActivity.startActivity(intent);
        }
    }

    /*
     * Let all broadcast receivers know that the store is to be closed
     */
    void closeStoreFront() {

        // The broadcast goes out 250 ms later on a background thread, so this call returns before
        // any receiver sees the close request.
        ScheduledExecutorService scheduler =
                Executors.newSingleThreadScheduledExecutor();

        scheduler.schedule(new Runnable() {
            public void run() {
                // The application context is used so the broadcast does not depend on the current
                // activity staying alive.
                Context context = PicoManager.getInstance().currentContext().getApplicationContext();

                Intent localIntent = new Intent("com.lorlato.android.ui.candystore.PCStoreFrontActivity.STORE_FRONT_ACTION");
                localIntent.putExtra("com.lorlato.android.ui.candystore.PCStoreFrontActivity.STORE_FRONT_CLOSE", true);
                context.sendBroadcast(localIntent);
            }
        }, 250, TimeUnit.MILLISECONDS);
        scheduler.shutdown();

    }

    void updateStoreFrontStatus(StoreFrontStatus status) {

        // Any status clears the pending-launch flag; only CREATED does more.
        launchingStoreFront = false;

        // handling for onCreate
        if (status == StoreFrontStatus.CREATED ) {
            // The listener is consumed on its first CREATED event, so later re-creations of the
            // store front fire no callback.
            if (listenersMap.containsKey(PCStoreFrontActivity.class)) {
                LaunchStoreFrontListener listener = (LaunchStoreFrontListener)listenersMap.get(PCStoreFrontActivity.class);
                listener.onLaunchSuccess(storeFrontLauncherContext, this);

                // setup the URL scheme manager to dispatch callbacks to us when URL's are clicked
                PCURLSchemeManager.addURLDispatchListener(urlDispatchListener);

                // remove the listener once we're done dispatching the event
                listenersMap.remove(PCStoreFrontActivity.class);
            }
        } else if (status == StoreFrontStatus.STARTED) {
        } else if (status == StoreFrontStatus.STOPPED) {
        }
    }

    /*
     * Launches the currency purchase activity.
     */
    @SuppressWarnings("deprecation")
    void launchCurrencyView(Activity activity) {

        if (activity != null) {
            // first check to see if the server is in maintenance mode
            if (!serverInMaintenanceMode(true)) {
                Intent intent = new Intent(activity, PCBuyCurrencyActivity.class);
                activity.startActivity(intent);
            }
        }
    }

    /*
     * Launches the sticker purchase activity.
     */
    @SuppressWarnings("deprecation")
    void launchStickerPurchaseView(Activity activity, PCContent sticker) {

        if (activity != null && sticker != null) {
            // first check to see if the server is in maintenance mode
            if (!serverInMaintenanceMode(true)) {
                try {
                    // The sticker travels as a JSON string extra. If serialization fails, nothing
                    // is launched and only the stack trace is printed.
                    String jsonString = PCModelObjectParser.jsonStringFromObject(sticker);

                    Intent intent = new Intent(activity, PCStickerPurchaseActivity.class);
                    intent.putExtra("stickerPurchaseContentModeKey",
                            PCStickerPurchaseActivity.ContentModes.STICKER);
                    intent.putExtra("stickerPurchaseContent", jsonString);
                    // The request code is also put in the extras so the started activity can tell
                    // which request it serves.
                    intent.putExtra(START_ACTIVITY_CODE_KEY, START_PURCHASE_ACTIVITY_REQUEST);

                    activity.startActivityForResult(intent, START_PURCHASE_ACTIVITY_REQUEST);
                } catch(JsonProcessingException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /*
     * Launches the sticker pack purchase activity.
     */
    @SuppressWarnings("deprecation")
    void launchStickerPackPurchaseView(Activity activity, PCContentGroup stickerPack) {

        if (activity != null && stickerPack != null) {
            // first check to see if the server is in maintenance mode
            if (!serverInMaintenanceMode(true)) {
                try {
                    String jsonString = PCModelObjectParser.jsonStringFromObject(stickerPack);

                    Intent intent = new Intent(activity, PCStickerPurchaseActivity.class);
                    intent.putExtra("stickerPurchaseContentModeKey",
                            PCStickerPurchaseActivity.ContentModes.STICKER_PACK);
                    intent.putExtra("stickerPurchaseContent", jsonString);
                    intent.putExtra(START_ACTIVITY_CODE_KEY, START_PURCHASE_ACTIVITY_REQUEST);

                    activity.startActivityForResult(intent, START_PURCHASE_ACTIVITY_REQUEST);
                } catch(JsonProcessingException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /*
     * Launches depending on search type.
     */
    @SuppressWarnings("deprecation")
    void launchSearchResultViewForSearchType(Activity activity, PCStickerSearchResultActivity.SearchTypes searchType) {

        if (activity != null) {
            // first check to see if the server is in maintenance mode
            if (!serverInMaintenanceMode(true)) {
                Intent intent = new Intent(activity, PCStickerSearchResultActivity.class);
                intent.putExtra("stickerSearchTypeKey", searchType);

                activity.startActivity(intent);
            }
        }
    }

    /*
     * Launches depending on category.
     */
    @SuppressWarnings("deprecation")
    void launchSearchResultViewForCategory(Activity activity, PCContentTag tag) {

        if (activity != null) {
            // first check to see if the server is in maintenance mode
            if (!serverInMaintenanceMode(true)) {
                Intent intent = new Intent(activity, PCStickerSearchResultActivity.class);
                intent.putExtra("stickerSearchTypeKey", PCStickerSearchResultActivity.SearchTypes.CATEGORY);
                // The tag id is passed as its string form.
                intent.putExtra("stickerSearchCategoryKey", String.valueOf(tag.getId()));
                intent.putExtra("stickerSearchCategoryNameKey", tag.getName());
                activity.startActivity(intent);
            }
        }
    }

    /*
     * Launches depending on search keywords.
     */
    @SuppressWarnings("deprecation")
    void launchSearchResultViewWithKeywords(Activity activity, ArrayList<String> keywords) {

        if (activity != null) {
            // first check to see if the server is in maintenance mode
            if (!serverInMaintenanceMode(true)) {
                Intent intent = new Intent(activity, PCStickerSearchResultActivity.class);
                intent.putExtra("stickerSearchTypeKey", PCStickerSearchResultActivity.SearchTypes.KEYWORDS);
                intent.putStringArrayListExtra("stickerSearchKeywordsKey", keywords);
                activity.startActivity(intent);
            }
        }
    }


    /*
     * Launches depending on parameters.
     */
    void launchSearchResultViewForRelatedStickers(Activity activity, ArrayList<String> keywords) {

        if (activity != null) {
            // first check to see if the server is in maintenance mode
            if (!serverInMaintenanceMode(true)) {

                Intent intent = new Intent(activity, PCStickerSearchResultActivity.class);
                intent.putExtra("stickerSearchTypeKey",
                        PCStickerSearchResultActivity.SearchTypes.RELATED_STICKERS);
                intent.putStringArrayListExtra("stickerSearchKeywordsKey", keywords);
                activity.startActivity(intent);
            }
        }
    }

    void launchSearchResultViewForRelatedStickerPacks(Activity activity, ArrayList<String> keywords) {

        if (activity != null) {
            // first check to see if the server is in maintenance mode
            if (!serverInMaintenanceMode(true)) {

                Intent intent = new Intent(activity, PCStickerSearchResultActivity.class);
                intent.putExtra("stickerSearchTypeKey",
                        PCStickerSearchResultActivity.SearchTypes.RELATED_STICKER_PACKS);
                intent.putStringArrayListExtra("stickerSearchKeywordsKey", keywords);
                activity.startActivity(intent);
            }
        }
    }

    /*
      * Launches a www page in an activity
      */
    @SuppressWarnings("deprecation")
    void launchInternalWebView(Activity activity, String urlString) {

        // Null or empty URLs are ignored.
        if (urlString != null && urlString.length() > 0) {

            // first check to see if the server is in maintenance mode
            if (!serverInMaintenanceMode(true)) {

                Intent intent = new Intent(activity, PCWebViewActivity.class);
                intent.putExtra("webViewActivitySourceURLKey", urlString);
                activity.startActivity(intent);
            }
        }
    }

    /*
     * Launches an external view
     */
    @SuppressWarnings("deprecation")
    void launchExternalWebView(Activity activity, String urlString) {

        // Unlike the internal view, this also requires URLUtil.isValidUrl, because the URL is
        // handed to whatever app handles ACTION_VIEW.
        if (urlString != null && urlString.length() > 0 && URLUtil.isValidUrl(urlString)) {
            // first check to see if the server is in maintenance mode
            if (!serverInMaintenanceMode(true)) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urlString));
                activity.startActivity(intent);
            }
        }
    }


    /*
     * Launches an external mail client
     */
    void launchExternalMailClient(Activity activity, String emailAddr) {

        if (emailAddr != null && emailAddr.length() > 0) {
            // first check to see if the server is in maintenance mode
            if (!serverInMaintenanceMode(true)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The address is appended as-is after the "mailto:" scheme.
                intent.setData(Uri.parse("mailto:" + emailAddr));
                activity.startActivity(intent);
            }
        }
    }

    /////////////////////////////////////////////////////////
    // MAINTENANCE MODE
    /////////////////////////////////////////////////////////
    boolean maintenanceModeActivityOn = false;

    /*
     * Launch the maintenance mode activity.
     */
    void launchMaintenanceModeActivity(boolean isMaintenanceMode) {
        Log.d("LorlaToAndroidSDK", "[CandyStoreLauncher.launchMaintenanceModeActivity] is maintenance: " + isMaintenanceMode + ", maintenanceModeActivityOn: " + maintenanceModeActivityOn );
        // The activity opens only on the change into maintenance mode. Repeated true events do not
        // stack further copies.
        if (isMaintenanceMode && !maintenanceModeActivityOn) {
            Context context = PicoManager.getInstance().currentContext();
            Intent intent = new Intent(context, PCMaintenanceModeActivity.class);
            // The SDK's context is the application's, which starts activities only in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PicoManager.getInstance().currentContext().startActivity(intent);

            // The close request from the maintenance activity comes back through this receiver.
            setupMaintenanceActivityBroadcastReceiver();
        }

        // Recording the state here means a false event re-arms the launch for the next maintenance
        // period.
        maintenanceModeActivityOn = isMaintenanceMode;
    }


    private BroadcastReceiver mBroadcastReceiver;
    /*
     * Setup broadcast receiver that listens for requests from the PCMaintenanceActivity.
     */
    private void setupMaintenanceActivityBroadcastReceiver() {

        // Registers at most once. A second call while the receiver exists does nothing.
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    Log.d("LorlaToAndroidSDK", "Got broadcast: " + intent);
                    if (intent.getAction().equals("com.lorlato.android.ui.candystore.PCMaintenanceModeActivity.MAINTENANCE_ACTION")) {
                        String requestAction;
                        requestAction = intent.getStringExtra("com.lorlato.android.ui.candystore.PCMaintenanceModeActivity.MAINTENANCE_REQUEST_TYPE");
                        // The constant is on the left, so a missing request-type extra is simply
                        // not a match.
                        if ("com.lorlato.android.ui.candystore.PCMaintenanceModeActivity.MAINTENANCE_CLOSE_REQUEST".equals(requestAction)) {
                            // The flag is cleared here as well as in
                            // launchMaintenanceModeActivity, so a later maintenance event can open
                            // the activity again.
                            maintenanceModeActivityOn = false;

                            closeStoreFront();

                            stopMaintenanceActivityBroadcastReceiver();
                        }
                    }
                }
            };

            // This method call registers the receiver in the system
            PicoManager.getInstance().currentContext().getApplicationContext().registerReceiver(mBroadcastReceiver,
                    new IntentFilter("com.lorlato.android.ui.candystore.PCMaintenanceModeActivity.MAINTENANCE_ACTION"));
        }
    }

    /*
     * Stop and release the broadcast receiver.
     */
    final void stopMaintenanceActivityBroadcastReceiver() {

        if (mBroadcastReceiver != null) {
            PicoManager.getInstance().currentContext().getApplicationContext().unregisterReceiver(mBroadcastReceiver);
            // Clearing the field lets setupMaintenanceActivityBroadcastReceiver register a fresh
            // receiver next time.
            mBroadcastReceiver = null;
        }
    }

}
