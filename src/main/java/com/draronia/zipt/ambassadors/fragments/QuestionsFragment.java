/*
 * Shows the questions asked to one ambassador in a RecyclerView, with MoPub native ads mixed into
 * the rows by a wrapping adapter. The list comes either from data handed to newInstance or from an
 * AmbassadorApi request made when no data was supplied. It is reloaded when the host
 * QuestionsAndNewsActivity reports a new ambassador or a local broadcast names the selected one.
 * Each reload replaces the adapter data and toggles the "no items" text. Row callbacks from
 * QuestionsAdapter lead to liking, Branch link sharing, an image dialog, video playback or the
 * ambassador's profile. Listeners are registered in onResume and removed in onPause, so they only
 * run while the fragment is resumed.
 */
package com.draronia.zipt.ambassadors.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.draronia.zipt.R;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.ambassadors.ProfileActivity;
import com.draronia.zipt.ambassadors.QuestionsAndNewsActivity;
import com.draronia.zipt.ambassadors.adapters.QuestionsAdapter;
import com.draronia.zipt.ambassadors.api.AmbassadorApi;
import com.draronia.zipt.ambassadors.interfaces.OnLoadingNeeded;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.ambassadors.models.Question;
import com.draronia.zipt.ambassadors.models.data.LikeData;
import com.draronia.zipt.ambassadors.models.data.QuestionsData;
import com.draronia.zipt.ambassadors.models.data.SetSeenData;
import com.draronia.zipt.ambassadors.views.AskAmbassadorView;
import com.draronia.zipt.dialogs.ImageDialog;
import com.draronia.zipt.dialogs.LoadingDialog;
import com.draronia.zipt.extendables.BaseFragment;
import com.draronia.zipt.networking.spice.CustomSpiceListener;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.io.File;

/**
 * Implements the selection listener so the host activity can push ambassador changes while the
 * fragment is resumed.
 */
public class QuestionsFragment extends BaseFragment implements AskAmbassadorView.OnAmbassadorSelectedListener {
    private QuestionsAdapter adapter;
    /**
     * Last loaded response; null means nothing has been loaded, which both shows the empty text
     * and lets onResume start a fetch.
     */
    private QuestionsData fragmentData;
    private TextView tvNoItems;
    /**
     * Compared against the id in refresh broadcasts, so it must track the ambassador currently
     * shown.
     */
    private String selectedAmbassadorId;
    /**
     * Optional host hook for the loading dialog; every use is null-checked.
     */
    private OnLoadingNeeded onLoadingListener;

    /**
     * Wraps adapter and is the one actually attached to the RecyclerView; it must be destroyed in
     * onDestroy.
     */
    private MoPubRecyclerAdapter myMoPubAdapter;

    /**
     * The values are kept only in fields set through setters, not in an arguments Bundle, and they
     * must be set before onCreate reads them.
     */
    public static QuestionsFragment newInstance(QuestionsData fragmentData, String selectedAmbassadorId, OnLoadingNeeded onLoadingListener) {
        QuestionsFragment fragment = new QuestionsFragment();
        fragment.setFragmentData(fragmentData);
        fragment.setSelectedAmbassadorId(selectedAmbassadorId);
        fragment.setOnLoadingListener(onLoadingListener);

        return fragment;
    }

    public void setFragmentData(QuestionsData fragmentData) {
        this.fragmentData = fragmentData;
    }

    public void setSelectedAmbassadorId(String selectedAmbassadorId) {
        this.selectedAmbassadorId = selectedAmbassadorId;
    }

    public void setOnLoadingListener(OnLoadingNeeded onLoadingListener) {
        this.onLoadingListener = onLoadingListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate rather than onCreateView, so the adapter and its data outlive a
        // recreated view.
        adapter = new QuestionsAdapter(getContext());
        adapter.setData(fragmentData != null ? fragmentData.data : null);

        // The ad adapter inserts ad rows around the QuestionsAdapter rows, so the RecyclerView
        // positions differ from the question positions.
        myMoPubAdapter = new MoPubRecyclerAdapter(getBaseActivity(), adapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_questions, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_questions);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Maps the views of the ad row layout to the parts of a native ad that the renderer fills
        // in.
        ViewBinder myViewBinder = new ViewBinder.Builder(R.layout.my_ad_layout_question)
                .titleId(R.id.my_ad_title)
                .textId(R.id.my_ad_text)
                .mainImageId(R.id.my_ad_image)
                .iconImageId(R.id.my_ad_icon)
                .callToActionId(R.id.my_call_to_action)
                .privacyInformationIconImageId(R.id.native_ad_privacy_information_icon_image)
                .build();
        MoPubStaticNativeAdRenderer myRenderer = new MoPubStaticNativeAdRenderer(myViewBinder);
        // The renderer has to be registered before loadAds in onResume can show any ad.
        myMoPubAdapter.registerAdRenderer(myRenderer);

        recyclerView.setAdapter(myMoPubAdapter);

        // Callbacks are reassigned on each view creation; the adapter calls them from its row
        // click handlers.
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
                // The first argument is passed as null and only the image URL is given to the
                // dialog.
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
                ProfileActivity.StartActivity(ambassador, getBaseActivity());
            }
        };

        tvNoItems = (TextView) view.findViewById(R.id.tv_no_items);
        // The empty text shows when nothing was passed in or the passed list has no entries.
        if (fragmentData == null || fragmentData.data.isEmpty()) {
            tvNoItems.setVisibility(View.VISIBLE);
        } else {
            tvNoItems.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        myMoPubAdapter.loadAds("YOUR_MOPUB_AD_UNIT_ID");

        // Only broadcasts with this exact action string reach the receiver; the sender must use
        // the same string.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshQuestionsTabBroadcastReceiver, new IntentFilter("RefreshQuestionInFollowingListActivity"));

        // Fetches only when no data is held, so later resumes keep the loaded list instead of
        // requesting it again.
        if (fragmentData == null && !TextUtils.isEmpty(selectedAmbassadorId))
            getQuestionList(selectedAmbassadorId);
        ((QuestionsAndNewsActivity) getActivity()).addOnAmbassadorSelectedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so refresh broadcasts are ignored while the
        // fragment is paused.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshQuestionsTabBroadcastReceiver);
        ((QuestionsAndNewsActivity) getActivity()).removeOnAmbassadorSelectedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        myMoPubAdapter.destroy();
    }

    @Override
    public void onAmbassadorSelected(Ambassador ambassador) {
        // Stored before fetching so that refresh broadcasts for this ambassador match from now on.
        selectedAmbassadorId = ambassador.getId();
        getQuestionList(ambassador.getId());
    }

    /**
     * Shows the host loading dialog, runs the request on the activity's spice manager, and closes
     * the dialog on both success and failure.
     */
    private void getQuestionList(String ambassadorId) {
        if (onLoadingListener != null)
            onLoadingListener.startLoadingDialog(null);

        AmbassadorApi.GetQuestionList getQuestionList = new AmbassadorApi.GetQuestionList(ambassadorId);
        getBaseActivity().getSpiceManager().execute(getQuestionList, new CustomSpiceListener<QuestionsData>(getActivity()) {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);

                if (onLoadingListener != null)
                    onLoadingListener.stopLoadingDialog();
            }

            @Override
            public void onRequestSuccess(QuestionsData questionsData) {
                super.onRequestSuccess(questionsData);

                if (onLoadingListener != null)
                    onLoadingListener.stopLoadingDialog();

                // A null response clears the adapter and leaves fragmentData null, so the empty
                // text shows and the next onResume fetches again.
                adapter.setData(questionsData == null ? null : questionsData.data);
                fragmentData = questionsData;

                if (fragmentData == null || fragmentData.data.isEmpty()) {
                    tvNoItems.setVisibility(View.VISIBLE);
                } else {
                    tvNoItems.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sends the like request and, on success, replaces the changed item in the adapter with the
     * one returned; isQuestion picks whether a question or an answer row is refreshed.
     */
    public void like(String ambassadorId, String messageId, final boolean isQuestion) {
        AmbassadorApi.Like like = new AmbassadorApi.Like(ambassadorId, messageId, isQuestion);
        getBaseActivity().getSpiceManager().execute(like, new CustomSpiceListener<LikeData>(getActivity()) {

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
     * Type 1 shares the question itself; any other value shares its answer. For type 1 the subject
     * is built as the user's name, the "asked" string and the ambassador's name, all joined with
     * spaces, and the body is the question text. A dialog the user cannot cancel stays up until
     * Branch returns the short link.
     */
    public void shareText(Question question, int type) {
        final LoadingDialog loadingDialog = LoadingDialog.getInstance(null, null, null, null);
        loadingDialog.setCancelable(false);
        loadingDialog.show(getBaseActivity().getSupportFragmentManager(), LoadingDialog.getShowTag());

        final Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
        txtIntent.setType("text/plain");
        String canonicalId;
        String subject;
        String body;
        if (type == 1) {
            canonicalId = question.id;
            subject = question.user.name + " " + getString(R.string.asked) + " " + question.ambassador.getName();
            body = question.question;
        } else {
            canonicalId = question.answer.id;
            subject = question.ambassador.getName() + " " + getString(R.string.answered);
            body = question.answer.answer;
        }
        txtIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

        // The body goes into the link's content description, not into the shared text; the link
        // metadata carries the stored phone number and the ambassador id.
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setCanonicalIdentifier(canonicalId)
                .setTitle(subject)
                .setContentDescription(body)
                .setContentImageUrl(question.ambassador.getImage_url())
                .addContentMetadata("myId", ZiptApp.getSharedPreferences().getCustomString("my_phone_number"))
                .addContentMetadata("ambassadorId", question.ambassador.getId());
        LinkProperties linkProperties = new LinkProperties()
                .setChannel("ambassadors")
                .setFeature("share");
        branchUniversalObject.generateShortUrl(getContext(), linkProperties, new Branch.BranchLinkCreateListener() {

            @Override
            public void onLinkCreate(String url, BranchError error) {
                // Dismissed before the detach check so the dialog closes even if the fragment has
                // left its activity.
                loadingDialog.dismiss();
                if (getActivity() == null)
                    return;
                if (error != null) {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The shared text is only the generated short URL; the subject was set earlier.
                txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
                getActivity().startActivity(Intent.createChooser(txtIntent, getString(R.string.share)));
            }
        });
    }

    /**
     * Starts the seen request and opens the video file at the same time, so playback does not wait
     * for the server.
     */
    void openVideo(String filePath, String videoUrl, String uploadId) {
        AmbassadorApi.SetSeenVideo setSeen = new AmbassadorApi.SetSeenVideo(videoUrl, uploadId);
        getBaseActivity().getSpiceManager().execute(setSeen, new CustomSpiceListener<SetSeenData>(getActivity(), false) {
            @Override
            public void onRequestSuccess(SetSeenData setSeenData) {
                super.onRequestSuccess(setSeenData);
                // Only the first entry of viewsCounter is used to update the views shown in the
                // list.
                if (setSeenData.success && setSeenData.data != null && setSeenData.data.viewsCounter != null
                        && !setSeenData.data.viewsCounter.isEmpty()) {
                    adapter.updateVideoViews(setSeenData.data.viewsCounter.get(0));
                }
            }
        });

        File file = new File(filePath);

        Intent intent = new Intent(Intent.ACTION_VIEW);


        Uri data = Uri.fromFile(file);

        intent.setDataAndType(data, "video/*");

        getActivity().startActivity(intent);
    }

    /**
     * Reloads only when the broadcast's AmbassadorId equals the selected one. For example, with
     * "42" selected, a broadcast for "42" refetches and one for "7" is ignored.
     */
    BroadcastReceiver refreshQuestionsTabBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null && intent.getExtras().containsKey("AmbassadorId")) {
                String pushAmbassadorId = intent.getExtras().getString("AmbassadorId");
                // An empty or missing id never triggers a reload.
                if (!TextUtils.isEmpty(pushAmbassadorId))
                    if (pushAmbassadorId.equals(selectedAmbassadorId))
                        getQuestionList(selectedAmbassadorId);
            }
        }
    };
}
