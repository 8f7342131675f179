/*
 * Shows a news list, with MoPub native ads placed among the items, and a no-items label when the
 * list is empty. The list is for the selected ambassador, or for the user's own feed when no
 * ambassador id is set. The list reloads on every resume, including the first. While resumed
 * inside QuestionsAndNewsActivity, the fragment receives ambassador selections, stores the new id
 * and reloads. Each request starts the optional loading dialog and stops it on success or failure.
 */
package com.draronia.zipt.ambassadors.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.draronia.zipt.R;
import com.draronia.zipt.ambassadors.QuestionsAndNewsActivity;
import com.draronia.zipt.ambassadors.adapters.NewsAdapter;
import com.draronia.zipt.ambassadors.api.AmbassadorApi;
import com.draronia.zipt.ambassadors.interfaces.OnLoadingNeeded;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.ambassadors.models.data.NewsData;
import com.draronia.zipt.ambassadors.views.AskAmbassadorView;
import com.draronia.zipt.extendables.BaseFragment;
import com.draronia.zipt.networking.spice.CustomSpiceListener;

public class NewsFeedFragment extends BaseFragment implements AskAmbassadorView.OnAmbassadorSelectedListener {

    /**
     * Optional; when it is null, loading starts and stops are simply not reported.
     */
    private OnLoadingNeeded onLoadingListener;
    private NewsData fragmentData;
    /**
     * A null or empty id selects the user's own feed in getNewsList.
     */
    private String selectedAmbassadorId;

    public static NewsFeedFragment newInstance(NewsData screenData , String ambassadorId , OnLoadingNeeded onLoadingListener){
        NewsFeedFragment screen = new NewsFeedFragment();
        screen.setFragmentData(screenData);
        screen.setSelectedAmbassadorId(ambassadorId);
        screen.setOnLoadingListener(onLoadingListener);
        return screen;
    }

    public void setFragmentData(NewsData fragmentData) {
        this.fragmentData = fragmentData;
    }

    public void setSelectedAmbassadorId(String selectedAmbassadorId) {
        this.selectedAmbassadorId = selectedAmbassadorId;
    }

    public void setOnLoadingListener(OnLoadingNeeded onLoadingListenerN){
        this.onLoadingListener = onLoadingListenerN;
    }

    private NewsAdapter adapter;
    private MoPubRecyclerAdapter myMoPubAdapter;
    /**
     * Its visibility tracks whether fragmentData holds any items; it is set in onCreateView and
     * again after each successful load.
     */
    private TextView tvNoItems;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new NewsAdapter(getBaseActivity());
        adapter.setData(fragmentData != null ? fragmentData.data : null);

        myMoPubAdapter = new MoPubRecyclerAdapter(getBaseActivity(), adapter);
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rtn = inflater.inflate(R.layout.fragment_news_feed, container, false);
        RecyclerView recyclerView = (RecyclerView) rtn.findViewById(R.id.recycler_view_news_feed);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        final ViewBinder myViewBinder = new ViewBinder.Builder(R.layout.my_ad_layout)
                .titleId(R.id.my_ad_title)
                .textId(R.id.my_ad_text)
                .mainImageId(R.id.my_ad_image)
                .iconImageId(R.id.my_ad_icon)
                .callToActionId(R.id.my_call_to_action)
                .privacyInformationIconImageId(R.id.native_ad_privacy_information_icon_image)
                .build();
        MoPubStaticNativeAdRenderer myRenderer = new MoPubStaticNativeAdRenderer(myViewBinder);
        myMoPubAdapter.registerAdRenderer(myRenderer);

        recyclerView.setAdapter(myMoPubAdapter);

        tvNoItems = (TextView) rtn.findViewById(R.id.tv_no_items);

        // Reflects the data passed to newInstance until the first load in onResume replaces it.
        if (fragmentData != null && !fragmentData.data.isEmpty()){
            tvNoItems.setVisibility(View.GONE);
        } else {
            tvNoItems.setVisibility(View.VISIBLE);
        }

        return rtn;
    }

    @Override
    public void onResume() {
        super.onResume();
        myMoPubAdapter.loadAds("YOUR_MOPUB_AD_UNIT_ID");
        // There is no first-resume skip here, so the starting data is shown only until this
        // response arrives.
        getNewsList(selectedAmbassadorId);
        // Registration follows resume and pause, so the activity calls back only while this
        // fragment is resumed. Other host activities send no selection events.
        if (getActivity() instanceof QuestionsAndNewsActivity){
            ((QuestionsAndNewsActivity)getActivity()).addOnAmbassadorSelectedListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof QuestionsAndNewsActivity){
            ((QuestionsAndNewsActivity)getActivity()).removeOnAmbassadorSelectedListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        myMoPubAdapter.destroy();
    }

    @Override
    public void onAmbassadorSelected(Ambassador ambassador) {
        // Stored so the next onResume reloads this ambassador rather than the one given at
        // creation.
        selectedAmbassadorId = ambassador.getId();
        getNewsList(ambassador.getId());
    }

    // Loads the news of the given ambassador, or the user's own feed when no ambassador is set
    private void getNewsList(String ambassadorId){
        // Started before the branch; both branches stop it in their failure and success callbacks.
        if (onLoadingListener != null)
            onLoadingListener.startLoadingDialog(null);
        // TextUtils.isEmpty is true for both null and "", so either sends the request for the
        // user's own feed.
        if (!TextUtils.isEmpty(ambassadorId)){
            AmbassadorApi.GetNewsList getNewsList = new AmbassadorApi.GetNewsList(ambassadorId);
            getBaseActivity().getSpiceManager().execute(getNewsList, new CustomSpiceListener<NewsData>(getActivity()){
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    super.onRequestFailure(spiceException);
                    if (onLoadingListener != null)
                        onLoadingListener.stopLoadingDialog();
                }

                @Override
                public void onRequestSuccess(NewsData newsData) {
                    super.onRequestSuccess(newsData);
                    if (onLoadingListener != null)
                        onLoadingListener.stopLoadingDialog();
                    adapter.setData(newsData == null ? null : newsData.data);
                    // The response replaces fragmentData even when it is null, and a null response
                    // makes the no-items label visible.
                    fragmentData = newsData;
                    if (fragmentData != null && !fragmentData.data.isEmpty()){
                        tvNoItems.setVisibility(View.GONE);
                    } else {
                        tvNoItems.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // Same handling as the ambassador branch, but the request takes no ambassador id.
            AmbassadorApi.GetMyNewsList getMyNewsList = new AmbassadorApi.GetMyNewsList();
            getBaseActivity().getSpiceManager().execute(getMyNewsList, new CustomSpiceListener<NewsData>(getActivity()){
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    super.onRequestFailure(spiceException);
                    if (onLoadingListener != null)
                        onLoadingListener.stopLoadingDialog();
                }

                @Override
                public void onRequestSuccess(NewsData newsData) {
                    super.onRequestSuccess(newsData);
                    if (onLoadingListener != null)
                        onLoadingListener.stopLoadingDialog();
                    adapter.setData(newsData == null ? null : newsData.data);
                    fragmentData = newsData;
                    if (fragmentData != null && !fragmentData.data.isEmpty()){
                        tvNoItems.setVisibility(View.GONE);
                    } else {
                        tvNoItems.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

}
