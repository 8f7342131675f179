/*
 * Feeds a RecyclerView with a mixed list of Discover rows: news posts, user questions with an
 * optional ambassador answer, and one ambassador bar row placed at discoverViewPosition. The row
 * type comes first from the position and then from whether the row's news is null, and each holder
 * reads its row from the shared data list by the position saved in bindView. Each question row
 * holds two nested MediaAdapter strips that show images first and then videos; a video is
 * downloaded to a local file before it is handed to the play listener. Comment, share and profile
 * taps go through a persisted counter that loads a MoPub interstitial, and callers push server
 * updates back through refreshQuestion, refreshAnswer, updateVideoViews and refreshLikeStatus.
 */
package com.draronia.zipt.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.ambassadors.CommentActivity;
import com.draronia.zipt.ambassadors.NewsActivity;
import com.draronia.zipt.ambassadors.ProfileActivity;
import com.draronia.zipt.ambassadors.adapters.QuestionsAdapter;
import com.draronia.zipt.ambassadors.api.AmbassadorApi;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.ambassadors.models.Discover;
import com.draronia.zipt.ambassadors.models.Like;
import com.draronia.zipt.ambassadors.models.News;
import com.draronia.zipt.ambassadors.models.Question;
import com.draronia.zipt.ambassadors.models.ViewsCounter;
import com.draronia.zipt.ambassadors.models.data.NewsLikeData;
import com.draronia.zipt.ambassadors.views.AmbassadorBarView;
import com.draronia.zipt.dialogs.ErrorDialog;
import com.draronia.zipt.dialogs.VideoDialog;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.files.LocalFilesManagement;
import com.draronia.zipt.networking.api.chat.DownloadFileManager;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.utils.Tools;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Also acts as the interstitial listener, so the ad created in loadInterstitialAdIfNeeded reports
 * back here and is shown once it has loaded.
 */
public class NewDiscoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements MoPubInterstitial.InterstitialAdListener {

	/**
	 * View type codes returned by getItemViewType; TYPE_DISCOVER is declared further down.
	 */
	private static final int TYPE_NEWS = 1;
	private static final int TYPE_QUESTION = 2;

	public QuestionsAdapter.OnImageClickedListener onImageClickedListener;
	public QuestionsAdapter.OnVideoClickedListener onVideoClickedListener;
	public QuestionsAdapter.OnLikeClickedListener onLikeClickedListener;
	public QuestionsAdapter.OnShareClickedListener onShareClickedListener;
	public QuestionsAdapter.OnAmbassadorNameListener onAmbassadorNameListener;
	/**
	 * Top margin in pixels given to the row at position 0. It starts at 300 and is replaced by
	 * setFirstItemMarginTop.
	 */
	private int firstItemMarginTop = 300;
	private AskAmbassador askAmbassadorListener;


	/**
	 * Lets the host react when the ask button under an answer is tapped, receiving that answer's
	 * ambassador.
	 */
	public interface AskAmbassador {
		void onAskAmbassador(Ambassador ambassador);
	}

	/**
	 * Rows shown by the list, including the placeholder row that setData inserts for the
	 * ambassador bar.
	 */
	ArrayList<Discover> data = new ArrayList<>();

	private Activity act;
	private News currentNews;
	private static final int TYPE_DISCOVER = 3;
	/**
	 * Index of the ambassador bar row. getItemViewType returns TYPE_DISCOVER for this index
	 * whatever Discover object sits there.
	 */
	private int discoverViewPosition = 3;
	/**
	 * Set by the most recently created discover holder, so setDiscoverList can push new
	 * ambassadors into the bar that already exists.
	 */
	private AmbassadorBarView discoverAmbassadorView;
	ArrayList<Ambassador> discoverList = new ArrayList<>();
	/**
	 * True while the placeholder row still has to be inserted. setData clears it after inserting,
	 * and setDiscoverViewPosition sets it again.
	 */
	private Boolean resetDiscoverView = true;

	public NewDiscoverAdapter(Activity act) {
		this.act = act;

	}

	public void setAskAmbassadorListener(AskAmbassador askAmbassadorListener) {
		this.askAmbassadorListener = askAmbassadorListener;
	}

	/**
	 * Replaces the list by reference and then inserts a placeholder row into the caller's own
	 * list, so that list grows by one. Null or empty input is ignored and the previous rows stay.
	 * A shorter list than discoverViewPosition gets the placeholder on a later call, once it is long
	 * enough.
	 */
	public void setData(ArrayList<Discover> m) {
		if (m != null && !m.isEmpty()) {

			data = m;
			if (resetDiscoverView && data.size() >= discoverViewPosition) {
				data.add(discoverViewPosition, new Discover());
				resetDiscoverView = false;
			}

			notifyDataSetChanged();

		}
	}

	/**
	 * If the bar exists it is refreshed at once; otherwise the list is kept and read when the
	 * discover holder is created.
	 */
	public void setDiscoverList(ArrayList<Ambassador> ambassadorArrayList) {
		this.discoverList = ambassadorArrayList;
		if (discoverAmbassadorView != null)
			discoverAmbassadorView.setData(discoverList, null);
	}

	/**
	 * Only arms the flag, so the placeholder is inserted at the new index on the next setData
	 * call; rows already in the list are not moved.
	 */
	public void setDiscoverViewPosition(int discoverViewPosition) {
		this.discoverViewPosition = discoverViewPosition;
		resetDiscoverView = true;
	}

	/**
	 * Position is checked before the row, so the placeholder at discoverViewPosition never has its
	 * news field read. Any other row is news when news is non-null and a question otherwise.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == discoverViewPosition) {
			return TYPE_DISCOVER;
		}
		return data.get(position).news == null ? TYPE_QUESTION : TYPE_NEWS;
	}

	/**
	 * Each view type gets its own layout and holder class; onBindViewHolder later tells them apart
	 * with instanceof.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		if (viewType == TYPE_NEWS) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_new, parent, false);
			holder = new ViewHolderNews(v);
		}
		else if (viewType == TYPE_QUESTION) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_merged_new, parent, false);
			holder = new ViewHolderQuestion(v);
		}
		else if (viewType == TYPE_DISCOVER) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_ambassadors, parent, false);
			holder = new ViewHolderDiscover(v);
		}
		return holder;

	}

	/**
	 * Sends the bind to the matching holder, which stores the position for its click listeners to
	 * use.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		if (holder instanceof ViewHolderNews) ((ViewHolderNews) holder).bindView(position);
		else if (holder instanceof ViewHolderQuestion) ((ViewHolderQuestion) holder).bindView(position);
		else if (holder instanceof ViewHolderDiscover) ((ViewHolderDiscover) holder).bindView(position);
	}

	/**
	 * Counts every row in data, including the placeholder.
	 */
	@Override
	public int getItemCount() {
		return data.size();
	}


	/**
	 * Question row with an optional answer block below it. The click listeners are created once
	 * per holder and read the row from the position stored by the latest bindView, so they follow
	 * the holder as it is recycled.
	 */
	public class ViewHolderQuestion extends RecyclerView.ViewHolder {

		/**
		 * Shared by the ambassador name button and the avatar button of the answer block.
		 */
		View.OnClickListener onAmbassadorNameClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Question model = getItem(position);
				if (onAmbassadorNameListener != null) {
					onAmbassadorNameListener.onClick(model.ambassador);
				}
			}
		};

		/**
		 * Passes true as the last argument to mark a question like; the answer listener below
		 * passes false with the answer id.
		 */
		View.OnClickListener onLikeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Question model = getItem(position);

				if (onLikeClickedListener != null) {
					onLikeClickedListener.onClick(model.ambassador.getId(), model.id, true);

					Map<String, Object> values = new HashMap<>();
					values.put("Ambassador", model.ambassador.getName());
					// Records the state the tap moves to: a question that is already liked is
					// being unliked, so it logs "No", and an unliked one logs "Yes".
					values.put("Liked", model.liked ? "No" : "Yes");
					Tools.trackEvent(act, "Ambassadors - Interaction", values);

				}

			}
		};

		View.OnClickListener onShareClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Question model = getItem(position);
				if (onShareClickedListener != null) {
					// Share kind 1 marks the question, and 2 in the answer listener marks the
					// answer.
					onShareClickedListener.onClick(model, 1);

					Map<String, Object> values = new HashMap<>();
					values.put("Ambassador", model.ambassador.getName());
					values.put("Shared", "Yes");
					Tools.trackEvent(act, "Ambassadors - Interaction", values);
				}

			}
		};

		View.OnClickListener onReplyLikeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Question model = getItem(position);

				if (onLikeClickedListener != null) {
					// Uses the answer's id and liked flag, so it needs model.answer to be
					// non-null; the answer buttons sit inside replyContainer, which is hidden when
					// there is no answer text.
					onLikeClickedListener.onClick(model.ambassador.getId(), model.answer.id, false);

					Map<String, Object> values = new HashMap<>();
					values.put("Ambassador", model.ambassador.getName());
					values.put("Liked", model.answer.liked ? "No" : "Yes");
					Tools.trackEvent(act, "Ambassadors - Interaction", values);
				}

			}
		};

		View.OnClickListener onReplyShareClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Question model = getItem(position);

				if (onShareClickedListener != null) {
					onShareClickedListener.onClick(model, 2);

					Map<String, Object> values = new HashMap<>();
					values.put("Ambassador", model.ambassador.getName());
					values.put("Shared", "Yes");
					Tools.trackEvent(act, "Ambassadors - Interaction", values);
				}

			}
		};

		RelativeLayout rlRoot;
		ImageView avatar;
		TextView name;
		TextView time;
		TextView count;
		ImageView like;
		Button btnLike;
		ImageView share;
		Button btnShare;
		TextView text;
		TextView replyName;
		Button btAmbassador;
		Button btAvatar;
		TextView replyTime;
		ImageView ivAmbAvatar;
		TextView replyCount;
		ImageView replyLike;
		Button btnLikeAns;
		ImageView replyShare;
		Button btnReplyShare;
		TextView replyText;
		RecyclerView mediaRecycleView;
		View replyContainer;
		/**
		 * Row index saved by bindView and read by every listener above.
		 */
		int position;
		MediaAdapter mediaAdapter;
		RecyclerView mediaRecycleViewAnswer;
		MediaAdapter mediaAdapterAnswer;
		Button btnAskAmbassadorFromAnswer;

		public ViewHolderQuestion(View itemView) {
			super(itemView);
			rlRoot = (RelativeLayout) itemView.findViewById(R.id.rl_root);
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
			btAvatar = (Button) itemView.findViewById(R.id.bt_item_button);
			replyTime = (TextView) itemView.findViewById(R.id.reply_time);
			ivAmbAvatar = (ImageView) itemView.findViewById(R.id.avatar_ambassador);
			replyCount = (TextView) itemView.findViewById(R.id.reply_count);
			replyLike = (ImageView) itemView.findViewById(R.id.iv_like_answer);
			btnLikeAns = (Button) itemView.findViewById(R.id.btn_like_answer);
			replyShare = (ImageView) itemView.findViewById(R.id.iv_share_answer);
			btnReplyShare = (Button) itemView.findViewById(R.id.btn_share_answer);
			replyText = (TextView) itemView.findViewById(R.id.reply_text);
			// The movement method makes the ClickableSpans that detectLinks adds to the answer
			// text respond to taps, and the highlight color is shown while one is pressed.
			replyText.setMovementMethod(LinkMovementMethod.getInstance());
			replyText.setHighlightColor(ContextCompat.getColor(itemView.getContext(), R.color.zipt_50_a));
			mediaRecycleView = (RecyclerView) itemView.findViewById(R.id.media_recycleview);
			replyContainer = (View) itemView.findViewById(R.id.reply_container);

			// The like count text is also a like target, for both the question and the answer.
			btnLike.setOnClickListener(onLikeClickListener);
			count.setOnClickListener(onLikeClickListener);
			btnShare.setOnClickListener(onShareClickListener);
			btnLikeAns.setOnClickListener(onReplyLikeClickListener);
			replyCount.setOnClickListener(onReplyLikeClickListener);
			btnReplyShare.setOnClickListener(onReplyShareClickListener);
			btAmbassador.setOnClickListener(onAmbassadorNameClickListener);
			btAvatar.setOnClickListener(onAmbassadorNameClickListener);

			// Each holder owns two horizontal media strips, one for the question and one for the
			// answer, and each keeps its own download flags.
			mediaAdapter = new MediaAdapter();
			mediaRecycleView.setAdapter(mediaAdapter);
			mediaRecycleView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));

			mediaRecycleViewAnswer = (RecyclerView) itemView.findViewById(R.id.media_recycleview_answer);
			mediaAdapterAnswer = new MediaAdapter();
			mediaRecycleViewAnswer.setAdapter(mediaAdapterAnswer);
			mediaRecycleViewAnswer.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));

			btnAskAmbassadorFromAnswer = (Button) itemView.findViewById(R.id.btn_ask_amb_from_answer);

		}

		/**
		 * Reads the question of the row, so it is only valid for positions whose view type is
		 * TYPE_QUESTION.
		 */
		private Question getItem(int position) {
			return data.get(position).question;
		}

		/**
		 * Fills the question part, then shows or hides the answer block, sets both like icons and
		 * media strips, and finally adjusts the top margin.
		 */
		void bindView(int position) {
			// Clears the avatar first so a recycled holder does not show the previous user's
			// picture while the new one loads or when this user has no image.
			avatar.setImageBitmap(null);

			this.position = position;

			final Question model = getItem(position);
			if (model.user.images != null && !TextUtils.isEmpty(model.user.images.original))
				ImageLoader.getInstance().displayImage(model.user.images.original, avatar);
			name.setText(model.user.name);
			time.setText(Tools.generateDateInstagram(model.createdOn));
			count.setText(model.likeCount);
			text.setText(model.question);

			// The answer block is shown only when an answer exists and its text is non-empty;
			// otherwise it is hidden and its views keep their old contents.
			if (model.answer != null && !TextUtils.isEmpty(model.answer.answer)) {
				replyContainer.setVisibility(View.VISIBLE);
				replyName.setText(model.ambassador.name);
				replyTime.setText(Tools.generateDateInstagram(model.answer.createdOn));
				replyCount.setText(model.answer.likeCount);
				replyText.setText(detectLinks(model.answer.answer));
				if (model.answer.liked)
					replyLike.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.ic_amb_p_like_on));
				else
					replyLike.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.ic_amb_p_like));

				// The strip is refilled even when it ends up hidden, so its flags and lists always
				// match this row.
				mediaAdapterAnswer.setData(model.answer.images, model.answer.viewsCounter, model.answer.uploadId, model.ambassador);

				if ((model.answer.images != null && model.answer.images.size() > 0) ||
						(model.answer.viewsCounter != null && model.answer.viewsCounter.size() > 0))
					mediaRecycleViewAnswer.setVisibility(View.VISIBLE);
				else
					mediaRecycleViewAnswer.setVisibility(View.GONE);

				// A new listener is set on each bind so that it captures this row's ambassador and
				// not one from a recycled row.
				btnAskAmbassadorFromAnswer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (askAmbassadorListener != null) askAmbassadorListener.onAskAmbassador(model.ambassador);
					}
				});

				ImageLoader.getInstance().displayImage(model.ambassador.getImage_url(), ivAmbAvatar);
			} else {
				replyContainer.setVisibility(View.GONE);
			}

			// The like icon is set on every bind because recycled holders keep whatever icon they
			// showed last.
			if (model.liked)
				like.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.ic_amb_p_like_on));
			else
				like.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.ic_amb_p_like));

			mediaAdapter.setData(model.images, model.viewsCounter, model.uploadId, model.ambassador);
			// As in the answer path, either question list may be null.
			if ((model.images != null && model.images.size() > 0) ||
					(model.viewsCounter != null && model.viewsCounter.size() > 0))
				mediaRecycleView.setVisibility(View.VISIBLE);
			else
				mediaRecycleView.setVisibility(View.GONE);

			// The first row gets the top margin; every other row is reset to zero, because a
			// holder that was once at position 0 keeps its margin when reused.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlRoot.getLayoutParams();
			if (position == 0) {
				if (firstItemMarginTop != 0) params.setMargins(0, firstItemMarginTop, 0, 0);
			} else {
				params.setMargins(0, 0, 0, 0);
			}
			rlRoot.setLayoutParams(params);

		}

	}

	/**
	 * Holder for the ambassador bar. All its setup happens in the constructor, which is why
	 * bindView is empty.
	 */
	private class ViewHolderDiscover extends RecyclerView.ViewHolder {

		public ViewHolderDiscover(View itemView) {
			super(itemView);

			discoverAmbassadorView = (AmbassadorBarView) itemView.findViewById(R.id.discover_ambassador_view);
			discoverAmbassadorView.setShowOnlyFollowing(false);
			discoverAmbassadorView.setActivity((HomeActivity) act);
			discoverAmbassadorView.setData(discoverList, null);
			discoverAmbassadorView.setClickListener(new AmbassadorBarView.OnAmbassadorClickListener() {
				@Override
				public void onClick(Ambassador ambassador) {
					loadInterstitialAdIfNeeded(itemView.getContext());
					ProfileActivity.StartActivity(ambassador.getId(), (BaseActivity) act);
				}
			});
		}

		public void bindView(int position) {

		}
	}

	/**
	 * Horizontal strip for one question or answer: image items come first, then video items, both
	 * counted in one position range.
	 */
	public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {

		/**
		 * View types of the strip, chosen by comparing the position with the number of images.
		 */
		private static final int type_image = 0;
		private static final int type_video = 1;

		private ArrayList<String> mediaImages = new ArrayList<String>();
		private ArrayList<ViewsCounter> mediaVideos = new ArrayList<ViewsCounter>();
		private String uploadId;

		/**
		 * One flag per video, true while that video is downloading. setData replaces the list
		 * object, and VideoViewHolder.isShowing uses that identity to ignore callbacks from an
		 * older binding.
		 */
		private ArrayList<Boolean> isDownloadStartedList = new ArrayList<Boolean>();
		/**
		 * Blocks a second download in the same strip until the running one reports a response;
		 * setData does not clear it.
		 */
		private boolean isDownloadStartedGlobal = false;

		private Ambassador ambassador;

		/**
		 * Null lists become empty lists, so getItemCount and the per-type lookups work without
		 * null checks.
		 */
		public void setData(ArrayList<String> mediaImages, ArrayList<ViewsCounter> mediaVideos, String uploadId, Ambassador ambassador) {
			this.mediaImages = mediaImages != null ? mediaImages : new ArrayList<String>();
			this.mediaVideos = mediaVideos != null ? mediaVideos : new ArrayList<ViewsCounter>();
			this.uploadId = uploadId;

			isDownloadStartedList = new ArrayList<Boolean>();
			for (int i = 0; i < this.mediaVideos.size(); i++) {
				isDownloadStartedList.add(false);
			}
			this.ambassador = ambassador;

			notifyDataSetChanged();
		}

		/**
		 * Turns a strip position into an index within its own list. For example, with 2 images and
		 * 3 videos, position 3 is a video and maps to video index 3 - 2 = 1.
		 */
		public int getPositionForType(int p, int type) {
			return type == type_image ? p : p - mediaImages.size();
		}

		/**
		 * For example, with 2 images, positions 0 and 1 are images and every position from 2
		 * upward is a video.
		 */
		@Override
		public int getItemViewType(int position) {
			return position < mediaImages.size() ? type_image : type_video;
		}

		@Override
		public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			MediaViewHolder mvh = null;
			if (viewType == type_image)
				mvh = new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_image, parent, false));
			else
				mvh = new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_video, parent, false));
			return mvh;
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
		 * Common base: it finds the image and spinner views, registers itself as the click
		 * handler, and stores the position; subclasses replace bindView and onClick.
		 */
		public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			protected ProgressBar pbLoading;
			protected ImageView imageView;
			protected int position;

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

		public class ImageViewHolder extends MediaViewHolder implements View.OnClickListener {

			public ImageViewHolder(View itemView) {
				super(itemView);
			}

			/**
			 * Converts the strip position to an image index first, so onClick reads from
			 * mediaImages with the same index.
			 */
			@Override
			public void bindView(int position) {
				this.position = getPositionForType(position, type_image);
				final String image = mediaImages.get(this.position);

				// The spinner stays visible only while the loader is working on this image and is
				// hidden on completion, failure or cancel.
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

			/**
			 * Nothing is opened or logged when no image listener is set.
			 */
			@Override
			public void onClick(View v) {
				if (onImageClickedListener != null) {
					onImageClickedListener.onClick(mediaImages.get(position));

					Map<String, Object> values = new HashMap<>();
					values.put("Ambassador", ambassador.getName());
					values.put("Gallery", "Photo expanded");
					Tools.trackEvent(act, "Ambassadors - Interaction", values);
				}
			}
		}

		/**
		 * Video item: shows the view count and a download progress bar, and starts playback
		 * through the video listener once a local file exists.
		 */
		public class VideoViewHolder extends MediaAdapter.MediaViewHolder implements View.OnClickListener {

			private ContentLoadingProgressBar progress;
			private boolean isDownloadStarted;
			private TextView tvNoViews;

			public VideoViewHolder(View itemView) {
				super(itemView);

				progress = (ContentLoadingProgressBar) itemView.findViewById(R.id.progress);
				progress.setVisibility(View.GONE);
				tvNoViews = (TextView) itemView.findViewById(R.id.tv_no_of_views);

			}

			/**
			 * The progress bar state is restored from the per-video flag, so a recycled holder
			 * shows progress only for a video whose download is still running.
			 */
			@Override
			public void bindView(int position) {
				this.position = getPositionForType(position, type_video);

				isDownloadStarted = isDownloadStartedList.get(this.position);
				if (isDownloadStarted) {
					progress.setVisibility(View.VISIBLE);
				} else {
					progress.setVisibility(View.INVISIBLE);
				}

				// The "%s" in the views string resource is replaced with the counter text; the
				// outer format call just returns that string unchanged.
				tvNoViews.setText(String.format(Locale.getDefault(), "%s", tvNoViews.getContext().getString(R.string.views_media)
						.replace("%s", String.valueOf(mediaVideos.get(this.position).counter))));

			}

			/**
			 * Uses the video index stored by bindView, not the strip position.
			 */
			@Override
			public void onClick(View v) {
				final String video_url = mediaVideos.get(position).link;

				downloadAndStartVideo(video_url, uploadId);
			}

			/**
			 * The file name is the MD5 of the video URL plus ".mp4" inside the video folder, so a
			 * video that is already downloaded plays at once without a network call.
			 */
			public void downloadAndStartVideo(final String video_url, final String uploadId) {

				// When this video or any other video in the same strip is already downloading, a
				// wait dialog is shown and nothing is started.
				if (!isDownloadStarted && !isDownloadStartedGlobal) {

					File file = new File(LocalFilesManagement.getVideoFolder(), Tools.md5(video_url) + ".mp4");
					final String filePath = file.getAbsolutePath();
					// The index and the current flag list are captured now so that the callbacks
					// can later check whether this holder still shows the same video.
					final int videoIndex = position;
					final ArrayList<Boolean> startedList = isDownloadStartedList;
					if (file.exists()) {
						if (onVideoClickedListener != null) {
							onVideoClickedListener.onClick(filePath, video_url, uploadId);

							Map<String, Object> values = new HashMap<>();
							values.put("Ambassador", ambassador.getName());
							values.put("Gallery", "Video viewed");
							Tools.trackEvent(act, "Ambassadors - Interaction", values);
						}
					} else {
						// Progress updates reach the bar only while isShowing holds; the flags are
						// updated either way so a later bind sees the right state.
						DownloadFileManager.downloadFile(video_url, file, new DownloadFileManager.OnDownloadListener() {
							@Override
							public void onStart() {
								// Writes to the captured list, so if the strip was given new data
								// in the meantime, the new list is not touched.
								startedList.set(videoIndex, true);
								isDownloadStartedGlobal = true;
								if (isShowing(videoIndex, startedList)) {
									isDownloadStarted = true;
									progress.setProgress(0);
									progress.show();
								}
							}

							@Override
							public void onSetMax(int progress) {
								if (isShowing(videoIndex, startedList))
									VideoViewHolder.this.progress.setMax(progress);
							}

							@Override
							public void onProgress(int progress) {
								if (isShowing(videoIndex, startedList))
									VideoViewHolder.this.progress.setProgress(progress);
							}

							@Override
							public void onFinishDownload() {

							}

							@Override
							public void onResponse(boolean isSuccess, String result) {
								// Clears the per-video and strip-wide flags on both success and
								// failure, so another download can start.
								startedList.set(videoIndex, false);
								if (isShowing(videoIndex, startedList)) {
									progress.hide();
									isDownloadStarted = false;
								}
								// On success the downloaded file is passed to the video listener
								// as a local path, in the same way as the file-exists branch.
								isDownloadStartedGlobal = false;
								if (isSuccess) {
									if (onVideoClickedListener != null) {
										onVideoClickedListener.onClick(filePath, video_url, uploadId);

										Map<String, Object> values = new HashMap<>();
										values.put("Ambassador", ambassador.getName());
										values.put("Gallery", "Video viewed");
										Tools.trackEvent(act, "Ambassadors - Interaction", values);
									}
								} else {
									ErrorDialog.getInstance(ErrorDialog.DialogMode.INFO, null, act.getString(R.string.keyError), act.getString(R.string.keyDownloadingvideo)).show(((BaseActivity) act).getSupportFragmentManager(), ErrorDialog.TAG);
								}

							}
						});
					}

				} else {
					ErrorDialog.getInstance(ErrorDialog.DialogMode.INFO, null, act.getString(R.string.keyDownloadingvideo), act.getString(R.string.keyPleaseWait)).show(((BaseActivity) act).getSupportFragmentManager(), ErrorDialog.TAG);
				}


			}

			/**
			 * True only when this holder still shows the same video index and the strip has not
			 * been given a new flag list since the download began.
			 */
			private boolean isShowing(int videoIndex, ArrayList<Boolean> startedList) {
				return position == videoIndex && isDownloadStartedList == startedList;
			}
		}

	}

	/**
	 * News row: avatar, caption, image, optional video button, like, share and comment. Listeners
	 * that need the post are set again on each bind so they capture the current model.
	 */
	private class ViewHolderNews extends RecyclerView.ViewHolder{

		View.OnClickListener onAmbassadorNameClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				News model = getItem(position);
				if (onAmbassadorNameListener != null) {
					onAmbassadorNameListener.onClick(model.ambassador);
				}
			}
		};
		/**
		 * Reads the news of the row, so it is only valid for rows whose view type is TYPE_NEWS.
		 */
		private News getItem(int position) {

			return data.get(position).news;
		}

		private RelativeLayout rlRoot;
		private ImageView ivAvatar;
		private Button btAvatar;
		private TextView name;
		private TextView tvTime;
		private TextView text;
		private ImageView image;
		private ImageButton ivVideo;
		private Button btnLike;
		private ImageView ivHeart;
		private TextView tvNoLikes;
		private Button btnShare;
		private Button btnComment;
		private int position;
		public ViewHolderNews(View itemView) {
			super(itemView);
			rlRoot = (RelativeLayout) itemView.findViewById(R.id.rl_root);
			ivAvatar = (ImageView) itemView.findViewById(R.id.avatar_ambassador);
			btAvatar = (Button) itemView.findViewById(R.id.bt_item_button);
			name = (TextView) itemView.findViewById(R.id.tv_amb_name);
			tvTime = (TextView) itemView.findViewById(R.id.tv_time);
			text = (TextView) itemView.findViewById(R.id.text);
			image = (ImageView) itemView.findViewById(R.id.image);

			// The minimum image height is the screen width plus 40dp in pixels; for example, a
			// 1080px wide screen at density 3 gives 1080 + 120 = 1200.
			int size = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, act.getResources().getDisplayMetrics()) + Tools.getScreenWidth(act));
			image.setMinimumHeight(size);

			ivVideo = (ImageButton) itemView.findViewById(R.id.iv_type_video);
			btnLike = (Button) itemView.findViewById(R.id.btn_like_item);
			ivHeart = (ImageView) itemView.findViewById(R.id.iv_like);
			tvNoLikes = (TextView) itemView.findViewById(R.id.tv_no_likes);
			btnShare = (Button) itemView.findViewById(R.id.btn_share_item);
			btnComment = (Button) itemView.findViewById(R.id.btn_comment);
		}

		/**
		 * Sets the ambassador header, caption, media, like state and click targets, then the top
		 * margin in the same way as the question rows.
		 */
		public void bindView(int position){
			this.position = position;
			// Both images are cleared first so a recycled row does not show the previous post
			// while the new images load.
			ivAvatar.setImageBitmap(null);
			image.setImageBitmap(null);

			final News model = getItem(position);
			// Ambassador views and name listeners are set only when the post has an ambassador.
			if (model.ambassador != null) {
				ImageLoader.getInstance().displayImage(model.ambassador.getImage_url(), ivAvatar);
				name.setText(model.ambassador.name);
				name.setOnClickListener(onAmbassadorNameClickListener);
				btAvatar.setOnClickListener(onAmbassadorNameClickListener);
			}
			tvTime.setText(Tools.generateDateInstagram(model.createdOn));
			String newsCaption = model.caption;
			// Hashtags are colored first; when the post has a URL, addTextReadMoreNew then
			// rebuilds the text with a read-more label.
			text.setText(colorStringsWithHashTag(newsCaption, ContextCompat.getColor(text.getContext(), R.color.zipt)));
			if (model.url != null) {
				addTextReadMoreNew(text);
			}
			if (model.images != null) {
				ImageLoader.getInstance().displayImage(model.images.standard_resolution.url, image);
			}
			// The video button appears only for posts whose instagramType is "video".
			if (!TextUtils.isEmpty(model.instagramType) && "video".equals(model.instagramType)) {
				ivVideo.setVisibility(View.VISIBLE);
				ivVideo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = model.videos.standard_resolution.url;
						if (!url.startsWith("http://") && !url.startsWith("https://")) {
							url = "http://" + url;
						}
						VideoDialog.getInstance(url, (BaseActivity) act);
					}
				});
			} else {
				ivVideo.setVisibility(View.GONE);
			}
			if (model.isLiked()) {
				ivHeart.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.ic_amb_p_like_on));
			} else {

				ivHeart.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.ic_amb_p_like));
			}
			// A zero count is made invisible rather than gone, so the row layout does not shift.
			if (model.likeCount == 0) {
				tvNoLikes.setVisibility(View.INVISIBLE);
			} else {
				tvNoLikes.setText(String.valueOf(model.likeCount));
				tvNoLikes.setVisibility(View.VISIBLE);
			}

			btnLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					likeNews(model);
				}
			});
			btnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share(model);
				}
			});
			btnComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The post is remembered before the comment screen opens, so refreshLikeStatus
					// can later copy like changes made there back into this object.
					setCurrentNews(model);
					loadInterstitialAdIfNeeded(itemView.getContext());
					CommentActivity.StartActivity(model, (BaseActivity) act);
				}

			});
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (model.url != null) {
						NewsActivity.StartActivity(model.ambassador.name, model.url, (BaseActivity) act);
					}
				}
			});

			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (model.url != null) {
						NewsActivity.StartActivity(model.ambassador.name, model.url, (BaseActivity) act);
					}
				}
			});

			// Same margin rule as the question rows: only row 0 gets the top margin, and every
			// other row is reset to zero.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlRoot.getLayoutParams();
			if (position == 0) {
				if (firstItemMarginTop != 0) params.setMargins(0, firstItemMarginTop, 0, 0);
			} else {
				params.setMargins(0, 0, 0, 0);
			}
			rlRoot.setLayoutParams(params);
		}

		/**
		 * Sends the like request through the activity's spice manager; on success the response's
		 * liked state and count are written into the same News object and the whole list is
		 * redrawn.
		 */
		public void likeNews(final News news) {
			AmbassadorApi.LikeNews like = new AmbassadorApi.LikeNews(news.id);
			((BaseActivity) act).getSpiceManager().execute(like, new CustomSpiceListener<NewsLikeData>((BaseActivity) act) {
				@Override
				public void onRequestSuccess(NewsLikeData newsLikeData) {
					super.onRequestSuccess(newsLikeData);
					news.liked = newsLikeData.data.liked;
					news.likeCount = newsLikeData.data.likeCount;
					notifyDataSetChanged();
				}
			});
		}
		/**
		 * Counts as an ad interaction, then builds a Branch short link for the post and shares it
		 * as plain text through the system chooser.
		 */
		public void share(News news) {
			loadInterstitialAdIfNeeded(itemView.getContext());
			final Intent txtIntent = new Intent(Intent.ACTION_SEND);
			txtIntent.setType("text/plain");

			String canonicalId = news.id;
			final String subject = news.ambassador != null ? news.ambassador.getName() : null;
			String body = news.caption;
			txtIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

			// The Branch object carries the post id, the ambassador name as title, the caption,
			// the first image URL, the stored phone number, and the ambassador id, falling back to
			// news.ambassadorId when no ambassador object is attached.
			BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
					.setCanonicalIdentifier(canonicalId)
					.setTitle(subject)
					.setContentDescription(body)
					.setContentImageUrl(news.images != null ? news.images.standard_resolution.url : null)
					.addContentMetadata("myId", ZiptApp.getSharedPreferences().getCustomString("my_phone_number"))
					.addContentMetadata("ambassadorId", news.ambassador != null ? news.ambassador.getId() : news.ambassadorId);

			LinkProperties lp = new LinkProperties()
					.setChannel("ambassadors")
					.setFeature("share");

			// The link is made asynchronously; the chooser opens only after a non-null URL
			// arrives, and if an error occurs or the URL is null an error dialog shows the error
			// message, if there is one.
			branchUniversalObject.generateShortUrl(act, lp, new Branch.BranchLinkCreateListener() {
				@Override
				public void onLinkCreate(String url, BranchError error) {
					if (error != null || url == null) {
						ErrorDialog.getInstance(ErrorDialog.DialogMode.INFO, null, act.getString(R.string.keyError), error != null ? error.getMessage() : null).show(((BaseActivity) act).getSupportFragmentManager(), ErrorDialog.TAG);
						return;
					}
					txtIntent.putExtra(Intent.EXTRA_TEXT, url);
					act.startActivity(Intent.createChooser(txtIntent, act.getString(R.string.share)));
				}
			});

		}
	}

	/**
	 * Appends the read-more string to the view's current text and colors it without an underline.
	 * The text is rebuilt from a plain string, so spans set on it before are not carried over.
	 */
	public static void addTextReadMoreNew(final TextView tv) {
		final String readMoreText = tv.getContext().getString(R.string.read_more);
		String caption = tv.getText().toString() + readMoreText;

		SpannableStringBuilder ssb = new SpannableStringBuilder(caption);
		// The span range comes from indexOf, which finds the first occurrence; if the caption
		// already contains the read-more text, that earlier copy is the one colored.
		ssb.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {// override updateDrawState

				ds.setColor(ContextCompat.getColor(tv.getContext(), R.color.zipt));
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {

			}
		}, caption.indexOf(readMoreText), caption.indexOf(readMoreText) + readMoreText.length(), 0);

		tv.setText(ssb, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Shortens text longer than six lines to seven lines ending in a read-more span, and restores
	 * the full text when the span is tapped. The full text is kept in the view's tag.
	 */
	public static void addTextReadMore(final TextView tv) {
		final String readMoreText = tv.getContext().getString(R.string.read_more);
		tv.setTag(tv.getText());
		ViewTreeObserver vto = tv.getViewTreeObserver();
		// Line counts exist only after layout, so the work waits for the next global layout pass.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver obs = tv.getViewTreeObserver();
				// The listener removes itself first so that the setText calls below, which cause
				// new layout passes, do not run it again.
				obs.removeGlobalOnLayoutListener(this);
				if (tv.getLineCount() >= 7) {
					int lineEndIndex = tv.getLayout().getLineEnd(6);
					// Keeps text up to the end of line index 6, minus the read-more length plus
					// one, then adds a space and the label. For example, a line end of 400 with a
					// 9-character label keeps 392 characters, for 402 in total.
					String shortenedCaption = tv.getText().subSequence(0, lineEndIndex - readMoreText.length() + 1) + " " + readMoreText;
					tv.setText(shortenedCaption);
					tv.setMovementMethod(LinkMovementMethod.getInstance());

					String caption = tv.getText().toString();

					SpannableStringBuilder ssb = new SpannableStringBuilder(caption);
					ssb.setSpan(new ClickableSpan() {
						@Override
						public void updateDrawState(TextPaint ds) {// override updateDrawState

							ds.setColor(ContextCompat.getColor(tv.getContext(), R.color.zipt));
							ds.setUnderlineText(false);
						}

						@Override
						public void onClick(View widget) {
							tv.setLayoutParams(tv.getLayoutParams());
							// Restores the full text saved in the tag when the constructor ran,
							// which removes the read-more span.
							tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
							tv.invalidate();
						}
					}, caption.indexOf(readMoreText), caption.indexOf(readMoreText) + readMoreText.length(), 0);

					tv.setText(ssb);
				}
			}
		});

	}

	public MoPubInterstitial mInterstitial;
	/**
	 * Uses a counter in private shared preferences that goes up by one per call and, on the call
	 * that finds it at 10, resets it to 0 and loads an ad. Starting from 0, the first ad load
	 * happens on the 11th call, and then every 11 calls after that.
	 */
	public void loadInterstitialAdIfNeeded(Context ctx) {

		int interactionTimes;
		SharedPreferences prefs = ctx.getSharedPreferences("No of interactions", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		interactionTimes = prefs.getInt("interactionTimes", 0); //0 is the default value
		if (interactionTimes == 10) {
			interactionTimes = 0;

			mInterstitial = new MoPubInterstitial(act, "YOUR_MOPUB_AD_UNIT_ID");
			mInterstitial.setInterstitialAdListener(this);
			mInterstitial.load();

		}
		else
			interactionTimes++;

		// commit writes the counter synchronously, so the next call reads the updated value.
		prefsEditor.putInt("interactionTimes", interactionTimes);
		prefsEditor.commit();
	}

	/**
	 * Shows the ad only once it reports ready; failures and the other callbacks do nothing.
	 */
	@Override
	public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
		if (moPubInterstitial.isReady()) {
			mInterstitial.show();
		}
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {

	}

	@Override
	public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {

	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {

	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {

	}


	/**
	 * Splits on single spaces and colors each word that starts with "#". For example, "Hi #team"
	 * gets a span over characters 3 to 8; null or empty text gives an empty string.
	 */
	public SpannableString colorStringsWithHashTag(String text, int color) {
		final SpannableString word;
		if (TextUtils.isEmpty(text)) {

			word = new SpannableString("");
		} else {
			final String[] separated = text.split(" ");
			word = new SpannableString(text);
			for (String string : separated) {

				// indexOf finds the first occurrence, so a tag that appears twice gets both spans
				// on its first copy.
				if (string.startsWith("#")) {
					word.setSpan(new ForegroundColorSpan(color), text.indexOf(string), text.indexOf(string) + string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return word;
	}

	private void setCurrentNews(News most_recent_news) {
		this.currentNews = most_recent_news;
	}

	public News getCurrentNews() {
		return this.currentNews;
	}

	/**
	 * Must follow a comment tap, because it reads currentNews. Like state and count are copied
	 * only when the liked flag differs, and the remembered post is cleared after each call.
	 */
	public void refreshLikeStatus(News latestCurrentNews) {

		if (latestCurrentNews.isLiked() != currentNews.isLiked()) {
			currentNews.setLike(latestCurrentNews.isLiked());
			currentNews.setLikeCount(latestCurrentNews.likeCount);
		}

		this.currentNews = null;
	}
	private String finalPart;


	private SpannableString detectLinks(String text) {
		SpannableString word;
		if (!TextUtils.isEmpty(text)) {
			final String[] separated = text.split(" ");
			word = new SpannableString(text);
			int searchFrom = 0;
			for (String part : separated) {

				if (part.startsWith("http://") || part.startsWith("https://")) {

					try {
						// One trailing character that is neither a letter, a digit nor "/" is
						// dropped, so a link followed by a period or comma does not include it;
						// only that single character is removed.
						String lastChar = String.valueOf(part.charAt(part.length() - 1));
						String pattern = "^[a-zA-Z0-9]*$";
						if (!lastChar.matches(pattern) && !lastChar.equals("/"))
							part = part.substring(0, part.length() - 1);
						finalPart = part;
						// each span keeps its own link
						final String linkUrl = part;
						ClickableSpan clickableSpan = new ClickableSpan() {
							@Override
							public void onClick(View textView) {
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
								act.startActivity(browserIntent);
							}

							@Override
							public void updateDrawState(TextPaint ds) { // override updateDrawState
								super.updateDrawState(ds);
								ds.setColor(ContextCompat.getColor(act, R.color.zipt));
								ds.setUnderlineText(true);
							}
						};

						// The span is placed at the link text's first occurrence after the previous
						// link.
						int start = text.indexOf(part, searchFrom);
						word.setSpan(clickableSpan, start, start + part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						searchFrom = start + part.length();
					} catch (Exception e) {
					}
				}
			}
		} else {
			word = new SpannableString(text);
		}


		return word;
	}

	/**
	 * Finds the video whose link matches in the question videos and then in the answer videos,
	 * copies the new counter into it, and redraws the list only if something matched.
	 */
	public void updateVideoViews(ViewsCounter viewsCounter) {

		boolean isFound = false;
		for (Discover discover : data) {
			Question question = discover.question;
			if (question != null) {
				if (question.viewsCounter != null && !question.viewsCounter.isEmpty()) {
					for (ViewsCounter vC : question.viewsCounter) {
						if (vC.link.equals(viewsCounter.link)) {
							vC.counter = viewsCounter.counter;
							isFound = true;
							break;
						}
					}
				}
				if (!isFound && question.answer != null && question.answer.viewsCounter != null && !question.answer.viewsCounter.isEmpty()) {
					for (ViewsCounter vC : question.answer.viewsCounter) {
						if (vC.link.equals(viewsCounter.link)) {
							vC.counter = viewsCounter.counter;
							isFound = true;
							break;
						}
					}
				}
			}
		}

		if (isFound) notifyDataSetChanged();
	}

	/**
	 * Matches the question id with TextUtils.equals, which treats two nulls as equal, and redraws
	 * the list after each match.
	 */
	public void refreshQuestion(Like like) {
		for (Discover discover : data) {
			Question question = discover.question;
			if (question != null) {
				if (TextUtils.equals(question.id, like.id)) {
					question.likeCount = like.likeCount;
					question.liked = like.liked;
					notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Does the same for answers, skipping rows whose question has no answer.
	 */
	public void refreshAnswer(Like like) {
		for (Discover discover : data) {
			Question question = discover.question;
			if (question != null) {
				if (question.answer != null && TextUtils.equals(question.answer.id, like.id)) {
					question.answer.likeCount = like.likeCount;
					question.answer.liked = like.liked;
					notifyDataSetChanged();
				}
			}
		}
	}


	/**
	 * Adds 30 pixels to the given height; for example, 250 gives a top margin of 280 for row 0.
	 */
	public void setFirstItemMarginTop(int height) {
		firstItemMarginTop = height + 30;
	}

}
