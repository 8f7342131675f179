/*
 * Shows one ambassador's profile screen with name, headline, biography, website link, image and
 * ask, follow and unfollow controls. Callers open it through one of two static starters, either
 * with an Ambassador already loaded or with an id that is first fetched from the server. Both
 * starters put the Ambassador into the intent extras that onCreate reads, so onCreate depends on
 * that extra being present. Follow and unfollow run through the spice manager, send a local
 * "ChangeAmbassadorIntent" broadcast on each successful response and swap which follow view is
 * visible. Failed requests open a retry dialog, and on finish the result code reports whether the
 * user's ambassador list is empty.
 */
package com.draronia.zipt.ambassadors;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mopub.common.MoPub;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.draronia.zipt.R;
import com.draronia.zipt.ambassadors.api.AmbassadorApi;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.ambassadors.models.data.AmbassadorData;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.dialogs.ErrorDialog;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.utils.CustomAnimationUtils;
import com.draronia.zipt.utils.Tools;

import java.util.Locale;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extras key written by both starters and read in onCreate; changing it on only one side makes
     * onCreate find no Ambassador.
     */
    private static final String AMBASSADOR_DATA = "AmbassadorData";
    /**
     * The Ambassador read from the intent in onCreate; the labels, click handlers and follow
     * requests all use its id, name or link.
     */
    private Ambassador screenData;
    private Button btnAsk;
    /**
     * Set from screenData just before the rewarded video is shown.
     */
    private Ambassador ambassadorGlobal;
    private TextView btnFollow;
    private TextView btnFollowing;
    /**
     * Decides what the ask button does: show a rewarded video or open AskActivity directly; it
     * starts false, so AskActivity is opened until this is set.
     */
    private boolean isMopubVideoReady = false;

    /**
     * Opens the screen with data already in hand, with no network call; it uses request code 9898
     * like the id-based starter, so the caller's onActivityResult treats both launches alike.
     */
    public static void StartActivity(Ambassador ambassadorData, BaseActivity activity) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra(AMBASSADOR_DATA, ambassadorData);
        activity.startActivityForResult(intent, 9898);
    }

    /**
     * Loads the profile by id and opens the screen only after a usable response arrives, so the
     * screen never starts without data.
     */
    public static void StartActivity(String id, BaseActivity activity) {

        final AmbassadorApi.GetAmbassadorProfile getAmbassador = new AmbassadorApi.GetAmbassadorProfile(id);
        activity.getSpiceManager().execute(getAmbassador, new CustomSpiceListener<AmbassadorData>(activity, true) {
            @Override
            public void onRequestSuccess(final AmbassadorData ambassador) {
                super.onRequestSuccess(ambassador);
                // A null response, a false success flag or missing data each show a one-button
                // error dialog instead of opening an empty profile.
                if (ambassador != null && ambassador.success && ambassador.data != null) {

                    Intent intent = new Intent(activity, ProfileActivity.class);
                    intent.putExtra(AMBASSADOR_DATA, ambassador.data);
                    activity.startActivityForResult(intent, 9898);

                } else {
                    final ErrorDialog dialog = ErrorDialog.getInstance(ErrorDialog.DialogMode.ONE_BTN,
                            null, activity.getString(R.string.e_error), activity.getString(R.string.title_something_went_wrong));
                    dialog.setButtonRightText(activity.getString(R.string.dismiss));
                    dialog.setButtonRightListener(new ErrorDialog.ButtonRightListener() {
                        @Override
                        public void onRightBtnClick() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show(activity.getSupportFragmentManager(), ErrorDialog.TAG);
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ambassador_profile);
        Tools.setStatusBarPadding(findViewById(R.id.ll_title), this);


        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This throws if the activity was started without extras, and everything below needs
        // screenData to be non-null.
        screenData = getIntent().getExtras().getParcelable(AMBASSADOR_DATA);

        // btnAsk
        btnAsk = (Button) findViewById(R.id.ask_button);
        btnAsk.setOnClickListener(this);
        try {
            // Only the first word of the name is used: a name of "First Last" splits into "First"
            // and "Last", giving "Ask First". If the name is null, split throws and the catch sets
            // the label from the name itself.
            btnAsk.setText(String.format(Locale.getDefault(), "Ask %s", screenData.name.split(" ")[0]));
        } catch (Exception e) {
            e.printStackTrace();
            btnAsk.setText(screenData.name);
        }

        // btnFollow
        btnFollow = (TextView) findViewById(R.id.btnFollow);
        btnFollow.setOnClickListener(this);
        btnFollowing = (TextView) findViewById(R.id.btnFollowing);
        btnFollowing.setOnClickListener(this);

        // The stored list is a single string in printed-list form; removing the brackets and
        // splitting on ", " turns "[12, 34]" into "12" and "34". Only that exact separator is
        // handled, and a matching id replaces the follow view with the following view.
        if (!TextUtils.isEmpty(GlobalMe.getMe().getAmbassadors())) {

            String[] ambassadorsStringArray = GlobalMe.getMe().getAmbassadors().replace("[", "")
                    .replace("]", "").split(", ");

            for (String id : ambassadorsStringArray) {
                if (screenData.getId().equals(id)) {
                    btnFollow.setVisibility(View.GONE);
                    btnFollowing.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        Button tvUrl = (Button) findViewById(R.id.tvLink);
        // The website link must be non-null here, because String.concat rejects a null argument.
        tvUrl.setText("URL: ".concat(screenData.getWebsiteLink()));
        tvUrl.setOnClickListener(this);
        TextView tvBiography = (TextView) findViewById(R.id.tvBiography);
        tvBiography.setText(screenData.getBiography());
        TextView tvHeadline = (TextView) findViewById(R.id.tvHeadline);
        tvHeadline.setText(screenData.getHeadline());
        TextView tvAmbassadorName = (TextView) findViewById(R.id.tvAmbassadorName);
        tvAmbassadorName.setText(screenData.getName());
        // Reports a screen view whose name includes the ambassador's name.
        Tools.sendLocalyticsScreen("Zipt Ambassadors - Bio - " + screenData.getName());

        ImageView ivProfileImage = (ImageView) findViewById(R.id.ivImage);
        // The progress bar is hidden only when loading completes; the failed and cancelled
        // callbacks do nothing, so the bar stays visible in those cases.
        ImageLoader.getInstance().displayImage(screenData.getImage_url(), ivProfileImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ask_button:

                // With a video ready, the ambassador is recorded first and the rewarded video
                // shown; otherwise AskActivity opens right away.
                if (isMopubVideoReady()) {
                    setAmbassadorGlobal(screenData);
                    MoPub.showRewardedVideo("YOUR_MOPUB_AD_UNIT_ID");
                } else {
                    AskActivity.StartActivity(screenData, true, this);
                }
                break;
            case R.id.btnFollow:
                followAmbassador();
                break;
            case R.id.btnFollowing:
                unFollowAmbassador();
                break;
            case R.id.tvLink:
                if (!TextUtils.isEmpty(screenData.getWebsiteLink())) {
                    String url = screenData.getWebsiteLink();
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
                break;
            default:
                break;
        }
    }

    // follow the ambassador
    private void followAmbassador() {
        // Passing true asks the server to follow; the Boolean result tells whether the ambassador
        // is now followed.
        final AmbassadorApi.FollowAmbassador followUnfollowAmbassador = new AmbassadorApi.FollowAmbassador(screenData.getId(), true, this);
        getActivity().getSpiceManager().execute(followUnfollowAmbassador, new CustomSpiceListener<Boolean>(getActivity()) {
            @Override
            public void onRequestSuccess(Boolean isFollowing) {
                super.onRequestSuccess(isFollowing);
                // The broadcast goes out on every successful response, including a false result,
                // so listeners refresh their lists either way.
                Intent getAmbassadors = new Intent("ChangeAmbassadorIntent");
                LocalBroadcastManager.getInstance(ProfileActivity.this).sendBroadcast(getAmbassadors);

                // The Boolean is unboxed here, so a null result would throw.
                if (isFollowing) {
                    btnFollow.setVisibility(View.GONE);
                    btnFollowing.setVisibility(View.VISIBLE);
                } else {
                    followError(true);
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);
                followError(true);
            }

        });
    }

    // unfollow the ambassador
    private void unFollowAmbassador() {
        // Same request as followAmbassador with false; a true result means the unfollow took
        // effect.
        final AmbassadorApi.FollowAmbassador followUnfollowAmbassador = new AmbassadorApi.FollowAmbassador(screenData.getId(), false, this);
        getActivity().getSpiceManager().execute(followUnfollowAmbassador, new CustomSpiceListener<Boolean>(getActivity()) {
            @Override
            public void onRequestSuccess(Boolean isUnfollowing) {
                super.onRequestSuccess(isUnfollowing);
                Intent getAmbassadors = new Intent("ChangeAmbassadorIntent");
                LocalBroadcastManager.getInstance(ProfileActivity.this).sendBroadcast(getAmbassadors);

                // On success the views swap back so the follow view is shown again.
                if (isUnfollowing) {
                    btnFollow.setVisibility(View.VISIBLE);
                    btnFollowing.setVisibility(View.GONE);
                } else {
                    followError(false);
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);
                followError(false);
            }
        });
    }

    // follow error, retry follow or unfollow
    private void followError(final boolean isFollow) {
        // The left button only dismisses the dialog. The right button reruns the request that
        // failed, chosen by isFollow, and its response again passes through the same success and
        // failure handling.
        final ErrorDialog dialog = ErrorDialog.getInstance(ErrorDialog.DialogMode.TWO_BTN,
                null, getString(R.string.e_error), getString(R.string.e_error_while_follow_unfollow));
        dialog.setButtonLeftText(getString(R.string.dismiss));
        dialog.setButtonLeftListener(new ErrorDialog.ButtonLeftListener() {
            @Override
            public void onLeftBtnClick() {
                dialog.dismiss();
            }
        });
        dialog.setButtonRightText(getString(R.string.try_again));
        dialog.setButtonRightListener(new ErrorDialog.ButtonRightListener() {
            @Override
            public void onRightBtnClick() {
                if (isFollow) {
                    followAmbassador();
                } else {
                    unFollowAmbassador();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), ErrorDialog.TAG);
    }

    private void displayAskBtn() {
        // The button is made visible when the fade starts, so the fade-in can be seen.
        CustomAnimationUtils.fadeIn(btnAsk, 250, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                btnAsk.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideAskBtn() {
        // The button is hidden only when the fade ends, so the fade-out plays out first; INVISIBLE
        // keeps its layout space.
        CustomAnimationUtils.fadeOut(btnAsk, 250, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                btnAsk.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void finish() {
        // The result reflects only whether the user follows any ambassador at all, not what
        // changed on this screen. The back button and the default system back both reach this path
        // through finish.
        if (TextUtils.isEmpty(GlobalMe.getMe().getAmbassadors())) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    public boolean isMopubVideoReady() {
        return isMopubVideoReady;
    }

    public void setAmbassadorGlobal(Ambassador ambassadorGlobal) {
        this.ambassadorGlobal = ambassadorGlobal;
    }

}
