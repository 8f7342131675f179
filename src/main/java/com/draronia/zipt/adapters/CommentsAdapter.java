/*
 * Shows one news post as a header row followed by comment rows in a RecyclerView, and runs an
 * interaction counter that triggers a full-screen ad. Position 0 is always bound by ViewHolderNews
 * from newsDataItem; every other position is bound by ViewHolderComments from list, whose index 0
 * holds a placeholder so list indexes match adapter positions. Ambassador taps, likes and shares
 * each call loadInterstitialAdIfNeeded, which keeps a count in shared preferences and loads an
 * interstitial every eleventh call. The adapter is its own ad listener and shows the ad as soon as
 * it is loaded. Like responses are written back into newsDataItem so later binds show the returned
 * state.
 */
package com.draronia.zipt.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.draronia.zipt.R;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.ambassadors.ProfileActivity;
import com.draronia.zipt.ambassadors.api.AmbassadorApi;
import com.draronia.zipt.ambassadors.models.Comment;
import com.draronia.zipt.ambassadors.models.News;
import com.draronia.zipt.ambassadors.models.data.NewsLikeData;
import com.draronia.zipt.dialogs.VideoDialog;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.utils.Tools;
import com.draronia.zipt.views.NewsImageView;
import com.draronia.zipt.views.fonts.TextViewHelveticaRegular;
import com.draronia.zipt.views.fonts.TextViewHelveticaThin;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the interstitial listener, so the ad loaded from the news header's counter is shown
 * by onInterstitialLoaded below.
 */
public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MoPubInterstitial.InterstitialAdListener {

    BaseActivity activity;
    List<Comment> list;
    /**
     * Stays false until setData runs; while false, comment rows are bound with their text block
     * and date hidden.
     */
    boolean commentsExist = false;

    /**
     * One shared empty Comment fills the slots for the header and the new-comment row, so list
     * size equals the row count.
     */
    Comment itemPlaceholder = new Comment();
    News newsDataItem;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    MoPubInterstitial mInterstitial;

    public CommentsAdapter(BaseActivity context) {

        this.activity = context;

        list = new ArrayList<>();

        mInterstitial = new MoPubInterstitial(activity, "YOUR_MOPUB_AD_UNIT_ID");
        mInterstitial.setInterstitialAdListener(this);
    }

    /**
     * Replaces any earlier placeholders and comments with one placeholder plus the data, so
     * comment k lands at adapter position k + 1; for example, 3 comments give 4 rows.
     */
    public void setData(List<Comment> data) {
        commentsExist = true;
        list.clear();
        list.add(0, itemPlaceholder); //header = comment data placeholder
        list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Puts two placeholders in front of whatever is already in list and sends no change
     * notification, so the new rows show up only after a later notify, such as the one in setData.
     */
    public void setNewsDataItem(News item) {
        newsDataItem = item;
        //this is a bit hacky.
        list.add(0, itemPlaceholder); //header - placeholder
        list.add(1, itemPlaceholder); //header - placeholder for new comment
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the news header; the new-comment placeholder at position 1 is bound
        // as an ordinary comment row.
        if(position == 0) {
            return TYPE_HEADER;
        } else  {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        // The view type comes from getItemViewType, so the header layout is inflated only for
        // position 0.
        if (viewType == TYPE_ITEM) {
            viewHolder = new ViewHolderComments(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false));
        } else {
            viewHolder = new ViewHolderNews(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_news, parent, false));
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Comment rows need the position to index list, while the header reads the single
        // newsDataItem field and needs none.
        if (holder instanceof ViewHolderComments) {
            ((ViewHolderComments) holder).bindView(position);
        } else if (holder instanceof ViewHolderNews) {
            ((ViewHolderNews) holder).bindView();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the placeholders too, so the count is the number of comments plus the header
        // slots.
        return list != null ? list.size() : 0;
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // The load is started only by loadInterstitialAdIfNeeded; the ad is shown at once when
        // ready. The other callbacks are empty, so a failed load is not retried until the counter
        // wraps again.
        if (interstitial.isReady()) {
            mInterstitial.show();
        }
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
    }

    /**
     * Binds one comment: author name, text, relative date, and an avatar drawn over a block of
     * initials.
     */
    public class ViewHolderComments extends RecyclerView.ViewHolder {

        ImageView authorAvatar;
        Button btnItem;
        TextViewHelveticaRegular authorName;
        TextViewHelveticaThin commentText;
        TextViewHelveticaThin commentCreatedOn;
        TextViewHelveticaRegular btnFollow;
        TextViewHelveticaThin btnFollowing;
        TextView authorInitials;
        RelativeLayout letterLayout;
        LinearLayout llComment;

        public ViewHolderComments(View view) {
            super(view);
            authorAvatar = (ImageView) view.findViewById(R.id.author_avatar);
            btnItem = (Button) view.findViewById(R.id.bt_item_button);
            authorName = (TextViewHelveticaRegular) view.findViewById(R.id.tvName);
            commentText = (TextViewHelveticaThin) view.findViewById(R.id.tvText);
            commentCreatedOn = (TextViewHelveticaThin) view.findViewById(R.id.tvCreatedOn);
            btnFollow = (TextViewHelveticaRegular) view.findViewById(R.id.btnFollow);
            btnFollowing = (TextViewHelveticaThin) view.findViewById(R.id.btnFollowing);
            authorInitials = (TextView) view.findViewById(R.id.author_initials);
            letterLayout = (RelativeLayout) view.findViewById(R.id.letter_layout);
            llComment = (LinearLayout) view.findViewById(R.id.ll_comments);
        }

        public void bindView(final int position) {
            // Holders are recycled, so the old bitmap is cleared and the initials block is shown
            // again before the new row is bound.
            authorAvatar.setImageBitmap(null);
            letterLayout.setVisibility(View.VISIBLE);

            // Before setData has run, the row keeps its avatar area but hides the comment body and
            // date.
            if (!commentsExist) {
                commentCreatedOn.setVisibility(View.GONE);
                llComment.setVisibility(View.GONE);
            } else {
                final Comment comment = list.get(position);
                llComment.setVisibility(View.VISIBLE);
                commentCreatedOn.setVisibility(View.VISIBLE);
                commentText.setText(comment.getComment());
                authorName.setText(comment.getAuthor());
                commentCreatedOn.setText(Tools.generateDateInstagram(comment.createdOn));

                authorInitials.setText(Tools.getInitials(comment.getAuthor()));
                // The initials stay visible until the avatar finishes loading; on failure or
                // cancel they remain as the fallback.
                ImageLoader.getInstance().displayImage(comment.image, authorAvatar, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // INVISIBLE rather than GONE keeps the initials block's space, so the row
                        // layout does not shift when the image arrives.
                        ViewHolderComments.this.letterLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        }
    }

    /**
     * Binds the header: ambassador, caption, post image, optional video button, like state and
     * share button.
     */
    private class ViewHolderNews extends RecyclerView.ViewHolder {
        private RelativeLayout rlRoot;

        private ImageView ivAvatar;
        private Button btAvatar;
        private TextView name;
        private TextView tvTime;
        private TextView text;
        private NewsImageView image;
        private ImageButton ivVideo;

        private Button btnLike;
        private ImageView ivHeart;
        private TextView tvNoLikes;
        private Button btnShare;

        int position; //not being used

        public ViewHolderNews(View itemView) {
            super(itemView);
            rlRoot = (RelativeLayout) itemView.findViewById(R.id.rl_root);

            ivAvatar = (ImageView) itemView.findViewById(R.id.avatar_ambassador);

            btAvatar = (Button) itemView.findViewById(R.id.bt_item_button);

            name = (TextView) itemView.findViewById(R.id.tv_amb_name);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            text = (TextView) itemView.findViewById(R.id.text);
            image = (NewsImageView) itemView.findViewById(R.id.image);
            // Reserves a minimum image height of screen width plus 40dp before the image loads; at
            // 1080 px wide and density 3, 40dp is 120 px, giving 1200 px.
            float margins = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    image.getContext().getResources().getDisplayMetrics());

            int imageHeight = (int) (Tools.getScreenWidth((Activity)image.getContext()) + margins);
            image.setMinimumHeight(imageHeight);
            ivVideo = (ImageButton) itemView.findViewById(R.id.iv_type_video);
            btnLike = (Button) itemView.findViewById(R.id.btn_like_item);
            ivHeart = (ImageView) itemView.findViewById(R.id.iv_like);
            tvNoLikes = (TextView) itemView.findViewById(R.id.tv_no_likes);
            btnShare = (Button) itemView.findViewById(R.id.btn_share_item);
        }


            /**
             * Reads newsDataItem rather than list, so setNewsDataItem must have been called before
             * the header is bound.
             */
            public void bindView() {
                ivAvatar.setImageBitmap(null);
                image.setImageBitmap(null);

                final News model = newsDataItem;
                // When the ambassador is absent, the name text and the two tap listeners are not
                // set in this bind.
                if (model.ambassador != null) {
                    ImageLoader.getInstance().displayImage(model.ambassador.getImage_url(), ivAvatar);

                    name.setText(model.ambassador.name);
                    View.OnClickListener onAmbassadorNameClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opening the profile counts as an interaction before the profile
                            // screen starts.
                            loadInterstitialAdIfNeeded();
                            ProfileActivity.StartActivity(model.ambassador.getId(), activity);
                        }
                    };
                    name.setOnClickListener(onAmbassadorNameClickListener);
                    btAvatar.setOnClickListener(onAmbassadorNameClickListener);
                }
                tvTime.setText(Tools.generateDateInstagram(model.createdOn));

                // Hashtag words in the caption are drawn in the app's R.color.zipt color; an empty
                // caption gives empty text.
                text.setText(colorStringsWithHashTag(model.caption, ContextCompat.getColor(text.getContext(), R.color.zipt)));

                // Without images the post image stays cleared from the reset at the top of
                // bindView.
                if (model.images != null)
                    ImageLoader.getInstance().displayImage(model.images.standard_resolution.url, image);

                // The play button appears only when the type is exactly "video"; any other type
                // hides it.
                if (!TextUtils.isEmpty(model.instagramType) && "video".equals(model.instagramType)) {
                    ivVideo.setVisibility(View.VISIBLE);
                    ivVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String videoUrl = model.videos.standard_resolution.url;
                            if (!videoUrl.startsWith("http://")
                                    && !videoUrl.startsWith("https://")) {
                                videoUrl = "http://" + videoUrl;
                            }
                            VideoDialog.getInstance(videoUrl, activity);
                        }
                    });
                } else {
                    ivVideo.setVisibility(View.GONE);
                }

                // The heart and count are drawn from the model first; later likes redraw them from
                // the server response.
                showLikes(model);
                btnLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        likeNews(model.id);
                    }
                });

                btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share(model);
                    }
                });

                // Double-tapping the post image likes it, the same as the like button; single taps
                // are consumed and do nothing else.
                image.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent event) {
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent event) {
                        likeNews(model.id);
                        return true;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent event) {
                        return true;
                    }
                });

        }

        /**
         * Picks the filled or outline heart from isLiked and hides the count when it is zero,
         * keeping its space so the row does not reflow.
         */
        public void showLikes(News model) {
            if (model.isLiked()) {
                ivHeart.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_amb_p_like_on));
            } else {
                ivHeart.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_amb_p_like));
            }

            if (model.likeCount == 0) {
                tvNoLikes.setVisibility(View.INVISIBLE);
            } else {
                tvNoLikes.setText(String.valueOf(model.likeCount));
                tvNoLikes.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Each like counts as an interaction, then sends the request; the UI changes only when a
         * response arrives.
         */
        public void likeNews(String newsId) {
            loadInterstitialAdIfNeeded();

            AmbassadorApi.LikeNews request = new AmbassadorApi.LikeNews(newsId);
            activity.getSpiceManager().execute(request, new CustomSpiceListener<NewsLikeData>(activity) {
                @Override
                public void onRequestSuccess(NewsLikeData newsLikeData) {
                    super.onRequestSuccess(newsLikeData);

                    // A null response or null data leaves both the stored item and the heart
                    // unchanged.
                    if (newsLikeData != null && newsLikeData.data != null) {
                        // Copying into newsDataItem makes the next bindView, which reads the
                        // stored item, show the returned like state.
                        newsDataItem.liked = newsLikeData.data.liked;
                        newsDataItem.likeCount = newsLikeData.data.likeCount;
                        showLikes(newsLikeData.data);
                    }
                }
            });

        }

        /**
         * Builds a plain-text send intent whose text is a short link; the chooser opens only after
         * the link is created asynchronously.
         */
        public void share(News ambassadorNews) {

            loadInterstitialAdIfNeeded();

            Intent txtIntent = new Intent (android.content.Intent.ACTION_SEND);
            txtIntent.setType("text/plain");
            String canonicalId = ambassadorNews.id;
            // ambassador and images are optional; their fields are only added when they are set.
            String title = ambassadorNews.ambassador != null ? ambassadorNews.ambassador.getName() : null;
            String description = ambassadorNews.caption;
            txtIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
            // The link carries the news id, title and caption, plus the phone number stored under
            // my_phone_number as myId metadata.
            BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                    .setCanonicalIdentifier(canonicalId)
                    .setTitle(title)
                    .setContentDescription(description)
                    .addContentMetadata("myId", ZiptApp.getSharedPreferences().getCustomString("my_phone_number"));
            if (ambassadorNews.images != null) {
                branchUniversalObject.setContentImageUrl(ambassadorNews.images.standard_resolution.url);
            }
            if (ambassadorNews.ambassador != null) {
                branchUniversalObject.addContentMetadata("ambassadorId", ambassadorNews.ambassador.getId());
            }
            // Channel and feature tag the generated link as an ambassador share.
            LinkProperties linkProperties = new LinkProperties()
                    .setChannel("ambassadors")
                    .setFeature("share");
            branchUniversalObject.generateShortUrl(activity, linkProperties, new Branch.BranchLinkCreateListener() {
                @Override
                public void onLinkCreate(String url, BranchError error) {
                    // On an error the message is toasted; a null URL with no error ends the share
                    // silently with no chooser.
                    if (error != null || url == null) {
                        if (error != null)
                            Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The link is the only body text; the subject was already set to the
                    // ambassador name, or null.
                    txtIntent .putExtra(android .content.Intent.EXTRA_TEXT, url);
                    activity.startActivity(Intent.createChooser(txtIntent, activity.getString(R.string.share)));
                }
            });
        }

        /**
         * Keeps a counter under interactionTimes in the private preferences file "No of
         * interactions", so the count survives restarts and is shared by every header holder.
         */
        public void loadInterstitialAdIfNeeded() {
            SharedPreferences interactionTimeSharedPreferences = rlRoot.getContext().getSharedPreferences("No of interactions", Context.MODE_PRIVATE);
            SharedPreferences.Editor interactionTimeEditor = interactionTimeSharedPreferences.edit();
            int interactionTimes = interactionTimeSharedPreferences.getInt("interactionTimes", 0);
            // From 0, ten calls raise the counter to 10; the eleventh sees 10, resets it to 0 and
            // loads the ad, so a load happens on every eleventh interaction.
            if (interactionTimes == 10) {
                interactionTimes = 0;
                mInterstitial.load();
            } else {
                interactionTimes += 1;
            }
            interactionTimeEditor.putInt("interactionTimes", interactionTimes);
            // commit writes synchronously, so the next interaction reads the updated count.
            interactionTimeEditor.commit();
        }
    }

    /**
     * Checks a string for HashTags and colors them
     *
     * @param message Message to be checked for HashTags
     * @param color   Color to color the HashTags with
     * @return Returns the string formatted with colored hash tags
     */
    private SpannableString colorStringsWithHashTag(String message, int color) {
        // Null or empty captions return an empty spannable instead of being split.
        if (TextUtils.isEmpty(message)) {
            return new SpannableString("");
        }

        // Splitting on single spaces only: a word after a newline stays in the same token, so
        // "a\n#b" is not colored because that token starts with "a".
        String[] strings = message.split(" ");

        SpannableString sString = new SpannableString(message);

        // words are searched in order so repeated words map to their own position
        int searchFrom = 0;
        for (String string : strings) {
            // Example: "#a x #a" finds the first "#a" at 0 to 2, "x" at 3, and the second "#a" by
            // searching from 4, giving 5 to 7. Empty tokens from double spaces match at searchFrom
            // and do not move it.
            int stringStartIndex = message.indexOf(string, searchFrom);
            int stringEndIndex = stringStartIndex + string.length();
            searchFrom = stringEndIndex;
            // Any token starting with "#" is colored whole, including trailing punctuation, as in
            // "#tag," or a lone "#".
            if (string.startsWith("#")) {
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                sString.setSpan(foregroundColorSpan, stringStartIndex, stringEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return sString;
    }

}
