/*
 * Shows ambassador news posts in a list, one row per post, with avatar, name, relative time, a
 * caption with coloured hashtags, a picture, an optional video button, a like count and like,
 * share and ask buttons. setData swaps the backing list and refreshes, and onBindViewHolder passes
 * each position to the holder's bindView, which reads the post and rewires the row's click
 * handlers. A like click sends a request through the activity's spice manager, and on success the
 * matching post is patched and the whole list redrawn. A share click builds a short link and opens
 * a chooser. The ctx field is shared by all rows and is filled in only when a holder is created,
 * so sharing and asking depend on at least one row having been built.
 */
package com.draronia.zipt.ambassadors.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.draronia.zipt.R;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.ambassadors.AskActivity;
import com.draronia.zipt.ambassadors.api.AmbassadorApi;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.ambassadors.models.News;
import com.draronia.zipt.ambassadors.models.data.NewsLikeData;
import com.draronia.zipt.dialogs.VideoDialog;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.utils.Tools;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {
    private ArrayList<News> models;
    /**
     * Null until the first holder is constructed; each new holder overwrites it with its own item
     * view's context.
     */
    private Context ctx;
    private BaseActivity activity;

    public NewsAdapter (BaseActivity activity) {
        this.models = new ArrayList<>();
        this.activity = activity;
    }
    /**
     * A non-empty list is kept by reference, so later changes the caller makes to it show up here;
     * null or empty clears the current list in place, which also empties a list handed in by an
     * earlier call.
     */
    public void setData (ArrayList<News> models) {
        if (models != null && !models.isEmpty()) {
            this.models = models;
        } else {
            this.models.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false));
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Looks up the row's views once at creation, so bindView only fills them in.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {
        private AdView avGoogleAd;
        private LinearLayout llNewsLayout;
        private ImageView ivAvatar;
        private TextView name;
        private TextView tvTime;
        private TextView text;
        private ImageView image;
        private ImageButton ivVideo;

        private LinearLayout llSocialLay;
        private Button btnLike;
        private ImageView ivHeart;
        private TextView tvNoLikes;
        private Button btnShare;
        private Button btnAsk;
        private TextView tvNoQuestions;


        public NewsViewHolder(View itemView) {
            super(itemView);

            llNewsLayout = (LinearLayout) itemView.findViewById(R.id.ll_news_true_layout);

            ivAvatar = (ImageView) itemView.findViewById(R.id.avatar_ambassador);

            name = (TextView) itemView.findViewById(R.id.tv_amb_name);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);

            text = (TextView) itemView.findViewById(R.id.text);

            image = (ImageView) itemView.findViewById( R.id.image);
            // Converts 40dp to pixels for the screen density, e.g. 80px at density 2.0; the
            // minimum height is that added to Tools.getScreenWidth. The cast needs the inflating
            // context to be an Activity, or a ClassCastException is thrown.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, image.getContext().getResources().getDisplayMetrics());
            int height = (int) (Tools.getScreenWidth((Activity) image.getContext()) + px);
            image.setMinimumHeight(height);
            ivVideo = (ImageButton) itemView.findViewById(R.id.iv_type_video);

            llSocialLay = (LinearLayout) itemView.findViewById(R.id.ll_social_btns);
            btnLike = (Button) itemView.findViewById(R.id.btn_like_item);
            ivHeart = (ImageView)itemView.findViewById(R.id.iv_like);
            tvNoLikes = (TextView) itemView.findViewById(R.id.tv_no_likes);

            btnShare = (Button) itemView.findViewById(R.id.btn_share_item);
            btnAsk = (Button) itemView.findViewById(R.id.btn_ask_item);
            tvNoQuestions = (TextView) itemView.findViewById(R.id.tv_no_questions);

            // the adapter takes its context from the inflated item views
            ctx = text.getContext();
        }

        void bindView (int position) {
            // Holders are reused, so the old row's pictures are cleared first; otherwise they
            // would stay visible while loading, or for good when this post has no ambassador or
            // images.
            ivAvatar.setImageBitmap(null);
            image.setImageBitmap(null);

            News model = models.get(position);

            if (model.ambassador != null) {
                ImageLoader.getInstance().displayImage(model.ambassador.getImage_url(), ivAvatar);

                name.setText(model.ambassador.name);
            } else {
                name.setText(null);
            }

            tvTime.setText(Tools.generateDateInstagram(model.createdOn));
            text.setText(colorStringsWithHashTag(model.caption, ContextCompat.getColor(text.getContext(), R.color.zipt)));

            if (model.images != null)
                ImageLoader.getInstance().displayImage(model.images.standard_resolution.url, image);
            // Only the type "video" shows the play button; the click handler looks up the post
            // again by the position given at bind time.
            if (!TextUtils.isEmpty(models.get(position).instagramType) && "video".equals(models.get(position).instagramType)) {
                ivVideo.setVisibility(View.VISIBLE);
                ivVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = models.get(position).videos.standard_resolution.url;
                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;
                        VideoDialog.getInstance(url, activity);
                    }
                });
            } else {
                ivVideo.setVisibility(View.GONE);
            }
            if (model.isLiked()) {
                ivHeart.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.ic_amb_p_like_on));
            } else {
                ivHeart.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_amb_p_like));
            }
            // A count of zero is hidden with INVISIBLE rather than GONE, so the row keeps the
            // text's space.
            if (model.likeCount == 0) {
                tvNoLikes.setVisibility(View.INVISIBLE);
            } else {
                tvNoLikes.setText(String.valueOf(model.likeCount));
                tvNoLikes.setVisibility(View.VISIBLE);
            }

            // All three handlers are reset on every bind so a reused row acts on its current post,
            // not an earlier one.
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
            btnAsk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Ambassador amb = new Ambassador();
                    // Integer.parseInt throws NumberFormatException if ambassadorId is not a whole
                    // number; name and picture fall back to null when no ambassador object is
                    // attached.
                    amb.id = Integer.parseInt(model.ambassadorId);
                    amb.name = model.ambassador != null ? model.ambassador.name : null;
                    amb.image_url = model.ambassador != null ? model.ambassador.getImage_url() : null;

                    AskActivity.StartActivity(amb, true, ctx);
                }
            });

        }
    }

    /**
     * Splits on single spaces and finds each token with indexOf from the end of the one before,
     * colouring tokens that start with "#". For "hi #a #a" the tokens sit at 0, 3 and 6, giving
     * spans 3 to 5 and 6 to 8. Empty tokens from double spaces match at searchFrom with length 0
     * and do not move it. A null or empty sentence returns an empty string.
     */
    public SpannableString colorStringsWithHashTag(String sentence, int color) {
        SpannableString word;
        if (TextUtils.isEmpty(sentence)) {
            word = new SpannableString("");
        } else {
            final String[] separated = sentence.split(" ");
            word = new SpannableString(sentence);
            // search each word after the previous one so repeated or overlapping words map to their own position
            int searchFrom = 0;
            for (String spanit : separated) {
                int start = sentence.indexOf(spanit, searchFrom);
                if (spanit.startsWith("#")) {
                    word.setSpan(new ForegroundColorSpan(color), start,
                            start + spanit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                searchFrom = start + spanit.length();
            }
        }
        return word;
    }

    public void likeNews(final String newsId) {
        // Called with true before the request is sent.
        activity.workHandle(true);
        AmbassadorApi.LikeNews like = new AmbassadorApi.LikeNews(newsId);
        activity.getSpiceManager().execute(like, new CustomSpiceListener<NewsLikeData>(activity) {
            @Override
            public void onRequestSuccess(NewsLikeData newsLikeData) {
                super.onRequestSuccess(newsLikeData);
                // A null reply or one without data leaves every post unchanged.
                if (newsLikeData == null || newsLikeData.data == null) return;

                // Posts are matched by id string; only the first match takes the server's liked
                // flag and count, then the whole list is redrawn rather than just that row.
                for (News news : models) {
                    if (news.id.equals(newsId)) {
                        news.liked = newsLikeData.data.liked;
                        news.likeCount = newsLikeData.data.likeCount;
                        NewsAdapter.this.notifyDataSetChanged();
                        break;
                    }
                }
            }
        });
    }

    /**
     * The subject and link title are the ambassador's name, or null with no ambassador attached;
     * the ambassador id comes from that object when present, else from the post's own ambassadorId
     * field.
     */
    public void share(News model) {

        final Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
        txtIntent.setType("text/plain");

        final String idNum = model.id;
        final String sharetext = model.ambassador != null ? model.ambassador.getName() : null;
        final String ambassadorId = model.ambassador != null ? String.valueOf(model.ambassador.getId()) : model.ambassadorId;
        final String descripText = model.caption;

        txtIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sharetext);

        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier(idNum)
                .setTitle(sharetext)
                .setContentDescription(descripText)
                .setContentImageUrl(model.images != null ? model.images.standard_resolution.url : null)
                .addContentMetadata("myId", ZiptApp.getSharedPreferences().getCustomString("my_phone_number"))
                .addContentMetadata("ambassadorId", ambassadorId);

        LinkProperties lp = new LinkProperties()
                .setChannel("ambassadors")
                .setFeature("share");

        // The link is made asynchronously; on error the message is shown as a toast and nothing is
        // shared, otherwise the URL becomes the shared text and a chooser titled with
        // R.string.share is started from ctx.
        buo.generateShortUrl(ctx, lp, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error != null) {
                    Toast.makeText(ctx, error.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
                ctx.startActivity(Intent.createChooser(txtIntent, ctx.getString(R.string.share)));
            }
        });
    }
}
