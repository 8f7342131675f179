/*
 * Uploads a question's attached media files one at a time, then posts the question to an
 * ambassador while showing progress, in a dialog the user cannot cancel. onViewCreated picks the
 * path: with no media list it posts at once; otherwise handleMediaUpload sends the head of the
 * list through a background uploader. The uploader's listener removes that file on success and
 * calls handleMediaUpload again, until the empty list leads to postQuestion. The first upload
 * response supplies an upload id; later upload URLs and the question post both carry it. On any
 * failure the dialog dismisses itself and shows an error dialog whose retry button opens a fresh
 * copy that keeps the list, upload id, media flags and counter.
 */
package com.draronia.zipt.ambassadors.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.draronia.zipt.R;
import com.draronia.zipt.ambassadors.api.AmbassadorApi;
import com.draronia.zipt.ambassadors.models.AskMediaHelper;
import com.draronia.zipt.ambassadors.models.data.PostQuestionResponseData;
import com.draronia.zipt.ambassadors.models.data.UploadMediaResponseData;
import com.draronia.zipt.dialogs.ErrorDialog;
import com.draronia.zipt.extendables.BaseDialog;
import com.draronia.zipt.networking.api.chat.UploadFileManagement;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.utils.CustomAnimationUtils;
import com.draronia.zipt.utils.Tools;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AskDialog extends BaseDialog {

    /**
     * Fragment tag used when a retry copy of this dialog is shown.
     */
    public static final String TAG = "AskQuestionDialogTag";

    private String question;
    private String ambassadorId;
    private String ambassadorName;
    /**
     * Queue of files still to send, consumed from index 0; null means the question has no media.
     * The list passed in is changed in place.
     */
    private List<AskMediaHelper> mediaList;

    /**
     * Called only after a successful post, once the check-mark animation ends and the dialog is
     * dismissed.
     */
    private OnPostingQuestionDone onFinishListener;
    private TextView tvCurrentWork;
    private ProgressBar pbMediaUpload;
    private TextView tvMediaProgress;

    /**
     * One-based number of the file being uploaded; it goes up by one per successful upload and is
     * copied into retries.
     */
    private int currentMedia = 1;
    private TextView tvMediaNo;
    private RelativeLayout rlMediaUpload;
    private RelativeLayout rlPostingQuestion;
    private ImageView ivPosting;
    /**
     * Total shown after the slash in the counter; set once, when the upload panel first appears.
     */
    private int mediaSize = 1;
    private ImageView ivDone;

    /**
     * Stays empty until the first successful upload response is parsed. From then on it is
     * appended to the upload URL and sent with the question.
     */
    private String uploadId;
    /**
     * Set when a file of that kind is handed to the uploader, and reported as "Yes"/"No" in the
     * tracking event.
     */
    private boolean hasImageMedia = false;
    private boolean hasVideoMedia = false;

    public static AskDialog getInstance(
            String question,
            String ambassadorId,
            String ambassadorName,
            List<AskMediaHelper> mediaList,
            OnPostingQuestionDone onFinishListener
    ) {
        AskDialog dialog = new AskDialog();
        dialog.setQuestion(question);
        dialog.setAmbassadorId(ambassadorId);
        dialog.setMediaList(mediaList);
        dialog.setOnFinishListener(onFinishListener);
        dialog.setAmbassadorName(ambassadorName);
        return dialog;
    }

    public void setAmbassadorName(String ambassadorName) {
        this.ambassadorName = ambassadorName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppDialogTheme);
        // Back and outside taps cannot close the dialog, so it only closes through the dismiss()
        // calls below.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ask_question, container);
        tvCurrentWork = (TextView) view.findViewById(R.id.dialog_content);
        tvMediaNo = (TextView) view.findViewById(R.id.tv_media_no);
        rlMediaUpload = (RelativeLayout) view.findViewById(R.id.rl_media_upload);
        pbMediaUpload = (ProgressBar) view.findViewById(R.id.circularProgressBar);
        tvMediaProgress = (TextView) view.findViewById(R.id.tv_media_progress);
        rlPostingQuestion = (RelativeLayout) view.findViewById(R.id.rl_question_upload);
        ivPosting = (ImageView) view.findViewById(R.id.img_loading);
        ivDone = (ImageView) view.findViewById(R.id.iv_check);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null list posts directly. A non-null empty list also reaches postQuestion, through the
        // empty branch of handleMediaUpload.
        if (mediaList == null) {
            postQuestion();
        } else {
            handleMediaUpload();
        }
    }

    public void setAmbassadorId(String ambassadorId) {
        this.ambassadorId = ambassadorId;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setMediaList(List<AskMediaHelper> mediaList) {
        this.mediaList = mediaList;
    }

    public void setOnFinishListener(OnPostingQuestionDone onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    /**
     * Sends the head of the list, or posts the question once the list is empty. It runs once from
     * onViewCreated and again after each successful upload.
     */
    private void handleMediaUpload() {
        if (!mediaList.isEmpty()) {

            // The panel's visibility tells the first call apart from later ones. The first call
            // fades the panel in and starts the counter; later calls only refresh it.
            if (rlMediaUpload.getVisibility() != View.VISIBLE) {
                CustomAnimationUtils.fadeIn(rlMediaUpload, 250, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        rlMediaUpload.setVisibility(View.VISIBLE);
                    }
                });


                // Counts files already done plus those left, so a retry copy keeps the original
                // total. For a fresh dialog with 3 files: 1 - 1 + 3 = 3. For a retry after 2
                // successes: currentMedia is 3 and 1 file is left, giving 3 - 1 + 1 = 3.
                mediaSize = currentMedia - 1 + mediaList.size();

                // mediaSize is an int formatted with %s, which prints its decimal string, for
                // example "1/3".
                tvMediaNo.setText(String.format(Locale.getDefault(), "%d/%s", currentMedia, mediaSize));

                CustomAnimationUtils.fadeIn(tvMediaNo, 250, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        tvMediaNo.setVisibility(View.VISIBLE);
                    }
                });

            } else {

                tvMediaNo.setText(String.format(Locale.getDefault(), "%d/%s", currentMedia, mediaSize));
            }

            // The head is removed only on a successful response, so after a failure the same file
            // is still first for the retry.
            AskMediaHelper media = mediaList.get(0);
            uploadMedia(media.getFilePath(), media.isVideo());
        } else {
            // all media uploaded
            // start posting question
            postQuestion();
        }
    }

    /**
     * Starts one asynchronous upload. Its progress and result arrive through
     * uploadingMediaListener.
     */
    private void uploadMedia(String filePath, boolean isVideo) {

        if (isVideo) {
            hasVideoMedia = true;
        } else {
            hasImageMedia = true;
        }

        String mime = Tools.getMimeType(filePath);
        // Used when Tools cannot determine a MIME type from the path.
        if (TextUtils.isEmpty(mime)) {
            mime = "application/octet-stream";
        }

        // The first file goes to "api/uploads". Once uploadId is known, later files go to
        // "api/uploads/<uploadId>".
        String urlToUploadMedia = Tools.getBaseUrl() + "api/uploads" +
                (TextUtils.isEmpty(uploadId) ? "" : "/" + uploadId);
        File file = new File(filePath);
        UploadFileManagement.BackgroundUploader backgroundUploader =
                new UploadFileManagement.BackgroundUploader(
                        urlToUploadMedia,
                        file,
                        mime,
                        uploadingMediaListener,
                        isVideo
                );
        backgroundUploader.execute();
    }

    /**
     * Replaces this dialog with a two-button error dialog; "try again" shows a fresh dialog
     * that retries the file still at the head of the list.
     */
    private void mediaUploadError() {
        // Closes this dialog first so the error dialog replaces it; the retry copy carries the
        // state forward.
        dismiss();
        final ErrorDialog dialog = ErrorDialog.getInstance(
                ErrorDialog.DialogMode.TWO_BTN,
                null,
                getString(R.string.e_error),
                getString(R.string.e_error_upload_media)
        );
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
                // The copy is shown through the error dialog's fragment manager before that dialog
                // closes.
                copyForRetry().show(dialog.getFragmentManager(), TAG);
                dialog.dismiss();
            }
        });
        dialog.show(getBaseActivity().getSupportFragmentManager(), ErrorDialog.TAG);
    }

    /**
     * Builds a new dialog with the same inputs plus upload progress. It receives the same
     * mediaList object, so files already removed are not sent again. When its view is created it
     * resumes with the remaining files, or posts directly if none remain.
     */
    private AskDialog copyForRetry() {
        AskDialog retry = getInstance(question, ambassadorId, ambassadorName, mediaList, onFinishListener);
        retry.uploadId = uploadId;
        retry.hasImageMedia = hasImageMedia;
        retry.hasVideoMedia = hasVideoMedia;
        retry.currentMedia = currentMedia;
        return retry;
    }

    /**
     * Created with the dialog, so every callback updates this instance's views and state.
     */
    UploadFileManagement.OnUploadResponse uploadingMediaListener =
            new UploadFileManagement.OnUploadResponse() {

                @Override
                public void onStart() {
                    // Resets the bar and label at the start of each file.
                    pbMediaUpload.setProgress(0);
                    tvMediaProgress.setText("0%");
                }

                @Override
                public void onSetMax(int max) {
                    pbMediaUpload.setMax(max);
                }

                @Override
                public void onProgress(final int current) {

                    // The label update is posted through runOnUiThread so it runs on the main
                    // thread, whichever thread delivers progress.
                    pbMediaUpload.setProgress(current);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            double max = pbMediaUpload.getMax();
                            // max is a double, so the division keeps its fraction. For current 512
                            // and max 2048: 100 × 0.25 = 25.0, shown as "25%".
                            double percentage = 100f * (current / max);
                            tvMediaProgress.setText(String.format("%.0f%s", percentage, "%"));
                        }
                    });
                }

                @Override
                public void onFinishUpload() {

                }

                @Override
                public void onResponse(boolean isSuccess, String result) {
                    if (isSuccess) {

                        // Only a response that arrives while no id is known is parsed. If parsing
                        // fails or success is false, uploadId stays empty: the next file goes to
                        // the base path again and its response is parsed instead.
                        if (TextUtils.isEmpty(uploadId)) {
                            ObjectMapper mapper = new ObjectMapper();
                            try {
                                UploadMediaResponseData data = mapper.readValue(
                                        result,
                                        UploadMediaResponseData.class
                                );
                                if (data != null && data.success) {
                                    uploadId = String.valueOf(data.data.id);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The counter must rise and the head must be removed before the recursive
                        // call, which reads both for the label and the next file.
                        currentMedia++;
                        mediaList.remove(0);
                        handleMediaUpload();
                    } else {
                        mediaUploadError();
                    }
                }
            };

    /**
     * Swaps the upload panel for the posting panel, starts a spinner, then sends the question
     * through the spice manager.
     */
    private void postQuestion() {

        // The text changes only after the fade-out ends, so it is never swapped while visible,
        // then fades back in.
        if (tvCurrentWork.getVisibility() == View.VISIBLE) {
            CustomAnimationUtils.fadeOut(
                    tvCurrentWork,
                    150,
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            tvCurrentWork.setVisibility(View.INVISIBLE);
                            tvCurrentWork.setText(getString(R.string.posting_question_work));
                            CustomAnimationUtils.fadeIn(
                                    tvCurrentWork,
                                    150,
                                    new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            super.onAnimationStart(animation);
                                            tvCurrentWork.setVisibility(View.VISIBLE);
                                        }
                                    }
                            );
                        }
                    }
            );
        }

        if (tvMediaNo.getVisibility() == View.VISIBLE) {
            CustomAnimationUtils.fadeOut(
                    tvMediaNo,
                    150,
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            tvMediaNo.setVisibility(View.INVISIBLE);
                        }
                    }
            );
        }

        if (rlMediaUpload.getVisibility() == View.VISIBLE) {
            CustomAnimationUtils.fadeOut(rlMediaUpload, 250, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    rlMediaUpload.setVisibility(View.INVISIBLE);
                }
            });
        }

        CustomAnimationUtils.fadeIn(rlPostingQuestion, 250, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                rlPostingQuestion.setVisibility(View.VISIBLE);
            }
        });


        // The spinner keeps rotating until the dialog is dismissed.
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_infinite);
        ivPosting.startAnimation(rotate);

        // uploadId is null here when no file was uploaded or no id could be parsed.
        AmbassadorApi.PostQuestion query =
                new AmbassadorApi.PostQuestion(ambassadorId, question, uploadId);
        getBaseActivity().getSpiceManager().execute(
                query,
                new CustomSpiceListener<PostQuestionResponseData>(getActivity(), false) {

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        super.onRequestFailure(spiceException);
                        postingQuestionError();
                    }

                    @Override
                    public void onRequestSuccess(PostQuestionResponseData response) {
                        super.onRequestSuccess(response);
                        // A response that arrives with success false is handled like a request
                        // failure.
                        if (response.success) {

                            Map<String, Object> values = new HashMap<>();
                            values.put("Ambassador", ambassadorName);
                            // The question's length is sent as a string, for example "42" for a
                            // 42-character question.
                            values.put("Chars used", String.valueOf(question.length()));
                            String photo = hasImageMedia ? "Yes" : "No";
                            values.put("Photo added", photo);
                            String video = hasVideoMedia ? "Yes" : "No";
                            values.put("Video added", video);
                            Tools.trackEvent(
                                    getContext(),
                                    "Discover - Ambassador question asked",
                                    values
                            );

                            CustomAnimationUtils.fadeIn(ivDone, 250, new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    ivDone.setVisibility(View.VISIBLE);
                                }

                                // Dismissing at the end of the animation lets the check mark be
                                // seen before the listener runs.
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    dismiss();
                                    if (onFinishListener != null) {
                                        onFinishListener.onPostingQuestionDone();
                                    }
                                }
                            });

                        } else {
                            postingQuestionError();
                        }
                    }
                }
        );
    }

    /**
     * Mirrors mediaUploadError with a posting message. The retry copy usually has an empty or null
     * list and keeps uploadId, so it posts again without re-uploading files.
     */
    private void postingQuestionError() {
        dismiss();
        final ErrorDialog dialog = ErrorDialog.getInstance(
                ErrorDialog.DialogMode.TWO_BTN,
                null,
                getString(R.string.e_error),
                getString(R.string.e_error_posting_question)
        );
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
                copyForRetry().show(dialog.getFragmentManager(), TAG);
                dialog.dismiss();
            }
        });

        dialog.show(getBaseActivity().getSupportFragmentManager(), ErrorDialog.TAG);
    }

    /**
     * Implemented by the caller to learn that the question was posted successfully.
     */
    public interface OnPostingQuestionDone {
        void onPostingQuestionDone();
    }
}
