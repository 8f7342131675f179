/*
 * Lets the user write a question to one ambassador, attach photos and videos, and pass it to
 * AskDialog for posting. The ambassador comes in as a parcelable extra, either directly or after a
 * profile request resolves an id. onCreate fills the header, avatar and blurred background from
 * that ambassador, and may load a full-screen interstitial. Attachments come from a chooser or the
 * camera into onActivityResult, then go to getFilePath, which makes a local copy and thumbnail on
 * a background thread; prepareData then appends them to mediaAdapter. When AskDialog reports
 * success, onPostingQuestionDone offers to close the screen or to clear the text and attachments
 * for another question.
 */
package com.draronia.zipt.ambassadors;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.draronia.zipt.CameraCropActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.ambassadors.adapters.MediaAdapter;
import com.draronia.zipt.ambassadors.api.AmbassadorApi;
import com.draronia.zipt.ambassadors.dialog.AskDialog;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.ambassadors.models.AskMediaHelper;
import com.draronia.zipt.ambassadors.models.data.AmbassadorData;
import com.draronia.zipt.dialogs.ChatMsgOptDialog;
import com.draronia.zipt.dialogs.ErrorDialog;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.utils.Tools;
import com.draronia.zipt.views.BlurringView;
import com.draronia.zipt.views.roundedImageView.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AskActivity extends BaseActivity implements View.OnClickListener, MediaAdapter.RecyclerviewVisibility, AskDialog.OnPostingQuestionDone, MoPubInterstitial.InterstitialAdListener {
    /**
     * Intent extra keys that both StartActivity overloads write and that onCreate reads back.
     */
    private static final String AMBASSADOR_MODEL = "AmbassadorModel";
    private static final String SHOW_INTERSTITIAL = "ShowInterstitial";

    /**
     * Request codes that onActivityResult uses to tell a gallery image, a gallery video and a
     * camera photo apart; onRequestPermissionsResult matches the permission code separately.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    private static final int PICK_VIDEO_REQUEST = 2;
    private static final int TAKE_IMAGE_REQUEST = 3;
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    TextView tvAmbassadorName;
    RecyclerView recyclerView;
    Ambassador ambassador;
    BlurringView blurringView;
    ImageView ivBlurringView;
    RoundedImageView ivAvatar;
    FrameLayout flActionsContainer;
    RelativeLayout rlAddPhoto;
    RelativeLayout rlAddVideo;
    MediaAdapter mediaAdapter;
    TextView tvTextCount;
    ImageButton ibSend;
    EditText etMessageText;
    /**
     * Character budget shown in tvTextCount, with textCount holding what remains; for example, a
     * 120-character message leaves 500 minus 120, which is 380.
     */
    private int charMax = 500;
    int textCount = 0;
    /**
     * Created only when the screen opens with the interstitial flag, so it is null otherwise, and
     * onDestroy checks for that.
     */
    private MoPubInterstitial mInterstitial;

    /**
     * Starts the screen with an ambassador already in hand; a null ambassador starts nothing, and
     * onCreate reads the name and image from the extra without a null check.
     */
    public static void StartActivity(Ambassador ambassador, boolean showInterstitial, Context ctx) {
        Intent intent = new Intent(ctx, AskActivity.class);
        if (ambassador != null) {
            intent.putExtra(AMBASSADOR_MODEL, ambassador);
            intent.putExtra(SHOW_INTERSTITIAL, showInterstitial);
            ctx.startActivity(intent);
        }
    }

    /**
     * Resolves an ambassador id to a profile first and opens the screen from the response. ctx
     * must be a BaseActivity because its spice manager runs the request. The screen opens only if
     * both the response and its data are non-null.
     */
    public static void StartActivity(String ambassadorId, final boolean showInterstitial, final Context ctx) {
        AmbassadorApi.GetAmbassadorProfile getAmbassadorProfile = new AmbassadorApi.GetAmbassadorProfile(ambassadorId);
        ((BaseActivity) ctx).getSpiceManager().execute(getAmbassadorProfile, new CustomSpiceListener<AmbassadorData>((BaseActivity) ctx, true) {
            @Override
            public void onRequestSuccess(AmbassadorData ambassadorData) {
                super.onRequestSuccess(ambassadorData);
                Intent intent = new Intent(ctx, AskActivity.class);
                if (ambassadorData != null && ambassadorData.data != null) {
                    intent.putExtra(AMBASSADOR_MODEL, ambassadorData.data);
                    intent.putExtra(SHOW_INTERSTITIAL, showInterstitial);
                    ctx.startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask);
        Tools.setStatusBarPadding(findViewById(R.id.ll_title), this);

        //Backbutton
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both overloads put the ambassador extra, so it is expected here; the interstitial flag
        // defaults to false when it is absent.
        ambassador = getIntent().getParcelableExtra(AMBASSADOR_MODEL);
        boolean isShowInterstitial = getIntent().getBooleanExtra(SHOW_INTERSTITIAL, false);

        tvAmbassadorName = (TextView) findViewById(R.id.tvAmbassadorName);
        tvAmbassadorName.setText(ambassador.getName());

        Tools.sendLocalyticsScreen("Zipt Ambassadors - Ask - " + ambassador.getName());

        ivAvatar = (RoundedImageView) findViewById(R.id.ivAvatar);
        ImageLoader.getInstance().displayImage(ambassador.getImage_url(), ivAvatar);

        blurringView = (BlurringView) findViewById(R.id.blurring_view);
        ivBlurringView = (ImageView) findViewById(R.id.ivBlurringView);
        ImageLoader.getInstance().displayImage(ambassador.getImage_url(), ivBlurringView);

        flActionsContainer = (FrameLayout) findViewById(R.id.fl_action_container);

        rlAddPhoto = (RelativeLayout) findViewById(R.id.rl_add_photo);
        rlAddPhoto.setOnClickListener(this);

        rlAddVideo = (RelativeLayout) findViewById(R.id.rl_add_video);
        rlAddVideo.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mediaAdapter = new MediaAdapter(this);
        recyclerView.setAdapter(mediaAdapter);

        tvTextCount = (TextView) findViewById(R.id.tvTextCount);
        // Starts at the full budget because the field is still empty.
        tvTextCount.setText(String.valueOf(charMax));

        ibSend = (ImageButton) findViewById(R.id.ibSend);
        ibSend.setOnClickListener(this);

        etMessageText = (EditText) findViewById(R.id.etMessageText);
        etMessageText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTCom-Roman.ttf"));
        etMessageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes from the whole field text rather than from start, before and count,
                // so typing, pasting and deleting all give charMax minus the current length.
                textCount = charMax - etMessageText.getText().toString().length();
                if (TextUtils.isEmpty(etMessageText.getText().toString()))
                    textCount = charMax;
                tvTextCount.setText(String.valueOf(textCount));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Makes the field focusable on the first touch; returning false lets the EditText still
        // handle the event itself, so the cursor and keyboard behave as usual.
        etMessageText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                etMessageText.setFocusable(true);
                etMessageText.setFocusableInTouchMode(true);
                return false;
            }
        });

        ivAvatar.setBorderWidth(5.0F);

        // The blurring view draws a blurred copy of ivBlurringView, which holds the same avatar
        // image, under a light overlay; invalidate forces a redraw with these settings.
        blurringView.setVisibility(View.VISIBLE);
        blurringView.setBlurredView(ivBlurringView);
        blurringView.setOverlayColor(ContextCompat.getColor(this, R.color.white_80_a));
        blurringView.invalidate();

        // The interstitial loads asynchronously, and onInterstitialLoaded shows it, not this
        // block.
        if (isShowInterstitial) {
            mInterstitial = new MoPubInterstitial(this, "YOUR_MOPUB_AD_UNIT_ID");
            mInterstitial.setInterstitialAdListener(this);
            mInterstitial.load();
        }

        // A banner ad is requested on every opening, whatever the interstitial flag says.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
        // Shows the ad as soon as it reports ready, so it appears over the screen right after
        // loading.
        if (moPubInterstitial.isReady()) {
            mInterstitial.show();
        }
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {

    }

    @Override
    public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
        Map<String, String> startValues = new HashMap<>();
        startValues.put("Type", "Interstitial");
        startValues.put("Interaction", "Ad showed");
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
        Map<String, String> startValues = new HashMap<>();
        startValues.put("Type", "Interstitial");
        startValues.put("Interaction", "Ad clicked");
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
        Map<String, String> startValues = new HashMap<>();
        startValues.put("Type", "Interstitial");
        startValues.put("Interaction", "Ad closed");
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id across the photo tile, the video tile and the send button, all of
        // which onCreate registers with this listener.
        switch (v.getId()) {
            case R.id.rl_add_photo:
                // The photo tile offers two options: the camera path goes through the permission
                // check first, and the library path opens a system chooser for any image type.
                final List<ChatMsgOptDialog.OptionButton> buttons = new ArrayList<>();
                ChatMsgOptDialog.OptionButton optBtnTakePhoto = new ChatMsgOptDialog.OptionButton(getString(R.string.takephoto), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleMarshmallowPermissions();
                    }
                });
                buttons.add(optBtnTakePhoto);

                ChatMsgOptDialog.OptionButton optBtnGallery = new ChatMsgOptDialog.OptionButton(getString(R.string.addfromlibrary), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent photo = new Intent();
                        photo.setType("image/*");
                        photo.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(photo, getResources().getString(R.string.add_photo)), PICK_IMAGE_REQUEST);
                    }
                });
                buttons.add(optBtnGallery);
                ChatMsgOptDialog.showDialog(buttons, getSupportFragmentManager());
                break;

            // The video tile skips the option dialog and goes straight to a chooser for any video
            // type, whose result returns under PICK_VIDEO_REQUEST.
            case R.id.rl_add_video:
                Intent video = new Intent();
                video.setType("video/*");
                video.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(video, getResources().getString(R.string.add_video)), PICK_VIDEO_REQUEST);
                break;

            case R.id.ibSend:
                Tools.hideKeyboard(this);
                // Empty text opens nothing, so attachments alone are never sent; otherwise
                // AskDialog gets the text, the ambassador id and name, and the attached media
                // list, and reports back through onPostingQuestionDone.
                if (!TextUtils.isEmpty(etMessageText.getText().toString())) {
                    AskDialog dialog = AskDialog.getInstance(etMessageText.getText().toString(), ambassador.getId(), ambassador.getName(), mediaAdapter.getData(),this);
                    dialog.show(getSupportFragmentManager(), "AskQuestionDialogTag");
                }
                break;
        }
    }

    /**
     * On API 23 and later, the camera permission is requested at run time if not yet granted, and
     * the camera then opens from onRequestPermissionsResult; earlier versions open the camera
     * directly.
     */
    private void handleMarshmallowPermissions() {
        //permissions for Marshmallow
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
                permissionsList.add(android.Manifest.permission.CAMERA);

            if (!permissionsList.isEmpty())
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            else
                startCamera();
        } else {
            startCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // Only the camera permission is ever requested, so the first grant result decides;
                // an empty result array counts as a denial and shows the explanation dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startCamera();
                else
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.camera_permissions_disabled).setPositiveButton(getString(R.string.okSmall),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).create().show();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The IntentType extra tells CameraCropActivity to act as a camera, and its result is read
     * back from the PathIntent extra in onActivityResult.
     */
    private void startCamera() {
        Intent intent = new Intent(this, CameraCropActivity.class);
        intent.putExtra("IntentType", "CameraIntent");
        startActivityForResult(intent, TAKE_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery picks need RESULT_OK and a data URI, while the camera branch relies on the
        // returned extras instead and turns the plain path into a file URI.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            getFilePath(filePath, false);
        } else if (requestCode == PICK_VIDEO_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            getFilePath(filePath, true);
        } else if (requestCode == TAKE_IMAGE_REQUEST && data != null && data.getExtras() != null) {
            String imagePath = data.getExtras().getString("PathIntent", null);
            Uri filePath = Uri.parse("file://" + imagePath);
            getFilePath(filePath, false);
        }
    }

    @Override
    public void hideRecyclerView() {
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Copying the picked file and decoding a thumbnail happen off the main thread; the task's
     * fields carry the results to onPostExecute, which runs on the main thread and so may touch
     * the adapter.
     */
    private void getFilePath(final Uri fileUri, final boolean isVideo) {
        new AsyncTask<Void, Void, Void>() {
            String filePath = null;
            Bitmap bitmap;

            @Override
            protected Void doInBackground(Void... voids) {
                // A 32-character random name, with an extension matching the media type, names the
                // local copy. Videos take their thumbnail from that copy, while images are decoded
                // from the original URI with a limit of 2500.
                filePath = Tools.getRealImagePath(getActivity(), fileUri, Tools.generateRandomString(32) + (isVideo ? ".mp4" : ".jpeg"), isVideo);
                if (isVideo)
                    bitmap = ThumbnailUtils.createVideoThumbnail(
                            filePath, MediaStore.Video.Thumbnails.MINI_KIND);
                else
                    bitmap = Tools.scaleBitmapFromUri(fileUri, getContentResolver(), 2500);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                prepareData(filePath, bitmap, isVideo);
            }
        }.execute();
    }

    private void prepareData(String filePath, Bitmap thumb, boolean isVideo) {
        AskMediaHelper model = new AskMediaHelper();
        model.setFilePath(filePath);
        model.setBitmap(thumb);
        model.setIsVideo(isVideo);
        mediaAdapter.addData(model);
        recyclerView.setVisibility(View.VISIBLE);
        // Scrolls to the new last item; for example, with three attachments it scrolls to position
        // 2.
        recyclerView.scrollToPosition(mediaAdapter.getItemCount() - 1);
    }

    @Override
    public void onPostingQuestionDone() {
        String text = getString(R.string.question_posted_ok);
        final ErrorDialog dialog = ErrorDialog.getInstance(ErrorDialog.DialogMode.TWO_BTN,
                null, getString(R.string.question_submitted), text);
        dialog.setIsTitleImgHidden(true);

        // Close ends the activity, while OK keeps it open and clears the text and attachments for
        // a new question.
        dialog.setButtonLeftText(getString(R.string.keyClose));
        dialog.setButtonLeftListener(new ErrorDialog.ButtonLeftListener() {
            @Override
            public void onLeftBtnClick() {
                dialog.dismiss();
                AskActivity.this.finish();
            }
        });
        dialog.setButtonRightText(getString(R.string.keyOk));
        dialog.setButtonRightListener(new ErrorDialog.ButtonRightListener() {
            @Override
            public void onRightBtnClick() {
                dialog.dismiss();
                etMessageText.setText("");
                mediaAdapter.clearData();
            }
        });
        dialog.show(getSupportFragmentManager(), ErrorDialog.TAG);
    }

    @Override
    protected void onDestroy() {
        // Releases the interstitial only if one was created for this opening.
        if (mInterstitial != null) {
            mInterstitial.destroy();
        }
        super.onDestroy();
    }
}
