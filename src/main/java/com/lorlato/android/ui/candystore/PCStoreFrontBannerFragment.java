/*
 * Shows a strip of event banners that page sideways and auto-advance. reload fetches events and
 * stores the result, then reloadBanners builds one container per non-null event, each sized to the
 * fragment's width and a height scaled by 300/640. That size comes from a one-shot global layout
 * listener registered in onCreateView. A tap is mapped from its page index back to its event, and
 * the event's URL goes to the host activity, which must implement BannerFragmentListener.
 */
package com.lorlato.android.ui.candystore;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.lorlato.android.candystore.PCEventsHelper;
import com.lorlato.android.data.PCEventBannerInfo;
import com.lorlato.android.data.PCEventSearchResult;
import com.lorlato.android.ui.R;

public class PCStoreFrontBannerFragment extends Fragment {
    /**
     * Reference banner size; only the ratio is used, so height = width × 300 / 640.
     */
    private final static int BASE_BANNER_WIDTH = 640;
    private final static int BASE_BANNER_HEIGHT = 300;


    /**
     * Set only by a successful fetch; reloadBanners and tap handling both read it.
     */
    PCEventSearchResult bannerResult;
    public static interface BannerFragmentListener {
        public void onBannerFragmentReady(PCStoreFrontBannerFragment fragment);
        public void onBannerFragmentRemoved(PCStoreFrontBannerFragment fragment);
        public void onBannerFragmentTapped(String url);
    }


    /**
     * Both stay 0 until the first global layout, so pages added before then are given a size of 0
     * by 0.
     */
    int maxWidth = 0;
    int maxHeight = 0;


    private PCStoreFrontBannerHorizontalScrollView scrollView;
    View rootView;
    BannerFragmentListener mListener;


    public static PCStoreFrontBannerFragment newInstance() {
        PCStoreFrontBannerFragment fragment = new PCStoreFrontBannerFragment();

        return fragment;
    }


    public PCStoreFrontBannerFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pc_storefront_banner, container, false);

        scrollView = (PCStoreFrontBannerHorizontalScrollView) rootView.findViewById(R.id.pc_storefront_banner_scrollview);
        scrollView.setListener(bannerHorizontalScrollViewListener);
        // The observer can be missing or already dead, and then no sizing pass is registered.
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        if (vto != null && vto.isAlive()) {
            vto.addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        return rootView;
    }

    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            maxWidth = rootView.getMeasuredWidth();
            // Float math keeps the ratio; for example, a measured width of 1080 gives 1080 / 640 ×
            // 300 = 506.25, cut to 506.
            maxHeight = (int) (((float)maxWidth / (float)BASE_BANNER_WIDTH) * (float)BASE_BANNER_HEIGHT);
            rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, maxHeight));
            // The listener removes itself so the sizing runs only once. API 16 renamed the removal
            // method, so the old name is used below that level.
            try {
                if (Build.VERSION.SDK_INT >= 16){
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
                } else {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener. Otherwise the cast fails and is
            // rethrown with a message. The ready callback fires at attach, before onCreateView has
            // built any views.
            mListener = (BannerFragmentListener) activity;
            mListener.onBannerFragmentReady(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host is told before the reference is dropped.
        mListener.onBannerFragmentRemoved(this);
        mListener = null;
    }

    public void reload() {
        // Each call uses a new helper. On failure nothing happens, so the previous result and
        // pages stay as they are.
        PCEventsHelper eventsHelper = new PCEventsHelper();
        eventsHelper.fetchMainEvents(new PCEventsHelper.FetchMainEventsListener() {
            @Override
            public void onSuccess(PCEventSearchResult result) {
                bannerResult = result;
                reloadBanners();
            }

            @Override
            public void onFail() {

            }
        });
    }

    final void reloadBanners() {
        // Old pages are cleared so that repeated reloads do not stack. Null events are skipped, so
        // page positions count only non-null events, and onTapped relies on this.
        scrollView.getContainer().removeAllViews();
        for (int i = 0; i < bannerResult.getEvents().size() ; i++) {
            PCEventBannerInfo bannerInfo = bannerResult.getEvents().get(i);
            if (bannerInfo == null) continue;

            PCStoreFrontBannerContainer bannerContainer = PCStoreFrontBannerContainer.newInstance(getActivity(), scrollView.getContainer());
            if (bannerContainer == null) continue;
            // Each page gets the fragment's width, which matches the scroll view's arithmetic that
            // index × its own width gives a page's scroll offset.
            scrollView.getContainer().addView(bannerContainer, maxWidth, maxHeight);


            // Load outcomes are only logged; the container handles the spinner itself.
            bannerContainer.load(bannerInfo, new PCStoreFrontBannerContainer.LoadBannerListener() {
                @Override
                public void onBannerLoadSuccess(PCStoreFrontBannerView bannerView) {
                    Log.d("LorlaToAndroidSDK", "Banner loaded: " + bannerView.getBannerInfo().getImage());

                }

                @Override
                public void onBannerLoadFail(PCStoreFrontBannerView bannerView) {
                    Log.e("LorlaToAndroidSDK", "Banner cannot be loaded: " + bannerView.getBannerInfo().getImage());
                }
            });
        }
        // Restarts the auto-advance timer for the new pages, replacing any earlier schedule.
        scrollView.resumeAutoScroll();
    }





    /**
     * Swipes need no action here; only taps are forwarded.
     */
    PCStoreFrontBannerHorizontalScrollView.ScrollViewListener bannerHorizontalScrollViewListener = new PCStoreFrontBannerHorizontalScrollView.ScrollViewListener() {
        @Override
        public void onSwipe(PCStoreFrontBannerHorizontalScrollView scrollView, int index) {

        }

        @Override
        public void onTapped(PCStoreFrontBannerHorizontalScrollView scrollView, int index) {
            // The index is the page position; pages were built only from the non-null events.
            if (bannerResult == null) return;
            // For example, with events [A, null, B] and index 1, position becomes 0 at A, the null
            // is skipped, and position becomes 1 at B, so B is chosen.
            PCEventBannerInfo bannerInfo = null;
            int position = -1;
            for (int i = 0; i < bannerResult.getEvents().size(); i++) {
                PCEventBannerInfo info = bannerResult.getEvents().get(i);
                if (info == null) continue;
                if (++position == index) {
                    bannerInfo = info;
                    break;
                }
            }
            // An index past the number of non-null events leaves no match, and nothing is sent.
            if (bannerInfo == null) return;
            mListener.onBannerFragmentTapped(bannerInfo.getUrl());
        }
    };


}
