/*
 * Keeps a separate Couchbase Lite lookup database of the current user's image content entries,
 * copied from a per-installation master document in the content database and indexed by three map
 * views so callers can query by content id, by group or by tag. Callers first supply the manager,
 * the content database and the settings database, and setting the last one reads the stored view
 * version and the generation-complete flag. A generation run, either immediate or delayed, waits
 * for the user's persistent data, moves to the main thread, deletes and recreates the lookup
 * database when those flags require it, then reads the master document on the content database's
 * async thread and posts writes and the final result back to the main thread.
 * finishLookupContentGeneration clears updatingLookup, sets lookupReady, stores the result as the
 * generation-complete flag and calls the listener. The query methods return null while lookupReady
 * is false.
 */
package com.lorlato.android.candybox;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.couchbase.lite.AsyncTask;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.View;
import com.lorlato.android.user.PicoUser;
import com.lorlato.android.utils.PCLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Used as one shared instance from getInstance. Its state fields are written on the main thread
 * and read by the task that runs on the content database's async thread.
 */
public class CandyBoxLookupService {

	/**
	 * Set true in doGenerateLookupContent just before the async task starts, and set false only by
	 * finishLookupContentGeneration. While it is true, the manager and content database setters
	 * refuse changes and a second generation request fails at once.
	 */
	private boolean updatingLookup = false; // current status of running update
	/**
	 * Gates every query method. It is set true by each successful write in
	 * addOrUpdateContentToLookupDatabase, set to the run's result by
	 * finishLookupContentGeneration, and reset to false when the manager or content database is
	 * replaced.
	 */
	private boolean lookupReady = false;    // indicates whether lookup service is ready to take requests

    /**
     * Package-private. It is cleared at the start of each generation run and then reassigned to
     * the lookup database that was opened or recreated.
     */
    Database lookupContentDatabase = null;        // new
	private Database candyBoxContentDatabase;     // reference to existing db
	private Database candyBoxDatabase;            // reference to existing db
    private static final String CANDYBOX_LOOKUP_DB_NAME = "com_lorlato_candyboxlookupdb";

	private Manager cblManager;

    private ScheduledExecutorService generateLookupScheduler; // thread to update lookup database
	private ScheduledFuture<?> scheduledLookup;

	/**
	 * Document id in candyBoxDatabase whose properties hold LOOKUP_VERSION_KEY and
	 * LOOKUP_GENERATION_COMPLETE_KEY.
	 */
	private static final String GENERAL_SETTINGS_DOC  = "com_lorlato_candyboxdb_generalSettingsDoc";


	private static final String LOOKUP_CONTENTS_VIEW    = "lookupDBContentView";
	private static final String LOOKUP_CONTENT_GROUPS_VIEW = "lookupDBContentByGroupsView";
    private static final String LOOKUP_CONTENT_TAG_VIEW = "lookupDBContentTagView";
	/**
	 * Parsed with Double.parseDouble and compared numerically with the stored version. It is also
	 * passed as the map version of all three views. For example, "1.0" becomes 1.0, and a stored
	 * 0.9 would then make versionUpgradeNeeded true.
	 */
	private static final String LOOKUP_VIEWS_VERSION      = "1.0"; // set this to new value everything there is a change in view design

	private static final String LOOKUP_VERSION_KEY 			= "com_lorlato_candyboxdb_lookupVersionKey";
	private static final String LOOKUP_GENERATION_COMPLETE_KEY 	= "com_lorlato_candyboxdb_lookupGenerationCompleteKey";

    /**
     * Key under the user's entry in the master document that holds the image contents, and the
     * value stored as content_type in each lookup entry.
     */
    private static final String CANDYBOX_CONTENTTYPE_IMAGE   = "CandyBoxContentTypeImage";

	// managing lookup updates and content generation
	private boolean versionUpgradeNeeded = false;    // read from candyBoxDatabase at start up
	/**
	 * When versionUpgradeNeeded is true or this flag is false, doGenerateLookupContent deletes and
	 * recreates the lookup database before copying.
	 */
	private boolean lookupContentGenerated = false;  // read from candyBoxDatabase at start up

    /**
     * Null until initializeCBLViews runs. The three view fields are nulled again when the lookup
     * database is recreated, so that they are rebuilt against the new database.
     */
    private View lookupContentsView;      // CBL view
	private View lookupContentGroupsView; // CBL view
	private View lookupContentTagsView;   // CBL view

	public boolean isUpdatingLookup() { return updatingLookup; }
	public boolean isLookupReady() { return lookupReady; }
	/**
	 * When true, every generation run deletes the lookup database, whatever the stored flags say.
	 */
	private static final boolean alwaysClearLookupDatabase = false;

	/*  PUBLIC SETTERS */

    public void setCblManager(Manager cblManager){
        // A new manager is accepted only while no run is in progress, and accepting it makes the
        // lookup not ready until the next successful generation.
        if (updatingLookup) {
            Log.e("LorlaToAndroidSDK", "[CandyBoxLookupService.setCblManager] Manager should not changed while updating!");
        } else {
            this.cblManager = cblManager;
            lookupReady = false;
        }
    }

    public Manager getCblManager() {
        return cblManager;
    }

	public void setCandyBoxContentDatabase(Database candyBoxContentDatabase){
		if (updatingLookup) {
			Log.e("LorlaToAndroidSDK", "[CandyBoxLookupService.setCandyBoxContentDatabase] candyBoxContentDatabase should not changed while updating!");
		} else {
			this.candyBoxContentDatabase = candyBoxContentDatabase;
			lookupReady = false;
		}
	}

	public Database getCandyBoxContentDatabase() {
		return this.candyBoxContentDatabase;
	}

    /**
     * Both checks call getDocument on the argument right away, so it must be non-null. The version
     * check runs first, and the generation flag is then read back from the same settings document.
     */
    public void setCandyBoxDatabase(Database candyBoxDatabase) {
        this.candyBoxDatabase = candyBoxDatabase;

        // check for the version of original database, and determine whether it needs
        // to upgrade the lookup database

        verifyCandyBoxDbVersion();
        verifyLookupContentGenerationCompleted();
    }

	public Database getCandyBoxDatabase() { return this.candyBoxDatabase; }

	public boolean isVersionUpgradeNeeded() {
		return versionUpgradeNeeded;
	}
	public boolean isLookupContentGenerated()   { return lookupContentGenerated; }

	/* */
	/*  CONSTRUCTOR & SINGLETON   */
	/* */

	private static final CandyBoxLookupService instance = new CandyBoxLookupService();
	/**
	 * Protected so that only subclasses and this package can construct it. Other callers get the
	 * eagerly created instance from getInstance.
	 */
	protected CandyBoxLookupService() {}
	public static final CandyBoxLookupService getInstance() { return instance; }

    /**
     * Resets versionUpgradeNeeded, reads the stored version from the settings document, and sets
     * the flag only when the code version is strictly greater than the stored one. It then writes
     * the code version back into the document, so the next start sees it as current.
     */
    public void verifyCandyBoxDbVersion() {

		PCLogger.d("LorlaToAndroidSDK", "[CandyBoxLookupService.verifyCandyBoxDbVersion]");
        versionUpgradeNeeded = false;

        Document tempDoc = candyBoxDatabase.getDocument(GENERAL_SETTINGS_DOC);

        Map<String, Object> docContent = null;
        // If the document has no properties, putAll throws after docContent has already been set
        // to an empty map. The catch then leaves an empty map, and the fresh-installation branch
        // below runs.
        try {
            Map<String, Object> tempObj = tempDoc.getProperties();
            docContent = new HashMap<String, Object>();
            docContent.putAll(tempObj);
        } catch (NullPointerException e) {
        }

        if (docContent != null && docContent.containsKey(LOOKUP_VERSION_KEY)) {
            // found version setting

            Double currentVersion = (Double)docContent.get(LOOKUP_VERSION_KEY);
            Double latestVersion = Double.parseDouble(getLatestLookupViewsVersion());
            // The comparison is strictly greater. A stored 1.0 against the code's 1.0 gives no
            // upgrade, and a stored version that is higher than the code's also gives none.
            if (latestVersion > currentVersion){

				PCLogger.d("LorlaToAndroidSDK", "Version upgrade required [" + currentVersion + " -> " + latestVersion + "]");
				versionUpgradeNeeded = true;

            } else {
				PCLogger.d("LorlaToAndroidSDK", "No version upgrade required [" + currentVersion + " -> " + latestVersion + "]");
				versionUpgradeNeeded = false;
            }

        } else {
            // doc not found or found but is empty/corrupted

			PCLogger.d("LorlaToAndroidSDK", "Fresh installation detected [" + getLatestLookupViewsVersion() + "]");
			// Starts from an empty property map, so this write stores only the version key.
			docContent = new HashMap<String, Object>();
        }

        // update with latest version
        docContent.put(LOOKUP_VERSION_KEY, Double.parseDouble(getLatestLookupViewsVersion()));
        // On the upgrade path the copied properties still include the document's current _rev,
        // which an update of an existing document needs. A failed write is only printed, and
        // versionUpgradeNeeded keeps the value set above.
        try {
            tempDoc.putProperties(docContent);
			PCLogger.d("LorlaToAndroidSDK", "Version info in general settings updated!");
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets lookupContentGenerated to false before reading. A missing document or missing key
     * therefore leaves it false, which makes the next generation run delete and rebuild the lookup
     * database.
     */
    public void verifyLookupContentGenerationCompleted() {

		PCLogger.d("LorlaToAndroidSDK", "[CandyBoxLookupService.verifyLookupContentGenerationCompleted]");
        lookupContentGenerated = false;

        Document tempDoc = candyBoxDatabase.getDocument(GENERAL_SETTINGS_DOC);

        Map<String, Object> docContent = null;
        try {

            Map<String, Object> tempObj = tempDoc.getProperties();
            docContent = new HashMap<String, Object>();
            docContent.putAll(tempObj);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The value is cast to Boolean because setLookupContentGenerationCompleted stores it as a
        // boolean.
        if (docContent != null && docContent.containsKey(LOOKUP_GENERATION_COMPLETE_KEY)) {
            // found generation setting
            lookupContentGenerated = (Boolean)docContent.get(LOOKUP_GENERATION_COMPLETE_KEY);
        }

    }

    /**
     * Merges the flag into the settings document's existing properties and writes them.
     * finishLookupContentGeneration calls it with each run's result, so a failed run stores false
     * and forces a rebuild next time.
     */
    public void setLookupContentGenerationCompleted(boolean completed) {

		PCLogger.d("LorlaToAndroidSDK", "[CandyBoxLookupService.setLookupContentGenerationCompleted]");

        Document tempDoc = candyBoxDatabase.getDocument(GENERAL_SETTINGS_DOC);

        Map<String, Object> docContent = null;
        try {

            Map<String, Object> tempObj = tempDoc.getProperties();
            docContent = new HashMap<String, Object>();
            docContent.putAll(tempObj);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // docContent is non-null even when the document has no properties, because it was set to
        // an empty map before putAll threw. In that case a document is written that holds only
        // this flag.
        if (docContent != null) {

            // update with generation status
			docContent.put(LOOKUP_GENERATION_COMPLETE_KEY, completed);
            try {
                tempDoc.putProperties(docContent);
				PCLogger.d("LorlaToAndroidSDK", "Lookup content generation info in general settings updated!");
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
            }

        }

    }

	/**
	 * Gets false on the early failures in the generation methods, and otherwise gets the final
	 * ready state from finishLookupContentGeneration.
	 */
	public interface LookupIndexingListener {
		public void onComplete(boolean success);
	}

	public String getLatestLookupViewsVersion() {
		return LOOKUP_VIEWS_VERSION;
	}

	/**
	 * Starts a single-thread scheduler that runs one generation request after the delay. While an
	 * earlier scheduler has not yet shut down, the new request is only logged, and its listener
	 * receives no callback.
	 */
	public void generateLookupContentAfterDelay(final LookupIndexingListener listener, Long delay, TimeUnit unit) {

		if (generateLookupScheduler != null && !generateLookupScheduler.isShutdown()) {

			PCLogger.d("LorlaToAndroidSDK", "[CandyBoxLookupService.generateLookupContentAfterDelay] Scheduler already running...");

		} else {
			PCLogger.d("LorlaToAndroidSDK", "[CandyBoxLookupService.generateLookupContentAfterDelay] Starting new scheduler...");

			generateLookupScheduler = Executors.newSingleThreadScheduledExecutor();

			scheduledLookup = generateLookupScheduler.schedule(new Runnable() {
				@Override
				public void run() {
					// Need to check whether current thread was interrupted first.
					// This checking also clears the interrupt flag.

					if (!Thread.interrupted()) {

						// From the scheduler thread this call posts the real work to the main
						// thread. The scheduler therefore shuts down before generation finishes.
						generateLookupContent(listener);

					} else {

						PCLogger.d("LorlaToAndroidSDK", "CandyBoxLookupService scheduledLookup interrupted!");
						listener.onComplete(false);
					}
					// Shutting down after the one task lets the isShutdown check above accept the
					// next delayed request with a fresh scheduler.
					generateLookupScheduler.shutdown();
				}
			}, delay, unit);
		}
	}

	/**
	 * Requires a current user whose installation identifier is known. Without one it defers the
	 * whole call until the user's persistent data is found. Then it makes sure
	 * doGenerateLookupContent runs on the main thread.
	 */
	public void generateLookupContent(final LookupIndexingListener listener) {

        if (getCurrentUser() == null) {
			Log.e("LorlaToAndroidSDK", "[CandyBoxLookupService.generateLookupContent] Current user is null!");
			if (listener != null) { listener.onComplete(false); }
			return;
        }
        if (getCurrentUser().getInstallationIdentifier() == null) {
            // play safe - if user object doesn't seem ready, we wait for the FoundPersistentDataListener

			PCLogger.d("LorlaToAndroidSDK", "[CandyBoxLookupService.generateLookupContent] " +
					"PicoUser local persistent data not ready yet!");
            // On success the whole method is called again, so the user checks and the thread
            // switch are repeated with the loaded data.
            getCurrentUser().persistentDataListeners.add(new PicoUser.FoundPersistentDataListener() {
                @Override
                public void onSuccess() {
					PCLogger.d("LorlaToAndroidSDK", "[CandyBoxLookupService.generateLookupContent] " +
							"Found local persistent data!");
                    generateLookupContent(listener);
                }

                @Override
                public void onFail() {
					if (listener != null) { listener.onComplete(false); }
                }
            });

            return;
        }

        // Off the main thread, the work is posted to the main looper and runs after this method
        // returns, so callers cannot assume generation has started.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // code is run on main thread
            doGenerateLookupContent(listener);
        } else {
            // placed on another thread - shift this back to main thread
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    doGenerateLookupContent(listener);
                }
            });
        }


	}

    /**
     * Opens or recreates the lookup database, builds the views, and then copies image content on
     * the content database's async thread. An "already updating" request returns without touching
     * the shared flags. The other early failures go through finishLookupContentGeneration, which
     * sets lookupReady false and stores false as the generation flag.
     */
    final void doGenerateLookupContent(final LookupIndexingListener listener) {

		if (updatingLookup) {
			Log.e("LorlaToAndroidSDK", "[CandyBoxLookupService.doGenerateLookupContent] Already updating lookup...");
			if (listener != null) { listener.onComplete(false); }
			return;
		}
		if (cblManager == null) {
			Log.e("LorlaToAndroidSDK", "[CandyBoxLookupService.doGenerateLookupContent] cblManager is null!");
			finishLookupContentGeneration(listener, false);
			return;
		}
		if (candyBoxContentDatabase == null) {
			Log.e("LorlaToAndroidSDK", "[CandyBoxLookupService.doGenerateLookupContent] candyBoxContentDatabase is null!");
			finishLookupContentGeneration(listener, false);
			return;
		}

		PCLogger.d("LorlaToAndroidSDK", "[CandyBoxLookupService.doGenerateLookupContent] Running on main thread: "+
		(Looper.myLooper() == Looper.getMainLooper()));

        // create the lookup database if required

        lookupContentDatabase = null;
        Database tempDB = null;
        try {

            // getDatabase opens the named database and creates it if it does not exist yet.
            tempDB = cblManager.getDatabase(CANDYBOX_LOOKUP_DB_NAME);

            // On a fresh install the stored generation flag is false, so this branch runs and
            // starts from an empty database.
            if (alwaysClearLookupDatabase || versionUpgradeNeeded || !lookupContentGenerated) {
                // version upgrade or databases cleared -> need to reinitialize lookup db
				PCLogger.d("LorlaToAndroidSDK", "Deleting old content database, alwaysClearLookupDatabase: " + alwaysClearLookupDatabase +
						", versionUpgradeNeeded: " + versionUpgradeNeeded + ", lookupContentGenerated: " + lookupContentGenerated);
                try {
                    // Deleting and then reopening gives an empty database. The views are nulled
                    // because they belonged to the deleted one. If delete throws, tempDB stays the
                    // old handle and the old views are kept.
                    tempDB.delete();
                    tempDB = cblManager.getDatabase(CANDYBOX_LOOKUP_DB_NAME);
                    lookupContentsView = null;
                    lookupContentGroupsView = null;
                    lookupContentTagsView = null;
                } catch (CouchbaseLiteException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }

        } catch (CouchbaseLiteException e) {
            // failed to create database
            e.printStackTrace();
        }

        // tempDB is null only when opening the database failed above.
        if (tempDB != null) {

			lookupContentDatabase = tempDB;

            final boolean copyAllContent;

            // An empty lookup database gets every image entry copied, with each write posted to
            // the main thread. Otherwise only entries missing from the lookup database are
            // written, directly on the async thread. Entries that already exist are left unchanged
            // in that case.
            if (lookupContentDatabase.getDocumentCount() == 0) {
                // lookup db is empty - copy all content from candybox db

                copyAllContent = true;

            } else {

                copyAllContent = false;
            }

            // initialize views and indexes

            initializeCBLViews();

			// This is set only after the views exist. The task below posts
			// finishLookupContentGeneration from its success, no-content and null-pointer
			// branches, which clears it again.
			updatingLookup = true;

            // run async in candyBoxContentDatabase
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            // runAsync runs the task on the content database's background thread and passes that
            // database in as the parameter.
            candyBoxContentDatabase.runAsync(new AsyncTask(){

                @Override
                public void run(Database database) {

                    String storeUserId = getCurrentUser().getStoreUserId();
                    String deviceIdentifier = getCurrentUser().getInstallationIdentifier();

					PCLogger.v("LorlaToAndroidSDK", "==================================================================");
					PCLogger.d("LorlaToAndroidSDK", "Retrieving contents doc using installation identifier: " + deviceIdentifier);
					PCLogger.i("LorlaToAndroidSDK", "store user id: " + storeUserId);
					PCLogger.w("LorlaToAndroidSDK", "candy box content database name: " + database.getName());
					PCLogger.e("LorlaToAndroidSDK", "copy all content: " + copyAllContent);

                    // The master document is keyed by installation identifier and nests the
                    // content maps by store user id, then by content type, then by content id, for
                    // example {u9: {CandyBoxContentTypeImage: {img7: {...}}}}. A missing document
                    // makes tempObj null, and the NullPointerException branch below reports
                    // failure.
                    Document masterDoc = database.getDocument(deviceIdentifier);
                    try {

                        Map<String, Object> tempObj = masterDoc.getProperties();
                        Map<String, Object> userObj = (Map<String, Object>)tempObj.get(storeUserId);

                        // A user with no entry yet counts as a successful, empty run. The lookup
                        // becomes ready and the generation flag is stored as true.
                        if (userObj != null) {

                            Map<String, Object> imagesObj = (Map<String, Object>)userObj.get(CANDYBOX_CONTENTTYPE_IMAGE);
                            if (imagesObj != null) {

                                Set<String> keys = imagesObj.keySet();
                                for (String key : keys) {

									PCLogger.d("LorlaToAndroidSDK", "content id key: " + key);
                                    final String finalKey = key;
                                    final Map<String, Object> imageContent = (Map<String, Object>)imagesObj.get(key);

                                    // The main looper runs posted runnables in the order they were
                                    // posted. The finish runnable posted after the loop therefore
                                    // runs only after all of these copy writes have finished.
                                    if (copyAllContent) {

                                        // all content copied from candybox db as lookup db is empty
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
												PCLogger.d("LorlaToAndroidSDK", "adding new document to lookup content database");
                                                addOrUpdateContentToLookupDatabase(finalKey, imageContent);
                                            }
                                        });

                                    } else {
                                        // add the missing one

                                        String lookupDocId = generateLookupDocumentIdForContent(key);
                                        // getExistingDocument returns null for an absent id
                                        // instead of creating a document, which is how missing
                                        // entries are detected.
                                        Document testDoc = lookupContentDatabase.getExistingDocument(lookupDocId);

										PCLogger.d("LorlaToAndroidSDK", String.valueOf(imageContent));
                                        if (testDoc == null) {

											PCLogger.d("LorlaToAndroidSDK", "adding missing document to lookup content database");
                                            addOrUpdateContentToLookupDatabase(key, imageContent);

                                        }
                                    }

                                }

                                // done with all contents in CBL db, now post result to main thread
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishLookupContentGeneration(listener, true);
                                    }
                                });

                            } else {

                                // this user has no content in db
								PCLogger.d("LorlaToAndroidSDK", "no image contents found!");
                                // Reports false, so lookupReady becomes false and the stored flag
                                // is false. The next run then deletes and rebuilds the lookup
                                // database.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishLookupContentGeneration(listener, false);
                                    }
                                });

                            }

                        } else {
							PCLogger.d("LorlaToAndroidSDK", "no contents available yet");
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    finishLookupContentGeneration(listener, true);
                                }
                            });
                        }

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        // Reached, for example, when the master document does not exist. The
                        // failure is still posted to the main thread, like the other outcomes.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                finishLookupContentGeneration(listener, false);
                            }
                        });
                    }

					PCLogger.d("LorlaToAndroidSDK", "==================================================================");

                }
            });

        } else {
            // lookup db is null
			Log.e("LorlaToAndroidSDK", "[CandyBoxLookupService.doGenerateLookupContent] Lookup database is null!");
            // Here the failure is reported synchronously on the calling main thread.
            finishLookupContentGeneration(listener, false);
		}
    }

    /**
     * Builds the stored entry by merging the existing lookup document's properties with the given
     * content, then stamping the user, installation, content id and type, and then normalising
     * group, tags and favourite before the upsert. Each successful write sets lookupReady, so
     * queries can work before the run finishes.
     */
    public void addOrUpdateContentToLookupDatabase(String contentId, Map<String, Object> content) {

		if (lookupContentDatabase == null) {
			Log.e("LorlaToAndroidSDK", "[CandyBoxLookupService.addContentToLookupDatabase] Lookup content database is null!");
			return;
		}

		if (contentId == null || content == null) {
            Log.e("LorlaToAndroidSDK", "[CandyBoxLookupService.addContentToLookupDatabase] ID or Content to add is null!");
            return;
        }

        String storeUserId = getCurrentUser().getStoreUserId();
        String deviceIdentifier = getCurrentUser().getInstallationIdentifier();
        String docId = generateLookupDocumentIdForContent(contentId);
        Map<String, Object> payload = new HashMap<String, Object>();

        // getDocument returns a handle even when no document exists. Its properties are then null,
        // putAll throws, and payload stays empty, so a new document is written.
        Document tempDoc = lookupContentDatabase.getDocument(docId);

        String revision = null;
        try {
            Map<String, Object> tempObj = tempDoc.getProperties();
            payload.putAll(tempObj);
            revision = (String)payload.get("_rev");
        } catch (NullPointerException e) {
            // not current in db, payload will be new doc
            e.printStackTrace();
        }


        // Fields in content override those stored before. The identity fields set further down
        // override both.
        payload.putAll(content);
        payload.remove("_id");          // we can't have a _id stored in contents like we do in doc
        // Along with _id, the _local_seq key is removed so that it is not written back as a
        // property.
        payload.remove("_local_seq");

        // content may carry its own _rev, which putAll above copied over the lookup document's
        // revision. This line puts back the lookup document's current revision so the upsert
        // applies to it.
        if (revision != null) {
            // this is for updating - doc already exists, need to let db know cause it sees this a conflict
            payload.put("_rev", revision);
        }

        payload.put("store_user_id", storeUserId);
        payload.put("device_identifier", deviceIdentifier);
        payload.put("content_id", contentId);
        payload.put("content_type", CANDYBOX_CONTENTTYPE_IMAGE);   // default to content type 'image'
        // Entries without a group get group "0", which lookupContentGroupIds treats as unsorted
        // and leaves out.
        if (!payload.containsKey("content_group_id")) { payload.put("content_group_id", "0"); } // default to group id 0

        // sanitize tags
        if (payload.containsKey("tags")) {
           // Assumes the stored tags are a list of strings. The sanitised tags keep their case,
           // and tag queries lowercase both sides.
           payload.put("tags", createSanitizedTags((List<String>)payload.get("tags")));
        }

        // sanitize favourite and save as 1/0
        if (payload.containsKey("favourite")) {
            // true is stored as 1 and false as 0. A String goes through Boolean.valueOf, which
            // ignores case, so "TRUE" gives 1 and "yes" gives 0. Values of any other type are kept
            // unchanged.
            if (payload.get("favourite") instanceof Boolean) {
                payload.put("favourite", ((Boolean) payload.get("favourite")) ? 1 : 0);
            } else if (payload.get("favourite") instanceof String) {
                payload.put("favourite", (!((Boolean) Boolean.valueOf((String)payload.get("favourite")))) ? 0 : 1);
            }
        } else {
            payload.put("favourite", 0); // init non-favourites as 0
        }

        try {

            // update to current tempDoc doc
            tempDoc.putProperties(payload); // upsert

			PCLogger.d("LorlaToAndroidSDK", "[CandyBoxLookupService.addOrUpdateContentToLookupDatabase] Added content with Doc ID: " + docId +
					", content: " + payload + ", doc count: " + lookupContentDatabase.getDocumentCount());
            // A single successful write already makes the query methods usable, even while a run
            // is still in progress.
            lookupReady = true;

        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

    }

	/**
	 * Removes the lookup entry for contentId under the current user and installation, using the
	 * same id scheme as the writes. A failed delete is only printed.
	 */
	public void deleteContentInLookupDatabase(String contentId) {

        if (lookupContentDatabase == null) {
			Log.e("LorlaToAndroidSDK", "[CandyBoxLookupService.addContentToLookupDatabase] Lookup content database is null!");
			return;
        }

		if (contentId == null) {
            Log.e("LorlaToAndroidSDK", "[CandyBoxLookupService.addContentToLookupDatabase] Content ID is null!");
            return;
        }

        String docId = generateLookupDocumentIdForContent(contentId);
		Document tempDoc = lookupContentDatabase.getDocument(docId);
        try {
            tempDoc.delete();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when the lookup is ready and lookupContentByContentId finds a matching
     * row.
     */
    public boolean hasContentInLookupDatabase(String contentId) {
        if (!lookupReady || lookupContentByContentId(contentId) == null) {
            return false;
        }
        return true;
    }



	/**
	 * The parameter shadows the field. The field is set from it, stored as the generation flag,
	 * and then passed to the listener, in that order, so a listener that reads isLookupReady sees
	 * the new value.
	 */
	final void finishLookupContentGeneration(LookupIndexingListener listener, boolean lookupReady) {

		updatingLookup = false;
		this.lookupReady = lookupReady;

		PCLogger.d("LorlaToAndroidSDK", "[CandyBoxLookupService.finishLookupContentGeneration]");
		PCLogger.d("LorlaToAndroidSDK", "updating lookup: "+updatingLookup);
		PCLogger.d("LorlaToAndroidSDK", "lookup ready: "+lookupReady);

		// save lookup content status here
		setLookupContentGenerationCompleted(this.lookupReady);

		if (listener != null) { listener.onComplete(this.lookupReady); }
	}

	/**
	 * Creates each view only while its field is null and gives each map function the current views
	 * version. All keys start with user and installation, except in the tag view, where the tag
	 * comes first. Each row's value is the whole document map, which the queries return.
	 */
	private void initializeCBLViews() {

		PCLogger.d("LorlaToAndroidSDK", "[CandyBoxLookupService.initializeCBLViews]");

        // Each view is set up once per lookup database and reused by later runs. Later calls only rebuild
        // the tag index.
        if (lookupContentGroupsView == null) {
            // initialize content groups view if not initialized
            lookupContentGroupsView = lookupContentDatabase.getView(LOOKUP_CONTENT_GROUPS_VIEW);
            lookupContentGroupsView.setMap(new Mapper() {
                @Override
                public void map(Map<String, Object> map, Emitter emitter) {
                    String userId = (String)map.get("store_user_id");
                    String deviceId   = (String)map.get("device_identifier");
                    String contentId  = (String)map.get("content_id");
                    String indexValue = (String)map.get("content_group_id");

                    if (userId != null && deviceId != null && contentId != null && indexValue != null) {
                        // Key is [user, device, group], so one group's rows are next to each other
                        // and lookupContentGroupIds can scan them.
                        emitter.emit(Arrays.asList(userId, deviceId, indexValue), map);
                    }
                }
            }, getLatestLookupViewsVersion());
        }

        if (lookupContentsView == null) {
            // initialize content view if not initialized
            lookupContentsView = lookupContentDatabase.getView(LOOKUP_CONTENTS_VIEW);
            lookupContentsView.setMap(new Mapper() {
                @Override
                public void map(Map<String, Object> map, Emitter emitter) {
                    String userId = (String)map.get("store_user_id");
                    String deviceId   = (String)map.get("device_identifier");
                    String contentId  = (String)map.get("content_id");
                    String indexValue = (String)map.get("content_group_id");

                    // Key is [user, device, contentId, group]. This orders rows by content id
                    // within a user and installation, and lets an id lookup cover all groups with
                    // one range.
                    if (indexValue == null) { indexValue = "0"; } // default to '0' as unsorted

                    if (userId != null && deviceId != null && contentId != null && indexValue != null) {
                        emitter.emit(Arrays.asList(userId, deviceId, contentId, indexValue), map);
                    }
                }
            }, getLatestLookupViewsVersion());
        }

		if (lookupContentTagsView == null) {
			// initialize tag view if not initialized
			lookupContentTagsView = lookupContentDatabase.getView(LOOKUP_CONTENT_TAG_VIEW);
			lookupContentTagsView.setMap(new Mapper() {
				@Override
				public void map(Map<String, Object> map, Emitter emitter) {

					String userId = (String)map.get("store_user_id");
					String deviceId   = (String)map.get("device_identifier");
					List<String> tagList = (List<String>)map.get("tags");

					if (userId != null && deviceId != null && tagList != null) {

						for (String tag : tagList) {
							// One row per tag, keyed [lowercased tag, user, device], so a document with three
							// tags appears three times.
							emitter.emit(Arrays.asList(tag.toLowerCase(), userId, deviceId), map);
						}
					}
				}
			}, getLatestLookupViewsVersion());
		}

		try {
			// Runs on every generation run, including when the view has just been created, so the
			// tag index is always rebuilt on its next query.
			lookupContentTagsView.deleteIndex(); // force the tag view index to be rebuilt
		} catch (NullPointerException e) {
            // tried to delete on uninitialized view
            e.printStackTrace();
		}

    }

    /* */
    /* CONTENT ACTIONS */
    /* */

    public List<Map<String, Object>> lookupContents() {
        // lookup across groups - all content
		if (!lookupReady) {
			// A null result means not ready or an error, while an empty list means ready with no
			// rows.
			return null;
		}

		List<Map<String, Object>> lookupResults = new ArrayList<Map<String, Object>>();

        String user_id = getCurrentUser().getStoreUserId();
        String device_id = getCurrentUser().getInstallationIdentifier();

        Query query = lookupContentsView.createQuery();
        query.setStartKey(Arrays.asList(user_id, device_id));
        // In view key collation an object sorts after any string, so this end key takes in every
        // content id and group under the user and installation. For example [u9, dev1, "img7",
        // "0"] lies between [u9, dev1] and [u9, dev1, {}, {}].
        query.setEndKey(Arrays.asList(user_id, device_id, new HashMap<String,Object>(), new HashMap<String,Object>()));

        try {
            Iterator<QueryRow> row = query.run();
            while (row.hasNext()) {
                QueryRow curRow = row.next();
                Map<String, Object> content = (Map<String, Object>) curRow.getValue(); // retrieves full value of 'this' row
                lookupResults.add(content);
            }

            return lookupResults;

        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null; // indicates error
	}

    public List<CandyBoxContent> lookupCandyBoxContents() {

		if (!lookupReady) {
			return null;
		}

        // Returns null when not ready, on error, and also when there are no entries, since an
        // empty list is not converted. Entries that the factory turns into null are skipped.
        List<Map<String, Object>> lookupResults = lookupContents();  // lookup across groups

        if (lookupResults != null && lookupResults.size() > 0) {

            List<CandyBoxContent> candyBoxResults = new ArrayList<CandyBoxContent>();

            for (Map<String, Object> content : lookupResults) {
                CandyBoxContent curContent = CandyBoxContent.createCandyBoxContentFromContentInfo(content);
                if (curContent != null) { candyBoxResults.add(curContent); }
            }

            return candyBoxResults;

        }

        return null;  // indicates error
    }

	/**
	 * Queries the range [user, device, id] to [user, device, id, {}], which covers that content id
	 * in any group. It returns the first row whose content_id equals the argument. A row with no
	 * content_id throws inside the try and gives null.
	 */
	public Map<String, Object> lookupContentByContentId(String contentId) {
        // lookup across group - by content id

        if (contentId == null || lookupReady == false) { return null; }

        String user_id = getCurrentUser().getStoreUserId();
        String device_id = getCurrentUser().getInstallationIdentifier();

        List<String> startKeys = new ArrayList<String>();
        // The end key is a List<Object> so that it can hold the trailing empty map that sorts
        // after every group id.
        List<Object> endKeys = new ArrayList<Object>();
        startKeys.add(user_id);
        startKeys.add(device_id);
        startKeys.add(contentId);
        endKeys.add(user_id);
        endKeys.add(device_id);
        endKeys.add(contentId);
        endKeys.add(new HashMap<String,Object>());

        Query query = lookupContentsView.createQuery();
        query.setStartKey(startKeys);
        query.setEndKey(endKeys);

        try {
            Iterator<QueryRow> row = query.run();
            while (row.hasNext()) {
                QueryRow curRow = row.next();
                Map<String, Object> lookupResult = (Map<String, Object>) curRow.getValue(); // retrieves full value of 'this' row
                if (lookupResult.get("content_id").equals(contentId)) {
                    return lookupResult;
                }
            }

        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;  // indicates error
	}

    public CandyBoxContent lookupCandyBoxContentByContentId(String contentId) {
        // lookups across group - by content id

        Map<String, Object> contentInfo = lookupContentByContentId(contentId);
        if (contentInfo != null) {
            return CandyBoxContent.createCandyBoxContentFromContentInfo(contentInfo);
        }

        return null;  // no content was found
    }

    /**
     * Returns an empty list when the tag matches nothing, and null only when the tag is null, the
     * lookup is not ready, or the query fails.
     */
    public List<Map<String, Object>> lookupContentsWithTag(String tag) {
        // lookup across group - contents which contains the given tag

        if (tag != null && lookupReady) {

            String user_id = getCurrentUser().getStoreUserId();
            String device_id = getCurrentUser().getInstallationIdentifier();

            List<Map<String, Object>> lookupResults = new ArrayList<Map<String, Object>>();   // we always collect single candy box item in list

            Query query = lookupContentTagsView.createQuery();
            // Start and end keys are equal, so only rows whose lowercased tag equals the lowercased argument
            // for this user and device come back. createSanitizedTags stores tags without changing
            // their case.
            query.setStartKey(Arrays.asList(tag.toLowerCase(), user_id, device_id));
            query.setEndKey(Arrays.asList(tag.toLowerCase(), user_id, device_id));

            try {

                Iterator<QueryRow> row = query.run();
                while (row.hasNext()) {
                    QueryRow curRow = row.next();
                    Map<String, Object> content = (Map<String, Object>) curRow.getValue(); // retrieves full value of 'this' row
                    lookupResults.add(content);
                }

                return lookupResults;

            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }

        return null; // indicates error
    }

    /**
     * Converts each matching entry with the CandyBoxContent factory. A failed or empty tag query
     * gives an empty list here, not null.
     */
    public List<CandyBoxContent> lookupCandyBoxContentsWithTag(String tag) {
        // lookup across group - contents which contains the given tag

        if (tag != null && lookupReady) {

            List<CandyBoxContent> lookupResults = new ArrayList<CandyBoxContent>();
            List<Map<String, Object>> tagContents = lookupContentsWithTag(tag);

            if (tagContents != null && tagContents.size() > 0) {
                for (Map<String, Object> contentInfo : tagContents) {
                    lookupResults.add(CandyBoxContent.createCandyBoxContentFromContentInfo(contentInfo));
                }
            }
            return lookupResults;

        }

        return null; // indicates error
    }

	/**
	 * Collects distinct group ids above 0 from the groups view for the current user and
	 * installation, in the order the view sorts them as strings. For example, rows with groups
	 * "0", "2", "2", "5" give ["2", "5"]. When nothing is above 0, it returns null instead of an
	 * empty list.
	 */
	public List<String> lookupContentGroupIds() {

		List<String> groupIds = null;

        if (lookupReady) {

            String user_id = getCurrentUser().getStoreUserId();
            String device_id = getCurrentUser().getInstallationIdentifier();

            Query query = lookupContentGroupsView.createQuery();
            query.setStartKey(Arrays.asList(user_id, device_id));
            query.setEndKey(Arrays.asList(user_id, device_id, new HashMap<String, Object>()));

            try {

                List<String> foundGroupIds = new ArrayList<String>();

                Iterator<QueryRow> row = query.run();
                while (row.hasNext()) {

                    QueryRow curRow = row.next();
                    Map<String, Object> lookupResult = (Map<String, Object>) curRow.getValue(); // retrieves full value of 'this' row

                    String contentGroupId;
                    if (lookupResult.containsKey("content_group_id")) {
                        contentGroupId = (String) lookupResult.get("content_group_id");
                        if (Integer.valueOf(contentGroupId) > 0 && !foundGroupIds.contains(contentGroupId)) {
                            // group id of 0 means unsorted
                            foundGroupIds.add(contentGroupId);
                        }
                    }

                }

                // return results
                if (foundGroupIds.size() > 0) {
                    groupIds = foundGroupIds;
                }

            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

		return groupIds;
	}

    public List<Map<String, Object>> lookupContentsOfGroupId(String groupId) {

		if (groupId != null && lookupReady) {

            List<Map<String, Object>> lookupResults = new ArrayList<Map<String, Object>>();

            String user_id = getCurrentUser().getStoreUserId();
            String device_id = getCurrentUser().getInstallationIdentifier();

            Query query = lookupContentsView.createQuery();
            query.setStartKey(Arrays.asList(user_id, device_id));
            // The contents view keys put the content id before the group, so this scans all of the
            // user's entries and keeps those whose content_group_id string equals groupId exactly.
            query.setEndKey(Arrays.asList(user_id, device_id, new HashMap<String,Object>(), new HashMap<String,Object>()));

            try {
                Iterator<QueryRow> row = query.run();

                while (row.hasNext()) {
                    QueryRow curRow = row.next();
                    Map<String, Object> lookupResult = (Map<String, Object>) curRow.getValue(); // retrieves full value of 'this' row
                    if (lookupResult.containsKey("content_group_id")
                            && ((String)lookupResult.get("content_group_id")).equals(groupId)) {
                        lookupResults.add(lookupResult);
                    }
                }

                return lookupResults;

            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

		}

		return null;  // indicates error

	}

	/**
	 * Builds a map from group id to converted contents, one entry per group from
	 * lookupContentGroupIds. Group "0" is never present, groups with no converted content are left
	 * out, and an empty result gives null.
	 */
	public Map<String, List<CandyBoxContent>> lookupCandyBoxContentByGroups() {
		// outputs mapping with [group id : list of contents]

		List<String> foundGroupIds = lookupContentGroupIds();

        if (lookupReady && foundGroupIds != null && foundGroupIds.size() > 0) {

            Map<String, List<CandyBoxContent>> groupContents = new HashMap<String, List<CandyBoxContent>>();  // id => list of contents
            for (String groupId : foundGroupIds) {

                List<CandyBoxContent> contentsOfGroup = lookupCandyBoxContentOfGroupId(groupId);
                if (contentsOfGroup != null && contentsOfGroup.size() > 0) {
                    groupContents.put(groupId, contentsOfGroup);
                }

            }

            if (groupContents.size() != 0) {
                return groupContents;
            }

        }

        return null;
	}

    public List<CandyBoxContent> lookupCandyBoxContentOfGroupId(String groupId) {
        // Same conversion as lookupCandyBoxContents, but limited to one group. It returns null
        // when the group has no entries.
        if (groupId == null || lookupReady == false) { return null; }

        List<Map<String, Object>> lookupResults = lookupContentsOfGroupId(groupId);

        if (lookupResults != null && lookupResults.size() > 0) {

            List<CandyBoxContent> candyBoxResults = new ArrayList<CandyBoxContent>();

            for (Map<String, Object> content : lookupResults) {
                CandyBoxContent curContent = CandyBoxContent.createCandyBoxContentFromContentInfo(content);
                if (curContent != null) { candyBoxResults.add(curContent); }
            }

            return candyBoxResults;

        }

        return null;  // indicates error
	}

    /*
     Lookup document IDs are formed from the installation identifier, the store user id and the content ID.
     */

	protected PicoUser getCurrentUser() {
        // Every user and installation id used in this class is read through this method, so a
        // subclass can supply another user.
        return PicoUser.currentUser();
    }

	/**
	 * Uses the current user's ids. For example, content "img7" for installation "dev1" and store
	 * user "u9" gives "dev1-u9-img7".
	 */
	final String generateLookupDocumentIdForContent(String contentId) {
		return generateLookupDocumentIdForContent(contentId, null, null);
	}

	/**
	 * Returns null when contentId is null. Ids not passed in are taken from the current user.
	 */
	private String generateLookupDocumentIdForContent(String contentId, String storeUserId, String deviceIdentifier) {

		if (contentId != null) {
			if (storeUserId == null)        { storeUserId = getCurrentUser().getStoreUserId(); }
			if (deviceIdentifier == null)   { deviceIdentifier = getCurrentUser().getInstallationIdentifier(); }

			return deviceIdentifier + "-" + storeUserId + "-" + contentId;
		}

		return null;
	}

	/**
	 * Removes spaces inside each tag and drops tags that end up empty, keeping case. For example
	 * [" summer  beach ", "   "] gives ["summerbeach"].
	 */
	private List<String> createSanitizedTags(List<String> tagsList) {

		List<String> cleanedTagsList = new ArrayList<String>();

		if (tagsList != null && tagsList.size() > 0) {

			for (int i = 0; i < tagsList.size(); i++) {

				String originalTag = tagsList.get(i);
				// Splitting on single spaces leaves empty pieces wherever spaces are doubled.
				// Those pieces are nulled and skipped below, and only space characters are
				// removed, not other whitespace.
				String[] sanitizedTag = originalTag.trim().split(" ");
				for (int j = 0; j < sanitizedTag.length; j++) {
					if (sanitizedTag[j].equals("")) { sanitizedTag[j] = null; }
				}

				String cleanedTag = "";
				// The remaining pieces are joined with no separator, which is what turns "summer
				// beach" into "summerbeach".
				for (int j = 0; j < sanitizedTag.length; j++) { if (sanitizedTag[j] != null) { cleanedTag += sanitizedTag[j]; } }

				if (cleanedTag.length() > 0) {
					cleanedTagsList.add(cleanedTag);
				}

			}

		}

		return cleanedTagsList;
	}

}
