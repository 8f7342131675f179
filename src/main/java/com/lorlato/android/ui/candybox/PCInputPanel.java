/*
 * A support-library fragment that shows stickers in a pager with three fixed icon tabs (all,
 * favourites, recent), followed by one tab for each purchased content group. Selecting or
 * scrolling a tab calls setupPageForPanel, which starts or restarts the loader matching that tab
 * and rebuilds the grid's item manager and adapter around it; onLoadFinished repeats that rebuild,
 * but only for the loader last stored in cursorLoader. Purchased groups are read into
 * loadedContentGroups once the current user has a store user id; until then a persistent-data
 * listener waits and retries. A tap marks a sticker used and hands its content to the selection
 * listener. A long press opens a tooltip whose favourite and delete buttons act on selectedSticker
 * through CandyBoxService and close the tooltip two seconds later.
 */
package com.lorlato.android.ui.candybox;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.lorlato.android.candybox.CandyBoxContent;
import com.lorlato.android.candybox.CandyBoxService;
import com.lorlato.android.candybox.PicoSticker;
import com.lorlato.android.ui.R;
import com.lorlato.android.ui.candybox.CandyBoxAdapter.CandyBoxCursorLoader;
import com.lorlato.android.ui.candystore.CandyStoreLauncher;
import com.lorlato.android.ui.supertooltips.ToolTip;
import com.lorlato.android.ui.supertooltips.ToolTipRelativeLayout;
import com.lorlato.android.ui.supertooltips.ToolTipView;
import com.lorlato.android.user.PicoUser;
import com.lorlato.android.user.PicoUser.FoundPersistentDataListener;
import com.lorlato.android.utils.PicoImageURL;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.lucasr.smoothie.AsyncGridView;
import org.lucasr.smoothie.ItemManager;

/**
 * PCInputPanel
 * 
 * Displays pager view with tabs consisting of LorlaTo sticker content groups.
 * Handles management of the presentation of data from loaded and purchased store content over tabs in the pager view.
 */
public class PCInputPanel extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<CandyBoxContent>>
{
	
	/**
	 * Callback for sticker taps; it receives content rebuilt from the tapped sticker's JSON and is
	 * called on each tap while a listener is set.
	 */
	public static interface OnStickerSelectedListener
	{
		public void onSelection(CandyBoxContent contentToPublish);
	}
	
	static final private String LOGTAG = "PCInputPanel";
	/**
	 * Indices of the three preset tabs, compared with selectedTab to choose what a tap reload or a
	 * delete does.
	 */
	private static final int PC_INPUT_PANEL_SELECTION_ALL = 0;
	private static final int PC_INPUT_PANEL_SELECTION_FAVORITES = 1;
	private static final int PC_INPUT_PANEL_SELECTION_RECENT = 2;
	
	/**
	 * Loader ids handed to the activity's LoaderManager; onCreateLoader maps each id to a
	 * CandyBoxAdapter loader factory.
	 */
	private static final int PCINPUTPANEL_LOADER = 1;
	private static final int PCINPUTPANEL_FAVORITES_LOADER = 2;
	private static final int PCINPUTPANEL_RECENT_LOADER = 3;
	private static final int PCINPUTPANEL_GROUP_LOADER = 4;
	
	
	private CandyBoxLoader mCandyBoxLoader;
	private CandyBoxAdapter mCandyBoxAdapter;
	private Map<Integer, AsyncGridView> mGridMap = new HashMap<Integer, AsyncGridView>();
	
	
	OnStickerSelectedListener mStickerSelectedListener;
	
    private View bgView;
    /**
     * The one grid shown by the pager; instantiateItem returns it for every position.
     */
    AsyncGridView mGridView;
    
    
    /**
     * Purchased groups keyed by group id, in insertion order; a tab position minus the preset
     * count indexes into this order. It is null until loadContentGroups succeeds, and getCount
     * then counts zero groups.
     */
    LinkedHashMap<String, List<CandyBoxContent>> loadedContentGroups;
    /**
     * Index of the tab last passed to setupPageForPanel.
     */
    int selectedTab;
    
    PagerSlidingTabStrip navigationTabs;
	private ViewPager navigationPager;
	private PCPanelTabAdapter navigationAdapter;
	
	private ToolTipRelativeLayout toolTipLayout;
	private ToolTipView toolTipView;
	private ImageButton toolTipFavButton;
	private ImageButton toolTipDeleteButton;
	private TextView toolTipActionText;
	private ProgressBar toolTipProgress;
	/**
	 * Sticker the tooltip was last opened for; clearToolTip leaves it set, so the favourite and
	 * delete actions can still reach it.
	 */
	private PicoSticker selectedSticker;
	/**
	 * Group id for the current group tab, read by onCreateLoader at the moment the group loader is
	 * created.
	 */
	private String selectedContentGroupId;
	/**
	 * Loader most recently started by setupPageForPanel; onLoadFinished drops results from any
	 * other loader, and taps and deletes call forceLoad on it.
	 */
	CandyBoxAdapter.CandyBoxCursorLoader cursorLoader;
    
	
	public OnStickerSelectedListener getStickerSelectedListener() {
		return mStickerSelectedListener;
	}


	public void setStickerSelectedListener(
			OnStickerSelectedListener mStickerSelectedListener) {
		this.mStickerSelectedListener = mStickerSelectedListener;
	}


	public static PCInputPanel newInstance()
	{
		PCInputPanel panel = new PCInputPanel();
		return panel;
	}
	
	/**
	 * Builds the view, ties the tab strip to the pager through PCPanelTabAdapter and calls
	 * loadContentGroups last, so navigationAdapter already exists when that call notifies it.
	 */
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        
        final View _view = inflater.inflate(R.layout.fragment_pc_input_panel, container, false);
        bgView = _view.findViewById(R.id.inputPanelBg);
        // A tap on the background outside the grid closes any open tooltip.
        bgView.setOnClickListener(onBgViewClickListener);
        
        selectedTab = 0;
        
        navigationTabs = (PagerSlidingTabStrip) _view.findViewById(R.id.candyboxNavigationTabs);
        navigationTabs.setIndicatorHeight(10);
        navigationTabs.setIndicatorColor(0xFF333333);
        navigationPager = (ViewPager) _view.findViewById(R.id.candyboxViewPager);
        navigationAdapter = new PCPanelTabAdapter(this);
        navigationPager.setAdapter(navigationAdapter);
        
        mGridView = (AsyncGridView) _view.findViewById(R.id.AGrid);
        
        // Both the selection and the scroll callback rebuild the page, so setupPageForPanel also
        // runs on each scroll event, not only once the page settles.
        navigationTabs.setOnPageChangeListener(new OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			Log.d("LorlaToAndroidSDK", "[PCInputPanel.onPageSelected] position: " + position);
			setupPageForPanel(position);
			navigationTabs.setSelectedTab(position);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			Log.d("LorlaToAndroidSDK", "[PCInputPanel.onPageScrolled] position: " + position);
			setupPageForPanel(position);
			navigationTabs.setSelectedTab(position);
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		});
        // Binds the strip to the pager; the strip forwards page events to the listener set above.
        navigationTabs.setViewPager(navigationPager);
        
        toolTipLayout = (ToolTipRelativeLayout) _view.findViewById(R.id.pc_input_panel_tooltip);
        
        ImageButton candyStoreLaunchButton = (ImageButton) _view.findViewById(R.id.candyStoreButton);
        candyStoreLaunchButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Closes the tooltip before leaving for the store so it is not left anchored over the
			// grid.
			clearToolTip();
			launchCandyStore();
		}
		});
                
        loadContentGroups();
        
		return _view;
	}
	
	/**
	 * Runs when the user's persistent data arrives; it unregisters itself before retrying
	 * loadContentGroups, so a later arrival does not reload the groups a second time.
	 */
	FoundPersistentDataListener onFoundPersistentDataListener = new FoundPersistentDataListener() {
	
	@Override
	public void onSuccess() {
		PicoUser.currentUser().persistentDataListeners.remove(onFoundPersistentDataListener);
		loadContentGroups();
	}
	
	@Override
	public void onFail() {
		
	}
	};
	
	
	/**
	 * With a store user id, copies the purchased groups into a new LinkedHashMap and notifies the
	 * adapter, which adds one tab per group; without one, registers the listener above and waits.
	 */
	final void loadContentGroups()
	{
		if(PicoUser.currentUser().getStoreUserId() != null)
		{
			final CandyBoxService service = CandyBoxService.getInstance();
			loadedContentGroups = new LinkedHashMap<String, List<CandyBoxContent>>(service.fetchPurchasedContentGroupsForCurrentUser());
			Log.d("LorlaToAndroidSDK", "loaded content groups: " + loadedContentGroups);
			// The adapter's override also refreshes the tab strip, so the new group tabs get their
			// icons.
			navigationAdapter.notifyDataSetChanged();
		}
		else
		{
			Log.d("LorlaToAndroidSDK", "[PCInputPanel.loadContentGroups] store user id not found, adding listener...");
			PicoUser.currentUser().persistentDataListeners.add(onFoundPersistentDataListener);
		}
	}
	
	
	/**
	 * Tabs 0, 1 and 2 pick the all, favourites and recent loaders, and higher tabs pick the group
	 * loader. initLoader is used when no loader has that id yet; otherwise restartLoader fetches
	 * the data again. The grid adapter is then rebuilt around whichever loader was chosen.
	 */
	final void setupPageForPanel(final int _panelIndex)
	{
		clearToolTip();
		selectedTab = _panelIndex;
		// Uses the activity's loader manager, so these loader ids share a namespace with every
		// other user of that manager.
		LoaderManager loadMgr = getActivity().getSupportLoaderManager();
		switch ( selectedTab )
		{
		case 0:{
			Loader<CandyBoxAdapter.CandyBoxCursorLoader> fetchLoader = loadMgr.getLoader(PCINPUTPANEL_LOADER);
			if ( fetchLoader == null )
			{
				cursorLoader = (CandyBoxCursorLoader) loadMgr.initLoader(PCINPUTPANEL_LOADER, null, this);
			}
			else
			{
				cursorLoader = (CandyBoxCursorLoader) loadMgr.restartLoader(PCINPUTPANEL_LOADER, null, this);
			}
		}
		break;
		case 1:{
			Loader<CandyBoxAdapter.CandyBoxCursorLoader> fetchLoader = loadMgr.getLoader(PCINPUTPANEL_FAVORITES_LOADER);
			if ( fetchLoader == null )
			{
				cursorLoader = (CandyBoxCursorLoader) loadMgr.initLoader(PCINPUTPANEL_FAVORITES_LOADER, null, this);
			}
			else
			{
				cursorLoader = (CandyBoxCursorLoader) loadMgr.restartLoader(PCINPUTPANEL_FAVORITES_LOADER, null, this);
			}
		}
		break;
		case 2:{
			Loader<CandyBoxAdapter.CandyBoxCursorLoader> fetchLoader = loadMgr.getLoader(PCINPUTPANEL_RECENT_LOADER);
			if ( fetchLoader == null )
			{
				cursorLoader = (CandyBoxCursorLoader) loadMgr.initLoader(PCINPUTPANEL_RECENT_LOADER, null, this);
			}
			else
			{
				cursorLoader = (CandyBoxCursorLoader) loadMgr.restartLoader(PCINPUTPANEL_RECENT_LOADER, null, this);
			}
		}
		break;
		default:
		break;
		}
		
		// Tabs after the preset icons show the purchased content groups
		if ( _panelIndex > 2 )
		{
			// Removes the preset count from the position: tab 4 minus 3 icons gives index 1, the
			// second group in loadedContentGroups. The id is stored before the loader call because
			// restartLoader calls onCreateLoader again and reads it there.
			selectedContentGroupId = getContentGroupIdByTabPosition(_panelIndex - navigationAdapter.getPresetIconsCount());
			Log.d("LorlaToAndroidSDK", "[PCInputPanel.setupPageForPanel] selected content group id: " + selectedContentGroupId);
			
			Loader<CandyBoxAdapter.CandyBoxCursorLoader> fetchLoader = loadMgr.getLoader(PCINPUTPANEL_GROUP_LOADER);
			if ( fetchLoader == null )
			{
				cursorLoader = (CandyBoxCursorLoader) loadMgr.initLoader(PCINPUTPANEL_GROUP_LOADER, null, this);
			}
			else
			{
				cursorLoader = (CandyBoxCursorLoader) loadMgr.restartLoader(PCINPUTPANEL_GROUP_LOADER, null, this);
			}
			
			// If the position matches no group, the all-content loader id is used instead;
			// initLoader returns that loader if it already exists.
			if ( selectedContentGroupId == null )
			{
				cursorLoader = (CandyBoxCursorLoader) loadMgr.initLoader(PCINPUTPANEL_LOADER, null, this);
			}
		}
		
		// If cursorLoader is still null here, setupAdapter does nothing.
		setupAdapter(cursorLoader);
	}
	
	/**
	 * Builds a new CandyBoxLoader, item manager and adapter for the shared grid. It runs on every
	 * tab change and again when the current loader finishes, so the grid is rebuilt each time data
	 * arrives.
	 */
	private void setupAdapter(CandyBoxAdapter.CandyBoxCursorLoader cursorLoader2) {	
		if (cursorLoader2 != null)
		{
			
			Log.d("LorlaToAndroidSDK", "setupAdapter cursor loader scope: " + cursorLoader2.getScope());
			
			mCandyBoxLoader = new CandyBoxLoader(getActivity());
		
			// The listeners are set through the CandyBoxLoader class name, so they are set at
			// class level rather than on the instance just created.
			CandyBoxLoader.setOnClickListener(onItemClickListener);
			CandyBoxLoader.setLongClickListener(onItemLongClickListener);
			
			mCandyBoxAdapter = new CandyBoxAdapter(getActivity(), cursorLoader2);
			
			// Enables preloading with a count of 8 items and a pool of 4 threads for the grid's
			// item loading.
			ItemManager.Builder manager = new ItemManager.Builder(mCandyBoxLoader);
			manager.setPreloadItemsEnabled(true);
			manager.setPreloadItemsCount(8);
			manager.setThreadPoolSize(4); 
			mGridView.setItemManager(manager.build());
			mGridView.setAdapter(mCandyBoxAdapter);
		}
	}
	
	final void launchCandyStore()
	{
		// The success and failure callbacks only log.
		CandyStoreLauncher.getInstance().launchStoreFront(getActivity(), new CandyStoreLauncher.LaunchStoreFrontListener() {
		
		@Override
		public void onLaunchSuccess(Context applicationContext, CandyStoreLauncher launchReference) {
			Log.d("LorlaToAndroidSDK", "Store front launched!");
		}
		
		@Override
		public void onLaunchFail(Context applicationContext, CandyStoreLauncher launchReference) {
			Log.d("LorlaToAndroidSDK", "Store front failed to launch!");
		}
		});
	}

	/**
	 * Unknown ids fall back to the all-content loader. The group loader captures
	 * selectedContentGroupId once, when it is created.
	 */
	@Override
	public Loader<ArrayList<CandyBoxContent>> onCreateLoader(int loadType, Bundle arg1) {
		Loader<ArrayList<CandyBoxContent>> loader;
			switch ( loadType )
			{
			case PCINPUTPANEL_LOADER:
				loader = CandyBoxAdapter.CandyBoxContentLoader(getActivity());
				break;
			case PCINPUTPANEL_FAVORITES_LOADER:
				loader = CandyBoxAdapter.CandyBoxFavoritesLoader(getActivity());
				break;
			case PCINPUTPANEL_RECENT_LOADER:
				loader = CandyBoxAdapter.CandyBoxRecentLoader(getActivity());
				break;
			case PCINPUTPANEL_GROUP_LOADER:
				loader = CandyBoxAdapter.CandyBoxContentGroupLoader(getActivity(), selectedContentGroupId);
				break;
			default:
				loader = CandyBoxAdapter.CandyBoxContentLoader(getActivity());
				break;
			}

			return loader;
	}


	@Override
	public void onLoadFinished(Loader<ArrayList<CandyBoxContent>> loader,
			ArrayList<CandyBoxContent> arg1) {
		Log.d(LOGTAG, "onLoadFinished " );
		// Drops results from loaders other than the one the current tab started, for example
		// favourites finishing after the user has moved to the recent tab.
		if ( loader != cursorLoader )
		{
			return;
		}
		setupAdapter((CandyBoxCursorLoader) loader );
	}


	@Override
	public void onLoaderReset(Loader<ArrayList<CandyBoxContent>> arg0) {
		Log.d(LOGTAG, "onLoaderReset " );	
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	
	@Override
	public void onDestroyView() {
		// Unregisters the listener so that a later data arrival does not call loadContentGroups
		// once this view is gone.
		PicoUser.currentUser().persistentDataListeners.remove(onFoundPersistentDataListener);
		super.onDestroyView();
	}
	
	
	OnClickListener onBgViewClickListener	= 	new OnClickListener()
	{
		@Override public void onClick(View v)
		{
			clearToolTip();
		}
	};
	
	/**
	 * Grid cells carry a CandyBoxAdapter.ViewHolder tag. The sticker it holds is marked used, its
	 * content is rebuilt from JSON and passed to the selection listener.
	 */
	OnClickListener onItemClickListener	= 	new OnClickListener()
	{
		@Override public void onClick(View v)
		{
			clearToolTip();
			
			if ( v.getTag() != null && v.getTag() instanceof CandyBoxAdapter.ViewHolder )
			{
				PicoSticker releasedSticker = ((CandyBoxAdapter.ViewHolder)v.getTag()).picoSticker;
				if ( releasedSticker != null )
				{
					releasedSticker.use();
					
					if ( mStickerSelectedListener != null )
					{
						CandyBoxContent content = CandyBoxContent.createCandyBoxContentFromJSON(releasedSticker.getJSONStringForContent());
						mStickerSelectedListener.onSelection(content);
					}
					
					// On the recent tab, the current loader fetches again after use() has been
					// recorded.
					if ( selectedTab == PC_INPUT_PANEL_SELECTION_RECENT )
					{
						cursorLoader.forceLoad();
					}
				}
			}
		}
	};
	
	/**
	 * Each call creates a one-thread scheduler that runs the task after the delay, for example
	 * 2000 ms. The task posts clearToolTip to the main looper because views must be touched on the
	 * UI thread. shutdown() right after schedule still lets the pending delayed task run, and then
	 * the thread ends.
	 */
	private void clearToolTipAfterTimeout(long timeout, TimeUnit units)
	{
		 ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
		 
		 Runnable task = new Runnable() {
		   public void run() {
			 final Handler handler = new Handler(Looper.getMainLooper());
			 handler.post(new Runnable() {
			 
				@Override
				public void run() {
					clearToolTip();
				}
			 });
		   }
		 };
		 
		 worker.schedule(task, timeout, units);
		 worker.shutdown();
	}
	
	
	/**
	 * Detaches the button listeners, removes the tooltip view and nulls every tooltip field. Each
	 * step is guarded, so calling it with no tooltip open only nulls fields.
	 */
	final void clearToolTip()
	{
		if ( toolTipFavButton != null )
		{
			toolTipFavButton.setOnClickListener(null);
			toolTipFavButton = null;
		}
		
		if ( toolTipDeleteButton != null )
		{
			toolTipDeleteButton.setOnClickListener(null);
			toolTipDeleteButton = null;
		}
		
		if ( toolTipView != null )
		{
			toolTipView.remove();
			toolTipView = null;
		}
		
		toolTipActionText = null;
		toolTipProgress = null;
	}
	
	/**
	 * Stores the sticker, closes any earlier tooltip and shows a new one built from the action
	 * layout in the gray colour with no animation. The buttons start visible, and the title and
	 * progress start hidden.
	 */
	final void showToolTipForSticker(PicoSticker sticker)
	{
		
		Log.d("LorlaToAndroidSDK", "Displaying tooltip for sticker");
		
		if ( sticker != null )
		{
			// Set before clearToolTip, which never resets it, so the favourite and delete handlers
			// act on this sticker.
			selectedSticker = sticker;
			
			clearToolTip();
	    	
		    // Create the tooltip
	    	LayoutInflater layoutInflater 	= 	LayoutInflater.from(getActivity());
	    	View customView 				= 	layoutInflater.inflate(R.layout.layout_picosticker_action_tooltip, null);
	        Resources res 					= 	getActivity().getResources();
	        ToolTip toolTip 				= 	new ToolTip()
	        										.withContentView(customView)
	        											.withColor(res.getColor(R.color.lorlato_gray))
	        												.withAnimationType(ToolTip.AnimationType.NONE);
	        toolTipView 					= 	toolTipLayout.showToolTipForView(toolTip, sticker);
	        
	        toolTipFavButton = (ImageButton) toolTipView.findViewById(R.id.picostickerActionFavorite);
	        toolTipFavButton.setOnClickListener(onFavButtonClickListener);
	        
	        toolTipDeleteButton = (ImageButton) toolTipView.findViewById(R.id.picostickerActionDelete);
	        toolTipDeleteButton.setOnClickListener(onDeleteButtonClickListener);
	        
	        toolTipActionText = (TextView) toolTipView.findViewById(R.id.picostickerActionTitle);
	        toolTipActionText.setVisibility(View.INVISIBLE);
	        
	        toolTipProgress = (ProgressBar) toolTipView.findViewById(R.id.picostickerActionProgress);
	        toolTipProgress.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Returns true only when a tooltip was shown, which consumes the long press so no click
	 * follows it; cells without a sticker return false.
	 */
	OnLongClickListener onItemLongClickListener = new OnLongClickListener()
	{
		@Override public boolean onLongClick(View v)
		{
			boolean ret = false;
			
			if ( v.getTag() != null && v.getTag() instanceof CandyBoxAdapter.ViewHolder )
			{
				PicoSticker sticker = ((CandyBoxAdapter.ViewHolder)v.getTag()).picoSticker;
				if ( sticker != null )
				{
					ret = true;
					showToolTipForSticker(sticker);
				}
			}
			
			return ret;
		}
	};

	
	OnClickListener onFavButtonClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			favSelectedSticker();
		}	
	};
	
	/**
	 * Passing true hides the buttons and title and shows the spinner, and false does the reverse.
	 * It checks only toolTipView, so it relies on clearToolTip nulling all the tooltip fields
	 * together.
	 */
	private void showToolTipActionProgress(boolean isInProgress)
	{
		if ( toolTipView != null )
		{
			toolTipFavButton.setVisibility(!isInProgress ? View.VISIBLE : View.INVISIBLE);
			toolTipDeleteButton.setVisibility(!isInProgress ? View.VISIBLE : View.INVISIBLE);
			toolTipActionText.setVisibility(!isInProgress ? View.VISIBLE : View.INVISIBLE);
			toolTipProgress.setVisibility(isInProgress ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	
	/**
	 * Passing true hides the buttons and spinner and shows the title, and sets the text when
	 * actionTitle is non-null. Passing false shows the buttons and spinner and hides the title.
	 */
	private void showToolTipActionTitle(boolean isInProgress, String actionTitle)
	{
		if ( toolTipView != null )
		{
			toolTipFavButton.setVisibility(isInProgress ? View.INVISIBLE : View.VISIBLE);
			toolTipDeleteButton.setVisibility(isInProgress ? View.INVISIBLE : View.VISIBLE);
			toolTipActionText.setVisibility(isInProgress ? View.VISIBLE : View.INVISIBLE);
			toolTipProgress.setVisibility(!isInProgress ? View.VISIBLE : View.INVISIBLE);
			
			if ( isInProgress && actionTitle != null )
			{
				toolTipActionText.setText(actionTitle);
			}
		}
	}
	
	/**
	 * Shows the spinner, marks the content as favourite through the service, then replaces the
	 * spinner with the "added" title and closes the tooltip after 2000 ms. The spinner is visible
	 * only until the service call returns on this thread.
	 */
	final void favSelectedSticker()
	{
		if ( selectedSticker != null )
		{
			showToolTipActionProgress(true);
			
			String contentId = selectedSticker.getContent().getContent_id();
		
			CandyBoxService service = CandyBoxService.getInstance();
			service.markPurchasedContentAsFavourite(contentId, true);
			
			showToolTipActionTitle(true, getResources().getString(R.string.action_input_panel_fav_add));
			
			clearToolTipAfterTimeout(2000, TimeUnit.MILLISECONDS);
		}
	}
	
	
	/**
	 * The meaning of delete depends on the tab: tab 0 deletes the purchase, tab 1 clears the
	 * favourite flag, and tab 2 sets the used-at time to Date(0), the zero time value. Group tabs
	 * make no service call but still reload.
	 */
	final void deleteSelectedSticker()
	{
		if ( selectedSticker != null )
		{
			showToolTipActionProgress(true);
			
			final CandyBoxService service = CandyBoxService.getInstance();
			final String contentId = selectedSticker.getContent().getContent_id();
		
			if ( selectedTab == PC_INPUT_PANEL_SELECTION_ALL )
			{
				service.deletePurchasedContentForCurrentUser(contentId);	
			}
			else if ( selectedTab == PC_INPUT_PANEL_SELECTION_FAVORITES )
			{
				service.markPurchasedContentAsFavourite(contentId, false);
			}
			else if ( selectedTab == PC_INPUT_PANEL_SELECTION_RECENT )
			{
				service.setPurchasedContentUsedAtPropertyToDate(contentId, new Date(0));
			}
			
			// Reloads the current loader; because it is cursorLoader, onLoadFinished rebuilds the
			// grid with the new data.
			cursorLoader.forceLoad();
			showToolTipActionTitle(true, getResources().getString(R.string.action_input_panel_delete));
			clearToolTipAfterTimeout(2000, TimeUnit.MILLISECONDS);
		}
	}
	
	OnClickListener onDeleteButtonClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			deleteSelectedSticker();
		}	
	};
	
	/**
	 * Page count is the three preset icons plus one page per loaded group. Positions below 3 use
	 * drawable icons; later positions use an image path taken from the first item in their group.
	 */
	public class PCPanelTabAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider
	{

		/**
		 * Owning fragment; the adapter reads its navigationTabs, loadedContentGroups and
		 * mGridView.
		 */
		final PCInputPanel panel;


		private final int[] ICONS = new int[] {
			R.drawable.icon_action_box,
			R.drawable.icon_action_fav,
			R.drawable.icon_action_recent
		};
		
		
		public PCPanelTabAdapter(PCInputPanel panel) {
			super();
			this.panel = panel;
		}
		
		public int getPresetIconsCount()
		{
			return ICONS.length;
		}


		/**
		 * Also refreshes the tab strip so its tabs match the new page count.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			panel.navigationTabs.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			int iconsSize = ICONS.length;
			int contentGroupsSize = panel.loadedContentGroups != null ? panel.loadedContentGroups.size() : 0;
			return iconsSize + contentGroupsSize;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View)object;
		}
		
		/**
		 * Indexes ICONS directly, so it serves positions 0 to 2; useImageForPageIcon returns true
		 * for every later position.
		 */
		@Override
		public int getPageIconResId(int position) {
			return ICONS[position];
		}
		
		/**
		 * Example: position 3 gives index 0, the first group, and returns the SDK-directory path
		 * of that group's first item's remote image. It returns null when no group or image URL is
		 * found. The group's list must hold at least one item.
		 */
		@Override
		public String getImagePathForPageIcon(int position) {
			String imagePath = null;
			
			int index = (position - ICONS.length);
			Map<String, List<CandyBoxContent>> contentGroupByTabPosition = panel.getContentGroupByTabPosition(index);
			
			if ( contentGroupByTabPosition != null && contentGroupByTabPosition.size() > 0 )
			{
				String groupId = null;
				List<CandyBoxContent> groupContents = null;
					
				// The map holds a single entry, so this loop only reads it.
				for ( Entry<String, List<CandyBoxContent>> grouping : contentGroupByTabPosition.entrySet() )
				{
					groupId = grouping.getKey();
					groupContents = grouping.getValue();
				}
				
				
				if ( groupId != null && groupContents != null )
				{
					CandyBoxContent contentAtPosition = groupContents.get(0);
					PicoImageURL imageURL = PicoImageURL.getImageURL(contentAtPosition.getRemoteURL());
					if ( imageURL != null )
					{
						imagePath = imageURL.getPathInSDKDirectory();
					}
				}
			}
			
			return imagePath;
		}

		/**
		 * Every position returns the same shared grid, so pages differ only in the adapter that
		 * setupPageForPanel installs.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			AsyncGridView v;
			switch ( position )
			{

				default:
					v = panel.mGridView;
					break;
			}
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View v = (View)object;
			container.removeView(v);
		}

		
		@Override
		public boolean useImageForPageIcon(int position) {
			return position >= ICONS.length;
		}
	}


	/**
	 * Walks loadedContentGroups in insertion order to the entry at index. With groups a, b, c and
	 * index 1, it returns {b: contents}. It returns null for a negative index, an index past the
	 * end, or a null list, and loadedContentGroups must be non-null.
	 */
	final Map<String, List<CandyBoxContent>> getContentGroupByTabPosition(int index)
	{
		Map<String, List<CandyBoxContent>> groupResult = null;
		String groupId = null;
		List<CandyBoxContent> groupContents = null;
		int loopIndex = 0;
		for ( Entry<String, List<CandyBoxContent>> grouping : loadedContentGroups.entrySet() )
		{
			if ( loopIndex == index )
			{
				groupId = grouping.getKey();
				groupContents = grouping.getValue();
				break;
			}
			loopIndex++;
		}
		
		if ( groupId != null && groupContents != null )
		{
			groupResult = new HashMap<String, List<CandyBoxContent>>();
			groupResult.put(groupId, groupContents);
		}
		
		return groupResult;
	}
	
	/**
	 * Takes a position already reduced by the preset count and returns that group's key, or null
	 * when no group sits there.
	 */
	private String getContentGroupIdByTabPosition(int _restrictedPosition)
	{
		String retGroupId = null;
		Map<String, List<CandyBoxContent>> contentGroupByTabPosition = getContentGroupByTabPosition(_restrictedPosition);
		if ( contentGroupByTabPosition != null && contentGroupByTabPosition.size() > 0 )
		{
			for ( Entry<String, List<CandyBoxContent>> grouping : contentGroupByTabPosition.entrySet() )
			{
				retGroupId = grouping.getKey();
			}
		}
		
		return retGroupId;
	}
}
