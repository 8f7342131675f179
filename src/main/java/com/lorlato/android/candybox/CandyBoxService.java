/*
 * Keeps a per-installation record of a user's purchased CandyBox image content in Couchbase Lite
 * and answers queries over it, preferring CandyBoxLookupService whenever it reports ready.
 * initialize() must run first: it registers a user-info listener, opens the two databases and
 * hands them to the lookup service, which schedules indexing after a delay. Writes go through
 * addContentForPicoUser, which stores content in the document named by the installation
 * identifier, nested under the store user id, then the image content-type key, then the content
 * id. The current-user add, update and delete methods mirror each successful write into the lookup
 * service. Reads try the lookup first and otherwise rebuild CandyBoxContent objects from that
 * document, while a second database holds a store-user document written once the user connects.
 */
package com.lorlato.android.candybox;

import android.content.Context;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Manager;
import com.couchbase.lite.android.AndroidContext;
import com.lorlato.android.PicoManager;
import com.lorlato.android.data.PCStoreUser;
import com.lorlato.android.user.PicoUser;
import com.lorlato.android.utils.PCLogger;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * This class provides service functionalities related to CandyBox.
 */
public class CandyBoxService {

    /**
     * Eagerly built single instance; getInstance always returns this same object, and no database
     * or lookup work happens until initialize() is called on it.
     */
    private static final CandyBoxService instance = new CandyBoxService();

    private static final String CANDYBOX_CONTENT_DB_NAME    = "com_lorlato_candyboxcontentdb";
	private static final String CANDYBOX_DB_NAME            = "com_lorlato_candyboxdb";
	private static final String CANDYBOX_CONTENTTYPE_IMAGE  = "CandyBoxContentTypeImage";
	
	/**
	 * setupDatabase walks these names and assigns each opened database to its field by comparing
	 * the name, so a name added here also needs its own branch there.
	 */
	private static final String[] DB_NAMES = {
        CANDYBOX_DB_NAME,
        CANDYBOX_CONTENT_DB_NAME
    };

    /**
     * Delay before the first lookup indexing run; setupLookupService passes it with
     * TimeUnit.SECONDS, so indexing is scheduled 10 seconds after initialize.
     */
    private final Long lookupKickOffDelay = 10L;

    /**
     * Set by setupLookupService; every method that queries the lookup or mirrors a write into it
     * dereferences this field, so it needs initialize() to have run.
     */
    private CandyBoxLookupService lookupService;
    private Manager cblManager;
    
    /**
     * Holds the per-installation content documents read and written by the add, update, delete and
     * fetch paths.
     */
    private Database candyBoxContentDatabase = null;
    /**
     * Holds the store-user documents written by createCandyBoxDBDocument, separate from the
     * purchased content.
     */
    private Database candyBoxDatabase        = null;
    
    /**
     * Protected, so only the package and subclasses can construct; everyone else goes through
     * getInstance.
     */
    protected CandyBoxService() {
    }
    
    public static CandyBoxService getInstance() {
        return instance;
    }
    
    /**
     * Order matters: setupDatabase assigns cblManager and both databases before setupLookupService
     * hands them to the lookup service, which would otherwise receive nulls. The listener is
     * registered first so a later user-info update can create the store-user document.
     */
    public void initialize() {
        setupListeners();
        setupDatabase();
        setupLookupService();
    }
    
    //-----------------------------------------------------------------------
    // Add / Update / Delete purchased content
    //-----------------------------------------------------------------------
    
    /**
     * Add purchased content for current user.
     * @param purchasedContent  Content to be added
     */
    public boolean addPurchasedContentToCandyBox(CandyBoxContent purchasedContent) {
        Map<String, Object> contentInfo = purchasedContent.getContentInfo();
        String contentId = purchasedContent.getContentId();

        // The result is that of addContentForCurrentUser, so false means no current user, a null
        // info map or id, or a document write that did not happen.
        return addContentForCurrentUser(contentInfo, contentId);
    }
    
    /**
     * Add purchased content for current user.
     * @param purchasedContents List of contents to be added
     */
    public List<String> addPurchasedContentsToCandyBox(List<CandyBoxContent> purchasedContents) {
        // Collects ids whose add returned false; the loop carries on after a failure, and an empty
        // result means every item was stored.
        List<String> notAdded = new ArrayList<String>();
        
        for (CandyBoxContent content : purchasedContents) {
            if (!addPurchasedContentToCandyBox(content)) {
                notAdded.add(content.getContentId());
            }
        }
        return notAdded;
    }

    /**
	 * Add new content info for current user
	 * @param contentInfo Content info to be added.
	 * @param contentId Id of the content to be added.
	 */
	public boolean addContentForCurrentUser(Map<String, Object> contentInfo, String contentId) {
		boolean success = false;

        // All three must be non-null; the single entry is wrapped in the id-to-info map shape that
        // addContentForPicoUser merges into the document.
        if ((PicoUser.currentUser() != null) && (contentInfo != null) && (contentId != null)) {
            Map<String, Map<String, Object>> newContents =
                new HashMap<String, Map<String, Object>>();
            newContents.put(contentId, contentInfo);
            success = addContentForPicoUser(PicoUser.currentUser(), newContents);

            if (success) {
                // The lookup index is updated only after the document write succeeds, so a failed
                // write leaves the index untouched.
                lookupService.addOrUpdateContentToLookupDatabase(contentId, contentInfo);
            }
        }
		
		return success;
	}

    // Adds new content for a PicoUser.
    private boolean addContentForPicoUser(PicoUser user, Map<String, Map<String, Object>> contents) {
        // Requires at least one entry; an empty map returns false without reading or writing the
        // document.
        if (user != null && contents != null && contents.keySet().size() > 0) {
            PCLogger.d("LorlaToAndroidSDK", "[CandyBoxService.addContentForPicoUser]");
            Document doc = getContentDocumentForUser(user);
            String storeUserId = user.getStoreUserId();

            // The document is null when the user has no installation identifier, and the method
            // then returns false.
            if (doc != null) {
                // If the properties cannot be read, attempt to put properties for current user
                try {
                    Map<String, Object> properties = doc.getProperties();

                    // A null properties map returns false here and does not take the create path
                    // below, which runs only when reading throws NullPointerException.
                    if (properties == null) {
                        Log.w("LorlaToAndroidSDK", "Doc properties is null!");
                        return false;
                    }

                    try {
                        // If the store user or the image-type key is absent from existing
                        // properties, nothing is written and false is returned; only the create
                        // path below writes a fresh user entry.
                        if( properties.containsKey(storeUserId) ) {
                            Map<String, Object> candyBoxContentTypes =
                                (Map<String, Object>) properties.get(storeUserId);

                            if (candyBoxContentTypes.containsKey(CANDYBOX_CONTENTTYPE_IMAGE)) {
                                Map<String, Object> candyBoxImageContents =
                                    (Map<String, Object>) candyBoxContentTypes.get(CANDYBOX_CONTENTTYPE_IMAGE);

                                // Add new contents to properties, replacing contents with the same id.
                                candyBoxImageContents.putAll(contents);

                                // putAll replaces whole entries by id, so an incoming info map for
                                // an existing id swaps out the stored map instead of merging its
                                // fields; the update path merges fields before calling here for
                                // that reason.
                                doc.putProperties(properties);
                                PCLogger.d("LorlaToAndroidSDK", properties.toString());

                                return true;
                            }
                        }
                        return false;
                    } catch (CouchbaseLiteException e) {
                        Log.w("LorlaToAndroidSDK","Unable to add properties!");
                        e.printStackTrace();
                        return false;
                    }
                } catch (NullPointerException e) {
                    PCLogger.d("LorlaToAndroidSDK", "Unable to fetch properties for doc");
                    e.printStackTrace();

                    try {
                        Map<String, Object> newUser = new HashMap<String, Object>();
                        newUser.put(CANDYBOX_CONTENTTYPE_IMAGE, contents);

                        Map<String, Object> newProperties = new HashMap<String, Object>();
                        newProperties.put(storeUserId, newUser);

                        doc.putProperties(newProperties);
                        PCLogger.d("LorlaToAndroidSDK", "Added new properties for doc");
                        return true;
                    } catch (CouchbaseLiteException ex) {
                        PCLogger.d("LorlaToAndroidSDK", "Unable to create new properties for doc");
                        ex.printStackTrace();
                    }
                }
            }
        }
        // Reached when the arguments are unusable, the document is null, or the create path's
        // write failed.
        return false;
    }

    public boolean setPurchasedContentUsedAtPropertyToNow(String purchasedContentId) {
        // The current time is used; the stored value is seconds since the epoch as a string, built
        // by the overload below.
        return setPurchasedContentUsedAtPropertyToDate(purchasedContentId, new Date());
    }
    
    public boolean setPurchasedContentUsedAtPropertyToDate(String purchasedContentId, Date date) {
        boolean success = false;
        
        if (purchasedContentId != null) {
            Map<String, Object> properties = new HashMap<String, Object>();
            // Seconds since the epoch with six decimals, e.g. 1500000000123 ms becomes
            // "1500000000.123000".
            properties.put("used_at", String.format(Locale.US, "%f", date.getTime() / 1000.0));
            // The property is merged into existing info, so this returns false when the content id
            // is not already stored for the current user.
            success = updatePurchasedContentForCurrentUser(purchasedContentId, properties);
        }
        
        return success;
    }
    
    public boolean markPurchasedContentAsFavourite(String purchasedContentId, boolean setToFavourite) {
        boolean success = false;
        
        if (purchasedContentId != null) {
            if (setToFavourite) {
                // The client is told only when setting to true, before and regardless of the local
                // update; unsetting changes only the local document and lookup index.
                CandyBoxClient.getInstance().markContentAsFavourite(purchasedContentId, null);
            }
            Map<String, Object> data = new HashMap<String, Object>();
            // Stored as a boolean, unlike used_at and updated_at, which are strings.
            data.put("favourite", setToFavourite);
            success = updatePurchasedContentForCurrentUser(purchasedContentId, data);
        }

        return success;
    }
    
	/**
	 * Update content info for current user
	 * @return True is the updated is successful, false otherwise
	 */
	public boolean updatePurchasedContentForCurrentUser(String contentId, Map<String, Object> updatedContentInfo) {
		boolean success = false;

        // Requires a current user and non-null arguments; otherwise false without any write.
        if ((PicoUser.currentUser() != null) && (contentId != null) && (updatedContentInfo != null)) {
            success = updatePurchasedContentForPicoUser(PicoUser.currentUser(), contentId, updatedContentInfo);

            if (success) {
                // The lookup service receives just the fields passed in, not the merged info or
                // the updated_at stamp added by updatePurchasedContentForPicoUser.
                lookupService.addOrUpdateContentToLookupDatabase(contentId, updatedContentInfo);
            }
        }
        return success;
	}

    // Update content info for specific PicoUser
	private boolean updatePurchasedContentForPicoUser(PicoUser user, String contentId, Map<String, Object> updatedContentInfo) {
        boolean success = false;

        PCLogger.d("LorlaToAndroidSDK", "[CandyBoxService.updatePurchasedContentForPicoUser]\nstore_user_id: "
                + user.getStoreUserId() + "\ncontent_id: " + contentId);

        if (user == null || contentId == null || updatedContentInfo == null) {
            Log.w("LorlaToAndroidSDK", "null parameters detected!");
        }
		else {
            // Existing info is read through getContentInfo, which always resolves the current
            // user's document, not the user argument.
            Map<String, Object> contentInfo = (Map<String, Object>) getContentInfo(contentId);

            if (contentInfo != null) {
                // Same seconds-with-six-decimals format as used_at, taken at the moment of the
                // update.
                String dateString = String.format(Locale.US, "%f", (new Date().getTime() / 1000.0));

                Log.v("LorlaToAndroidSDK", "Original content info: " + contentInfo);

                // Passed fields overwrite stored keys of the same name and other keys are kept;
                // stored {favourite: true, used_at: "1.000000"} updated with {favourite: false}
                // becomes {favourite: false, used_at: "1.000000"}.
                contentInfo.putAll(updatedContentInfo);
                contentInfo.put("updated_at", dateString);

                Log.v("LorlaToAndroidSDK", "New content info: " + contentInfo);

                Map<String, Map<String, Object>> newContents = new HashMap<String, Map<String, Object>>();
                newContents.put(contentId, contentInfo);

                Log.v("LorlaToAndroidSDK", "New content info to be processed: " + newContents);
                Log.v("LorlaToAndroidSDK", "updated_at value set to " + dateString);
                // Written back as a one-entry map; the putAll in addContentForPicoUser replaces
                // the stored entry with this merged map.
                success = addContentForPicoUser(user, newContents);
            } else {
                // Updating an id that is not stored fails instead of creating the content; adding
                // goes through addContentForCurrentUser.
                Log.w("LorlaToAndroidSDK", "content not found in local document!");
            }
        }
		
		return success;

	}
	
	/**
	 * Delete purchased content for current user
	 * @param contentId Purchased content to be deleted
	 */
	public boolean deletePurchasedContentForCurrentUser(String contentId) {
		boolean success = false;
		
		// Only the document write's success decides whether the lookup entry is removed below.
		if (PicoUser.currentUser() != null) {
			success = deletePurchasedContentForPicoUser(PicoUser.currentUser(), contentId);
            if (success) {
                lookupService.deleteContentInLookupDatabase(contentId);
            }
        }
		
		return success;
	}
	
	/**
	 * Delete purchased content for the specified user
	 * @param user Specified Pico user
	 * @param contentId Purchased content to be deleted
	 */
	public boolean deletePurchasedContentForPicoUser(PicoUser user, String contentId) {
        PCLogger.d("LorlaToAndroidSDK", "[CandyBoxService.deletePurchasedContentForPicoUser]\nstore_user_id: "
            + user.getStoreUserId() + "\ncontent_id: " + contentId);

        if (user != null && contentId != null) {
            // The store user id locates the user's section inside the installation's content
            // document.
            Document doc = getContentDocumentForUser(user);
            String storeUserId = user.getStoreUserId();

            try {
                if (doc != null) {
                    Map<String, Object> properties = doc.getProperties();

                    if (properties != null) {
                        try {
                            if (properties.containsKey(storeUserId)) {
                                Map<String, Object> candyBoxContentTypes =
                                    (Map<String, Object>) properties.get(storeUserId);

                                if (candyBoxContentTypes.containsKey(CANDYBOX_CONTENTTYPE_IMAGE)) {
                                    Map<String, Object> candyBoxImageContents =
                                        (Map<String, Object>) candyBoxContentTypes.get(CANDYBOX_CONTENTTYPE_IMAGE);

                                    // Delete content in properties.
                                    candyBoxImageContents.remove(contentId);
                                    doc.putProperties(properties);

                                    // For debugging purposes.
                                    PCLogger.d("LorlaToAndroidSDK", getContentDocumentForUser(user).getProperties().toString());

                                    return true;
                                }
                            }
                        } catch (CouchbaseLiteException e) {
                            Log.w("LorlaToAndroidSDK","Unable to remove content!");
                            e.printStackTrace();
                        }
                    } else {
                        Log.w("LorlaToAndroidSDK", "Doc properties is null!");
                    }
                }
            } catch (NullPointerException e) {
                PCLogger.d("LorlaToAndroidSDK", "Unable to fetch properties for doc");
                e.printStackTrace();
            }
        } else {
            Log.w("LorlaToAndroidSDK", "null parameters detected!");
        }

        return false;
    }
	
	//-----------------------------------------------------------------------
	// Fetch purchased content
	//-----------------------------------------------------------------------
	
	public CandyBoxContent getContentInfoForCurrentUser(String contentId) {
		// The lookup is tried first; a null answer falls through to scanning the document-backed
		// list.
		if (lookupService.isLookupReady()) {
			CandyBoxContent candyBoxContent = lookupService.lookupCandyBoxContentByContentId(contentId);
			if (candyBoxContent != null) {
				return candyBoxContent;
			}
		}
		
		// The scan goes through fetchPurchasedContentForCurrentUser, which may consult the lookup
		// again before reading the document; the match is exact equality on content id.
		List<CandyBoxContent> purchasedContent = fetchPurchasedContentForCurrentUser();
		if (purchasedContent != null) {
			for (CandyBoxContent candyBoxContent : purchasedContent) {
				if (candyBoxContent != null && candyBoxContent.getContentId().equals(contentId)) {
					return candyBoxContent;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Fetch purchased content group IDs for current user
	 * @return List of purchased content group IDs
	 */
	public List<String> fetchPurchasedContentGroupIdsForCurrentUser() {
		List<String> contentGroupIds = null;
		
		if (lookupService.isLookupReady()) {
			contentGroupIds = lookupService.lookupContentGroupIds();
			if (contentGroupIds != null) {
				return contentGroupIds;
			}
		}
		
		// Fallback reads the current user's document; it returns null when the user has no
		// content.
		contentGroupIds = fetchPurchasedContentGroupIdsForPicoUser(PicoUser.currentUser());
		
		return contentGroupIds;
	}
	
	/**
	 * Fetch purchased content group IDs for the specified user
	 * @param user Specified Pico user
	 * @return List of purchased content group IDs for the user
	 */
	public List<String> fetchPurchasedContentGroupIdsForPicoUser(PicoUser user) {
		List<String> contentGroupIds = null;
		
		List<CandyBoxContent> candyBoxContents = fetchPurchasedContentForPicoUser(user);
		if (candyBoxContents != null && candyBoxContents.size() > 0) {
			contentGroupIds = new ArrayList<String>();
			for (CandyBoxContent content : candyBoxContents) {
                // Group ids are parsed as integers; a null id counts as 0 and only positive ids
                // are kept, each once. Ids "3", "3", "0" and null give ["3"]. A non-numeric id
                // makes Integer.parseInt throw NumberFormatException, which is not caught here.
                int id = 0;
                if (content.getContentGroupId() != null) {
                    id = Integer.parseInt(content.getContentGroupId());
                }

				if (!contentGroupIds.contains(content.getContentGroupId()) && id > 0) {
					contentGroupIds.add(String.valueOf(content.getContentGroupId()));
				}
			}
		}
		
		return contentGroupIds;
	}
	
	/**
	 * Fetch all content groups for current user
	 * @return All content groups for current user
	 */
	public Map<String, List<CandyBoxContent>> fetchPurchasedContentGroupsForCurrentUser() {
		Map<String, List<CandyBoxContent>> contentGroups = null;
		
		if (lookupService.isLookupReady()) {
			contentGroups = lookupService.lookupCandyBoxContentByGroups();
			if (contentGroups != null) {
				return contentGroups;
			}
		}
		
		// Unlike the lookup path, this fallback always returns a map, empty when no group has
		// content.
		contentGroups = new HashMap<String, List<CandyBoxContent>>();
		
		List<String> groupIds = fetchPurchasedContentGroupIdsForCurrentUser();
		if (groupIds != null && groupIds.size() > 0) {
			for (String groupId : groupIds) {
				// Each group triggers a full fetch of the user's content, so this fallback reads
				// the content list once per group.
				List<CandyBoxContent> group = fetchPurchasedContentOfGroupForCurrentUser(groupId);
				if (group != null && group.size() > 0) {
					contentGroups.put(groupId, group);
				}
			}
		}
		
		return contentGroups;
	}
	
	/**
	 * Fetch purchased content of the specific group for the current user
	 * @return List of CandyBoxContent of the specific group
	 */
	public List<CandyBoxContent> fetchPurchasedContentOfGroupForCurrentUser(String groupId) {
		// Returns null when the user has no content and an empty list when none belong to the
		// group; ids compare as strings, so "03" does not match "3".
		List<CandyBoxContent> candyBoxContents = null;
		
		List<CandyBoxContent> purchasedContents = fetchPurchasedContentForCurrentUser();
		if (purchasedContents != null && purchasedContents.size() > 0) {
			candyBoxContents = new ArrayList<CandyBoxContent>();
			for (CandyBoxContent content : purchasedContents) {
				if (content.getContentGroupId() != null && content.getContentGroupId().equals(groupId)) {
					candyBoxContents.add(content);
				}
			}
		}
		
		return candyBoxContents;
	}
	
	/**
	 * Fetch all purchased content for current user
	 * @return List of CandyBoxContent for current user
	 */
	public List<CandyBoxContent> fetchPurchasedContentForCurrentUser() {
		List<CandyBoxContent> candyBoxContents = null;
		
		if (lookupService.isLookupReady()) {
			candyBoxContents = lookupService.lookupCandyBoxContents();
			if (candyBoxContents != null) {
				return candyBoxContents;
			}
		}
		
		// Fallback reads the current user's content document directly; the result can be null.
		candyBoxContents = fetchPurchasedContentForPicoUser(PicoUser.currentUser());
		
		return candyBoxContents;
	}
	
	/**
	 * Fetch purchased content for the specified user
	 * @param user Specified Pico user
	 * @return List of CandyBoxContent for the specified user
	 */
	public List<CandyBoxContent> fetchPurchasedContentForPicoUser(PicoUser user) {
		PCLogger.d("LorlaToAndroidSDK", "[CandyBoxService.fetchPurchasedContentForPicoUser]");
		if (user != null) {
			Document doc = getContentDocumentForUser(user);
			String storeUserId = user.getStoreUserId();
			
			// A missing store user id returns null even when the document exists, since the
			// content is nested under that id.
			if (storeUserId == null) {
				Log.e("LorlaToAndroidSDK", "User ID not available!");
				return null;
			}
			
			if (doc != null) {
				PCLogger.d("LorlaToAndroidSDK", "doc: " + doc);
				try {
					Map<String, Object> properties = doc.getProperties();
					PCLogger.d("LorlaToAndroidSDK", "properties: " + properties);
					
					if (properties != null) {
						// Each absent nesting level ends in the final null; only a present image
						// map yields a list, which is empty when the map has no entries.
						if (properties.containsKey(storeUserId)) {
							
							Map<String, Object> candyBoxContentTypes = (Map<String, Object>) properties.get(storeUserId);
							
							if (candyBoxContentTypes.containsKey(CANDYBOX_CONTENTTYPE_IMAGE)) {
								Map<String, Object> candyBoxImageContents = (Map<String, Object>) candyBoxContentTypes.get(CANDYBOX_CONTENTTYPE_IMAGE);
								
								if (candyBoxImageContents != null) {
	                                List<CandyBoxContent> boxContents = new ArrayList<CandyBoxContent>();
									for (Map.Entry<String, Object> entry : candyBoxImageContents.entrySet()) {
										// The content id is the map key; it is set on each object
										// after the object is built from the info map.
										String contentId = (String) entry.getKey();
										Map<String, Object> results = (Map<String, Object>) entry.getValue();

	                                    // Create CandyBoxContent and put content_id value
	                                    CandyBoxContent content =
	                                        CandyBoxContent.createCandyBoxContentFromContentInfo(results);
	                                    content.setContentId(contentId);
	                                    boxContents.add(content);
									}
									return boxContents;
								}
							}
						}
					} else {
						Log.w("LorlaToAndroidSDK", "Doc properties is null!");
					}
				} catch (NullPointerException e) {
					// Unreadable properties: no content is returned
				}
			}
		} else {
			Log.e("LorlaToAndroidSDK", "User is null!");
		}
		return null;
	}
	
	/**
	 * Fetch recently used purchased content for current user, sorted by the last used date (more recent one comes first)
	 * @return List of CandyBoxContent for current user - from more recent used to older used
	 */
	public List<CandyBoxContent> fetchRecentlyUsedContentForCurrentUser() {
		List<CandyBoxContent> purchasedContent = fetchPurchasedContentForCurrentUser();
		List<CandyBoxContent> recentlyUsedContent = new ArrayList<CandyBoxContent>();
		
		if (purchasedContent != null && purchasedContent.size() > 0) {
            for (int i = 0; i < purchasedContent.size(); i++) {
				// Only items whose used-at time is after the epoch, above 0 ms, are kept.
				if (purchasedContent.get(i).getUsedAt().getTime() > 0) {
					recentlyUsedContent.add(purchasedContent.get(i));
				}
			}
			
			if (recentlyUsedContent != null && recentlyUsedContent.size() > 0) {
				Collections.sort(recentlyUsedContent, new Comparator<CandyBoxContent>() {    
				    @Override
				    public int compare(CandyBoxContent object1, CandyBoxContent object2) {
				    	// Comparing object2 against object1 gives descending order: used-at times
				    	// 100, 300 and 200 ms sort to 300, 200, 100.
				    	return Long.valueOf(object2.getUsedAt().getTime()).compareTo(object1.getUsedAt().getTime());
				    }
				});  
			}
		}
		
		return recentlyUsedContent;
	}
	
	/**
	 * Fetch favourite purchased content for current user, sorted by the used date (more recent one comes first)
	 * @return List of CandyBoxContent for current user - from more recent used to older used
	 */
	public List<CandyBoxContent> fetchFavouritedContentForCurrentUser() {
		List<CandyBoxContent> purchasedContent = fetchPurchasedContentForCurrentUser();
		List<CandyBoxContent> favouritedContent = new ArrayList<CandyBoxContent>();
		
		if (purchasedContent != null && purchasedContent.size() > 0) {
			for (CandyBoxContent content : purchasedContent) {
				// Favourites are kept whether or not they were ever used, so ones with used-at 0
				// sort last under the descending order below.
				if (content.isFavourite()) {
					favouritedContent.add(content);
				}
			}
			
			if (favouritedContent != null && favouritedContent.size() > 0) {
				Collections.sort(favouritedContent, new Comparator<CandyBoxContent>() {    
		            @Override
		            public int compare(CandyBoxContent object1, CandyBoxContent object2) {
		            	return Long.valueOf(object2.getUsedAt().getTime()).compareTo(object1.getUsedAt().getTime());
		            }
		        });  
			}
		}
		
		return favouritedContent;
	}
	
	/**
	 * Fetch all purchased content for current user based on the specified tag
	 * @param tag The tag to search for
	 * @return List of CandyBoxContent for current user with the specified tag
	 */
	public List<CandyBoxContent> fetchPurchasedContentForCurrentUser(String tag) {
		List<CandyBoxContent> candyBoxContents = null;
		
		// The tag query goes to the lookup first; a null answer falls back to filtering the
		// document-backed list.
		if (lookupService.isLookupReady()) {
			candyBoxContents = lookupService.lookupCandyBoxContentsWithTag(tag);
			if (candyBoxContents != null) {
				return candyBoxContents;
			}
		}
		
		candyBoxContents = fetchPurchasedContentForPicoUser(PicoUser.currentUser(), tag);
		
		return candyBoxContents;
	}
	
	/**
	 * Fetch purchased content for the specified user based on the specified tag
	 * @param user Specified Pico user
	 * @param tag The tag to search for
	 * @return List of CandyBoxContent for current user with the specified tag
	 */
	public List<CandyBoxContent> fetchPurchasedContentForPicoUser(PicoUser user, String tag) {
		// Reads through fetchPurchasedContentForCurrentUser, so the current user's content is
		// filtered whatever user is passed; the result is always a list, empty when nothing
		// matches.
		List<CandyBoxContent> purchasedContent = fetchPurchasedContentForCurrentUser();
		List<CandyBoxContent> retrievedContent = new ArrayList<CandyBoxContent>();
		
		if (purchasedContent != null && purchasedContent.size() > 0) {
			for (int i = 0; i < purchasedContent.size(); i++) {
				CandyBoxContent candyBoxContent = purchasedContent.get(i);
				// Items without tags are skipped; a match is decided by contains on the tag
				// collection.
				if (candyBoxContent.getTags() != null && candyBoxContent.getTags().contains(tag)) {
					retrievedContent.add(candyBoxContent);
				}
			}
		}
		
		return retrievedContent;
	}
	
	//---------------------------------------------------------------------------
	// Private functions
	//---------------------------------------------------------------------------
	
	// Returns the info of an image content of the current user
	private Map<String, Object> getContentInfo(String contentId) {
		// Walks current user, then store user section, then image map, then the entry; null at any
		// missing level.
		Map<String, Object> candyBoxImageContents = getImageContentForCurrentUser();

		if (candyBoxImageContents != null && candyBoxImageContents.containsKey(contentId)) {
			return (Map<String, Object>) candyBoxImageContents.get(contentId);
		}

		return null;
	}

    // Returns all image content for the current user
    private Map<String, Object> getImageContentForCurrentUser() {
        return getImagesContentForUser( PicoUser.currentUser() );
    }

    // Returns all image content for a PicoUser
    private Map<String, Object> getImagesContentForUser(PicoUser user) {
        Map<String, Object> userContent = getContentForUser(user);
        if (userContent != null) {
            // Null when the user's section has no image-type key.
            return (Map<String, Object>) userContent.get(CANDYBOX_CONTENTTYPE_IMAGE);
        } else {
            return null;
        }
    }

    // Returns all content for a PicoUser
    private Map<String, Object> getContentForUser(PicoUser user) {
        Document doc = getContentDocumentForUser(user);
        String storeUserId = user.getStoreUserId();
        PCLogger.d("LorlaToAndroidSDK", "getContentForUser: " + doc);

        if (doc != null) {
            try {
                Map<String, Object> properties = doc.getProperties();
                // Null when the document has no properties or lacks this store user; a
                // NullPointerException while reading also ends in null.
                if (properties != null && properties.containsKey(storeUserId)) {
                    return (Map<String, Object>) properties.get(storeUserId);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // Returns the content document for a PicoUser
    private Document getContentDocumentForUser(PicoUser user) {
        // One content document per installation identifier, read from candyBoxContentDatabase,
        // which setupDatabase must have assigned first; null when the user or identifier is null.
        if (user != null) {
            String uuid = user.getInstallationIdentifier();
            if (uuid != null) {
                return candyBoxContentDatabase.getDocument(uuid);
            }
        }
        return null;
    }

    private void setupListeners() {
        // The listener unregisters itself after its first connected update, so one call here
        // yields at most one store-user document write.
        PicoManager.getInstance().addUserInfoListener(userInfoListener);
    }

    /**
     * Initialize the database of the service.
     */
    protected void setupDatabase() {
    	Context appContext = PicoManager.getInstance().currentContext().getApplicationContext();
    	
    	PCLogger.d("LorlaToAndroidSDK", "[CandyBoxService.setupDatabase]");
        if (appContext != null) {
            // Runs only while at least one database is unopened; a repeat call with both open does
            // nothing, while one with just one open builds a new Manager and reopens both.
            if (candyBoxContentDatabase == null || candyBoxDatabase == null) {
                //Initialize Couch base
                try {
                	cblManager = new Manager(new AndroidContext(appContext), Manager.DEFAULT_OPTIONS);
                    // A CouchbaseLiteException for one name is logged and the loop continues, so
                    // one database can be open while the other stays null.
                    for (String name : DB_NAMES) {
                    	if (Manager.isValidDatabaseName(name)) {
                    		try {
                    			if (name.equals(CANDYBOX_DB_NAME)) {
                					candyBoxDatabase = cblManager.getDatabase(name);
                					
                				} else if (name.equals(CANDYBOX_CONTENT_DB_NAME)) {
                					candyBoxContentDatabase = cblManager.getDatabase(name);
                				}
                    			
                    		} catch (CouchbaseLiteException e) {
                    			Log.w("LorlaToAndroidSDK", "Cannot create database: " + name);
                    		}
                    		
                    	} else {
                    		Log.e("LorlaToAndroidSDK", "");
                    	}
                    }
                } catch (IOException e) {
                    // Failure to build the Manager leaves cblManager and any unopened database
                    // unassigned.
                    Log.w("LorlaToAndroidSDK", "[CandyBoxService.setupDatabase] Cannot create CouchBase manager!");
                }
            }
        } else {
            Log.w("LorlaToAndroidSDK", "Application context is null!");
        }
    }
    
    // Setup lookup service and generate the first lookup content
    private void setupLookupService() {
    	if (lookupService == null) {
    		// The lookup service singleton is fetched once and reused on later calls.
    		lookupService = CandyBoxLookupService.getInstance();
    	}
    	
    	// The lookup service gets the same manager and databases; any that setupDatabase could not
    	// open arrive as null.
    	lookupService.setCblManager(cblManager);
    	lookupService.setCandyBoxContentDatabase(candyBoxContentDatabase);
    	lookupService.setCandyBoxDatabase(candyBoxDatabase);
    	// Completion is only logged; while isLookupReady reports false, the fetch methods read the
    	// content document directly.
    	lookupService.generateLookupContentAfterDelay(new CandyBoxLookupService.LookupIndexingListener() {
			@Override
			public void onComplete(boolean success) {
				PCLogger.d("LorlaToAndroidSDK", "[CandyBoxService] Lookup is ready: " + success);
			}
		}, lookupKickOffDelay, TimeUnit.SECONDS);
    }

    /**
     * Create or update candybox db document
     * @return boolean Returns true if the document is created successfully, false otherwise
     */
    final boolean createCandyBoxDBDocument() {

        // Requires a current user with a store user record; otherwise nothing is written and false
        // is returned.
        if (PicoUser.currentUser() == null || PicoUser.currentUser().getStoreUser() == null) {
            return false;
        }

        // Get the document of this installation
        String uuid = PicoUser.currentUser().getInstallationIdentifier();
        // This document lives in candyBoxDatabase, not the content database, under the same
        // installation identifier.
        Document doc = candyBoxDatabase.getDocument(uuid);

        Map<String, Object> properties = null;

        try {
            properties = doc.getProperties();
        } catch (NullPointerException e) {
            // 1st time, you will not be able to retrieve property
        }

        boolean success = true;

        // If the element doesn't exist, then put newly created properties
        if (properties == null) {
            // created_at and updated_at both get this same instant, formatted in UTC.
            Date date = new Date();
            String created_at = null;
            String updated_at = null;

            TimeZone tz = TimeZone.getTimeZone("UTC");
            // The single S prints milliseconds without zero padding, so 5 ms shows as ".5Z" and
            // 123 ms as ".123Z".
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'"); // Quoted "Z" to indicate UTC, no timezone offset
            df.setTimeZone(tz);

            created_at = df.format(date);
            updated_at = df.format(date);

            // 1st time, you will not be able to retrieve property, so you will need to
            // create the property information first
            Map<String, Object> docProperties = new HashMap<String, Object>();

            docProperties.put("created_at", created_at);
            docProperties.put("updated_at", updated_at);
            // store_users starts empty and is filled below within the same call.
            docProperties.put("store_users", new ArrayList<Object>());

            PCLogger.d("LorlaToAndroidSDK", "[CandyBoxService.createCandyBoxDBDocument] docProperties: " + docProperties);

            try {
                doc.putProperties(docProperties);
            } catch (CouchbaseLiteException e) {
                success = false;
                //Problem saving the properties
            }
        }

        if (success == true) {
            // Properties are re-read so a freshly created and an existing document go through the
            // same merge.
            properties = doc.getProperties();
            PCStoreUser userInfo = PicoUser.currentUser().getStoreUser();
            List<HashMap<String, Object>> storeUsers = (ArrayList<HashMap<String, Object>>) properties.get("store_users");

            boolean foundUser = false;
            // Entries match on store_user_id; a match takes the new user fields through putAll and
            // keeps its other keys, so a repeat call for the same store user updates that entry
            // instead of appending another.
            for (HashMap<String, Object> hashMap : storeUsers) {
                if( ((String)hashMap.get("store_user_id")).equals( userInfo.getStore_user_id() )) {
                    hashMap.putAll( userInfo.toHashMap() );
                    foundUser = true;
                    break;
                }
            }

            if( !foundUser ) {
                storeUsers.add(userInfo.toHashMap());
            }

            PCLogger.d("LorlaToAndroidSDK", "Finally added user properties: " + properties);

            try {
                doc.putProperties(properties);
                return true;
            } catch (CouchbaseLiteException e) {
                return false;
            }
        }
        // Reached only when writing the initial properties failed.
        return false;
    }

	// Creates the CandyBox DB document once the user is connected
	PicoManager.UserInfoListener userInfoListener = new PicoManager.UserInfoListener() {
		/**
		 * User Info updated
		 */
		@Override
		public void userInfoUpdated(PicoUser pcUser) {
			if (pcUser.connected()) {
				createCandyBoxDBDocument();
	            PicoManager.getInstance().removeUserInfoListener(userInfoListener);
			}
		}
	};
}
