/*
 * Shows a scrolling list of questions put to an ambassador, each with its optional answer, like
 * and share controls, and a horizontal strip of images and videos for the question and for the
 * answer. The outer adapter holds the question list and the listener fields; each row holder binds
 * one question and hands its media lists to two nested media adapters. Clicks are routed to the
 * public listener fields, which the host sets, and those listeners are skipped when left null.
 * Videos are downloaded to a local file before playback, and a shared flag on the outer adapter
 * lets only one download run at a time across every media strip it owns. Link text in answers is
 * turned into clickable spans that open a browser.
 */
package com.draronia.zipt.ambassadors.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.draronia.zipt.R;
import com.draronia.zipt.ambassadors.AskActivity;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.ambassadors.models.Like;
import com.draronia.zipt.ambassadors.models.Question;
import com.draronia.zipt.ambassadors.models.ViewsCounter;
import com.draronia.zipt.dialogs.ErrorDialog;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.files.LocalFilesManagement;
import com.draronia.zipt.networking.api.chat.DownloadFileManager;
import com.draronia.zipt.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class QuestionsAdapter extends RecyclerView.Adapter<QuestionsAdapter.QuestionViewHolder> {

    /**
     * Used for drawables, colours, strings, starting activities and showing dialogs; the dialog
     * code casts it to BaseActivity, so it must be one when a video download is blocked or fails.
     */
    private Context                  context;
    private ArrayList<Question>      models = new ArrayList<>();
    public OnLikeClickedListener     onLikeClickedListener;
    public OnShareClickedListener    onShareClickedListener;
    public OnImageClickedListener    onImageClickedListener;
    public OnVideoClickedListener    onVideoClickedListener;
    public OnAmbassadorNameListener  onAmbassadorNameListener;
    /**
     * Shared by all MediaAdapter instances of this adapter: true from the start of any video
     * download until its response, and while true every other video tap only shows a please-wait
     * dialog.
     */
    private boolean isDownloadStartedGlobal;

    public QuestionsAdapter(Context context) {
        this.context = context;
    }

    /**
     * A non-empty list is kept by reference, not copied, so later changes the caller makes to it
     * show up here. Null or empty input clears whatever list is currently held, then every row is
     * redrawn.
     */
    public void setData(ArrayList<Question> models) {
        if (models != null && !models.isEmpty()) {
            this.models = models;
        } else {
            this.models.clear();
        }
        notifyDataSetChanged();
    }


    /**
     * Finds the ViewsCounter whose link equals the given one and copies its counter in place. For
     * each question the question's own list is searched first; the answer's list is searched only
     * while no match has been found yet. The list is redrawn only if something matched.
     */
    public void updateVideoViews(ViewsCounter views) {
        boolean isFound = false;
        for (Question q : models) {
            if (q.viewsCounter != null && !q.viewsCounter.isEmpty()) {
                for (ViewsCounter vC : q.viewsCounter) {
                    if (vC.link.equals(views.link)) {
                        vC.counter = views.counter;
                        isFound = true;
                        break;
                    }
                }
            }
            if (!isFound  && q.answer != null && q.answer.viewsCounter != null && !q.answer.viewsCounter.isEmpty()) {
                for (ViewsCounter vC : q.answer.viewsCounter) {
                    if (vC.link.equals(views.link)) {
                        vC.counter = views.counter;
                        isFound = true;
                        break;
                    }
                }
            }
        }
        if (isFound) {
            notifyDataSetChanged();
        }
    }

    /**
     * Copies the like count and liked flag onto every question whose id equals the Like's id,
     * redrawing after each match; a Like whose id matches nothing changes nothing.
     */
    public void refreshQuestion(Like like) {
        for (Question question : models) {
            if (TextUtils.equals(question.id, like.id)) {
                question.likeCount = like.likeCount;
                question.liked = like.liked;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Same as refreshQuestion but matches against the answer id, skipping questions that have no
     * answer.
     */
    public void refreshAnswer(Like like) {
        for (Question question : models) {
            if (question.answer != null && TextUtils.equals(question.answer.id, like.id)) {
                question.answer.likeCount = like.likeCount;
                question.answer.liked = like.liked;
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QuestionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_question_merged, parent, false));
    }

    @Override
    public void onBindViewHolder(final QuestionViewHolder holder, final int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Uses the adapter position as the item id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the views of one question row and remembers the bound position so the click listeners
     * can look up the current Question in models.
     */
    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        ImageView       avatar;
        TextView        name;
        TextView        time;
        TextView        count;
        ImageView       like;
        Button          btnLike;
        ImageView       share;
        Button          btnShare;
        TextView        text;
        TextView        replyName;
        Button btAmbassador;
        TextView        replyTime;
        TextView        replyCount;
        ImageView       replyLike;
        Button          btnLikeAns;
        ImageView       replyShare;
        Button          btnReplyShare;
        TextView        replyText;
        /**
         * Set on each bind; all click listeners below read models.get(position), so a click before
         * the first bind would use position 0.
         */
        int             position;
        MediaAdapter    mediaAdapter;
        RecyclerView    mediaRecycleView;
        View            replyContainer;
        MediaAdapter    mediaAdapterAnswer;
        RecyclerView    mediaRecycleViewAnswer;
        Button          btnAskAmbassadorFromAnswer;
        AdView          avGoogleAd;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(R.id.time);
            count = (TextView) itemView.findViewById(R.id.count);
            like = (ImageView) itemView.findViewById(R.id.iv_like_question);
            btnLike = (Button) itemView.findViewById(R.id.btn_like_question);
            share = (ImageView) itemView.findViewById(R.id.iv_share_question);
            btnShare = (Button) itemView.findViewById(R.id.btn_share_question);
            text = (TextView) itemView.findViewById(R.id.text);
            replyName = (TextView) itemView.findViewById(R.id.reply_name);
            btAmbassador = (Button) itemView.findViewById(R.id.bt_ambassador_answer);
            replyTime = (TextView) itemView.findViewById(R.id.reply_time);
            replyCount = (TextView) itemView.findViewById(R.id.reply_count);
            replyLike = (ImageView) itemView.findViewById(R.id.iv_like_answer);
            btnLikeAns = (Button) itemView.findViewById(R.id.btn_like_answer);
            replyShare = (ImageView) itemView.findViewById(R.id.iv_share_answer);
            btnReplyShare = (Button) itemView.findViewById(R.id.btn_share_answer);
            replyText = (TextView) itemView.findViewById(R.id.reply_text);
            // LinkMovementMethod is needed for the ClickableSpans built by detectLinks to receive
            // taps.
            replyText.setMovementMethod(LinkMovementMethod.getInstance());
            replyText.setHighlightColor(ContextCompat.getColor(itemView.getContext(), R.color.zipt_50_a));
            mediaRecycleView = (RecyclerView) itemView.findViewById(R.id.media_recycleview);
            replyContainer = itemView.findViewById(R.id.reply_container);
            // The listener fields are instance initialisers, which run right after super(itemView)
            // returns and before the rest of this constructor, so they are already non-null here.
            btnLike.setOnClickListener(onLikeClickListener);
            count.setOnClickListener(onLikeClickListener);
            btnShare.setOnClickListener(onShareClickListener);
            btnLikeAns.setOnClickListener(onReplyLikeClickListener);
            replyCount.setOnClickListener(onReplyLikeClickListener);
            btnReplyShare.setOnClickListener(onReplyShareClickListener);
            btAmbassador.setOnClickListener(onAmbassadorNameClickListener);

            // Each row owns one media adapter for the question and one for the answer; they are
            // created once per holder and refilled through setData on every bind.
            mediaAdapter = new MediaAdapter();
            mediaRecycleView.setAdapter(mediaAdapter);
            mediaRecycleView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            mediaRecycleViewAnswer = (RecyclerView) itemView.findViewById(R.id.media_recycleview_answer);
            mediaAdapterAnswer = new MediaAdapter();
            mediaRecycleViewAnswer.setAdapter(mediaAdapterAnswer);
            mediaRecycleViewAnswer.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            btnAskAmbassadorFromAnswer = (Button) itemView.findViewById(R.id.btn_ask_amb_from_answer);
        }

        void bindView(int position) {
            // Clearing first keeps a recycled row from showing the previous user's avatar when the
            // new user has no image.
            avatar.setImageBitmap(null);
            this.position = position;
            final Question model = models.get(position);
            if(model.user.images != null && !TextUtils.isEmpty(model.user.images.original)) {
                ImageLoader.getInstance().displayImage(model.user.images.original, avatar);
            }
            name.setText(model.user.name);
            time.setText(Tools.generateDate("HH:mm", model.createdOn));
            count.setText(model.likeCount);
            text.setText(model.question);
            //ANS
            if (model.answer == null || TextUtils.isEmpty(model.answer.answer)) {
                replyContainer.setVisibility(View.GONE);
            } else {
                replyContainer.setVisibility(View.VISIBLE);
                replyName.setText(model.ambassador.name);
                replyTime.setText(Tools.generateDate("HH:mm", model.answer.createdOn));
                replyCount.setText(model.answer.likeCount);
                replyText.setText(detectLinks(model.answer.answer));

                if (model.answer.liked) {
                    replyCount.setTextColor(ContextCompat.getColor(replyCount.getContext(), R.color.zipt));
                    replyLike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.btn_like_filled));
                } else {
                    replyCount.setTextColor(ContextCompat.getColor(replyCount.getContext(), R.color.mediumGrayText));
                    replyLike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.btn_like_empty));
                }

                // The answer's images and video counters become one strip; the strip is hidden
                // when both lists are null or empty.
                mediaAdapterAnswer.setData(model.answer.images, model.answer.viewsCounter, model.answer.uploadId, model.ambassador);
                if ((model.answer.images != null && model.answer.images.size() > 0) ||
                        (model.answer.viewsCounter != null && model.answer.viewsCounter.size() > 0)) {
                    mediaRecycleViewAnswer.setVisibility(View.VISIBLE);
                } else {
                    mediaRecycleViewAnswer.setVisibility(View.GONE);
                }

                // Set only when an answer is shown, and replaced on each bind so it opens the ask
                // screen for the ambassador of the question now bound.
                btnAskAmbassadorFromAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AskActivity.StartActivity(model.ambassador, true, context);
                    }
                });
            }
            //QUEST
            if (model.liked) {
                count.setTextColor(ContextCompat.getColor(count.getContext(), R.color.zipt));
                like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.btn_like_filled));
            } else {
                count.setTextColor(ContextCompat.getColor(count.getContext(), R.color.mediumGrayText));
                like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.btn_like_empty));
            }
            mediaAdapter.setData(model.images, model.viewsCounter, model.uploadId, model.ambassador);
            // As for the answer lists, either question list may be null.
            if ((model.images != null && model.images.size() > 0) ||
                    (model.viewsCounter != null && model.viewsCounter.size() > 0)) {
                mediaRecycleView.setVisibility(View.VISIBLE);
            } else {
                mediaRecycleView.setVisibility(View.GONE);
            }
        }

        View.OnClickListener onAmbassadorNameClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Question model = models.get(position);
                if(onAmbassadorNameListener != null) {
                    onAmbassadorNameListener.onClick(model.ambassador);
                }
            }
        };

        /**
         * Reports a question like with isQuestion true; the host is expected to toggle the like
         * and report back through refreshQuestion.
         */
        View.OnClickListener onLikeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Question model = models.get(position);
                if (onLikeClickedListener != null) {
                    onLikeClickedListener.onClick(model.ambassador.getId(), model.id, true);
                    Map<String, String> values = new HashMap<>();
                    values.put("Ambassador", model.ambassador.getName());
                    values.put("Liked", model.liked ? "No" : "Yes");
                }
            }
        };

        /**
         * Share type 1 marks the question; the answer share below passes 2.
         */
        View.OnClickListener onShareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Question model = models.get(position);
                if (onShareClickedListener != null) {
                    onShareClickedListener.onClick(model, 1);
                    Map<String, String> values = new HashMap<>();
                    values.put("Ambassador", model.ambassador.getName());
                    values.put("Shared", "Yes");
                }
            }
        };

        /**
         * Reports a like on the answer, with isQuestion false. The button is only visible when the
         * answer block is, and the handler reads model.answer.id directly.
         */
        View.OnClickListener onReplyLikeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Question model = models.get(position);
                if (onLikeClickedListener != null) {
                    onLikeClickedListener.onClick(model.ambassador.getId(), model.answer.id, false);
                    Map<String, String> values = new HashMap<>();
                    values.put("Ambassador", model.ambassador.getName());
                    values.put("Liked", model.answer.liked ? "No" : "Yes");
                }
            }
        };

        View.OnClickListener onReplyShareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Question model = models.get(position);
                if (onShareClickedListener != null) {
                    onShareClickedListener.onClick(model, 2);
                    Map<String, String> values = new HashMap<>();
                    values.put("Ambassador", model.ambassador.getName());
                    values.put("Shared", "Yes");
                }
            }
        };
    }

    /**
     * Shows images and videos in one list: positions 0 to images.size()-1 are images and the rest
     * are videos. With 2 images and 3 videos there are 5 items, and position 3 is video index 1.
     */
    public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {
        private static final int        type_image   = 0;
        private static final int        type_video   = 1;
        private ArrayList<String>       mediaImages  = new ArrayList<>();
        private ArrayList<ViewsCounter> mediaVideos  = new ArrayList<>();
        /**
         * One flag per video, parallel to mediaVideos, telling whether that video is downloading;
         * a fresh list is created on every setData.
         */
        private ArrayList<Boolean>      isDownloadStartedList = new ArrayList<>();
        private String                  uploadId;
        private Ambassador ambassador;

        /**
         * Null lists are replaced by empty ones so getItemCount and the holders never see null.
         * Replacing isDownloadStartedList with a new instance is what lets a running download
         * notice, through isShowing, that its holder now shows other data.
         */
        public void setData(ArrayList<String> images, ArrayList<ViewsCounter> videos, String uploadId, Ambassador ambassador) {
            mediaImages = images == null ? new ArrayList<String>() : images;
            mediaVideos = videos == null ? new ArrayList<ViewsCounter>() : videos;
            this.uploadId = uploadId;
            isDownloadStartedList = new ArrayList<>();
            for (int i = 0 ; i < mediaVideos.size(); i++) {
                isDownloadStartedList.add(false);
            }
            this.ambassador = ambassador;
            notifyDataSetChanged();
        }

        // Images come first, so video positions are shifted by the number of images
        public int getPositionForType(int position, int type) {
            if (type == type_image) {
                position = position;
            } else {
                position = position - mediaImages.size();
            }
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < mediaImages.size()) {
                return type_image;
            } else {
                return type_video;
            }
        }

        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == type_image) {
                return new ImageViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_media_image, parent, false));
            } else {
                return new MediaAdapter.VideoViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_media_video, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(MediaViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return mediaImages.size() + mediaVideos.size();
        }

        /**
         * Base holder for both media item types; it listens to clicks on the image view and passes
         * them to the subclass onClick override.
         */
        public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            protected ImageView   imageView;
            protected ProgressBar pbLoading;

            /**
             * Index into mediaImages or mediaVideos after getPositionForType, not the raw adapter
             * position, once a subclass has bound it.
             */
            protected int         position;

            public MediaViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.media_image);
                imageView.setOnClickListener(this);
                pbLoading = (ProgressBar) itemView.findViewById(R.id.pb_load_image);
            }

            public void bindView(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
            }
        }

        /**
         * Shows a video thumbnail slot with its view count and a progress bar that tracks the
         * download of that video.
         */
        public class VideoViewHolder extends MediaAdapter.MediaViewHolder implements View.OnClickListener {
            private TextView tvNoViews;
            private ContentLoadingProgressBar progress;
            private boolean isDownloadStarted;

            public VideoViewHolder(View itemView) {
                super(itemView);
                progress = (ContentLoadingProgressBar) itemView.findViewById(R.id.progress);
                // Hidden at creation; bindView then makes it visible or invisible from the
                // per-video download flag.
                progress.setVisibility(View.GONE);
                tvNoViews = (TextView) itemView.findViewById(R.id.tv_no_of_views);
            }

            public void bindView(int position) {
                this.position = getPositionForType(position, type_video);

                // Restores the progress bar state when a recycled holder is bound to a video whose
                // download is still running.
                isDownloadStarted = isDownloadStartedList.get(this.position);
                if (isDownloadStarted == true) {
                    progress.setVisibility(View.VISIBLE);
                } else {
                    progress.setVisibility(View.INVISIBLE);
                }
                // The literal "%s" in the views_media string is replaced by the counter, so a
                // counter of 12 inserts "12"; the outer format with "%s" returns that text
                // unchanged.
                tvNoViews.setText(String.format(Locale.getDefault(), "%s",
                        new StringBuilder().append(tvNoViews.getContext().getString(R.string.views_media))
                                .toString().replace("%s", ((ViewsCounter) mediaVideos.get(this.position)).counter + "")));
            }

            @Override
            public void onClick(View v) {
                // position here is already the video index set by bindView.
                String video_url = ((ViewsCounter) mediaVideos.get(position)).link;
                downloadAndStartVideo(video_url, uploadId);
            }

            /**
             * Opens a video from its local copy, downloading it first if that copy does not exist.
             * Taps are refused with an info dialog while this video or any other video of the
             * adapter is downloading.
             */
            public void downloadAndStartVideo(final String video_url, final String uploadId) {
                if(isDownloadStarted == true || isDownloadStartedGlobal == true) {
                    ErrorDialog.getInstance(ErrorDialog.DialogMode.INFO, null, context.getString(R.string.keyDownloadingvideo),
                            context.getString(R.string.keyPleaseWait)).show(((BaseActivity) context).getSupportFragmentManager(), ErrorDialog.TAG);
                    return;
                }

                // The local name is the md5 of the URL plus ".mp4", so the same URL always maps to
                // the same file and a finished download is reused on later taps.
                final File file = new File(LocalFilesManagement.getVideoFolder(), Tools.md5(video_url) + ".mp4");
                final String filePath;
                filePath = file.getAbsolutePath();
                // The index and list are captured so the callbacks can still clear the right flag,
                // and can tell through isShowing whether this holder has since been rebound.
                final int videoIndex = position;
                final ArrayList<Boolean> startedList = isDownloadStartedList;
                if (!file.exists()) {
                    DownloadFileManager.downloadFile(video_url, file, new DownloadFileManager.OnDownloadListener() {
                        @Override
                        public void onStart() {
                            startedList.set(videoIndex, true);
                            isDownloadStartedGlobal = true;
                            // Progress views belong to the holder, which may have been recycled
                            // for another video; they are touched only while it still shows this
                            // video from the same data set.
                            if (isShowing(videoIndex, startedList)) {
                                isDownloadStarted = true;
                                progress.setProgress(0);
                                progress.show();
                            }
                        }

                        @Override
                        public void onSetMax(int max) {
                            if (isShowing(videoIndex, startedList)) {
                                progress.setMax(max);
                            }
                        }

                        @Override
                        public void onProgress(int current) {
                            if (isShowing(videoIndex, startedList)) {
                                progress.setProgress(current);
                            }
                        }

                        @Override
                        public void onFinishDownload() {

                        }

                        @Override
                        public void onResponse(boolean response, String error) {
                            // The per-video and shared flags are cleared on success and on failure
                            // alike, so a new tap is allowed afterwards.
                            startedList.set(videoIndex, false);
                            if (isShowing(videoIndex, startedList)) {
                                progress.hide();
                                isDownloadStarted = false;
                            }
                            isDownloadStartedGlobal = false;
                            // On success the downloaded path is passed to the video listener; on
                            // failure an error dialog is shown.
                            if (response) {
                                if (onVideoClickedListener != null) {
                                    onVideoClickedListener.onClick(filePath, video_url, uploadId);
                                    Map<String, String> values = new HashMap<>();
                                    values.put("Ambassador", ambassador.getName());
                                    values.put("Gallery", "Video viewed");
                                }
                            } else {
                                ErrorDialog.getInstance(ErrorDialog.DialogMode.INFO, null, context.getString(R.string.keyError),
                                        context.getString(R.string.keyDownloadingvideo)).show(((BaseActivity) context)
                                        .getSupportFragmentManager(), ErrorDialog.TAG);

                            }
                        }
                    });
                } else {
                    // File already cached: playback is handed over at once, with no progress
                    // shown.
                    if (onVideoClickedListener != null) {
                        onVideoClickedListener.onClick(filePath, video_url, uploadId);
                        Map<String, String> values = new HashMap<>();
                        values.put("Ambassador", ambassador.getName());
                        values.put("Gallery", "Video viewed");
                    }
                }
            }

            /**
             * True only while this holder is bound to the same video index and the adapter still
             * holds the same flag list the download started with, meaning setData has not been
             * called since.
             */
            private boolean isShowing(int videoIndex, ArrayList<Boolean> startedList) {
                return position == videoIndex && isDownloadStartedList == startedList;
            }
        }

        /**
         * Loads one image URL into the thumbnail, showing the small progress bar from load start
         * until it completes, fails or is cancelled.
         */
        public class ImageViewHolder extends MediaAdapter.MediaViewHolder implements View.OnClickListener {
            public ImageViewHolder(View itemView) {
                super(itemView);
            }

            public void bindView(int position) {
                this.position = getPositionForType(position, type_image);
                String image = (String) mediaImages.get(this.position);
                ImageLoader.getInstance().displayImage(image, imageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        pbLoading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        pbLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        pbLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        pbLoading.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onClick(View v) {
                // Passes the image URL at this holder's image index to the host.
                if (onImageClickedListener != null) {
                    onImageClickedListener.onClick(mediaImages.get(position));
                    Map<String, String> values = new HashMap<>();
                    values.put("Ambassador", ambassador.getName());
                    values.put("Gallery", "Photo expanded");
                }
            }
        }

    }


    /**
     * isQuestion is true when questionId is a question id and false when it is an answer id.
     */
    public interface OnLikeClickedListener {
        public void onClick(String ambassadorId, String questionId, boolean isQuestion);
    }

    /**
     * type is 1 for sharing the question and 2 for sharing its answer.
     */
    public interface OnShareClickedListener {
        public void onClick(Question model, int type);
    }

    public interface OnImageClickedListener {
        public void onClick(String imageUrl);
    }

    /**
     * filePath is the local downloaded file; videoUrl and uploadId are passed through unchanged.
     */
    public interface OnVideoClickedListener {
        public void onClick(String filePath, String videoUrl, String uploadId);
    }

    public interface OnAmbassadorNameListener {
        public void onClick(Ambassador ambassador);
    }



    private SpannableString detectLinks(String message) {
        SpannableString ls;
        if (!TextUtils.isEmpty(message)) {
            String[] separatedByWhiteSpaces = message.split(" ");
            ls = new SpannableString(message);
            int searchFrom = 0;
            // searchFrom moves past each found link so a URL repeated in the message gets a span
            // at each occurrence, not twice at the first.
            for(String part: separatedByWhiteSpaces)
            {
                if (part.startsWith("http://") || part.startsWith("https://")) {
                    try {
                        String endPart = "";
                        endPart = String.valueOf(part.charAt(part.length() - 1));
                        // The one-character endPart matches this only when it is an ASCII letter or digit.
                        // Any other last character except '/' is removed below.
                        String expression = "^[a-zA-Z0-9]*$";
                        // Drop a trailing punctuation character, but keep a trailing slash
                        if(!endPart.matches(expression)) {
                            if(!endPart.equals("/")) {
                                part = part.substring(0, part.length() - 1);
                            }
                        }
                        final String finalPart = part;
                         ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalPart));
                                context.startActivity(browserIntent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(ContextCompat.getColor(context,R.color.zipt));
                                ds.setUnderlineText(true);
                            }
                        };
                        // The trimmed word is still a prefix of the original word, so it is found
                        // at that word's place; the end is exclusive, so the dropped punctuation
                        // is left unlinked.
                        int start = message.indexOf(part, searchFrom);
                        ls.setSpan(clickableSpan, start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        searchFrom = start + part.length();
                    } catch (Exception ee) {
                    }
                }
            }
        } else {
            // An empty message gives an empty SpannableString with no spans.
            ls = new SpannableString(message);
        }
        return ls;
    }

}
