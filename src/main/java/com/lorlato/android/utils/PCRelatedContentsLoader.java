package com.lorlato.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorlato.android.candystore.PCContentHelper;
import com.lorlato.android.data.PCContent;
import com.lorlato.android.data.PCContentGroup;
import com.lorlato.android.data.PCContentKeywordSearchResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Loads up to MAX_ITEMS related stickers or sticker packs for a tag list with one keyword search
 * on a worker thread. Both loaders share loading, currentThread, searchTags and excludedTags, so
 * starting one load replaces the state of the other.
 */
public class PCRelatedContentsLoader {

	/**
	 * Gets the searched tags and at most eight collected contents.
	 */
	public interface LoaderListener {
		void onComplete(List<String> tags, List<PCContent> contents);
	}

	/**
	 * Gets the searched tags and at most eight collected content groups.
	 */
	public interface PacksLoaderListener {
		void onComplete(List<String> tags, List<PCContentGroup> contentGroups);
	}

	/**
	 * Set true when a search starts. Cleared by stop() or by the completion posted to the main
	 * looper. The worker reads it once, before searching.
	 */
	boolean loading = false;
    
    public boolean isLoading() {
    	return this.loading;
    }

    Thread currentThread;
    List<PCContent> fetchedContents;
    List<PCContentGroup> fetchedContentGroups;
    List<String> fetchedContentGroupIds;
    List<String> fetchedContentIds;
    List<String> searchTags;
    List<String> excludedTags;
	private int searchIndex;
	// Changed by every load and by stop(), so a completion can tell whether its load is current.
	private int loadId;
	
	/**
	 * Cap on collected results. The loops break as soon as the list size equals it.
	 */
	private final int MAX_ITEMS = 8;

    /* STICKER LOADER */
    public void loadRelatedStickersByTags(final List<String> tags, List<String> excludedTags, final LoaderListener listener) {
        
    	// Does nothing when listener is null. The result lists are reset before the tag check, so
    	// a null or empty tag list calls onComplete at once, on the caller's thread, with the
    	// given tags and an empty list.
    	if (null != listener) {
    		fetchedContents = new ArrayList<>();
    		fetchedContentIds = new ArrayList<>();
    		this.loadId++;
    		this.excludedTags = excludedTags;
		    if (null != tags && tags.size() > 0) {
		        this.loading = true;
		        this.searchIndex = -1;
		    	this.searchTags = new ArrayList<>();
		    	// A HashSet drops duplicate tags, so ["cat","dog","cat"] becomes two tags. The
		    	// order then follows the set, not the input.
		    	HashSet<String> hs = new HashSet<>();
		    	hs.addAll(tags);
		    	searchTags.addAll(hs);
		    	
		        // start fetching
		        fetchStickersByCommaSeparatedTag(listener);
			} else {
		    	listener.onComplete(tags, fetchedContents);
		    }
		}
        
    }

    /**
     * Only has effect while loading. The worker checks the interrupt flag and loading only before
     * it starts the search, so stopping after that point still lets the search run, but its
     * completion is dropped.
     */
    public void stop() {
        if (this.loading) {
            this.loading = false;
            this.loadId++;
            
            // interrupt the running fetch thread, if any
            if (null != this.currentThread)
            	this.currentThread.interrupt();
        }
    }

	/**
	 * Joins all tags into one comma-separated query, so ["cat","dog"] becomes "cat,dog". With no
	 * tags, onComplete(null, null) is called on the caller's thread.
	 */
	private void fetchStickersByCommaSeparatedTag(final LoaderListener listener) {
		final int id = loadId;
		
		if (null != listener) {
		    if (null != this.searchTags && this.searchTags.size() > 0) {
		        // run this thread!
		        this.currentThread = new Thread(new Runnable() {
		            
		            public void run() {
		            	
		                // make sure we can keep going
		                if (!Thread.interrupted() && loading) {
		                    final String tags = TextUtils.join(",", searchTags);
		                    
		                    // using content keyword search to get stickers!
		                    new PCContentHelper().fetchAllContentsByKeywords(tags, new PCContentHelper.FetchAllContentsByKeywordsListener() {
		                        public void onSuccess(PCContentKeywordSearchResult result, int contentFetchCount, int totalCount) {
		                        	
			                		List<PCContent> contents = result.getContents().getContents();
			                		for (int i = 0; i < contents.size(); i++) {
			                			final PCContent c= contents.get(i);
			                			// A content is kept only if its id is not already
			                			// collected and excludedTags is null or lacks that
			                			// id.
			                			if (!fetchedContentIds.contains(c.getContent_id()) 
			                					&& (null == excludedTags
			                					|| !excludedTags.contains(c.getContent_id()))) {
			                				// add into fetched content list
			                				fetchedContents.add(c);
		                					fetchedContentIds.add(c.getContent_id());
			                			}
			                			
				                		// once we reach 8, stop the fetching
				                		if (fetchedContents.size() == MAX_ITEMS)
				                			break;
			                		}
	                				
	                                // end fetching
	                                postStickersCompletion(listener, id);
		                        }

		                        // Failure still completes, delivering whatever was collected,
		                        // which is the list reset at load start.
		                        public void onFail(String message, int contentFetchCount, int totalCount) {
		                            // end fetching
		                        	postStickersCompletion(listener, id);
		                        }
		                    });
		                }
		                
		            	
		            }
		        });
		        this.currentThread.start();
		    } else {
		    	listener.onComplete(null, null);
		    }
		}
    }

    /**
     * Posts to the main looper so the listener runs on the UI thread. loading and currentThread
     * are cleared before onComplete, so the listener sees the loader idle.
     */
    final void finishFetchStickers(final LoaderListener listener) {
    	
    	if (null != listener) {
		    postStickersCompletion(listener, loadId);
    	}
    }

    /**
     * Posts the completion of the load numbered id. It is dropped on the main looper when stop()
     * or a newer load has changed loadId since.
     */
    private void postStickersCompletion(final LoaderListener listener, final int id) {
		    new Handler(Looper.getMainLooper()).post(new Runnable() {
		        public void run() {
		            if (id != loadId)
		            	return;
		            // do the completion
		            loading = false;
		            currentThread = null;
		            listener.onComplete(searchTags, fetchedContents);
		        }
		    });
    }

	/* STICKER PACK LOADER */
	public void loadRelatedStickerPacksByTags(final List<String> tags, List<String> excludedTags, final PacksLoaderListener listener) {
		
	    
    	// Same contract as loadRelatedStickersByTags, using content groups and group ids.
    	if (null != listener) {
    		fetchedContentGroups = new ArrayList<>();
    		fetchedContentGroupIds = new ArrayList<>();
    		this.loadId++;
    		this.excludedTags = excludedTags;
		    if (null != tags && tags.size() > 0) {
		        this.loading = true;
		        this.searchIndex = -1;
		    	this.searchTags = new ArrayList<>();
		    	HashSet<String> hs = new HashSet<>();
		    	hs.addAll(tags);
		    	searchTags.addAll(hs);
		    	
		        // start fetching
		        fetchStickerPacksByCommaSeparatedTag(listener);
		    } else {
		    	listener.onComplete(tags, fetchedContentGroups);
		    }
		}
		
	}
	/**
	 * Same flow as the sticker worker, but reads the content groups of the search result.
	 */
	private void fetchStickerPacksByCommaSeparatedTag(final PacksLoaderListener listener) {
		final int id = loadId;
		if (null != listener) {
		    if (null != this.searchTags && this.searchTags.size() > 0) {
		        // run this thread!
		        this.currentThread = new Thread(new Runnable() {
		            
		            public void run() {
		            	
		            	
		                // make sure we can keep going
		                if (!Thread.interrupted() && loading) {
		                    final String tags = TextUtils.join(",", searchTags);
		                    
		                    // using content keyword search to get sticker packs!
		                    new PCContentHelper().fetchAllContentsByKeywords(tags, new PCContentHelper.FetchAllContentsByKeywordsListener() {
		                        public void onSuccess(PCContentKeywordSearchResult result, int contentFetchCount, int totalCount) {
		                        	
		                        	List<PCContentGroup> contentGroups = result.getContent_groups().getContentGroups();
		                        	for (int i = 0; i < contentGroups.size(); i++) {
		                			
		                			PCContentGroup g = contentGroups.get(i);
		                			// Group ids are matched against excludedTags. A null
		                			// excludedTags excludes nothing.
		                			if (!fetchedContentGroupIds.contains(g.getContent_group_id()) 
		                					&& (null == excludedTags
		                					|| !excludedTags.contains(g.getContent_group_id()))) {
		                				// add into fetched content list
		                				fetchedContentGroups.add(g);
		                				fetchedContentGroupIds.add(g.getContent_group_id());
		                			}
		                			
			                		// once we reach 8, stop the fetching
			                		if (fetchedContentGroups.size() == MAX_ITEMS)
			                			break;
					                
					                }
	                				
	                                // end fetching
	                                postPacksCompletion(listener, id);
		                        }

		                        public void onFail(String message, int contentFetchCount, int totalCount) {
		                            // end fetching
		                        	postPacksCompletion(listener, id);
		                        }
		                    });
		                }
		                
		            	
		            }
		        });
		        this.currentThread.start();
		    } else {
		    	listener.onComplete(null, null);
		    }
		    
		}
    }
	/**
	 * Main-thread completion for packs. It clears state before notifying, mirroring
	 * finishFetchStickers.
	 */
	final void finishFetchStickerPacks(final PacksLoaderListener listener) {
		if (null != listener) {
		    postPacksCompletion(listener, loadId);
		}
    }

	/**
	 * Posts the pack completion of the load numbered id, dropped when loadId has changed since.
	 */
	private void postPacksCompletion(final PacksLoaderListener listener, final int id) {
		    new Handler(Looper.getMainLooper()).post(new Runnable() {
		        public void run() {
		            if (id != loadId)
		            	return;
		            // do the completion
		            loading = false;
		            currentThread = null;
		            listener.onComplete(searchTags, fetchedContentGroups);
		        }
		    });
    }
}
