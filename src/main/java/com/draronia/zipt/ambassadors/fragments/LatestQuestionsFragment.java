/*
 * Lists the latest questions vertically, with MoPub native ads placed among them by a
 * MoPubRecyclerAdapter that wraps QuestionsAdapter. Row actions are handed from the adapter's
 * listener fields to this fragment: share, like, image, video and ambassador name. The list
 * reloads on each resume after the first, and also when the local broadcast arrives, which is
 * received only between onResume and onPause. A like updates a single row with the server's reply.
 * A share waits for a Branch short link before opening the chooser, and a video opens locally
 * while its view is reported to the server.
 */
package com.draronia.zipt.ambassadors.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.draronia.zipt.R;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.ambassadors.ProfileActivity;
import com.draronia.zipt.ambassadors.adapters.QuestionsAdapter;
import com.draronia.zipt.ambassadors.api.AmbassadorApi;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.ambassadors.models.Question;
import com.draronia.zipt.ambassadors.models.data.LikeData;
import com.draronia.zipt.ambassadors.models.data.QuestionsData;
import com.draronia.zipt.ambassadors.models.data.SetSeenData;
import com.draronia.zipt.dialogs.ImageDialog;
import com.draronia.zipt.dialogs.LoadingDialog;
import com.draronia.zipt.extendables.BaseFragment;
import com.draronia.zipt.networking.spice.CustomSpiceListener;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.io.File;

public class LatestQuestionsFragment extends BaseFragment {

    private QuestionsData screenData;

    public static LatestQuestionsFragment newInstance(QuestionsData questionsData){
        LatestQuestionsFragment screen = new LatestQuestionsFragment();
        screen.setScreenData(questionsData);
        return screen;
    }

    public void setScreenData(QuestionsData screenData) {
        this.screenData = screenData;
    }

    private QuestionsAdapter adapter;
    /**
     * The recycler view is given this wrapper rather than adapter, so ad rows are inserted between
     * question rows. It is created in onCreate and destroyed in onDestroy.
     */
    private MoPubRecyclerAdapter myMoPubAdapter;

    /**
     * Unlike AmbassadorsFragment, this flag is not cleared for empty starting data, so the first
     * onResume never fetches, even when screenData is null.
     */
    private boolean isFirst = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new QuestionsAdapter(getActivity());
        // A null screenData hands the adapter null data rather than an empty list.
        adapter.setData(screenData == null ? null : screenData.data);

        myMoPubAdapter = new MoPubRecyclerAdapter(getBaseActivity(), adapter);
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rtn = inflater.inflate(R.layout.fragment_latest_questions, container, false);
        RecyclerView recyclerView = (RecyclerView) rtn.findViewById(R.id.recycler_view_latest_questions);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The binder maps the view ids in the ad layout to the ad's title, text, images, call to
        // action and privacy icon. The renderer built from it is registered here, before onResume
        // asks for ads.
        final ViewBinder myViewBinder = new ViewBinder.Builder(R.layout.my_ad_layout_question)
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

        // These listener fields are read by the adapter when a row is clicked, so assigning them
        // after setAdapter still takes effect for every row.
        adapter.onShareClickedListener = new QuestionsAdapter.OnShareClickedListener() {
            @Override
            public void onClick(Question question, int type) {
                shareText(question, type);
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
                imageDialog.show(getFragmentManager(),"");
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
                ProfileActivity.StartActivity(ambassador, getBaseActivity());
            }
        };

        return rtn;
    }

    @Override
    public void onResume() {
        super.onResume();
        myMoPubAdapter.loadAds("YOUR_MOPUB_AD_UNIT_ID");
        // Any local broadcast with this action string reloads the list. Because the receiver is
        // unregistered in onPause, broadcasts sent while the fragment is paused are not delivered.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshQuestionsTabBroadcastReceiver,
                new IntentFilter("RefreshQuestionInFollowingListActivity"));
        if (!isFirst){
            getQuestionList();
        }
        // After this, each resume refreshes the list.
        isFirst = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshQuestionsTabBroadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        myMoPubAdapter.destroy();
    }

    /**
     * Initialised once per fragment, so the same instance is registered in onResume and
     * unregistered in onPause.
     */
    BroadcastReceiver refreshQuestionsTabBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getQuestionList();
        }
    };

    public void getQuestionList(){
        AmbassadorApi.GetLatestQuestionList getQuestionList = new AmbassadorApi.GetLatestQuestionList();
        getBaseActivity().getSpiceManager().execute(getQuestionList, new CustomSpiceListener<QuestionsData>(getActivity()){
            @Override
            public void onRequestSuccess(QuestionsData questionsData) {
                super.onRequestSuccess(questionsData);
                // Replaces all rows with the fetched list; failures are not overridden here and
                // leave the rows unchanged.
                adapter.setData(questionsData.data);
            }
        });
    }

    /**
     * isQuestion is final so the anonymous listener can read it. It decides whether the reply
     * updates the question row or its answer row.
     */
    public void like(String ambassadorId, String messageId, final boolean isQuestion){
        AmbassadorApi.Like like = new AmbassadorApi.Like(ambassadorId, messageId, isQuestion);
        getBaseActivity().getSpiceManager().execute(like, new CustomSpiceListener<LikeData>(getActivity()){
            @Override
            public void onRequestSuccess(LikeData response) {
                super.onRequestSuccess(response);
                if (isQuestion)
                    adapter.refreshQuestion(response.data);
                else
                    adapter.refreshAnswer(response.data);
            }
        });
    }

    /**
     * Shows a non-cancelable loading dialog while the link is generated; the callback dismisses it
     * on every outcome, including errors.
     */
    public void shareText(Question question, int type) {
        final LoadingDialog loadingDialog = LoadingDialog.getInstance(null, null, null, null);
        loadingDialog.setCancelable(false);
        loadingDialog.show(getBaseActivity().getSupportFragmentManager(), LoadingDialog.getShowTag());
        final Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
        txtIntent.setType("text/plain");
        String canonicalIdentifier;
        String title;
        String description;
        // type 1 shares the question, anything else shares its answer
        if (type == 1) {
            canonicalIdentifier = question.id;
            title = question.user.name + " " + getString(R.string.asked) + " " + question.ambassador.getName();
            description = question.question;
        } else {
            canonicalIdentifier = question.answer.id;
            title = question.ambassador.getName() + " " + getString(R.string.answered);
            description = question.answer.answer;
        }
        txtIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        // The link object carries the chosen identifier, title and description, the ambassador's
        // image, and two metadata entries: the phone number stored under my_phone_number as myId,
        // and the ambassador id.
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setCanonicalIdentifier(canonicalIdentifier)
                .setTitle(title)
                .setContentDescription(description)
                .setContentImageUrl(question.ambassador.getImage_url())
                .addContentMetadata("myId", ZiptApp.getSharedPreferences().getCustomString("my_phone_number"))
                .addContentMetadata("ambassadorId", question.ambassador.getId());

        LinkProperties linkProperties = new LinkProperties()
                .setChannel("ambassadors")
                .setFeature("share");
        // Link creation reports back through this listener, so the chooser opens only after the
        // URL exists.
        branchUniversalObject.generateShortUrl(getContext(), linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                loadingDialog.dismiss();
                // No chooser is opened on an error, on a null URL, or when the fragment is no
                // longer attached. A toast is shown only when there is an error and an activity to
                // show it in.
                if (error != null || url == null || getActivity() == null) {
                    if (error != null && getActivity() != null)
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The subject was set before link creation; only the short URL is added as the
                // body text.
                txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
                getActivity().startActivity(Intent.createChooser(txtIntent , LatestQuestionsFragment.this.getString(R.string.share)));
            }
        });
    }

    /**
     * Sends the seen report and opens the local file at once, without waiting for the server's
     * reply.
     */
    void openVideo(String filePath, String videoUrl, String uploadId){
        AmbassadorApi.SetSeenVideo setSeen = new AmbassadorApi.SetSeenVideo(videoUrl, uploadId);
        getBaseActivity().getSpiceManager().execute(setSeen, new CustomSpiceListener<SetSeenData>(getActivity(), false){
            @Override
            public void onRequestSuccess(SetSeenData setSeenData) {
                super.onRequestSuccess(setSeenData);
                // The view count is updated only when the request succeeded and the reply holds at
                // least one viewsCounter entry; only the first entry is used.
                if (setSeenData.success && setSeenData.data != null && setSeenData.data.viewsCounter != null && !setSeenData.data.viewsCounter.isEmpty()){
                    adapter.updateVideoViews(setSeenData.data.viewsCounter.get(0));
                }
            }
        });

        File videoFile = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file URI with the wildcard video type lets any installed video viewer handle the file.
        intent.setDataAndType(Uri.fromFile(videoFile), "video/*");
        getActivity().startActivity(intent);
    }

}
