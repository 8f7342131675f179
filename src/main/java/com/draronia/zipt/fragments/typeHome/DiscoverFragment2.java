/*
 * Shows a home feed of posts from followed ambassadors, with a bar of those ambassadors, a
 * news/questions filter, native ads mixed in by a MoPub adapter wrapper, and a row of related
 * ambassadors. Loading starts at getAmbassadorList, which either shows a low-bandwidth prompt or
 * fetches the ambassador list; a good list fills the bar and then calls getSpecificAmbassadorFeed
 * for the first page. Later pages come from the scroll listener. Tapping an ambassador, switching
 * the filter or receiving the change broadcast empties mDiscoverList and reloads from offset zero.
 * The fields loading, feedRequest, currentAmbassador and currentFilter are shared by all these
 * paths, and row taps come back from the adapter as listener calls that run network requests and
 * update the adapter.
 */
package com.draronia.zipt.fragments.typeHome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mopub.common.MoPub;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.adapters.NewDiscoverAdapter;
import com.draronia.zipt.ambassadors.AskActivity;
import com.draronia.zipt.ambassadors.ProfileActivity;
import com.draronia.zipt.ambassadors.adapters.QuestionsAdapter;
import com.draronia.zipt.ambassadors.api.AmbassadorApi;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.ambassadors.models.Discover;
import com.draronia.zipt.ambassadors.models.News;
import com.draronia.zipt.ambassadors.models.Question;
import com.draronia.zipt.ambassadors.models.data.AmbassadorData;
import com.draronia.zipt.ambassadors.models.data.AmbassadorListData;
import com.draronia.zipt.ambassadors.models.data.DiscoverData;
import com.draronia.zipt.ambassadors.models.data.LikeData;
import com.draronia.zipt.ambassadors.models.data.SetSeenData;
import com.draronia.zipt.ambassadors.views.AmbassadorBarView;
import com.draronia.zipt.dialogs.ImageDialog;
import com.draronia.zipt.dialogs.LoadingDialog;
import com.draronia.zipt.extendables.BaseFragment;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.utils.Tools;
import com.draronia.zipt.views.quickListener.HeaderFooterOnScrollListener;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The fragment is the bar's click listener; onClick receives either an ambassador or null, and
 * null selects the feed requested without an ambassador id.
 */
public class DiscoverFragment2 extends BaseFragment implements AmbassadorBarView.OnAmbassadorClickListener {

    private AmbassadorBarView followingAmbassadorView;
    private LinearLayout llFollowingAmbassadors, llFilter;
    private ImageView imgLoading;
    private TextView tvErrorTxt;

    private Button lowBandWidth;

    private ImageView imgLoadingAmbassadors;
    private TextView tvAmbassadorsError, noAmbassadors;
    private TextView txtFilterNews;
    private TextView txtFilterQuestions;
    /**
     * Wrapped by myMoPubAdapter. The fragment talks to this adapter for data and row callbacks,
     * while the RecyclerView is given the wrapper.
     */
    private NewDiscoverAdapter adapter;
    private RecyclerView rvMainList;
    private LinearLayoutManager mLayoutManager;
    /**
     * Starts false, so the first onResume skips the like refresh. onPause sets it and nothing
     * resets it, so every later resume refetches the current news item.
     */
    private Boolean shouldRefreshOnResume = false;
    /**
     * Pages accumulate here in arrival order. It is the list handed to adapter.setData and the
     * source of the paging offset, so every reload clears it first.
     */
    private ArrayList<Discover> mDiscoverList = new ArrayList<>();
    /**
     * True from the moment a feed page is requested until the newest request's response or failure
     * is handled. While it is set, scroll paging and both filter taps are ignored.
     */
    private boolean loading = false;
    private MoPubRecyclerAdapter myMoPubAdapter;

    /**
     * Filter codes compared against currentFilter. News is the default, matching the news tab
     * being selected in onCreateView.
     */
    private int FILTER_NEWS = 1;
    private int FILTER_QUESTIONS = 2;
    private int currentFilter = FILTER_NEWS;

    /**
     * Null means the feed is requested without an ambassador id. Otherwise the feed request, the
     * related lookup and a repeat tap in the bar are tied to this ambassador.
     */
    private Ambassador currentAmbassador;
    /**
     * Counter stamped on each feed request; a callback whose stamp differs from the current value
     * is ignored. Example: request 3 is in flight, the user taps an ambassador and request 4
     * starts; when 3 returns it exits early, and only 4 updates the list and the loading flag.
     */
    private int feedRequest = 0;

    /**
     * No arguments are put in a Bundle; all state is built in onCreate and onCreateView.
     */
    public static DiscoverFragment2 newInstance() {
        DiscoverFragment2 fragment = new DiscoverFragment2();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so the same adapter and its ad wrapper are reused by every view
        // that onCreateView builds.
        adapter = new NewDiscoverAdapter(getBaseActivity());
        adapter.setAskAmbassadorListener(new NewDiscoverAdapter.AskAmbassador() {
            @Override
            public void onAskAmbassador(Ambassador ambassador) {
                // Asking goes through a rewarded video when the host reports one is ready, and the
                // ambassador is stored on the activity with setAmbassadorGlobal before the video
                // shows. Otherwise AskActivity opens directly. Both paths cast the host to
                // HomeActivity.
                if (((HomeActivity) getBaseActivity()).isMopubVideoReady()) {
                    ((HomeActivity) getBaseActivity()).setAmbassadorGlobal(ambassador);
                    MoPub.showRewardedVideo("YOUR_MOPUB_REWARDED_AD_UNIT_ID");
                } else {
                    AskActivity.StartActivity(ambassador, true, getBaseActivity());
                }
            }
        });
        myMoPubAdapter = new MoPubRecyclerAdapter(getBaseActivity(), adapter);

        // Registered here and unregistered in onDestroy, so the receiver is active for the
        // lifetime of the fragment instance.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(changeFollowingAmbassador, new IntentFilter("ChangeAmbassadorIntent"));
    }

    /**
     * Holds the followed, active ambassadors from the last successful list request, newest post
     * first. Whether it is empty decides if getAllAmbassadors shows the bar spinner.
     */
    private ArrayList<Ambassador> filteredAmbassadorList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discover2, container, false);

        noAmbassadors = (TextView) rootView.findViewById(R.id.no_ambassadors_error);
        imgLoadingAmbassadors = (ImageView) rootView.findViewById(R.id.img_loading_ambassadors);
        imgLoading = (ImageView) rootView.findViewById(R.id.img_loading);
        tvAmbassadorsError = (TextView) rootView.findViewById(R.id.ambassadors_error);
        tvErrorTxt = (TextView) rootView.findViewById(R.id.error_text);

        lowBandWidth = (Button) rootView.findViewById(R.id.button_ambassador_settings);

        txtFilterNews = (TextView) rootView.findViewById(R.id.txt_filter_news);
        // Matches the default currentFilter of FILTER_NEWS.
        txtFilterNews.setSelected(true);

        txtFilterQuestions = (TextView) rootView.findViewById(R.id.txt_filter_questions);


        llFollowingAmbassadors = (LinearLayout) rootView.findViewById(R.id.ll_following_ambassadors);
        llFilter = (LinearLayout) rootView.findViewById(R.id.ll_filter);
        // The filter bar starts hidden, and getAmbassadorList keeps it hidden in both of its
        // branches.
        llFilter.setVisibility(View.GONE);


        followingAmbassadorView = (AmbassadorBarView) rootView.findViewById(R.id.following_ambassador_view);
        followingAmbassadorView.setClickListener(this);
        followingAmbassadorView.setActivity((HomeActivity) getActivity());

        mLayoutManager = new LinearLayoutManager(getContext());
        rvMainList = (RecyclerView) rootView.findViewById(R.id.main_list);
        rvMainList.setLayoutManager(mLayoutManager);

        // Binds each native ad's title, text, main image, icon, call to action and privacy icon to
        // views in my_ad_layout. The renderer is registered here, before onResume calls loadAds.
        final ViewBinder myViewBinder = new
                ViewBinder.Builder(R.layout.my_ad_layout)
                .titleId(R.id.my_ad_title)
                .textId(R.id.my_ad_text)
                .mainImageId(R.id.my_ad_image)
                .iconImageId(R.id.my_ad_icon)
                .callToActionId(R.id.my_call_to_action)
                .privacyInformationIconImageId(R.id.native_ad_privacy_information_icon_image)
                .build();

        final MoPubStaticNativeAdRenderer myRenderer = new MoPubStaticNativeAdRenderer(
                myViewBinder);
        myMoPubAdapter.registerAdRenderer(myRenderer);

        // The list is given the ad wrapper, not the feed adapter, so the positions and counts read
        // from mLayoutManager include ad rows.
        rvMainList.setAdapter(myMoPubAdapter);

        // Row callbacks from the adapter are routed to fragment methods that do the network work
        // and push results back into the adapter.
        adapter.onShareClickedListener = new QuestionsAdapter.OnShareClickedListener() {
            @Override
            public void onClick(Question model, int type) {
                shareText(model, type);
            }
        };
        adapter.onLikeClickedListener = new QuestionsAdapter.OnLikeClickedListener() {
            @Override
            public void onClick(String ambassadorId, String messageId, boolean isQuestion) {
                like(ambassadorId, messageId, isQuestion);
            }
        };
        adapter.onImageClickedListener = new QuestionsAdapter.OnImageClickedListener() {
            @Override
            public void onClick(String image_url) {
                ImageDialog imageDialog = ImageDialog.getInstance(null, image_url);
                imageDialog.show(getFragmentManager(), "");
            }
        };

        adapter.onVideoClickedListener = new QuestionsAdapter.OnVideoClickedListener() {
            @Override
            public void onClick(String filePath, String videoUrl, String uploadId) {
                openVideo(filePath, videoUrl, uploadId);
            }
        };

        adapter.onAmbassadorNameListener = new QuestionsAdapter.OnAmbassadorNameListener() {
            @Override
            public void onClick(Ambassador ambassador) {
                // Only the ambassador's id is passed here, whereas onClick on an already selected
                // bar item passes the whole Ambassador.
                ProfileActivity.StartActivity(ambassador.getId(), getBaseActivity());
            }
        };
        rvMainList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) //check for scroll down
                {
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        // Loads the next page once the last visible row is within 19 rows of the
                        // end. Example: 6 rows visible, first visible position 40, 65 rows in
                        // total, so 46 >= 46 and a page is requested. The loading flag then stops
                        // further scroll events from sending another request until it clears.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount - 19) {
                            getSpecificAmbassadorFeed(true);
                        }
                    }
                }
            }
        });

        // Filter taps are ignored while a page is loading and when the tapped filter is already
        // active.
        txtFilterQuestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectQuestions();
            }
        });
        txtFilterNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectNews();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first load starts once the view exists, because getAmbassadorList touches views
        // bound in onCreateView.
        getAmbassadorList();

    }

    /**
     * Public entry for the host to rerun the load; the low-bandwidth preference is read again on
     * each call.
     */
    public void onShowHome() {
        getAmbassadorList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetches the adapter's current news item and passes it to refreshLikeStatus. Nothing
        // happens when there is no current item or the response is null.
        if (shouldRefreshOnResume) {
            News n = adapter.getCurrentNews();
            if (n != null) {
                AmbassadorApi.GetNews request = new AmbassadorApi.GetNews(n.id);
                getBaseActivity().getSpiceManager().execute(request, new CustomSpiceListener<News>(getActivity()) {
                    @Override
                    public void onRequestSuccess(News response) {
                        super.onRequestSuccess(response);
                        if (response != null) {
                            adapter.refreshLikeStatus(response);
                        }
                    }
                });
            }
        }

        // Native ads are requested on every resume, including the first, after the renderer was
        // registered in onCreateView.
        myMoPubAdapter.loadAds("YOUR_MOPUB_NATIVE_AD_UNIT_ID");
    }

    @Override
    public void onPause() {
        super.onPause();
        shouldRefreshOnResume = true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad wrapper, then the broadcast registration made in onCreate.
        myMoPubAdapter.destroy();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(changeFollowingAmbassador);

    }


    public void getAmbassadorList() {
        // Returns when the fragment is not attached, so a call from the host before attach or
        // after detach does nothing.
        if (getActivity() == null)
            return;

        // With the low-bandwidth preference set, no request is made. The feed, bar and error text
        // are hidden, and the button switches the host to its settings section and hides the home
        // layout.
        if (ZiptApp.getSharedPreferences().getCustomBoolean("lowBandwidthCalls")) {
            rvMainList.setVisibility(View.GONE);
            llFollowingAmbassadors.setVisibility(View.GONE);
            llFilter.setVisibility(View.GONE);
            Tools.dismissLoading(imgLoading);
            tvErrorTxt.setVisibility(View.GONE);
            lowBandWidth.setVisibility(View.VISIBLE);
            lowBandWidth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((HomeActivity) getActivity()).setAllInactive();
                    ((HomeActivity) getActivity()).setSettingsActive();
                    ((HomeActivity) getActivity()).hideHomeLayout();
                }
            });
        } else {
            rvMainList.setVisibility(View.VISIBLE);
            llFollowingAmbassadors.setVisibility(View.VISIBLE);
            llFilter.setVisibility(View.GONE);
            lowBandWidth.setVisibility(View.GONE);
            // The bar is shown before the request; a response with no followed ambassadors hides
            // it again.
            getAllAmbassadors();
        }

    }


    /**
     * Fetches all ambassadors, keeps the followed and active ones for the bar, and starts the
     * first feed page when at least one remains. The bar spinner shows only while
     * filteredAmbassadorList is still empty, so later reloads keep the old bar visible until the
     * reply. A null response only dismisses the spinner; an unsuccessful or empty one goes to
     * ambassadorsError.
     */
    private void getAllAmbassadors() {
        // show the loading spinner
        if (filteredAmbassadorList.isEmpty()) {
            Tools.showLoading(imgLoadingAmbassadors, getBaseActivity());
        }

        AmbassadorApi.GetAmbassadorList request = new AmbassadorApi.GetAmbassadorList();
        getBaseActivity().getSpiceManager().execute(request, new CustomSpiceListener<AmbassadorListData>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);
                // A failure leaves the bar's existing data in place, and ambassadorsError shows
                // the error text only if the bar never received data.
                Tools.dismissLoading(imgLoadingAmbassadors);
                ambassadorsError();
            }

            @Override
            public void onRequestSuccess(AmbassadorListData response) {
                super.onRequestSuccess(response);
                Tools.dismissLoading(imgLoadingAmbassadors);

                if (response != null) {
                    if (response.success) {
                        if (response.data != null && !response.data.isEmpty()) {
                            // we got the list of ambassadors
                            tvAmbassadorsError.setVisibility(View.INVISIBLE);

                            // keep only the followed, active ones
                            filteredAmbassadorList.clear();

                            // The list is cleared before refilling, so ambassadors no longer
                            // followed or no longer active drop out of the bar.
                            for (Ambassador ambassador : response.data) {
                                if (ambassador.isFollowing() && ambassador.isActive()) {
                                    filteredAmbassadorList.add(ambassador);
                                }
                            }

                            // newest post first
                            Collections.sort(filteredAmbassadorList, new Comparator<Ambassador>() {
                                // Long.compare with the arguments swapped gives descending order.
                                // For example, last-post values 1700 and 1200 put the 1700
                                // ambassador first.
                                @Override
                                public int compare(Ambassador p1, Ambassador p2) {
                                    return Long.compare(p2.getLastPost(), p1.getLastPost());
                                }
                            });
                            // Passes currentAmbassador along with the list; it is null when the
                            // combined feed is shown.
                            followingAmbassadorView.setData(filteredAmbassadorList, currentAmbassador);

                            // Header height is only known after layout, so the header scroll
                            // listener and the first item's top margin are set in a layout
                            // listener that removes itself after its first call. The removal
                            // method differs below JELLY_BEAN.
                            llFollowingAmbassadors.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // This listener gets the header and filter views with their
                                    // measured heights. It is set with setOnScrollListener, while
                                    // the paging listener was added with addOnScrollListener in
                                    // onCreateView.
                                    rvMainList.setOnScrollListener(new HeaderFooterOnScrollListener(llFollowingAmbassadors, llFollowingAmbassadors.getHeight(), llFilter, llFilter.getHeight()));
                                    // The first feed item is pushed down by the header's height.
                                    adapter.setFirstItemMarginTop(llFollowingAmbassadors.getHeight());
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        llFollowingAmbassadors.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    } else {
                                        llFollowingAmbassadors.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }
                                }
                            });

                            // With no followed ambassadors, no feed is requested at all; the empty
                            // message replaces the bar and the main spinner is dismissed.
                            if (!filteredAmbassadorList.isEmpty()) {
                                llFollowingAmbassadors.setVisibility(View.VISIBLE);
                                noAmbassadors.setVisibility(View.INVISIBLE);
                                // A page still on its way (the tab shown during the first load)
                                // is not asked for twice.
                                if (!loading)
                                    getSpecificAmbassadorFeed();
                            } else {
                                llFollowingAmbassadors.setVisibility(View.INVISIBLE);
                                noAmbassadors.setVisibility(View.VISIBLE);
                                Tools.dismissLoading(imgLoading);
                            }


                        } else if (response.data == null || response.data.isEmpty()) {
                            ambassadorsError();
                        }
                    } else {
                        ambassadorsError();
                    }
                }
            }
        });
    }

    /**
     * Two chained requests: the profile supplies the tag string, which then drives
     * getRelatedAmbassadors. Only success is handled, so a failed profile request leaves the
     * related row unchanged.
     */
    private void getRelatedAmbassadorsGivenID(String ambassadorId) {
        AmbassadorApi.GetAmbassadorProfile getAmbassador = new AmbassadorApi.GetAmbassadorProfile(ambassadorId);
        getBaseActivity().getSpiceManager().execute(getAmbassador, new CustomSpiceListener<AmbassadorData>() {
            @Override
            public void onRequestSuccess(AmbassadorData response) {
                super.onRequestSuccess(response);

                String ambassadorTags = response.data.getTags();

                getRelatedAmbassadors(ambassadorTags);
            }
        });
    }

    private void getRelatedAmbassadors(String ambassadorTags) {

        // Normalises the tag string: null becomes empty, comma-space becomes a bare comma, and
        // remaining spaces become plus signs. Example: "indie rock, jazz" turns into
        // "indie+rock,jazz".
        ambassadorTags = ambassadorTags == null ? "" : ambassadorTags;
        ambassadorTags = ambassadorTags.replaceAll(", ", ",");
        ambassadorTags = ambassadorTags.replaceAll(" ", "+");

        AmbassadorApi.GetRelatedAmbassadorList getRelatedAmbassadors = new AmbassadorApi.GetRelatedAmbassadorList(ambassadorTags);
        getBaseActivity().getSpiceManager().execute(getRelatedAmbassadors, new CustomSpiceListener<AmbassadorListData>() {
            @Override
            public void onRequestSuccess(AmbassadorListData response) {
                super.onRequestSuccess(response);

                if (response != null && response.success && response.data != null && !response.data.isEmpty()) {
                    ArrayList<Ambassador> relatedAmbassadors = new ArrayList<>();
                    // Keeps active ambassadors the user does not follow, the opposite of the bar's
                    // follow filter.
                    for (Ambassador ambassador : response.data)
                        if (!ambassador.isFollowing() && ambassador.isActive()) {
                            relatedAmbassadors.add(ambassador);
                        }

                    Collections.sort(relatedAmbassadors, new Comparator<Ambassador>() {
                        @Override
                        public int compare(Ambassador p1, Ambassador p2) {
                            // Sorted by follower count, highest first. With 500 and 120 followers,
                            // compare returns 120 - 500 = -380, so the 500 one comes first.
                            return p2.getFollowers() - p1.getFollowers(); // Descending => return p2.followers - p1.followers
                        }

                    });

                    // A failed, unsuccessful or empty result skips this call, leaving the
                    // adapter's previous related list in place.
                    adapter.setDiscoverList(relatedAmbassadors);
                }

            }
        });
    }

    /**
     * Failure path for the ambassador list. It also clears the feed's loading flag, so scroll
     * paging and filter taps are not left blocked by it.
     */
    private void ambassadorsError() {
        loading = false;
        Tools.dismissLoading(imgLoading);
        // The error text appears only while the bar has never been given data. After one good
        // load, later failures keep the previous bar without a message.
        if (followingAmbassadorView.getData() == null) {
            tvAmbassadorsError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entry for a fresh first page: the main spinner may show and the related-ambassadors lookup
     * runs on success.
     */
    private void getSpecificAmbassadorFeed() {
        getSpecificAmbassadorFeed(false);
    }

    /**
     * Requests one feed page for currentFilter and currentAmbassador and appends it to
     * mDiscoverList. isPaging true means a scroll-triggered next page, which skips the main
     * spinner and the related lookup. The bar's per-ambassador spinner and the loading flag are
     * set before the request and cleared by the newest request's callbacks.
     */
    private void getSpecificAmbassadorFeed(final boolean isPaging) {
        followingAmbassadorView.setSpecificAmbassadorLoading(true);
        loading = true;
        // Taken before the request so the callbacks can compare it with feedRequest later. A newer
        // call raises feedRequest, and this request's callbacks then do nothing.
        final int requestNumber = ++feedRequest;

        // The main spinner shows only for a first page onto an empty list. onClick and the
        // receiver have already shown it before their requests.
        if (!isPaging && (mDiscoverList == null || mDiscoverList.isEmpty())) {
            Tools.showLoading(imgLoading, getBaseActivity());
        }

        // The paging offset counts the feed items held, not the related-ambassadors row among
        // them. A filter change or ambassador change empties the list first, so the next request
        // starts from that emptied state.
        int offset = 0;
        // Example: 10 feed items plus one related-ambassadors row give an offset of 10.
        for (Discover item : mDiscoverList) {
            if (item.news != null || item.question != null) offset++;
        }

        // Any filter value other than FILTER_NEWS takes the questions branch below.
        if (currentFilter == FILTER_NEWS) {
            AmbassadorApi.GetNewsQuestions request;
            if (currentAmbassador == null) {
                request = new AmbassadorApi.GetNewsQuestions(offset);
            } else {
                request = new AmbassadorApi.GetNewsQuestions(currentAmbassador.getId(), offset);
            }
            getBaseActivity().getSpiceManager().execute(request, new CustomSpiceListener<DiscoverData>(getBaseActivity()) {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    super.onRequestFailure(spiceException);
                    // A stale failure returns before touching any state, so loading stays true
                    // until the newest request ends.
                    if (requestNumber != feedRequest) return;
                    followingAmbassadorView.setSpecificAmbassadorLoading(false);
                    ambassadorsFeedError();
                }

                @Override
                public void onRequestSuccess(DiscoverData response) {
                    super.onRequestSuccess(response);
                    if (requestNumber != feedRequest) return;
                    followingAmbassadorView.setSpecificAmbassadorLoading(false);
                    tvErrorTxt.setVisibility(View.INVISIBLE);
                    // A null or empty page is not treated as an error. Nothing is appended, the
                    // error text stays hidden, and the next scroll asks for the same offset again.
                    if (response != null && response.data != null && !response.data.isEmpty()) {
                        //get ID of ambassador 2 posts down and get related ambassadors
                        if (!isPaging) {

                            if (currentAmbassador == null) { //only do it for ALL

                                // The third item (index 2), news or question, supplies the
                                // ambassador for the "All" feed. A first page with 2 items or
                                // fewer triggers no related lookup.
                                if (response.data.size() > 2) {
                                    Discover third = response.data.get(2);
                                    // A news item gives its ambassadorId directly; a question
                                    // gives it through its ambassador object.
                                    String latestAmbId = third.news != null ? third.news.ambassadorId : third.question.ambassador.getId();
                                    getRelatedAmbassadorsGivenID(latestAmbId);
                                }

                            } else {
                                // For a chosen ambassador no profile request is needed, because
                                // its tags are already on currentAmbassador.
                                String ambassadorTags = currentAmbassador.getTags();
                                getRelatedAmbassadors(ambassadorTags);
                            }

                        }

                        // The whole accumulated list is handed to the adapter, not just the new
                        // page.
                        mDiscoverList.addAll(response.data);
                        adapter.setData(mDiscoverList);
                    }
                    // Cleared after success even when the page was empty; the main spinner is
                    // dismissed on both outcomes.
                    loading = false;
                    Tools.dismissLoading(imgLoading);
                }
            });
        } else {
            // The questions feed follows the same offset and staleness rules but never looks up
            // related ambassadors.
            AmbassadorApi.GetQuestionsForDiscover request;
            if (currentAmbassador == null) {
                request = new AmbassadorApi.GetQuestionsForDiscover(offset);
            } else {
                request = new AmbassadorApi.GetQuestionsForDiscover(currentAmbassador.getId(), offset);
            }
            getBaseActivity().getSpiceManager().execute(request, new CustomSpiceListener<DiscoverData>(getBaseActivity()) {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    super.onRequestFailure(spiceException);
                    if (requestNumber != feedRequest) return;
                    followingAmbassadorView.setSpecificAmbassadorLoading(false);
                    ambassadorsFeedError();
                }

                @Override
                public void onRequestSuccess(DiscoverData response) {
                    super.onRequestSuccess(response);
                    if (requestNumber != feedRequest) return;
                    followingAmbassadorView.setSpecificAmbassadorLoading(false);
                    tvErrorTxt.setVisibility(View.INVISIBLE);
                    if (response != null && response.data != null && !response.data.isEmpty()) {
                        mDiscoverList.addAll(response.data);
                        adapter.setData(mDiscoverList);
                    }
                    loading = false;
                    Tools.dismissLoading(imgLoading);
                }
            });
        }
    }

    /**
     * Feed failure path: it clears loading so paging and filters work again, and shows the feed
     * error text, which the next successful page hides.
     */
    private void ambassadorsFeedError() {
        loading = false;
        Tools.dismissLoading(imgLoading);
        tvErrorTxt.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(Ambassador ambassador) {
        if ((currentAmbassador != null && ambassador != null) && currentAmbassador.getId().equals(ambassador.getId())) {
            if (currentAmbassador != null && currentAmbassador.getId().equals(ambassador.getId())) {
                ProfileActivity.StartActivity(currentAmbassador, getBaseActivity());
            }
        } else {
            if (!(currentAmbassador == null && ambassador == null)) {
                if (ambassador == null) {
                    // The related-ambassadors row goes at position 3 for the combined feed and at
                    // 2 for a single ambassador; the broadcast receiver makes the same choice.
                    adapter.setDiscoverViewPosition(3);
                } else {
                    adapter.setDiscoverViewPosition(2);
                }
                Tools.showLoading(imgLoading, getActivity());
                // Stored before the request, because getSpecificAmbassadorFeed reads
                // currentAmbassador to pick the request arguments and the related lookup.
                currentAmbassador = ambassador;
                mDiscoverList.clear();
                adapter.notifyDataSetChanged();
                getSpecificAmbassadorFeed();
            }
        }

    }

    /**
     * Sends a like and passes the server's returned data to refreshQuestion for a question, or to
     * refreshAnswer otherwise. Only success is handled.
     */
    public void like(String ambassadorId, String messageId, final boolean isQuestion) {
        AmbassadorApi.Like request = new AmbassadorApi.Like(ambassadorId, messageId, isQuestion);
        getBaseActivity().getSpiceManager().execute(request, new CustomSpiceListener<LikeData>(getActivity()) {
            @Override
            public void onRequestSuccess(LikeData response) {
                super.onRequestSuccess(response);

                if (isQuestion) {
                    adapter.refreshQuestion(response.data);
                } else {
                    adapter.refreshAnswer(response.data);
                }
            }
        });
    }

    /**
     * Builds a short share link and opens the system share chooser with it. A type of 1 shares the
     * question; any other value shares its answer. The non-cancelable loading dialog stays up
     * until the link callback, which dismisses it on both success and error.
     */
    public void shareText(Question question, int type) {
        final LoadingDialog loadingDialog = LoadingDialog.getInstance(null, null, null, null);
        loadingDialog.setCancelable(false);
        loadingDialog.show(getBaseActivity().getSupportFragmentManager(), LoadingDialog.getShowTag());

        final Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
        txtIntent.setType("text/plain");

        String canonicalId, title, description;
        if (type == 1) {
            canonicalId = question.id;
            // For a question, the title is the asker's name, the asked string and the ambassador's
            // name, separated by spaces. For an answer, it is the ambassador's name followed by
            // the answered string.
            title = question.user.name + " " + getString(R.string.asked) + " " + question.ambassador.getName();
            description = question.question;
        } else {
            canonicalId = question.answer.id;
            title = question.ambassador.getName() + " " + getString(R.string.answered);
            description = question.answer.answer;
        }

        txtIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);

        // The link carries the canonical id, title, description and ambassador image. It also
        // carries the stored phone-number preference and the ambassador id as metadata.
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier(canonicalId)
                .setTitle(title)
                .setContentDescription(description)
                .setContentImageUrl(question.ambassador.getImage_url())
                .addContentMetadata("myId", ZiptApp.getSharedPreferences().getCustomString("my_phone_number"))
                .addContentMetadata("ambassadorId", question.ambassador.getId());

        LinkProperties lp = new LinkProperties()
                .setChannel("ambassadors")
                .setFeature("share");

        buo.generateShortUrl(getContext(), lp,
                new Branch.BranchLinkCreateListener() {
                    @Override
                    public void onLinkCreate(String url, BranchError error) {
                        loadingDialog.dismiss();
                        // On a link error the message is shown as a toast and no chooser opens.
                        if (error != null) {
                            Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The link becomes the shared text; the subject was already set to the
                        // title.
                        txtIntent.putExtra(Intent.EXTRA_TEXT, url);
                        getActivity().startActivity(Intent.createChooser(txtIntent, getString(R.string.share)));
                    }
                });
    }

    /**
     * The seen request and playback run independently: the player opens at once from the local
     * file. The view counter updates only when the seen request succeeds with at least one entry,
     * and then the first entry is used.
     */
    void openVideo(String filePath, String videoUrl, String uploadId) {
        AmbassadorApi.SetSeenVideo request = new AmbassadorApi.SetSeenVideo(videoUrl, uploadId);
        getBaseActivity().getSpiceManager().execute(request, new CustomSpiceListener<SetSeenData>(getActivity(), false) {
            @Override
            public void onRequestSuccess(SetSeenData response) {
                super.onRequestSuccess(response);

                if (response.success && response.data != null && response.data.viewsCounter != null && !response.data.viewsCounter.isEmpty()) {
                    adapter.updateVideoViews(response.data.viewsCounter.get(0));
                }

            }
        });

        File dest = new File(filePath);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The path is wrapped as a file URI with a generic video type, so any installed app that
        // handles video can offer to open it.
        intent.setDataAndType(Uri.fromFile(dest), "video/*");
        getActivity().startActivity(intent);
    }

    /**
     * Switches to the questions feed: it restyles both tabs, sets the filter and requests the
     * first page from offset zero, since the list was just emptied.
     */
    private void selectQuestions() {

        if (!loading) {
            if (currentFilter != FILTER_QUESTIONS) {
                mDiscoverList.clear();
                adapter.notifyDataSetChanged();
                txtFilterQuestions.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                txtFilterQuestions.setTextColor(getResources().getColor(R.color.zipt));
                txtFilterQuestions.setSelected(true);
                txtFilterNews.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                txtFilterNews.setTextColor(getResources().getColor(R.color.light_black));
                txtFilterNews.setSelected(false);
                currentFilter = FILTER_QUESTIONS;
                getSpecificAmbassadorFeed();
            }
        }
    }

    /**
     * Mirror of selectQuestions for the news feed, which is the only one of the two that triggers
     * the related-ambassadors lookup.
     */
    private void selectNews() {

        if (!loading) {
            if (currentFilter != FILTER_NEWS) {
                mDiscoverList.clear();
                adapter.notifyDataSetChanged();
                txtFilterQuestions.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                txtFilterQuestions.setTextColor(getResources().getColor(R.color.light_black));
                txtFilterQuestions.setSelected(false);
                txtFilterNews.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                txtFilterNews.setTextColor(getResources().getColor(R.color.zipt));
                txtFilterNews.setSelected(true);
                currentFilter = FILTER_NEWS;
                getSpecificAmbassadorFeed();
            }
        }

    }

    /**
     * Runs on each local ChangeAmbassadorIntent broadcast. It empties the feed and the related
     * row, shows the spinner and reloads the ambassador list, whose success callback requests the
     * first feed page.
     */
    BroadcastReceiver changeFollowingAmbassador = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mDiscoverList.clear();
            adapter.setDiscoverList(new ArrayList<>());
            // the reloaded feed gets its related-ambassadors row again
            adapter.setDiscoverViewPosition(currentAmbassador == null ? 3 : 2);
            adapter.notifyDataSetChanged();
            Tools.showLoading(imgLoading, getActivity());

            // This profile request and the ambassador-list request start together. Whichever
            // returns first decides whether the reloaded feed still uses the old
            // currentAmbassador.
            removeUnfollowedAmbassadorsFromFeed();
            getAllAmbassadors();

        }
    };

    /**
     * When an ambassador is selected, refetches its profile and clears the selection if it is no
     * longer followed, so later feed requests go to the combined feed. With no selection it does
     * nothing.
     */
    private void removeUnfollowedAmbassadorsFromFeed() {
        if (currentAmbassador != null) {

            AmbassadorApi.GetAmbassadorProfile getAmbassador = new AmbassadorApi.GetAmbassadorProfile(currentAmbassador.getId());
            getBaseActivity().getSpiceManager().execute(getAmbassador, new CustomSpiceListener<AmbassadorData>() {
                @Override
                public void onRequestSuccess(AmbassadorData response) {
                    super.onRequestSuccess(response);

                    if (!response.data.isFollowing()) { //he isnt anymore
                        currentAmbassador = null;
                    }

                }
            });

        }
    }


}
