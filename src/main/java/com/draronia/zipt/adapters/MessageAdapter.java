/*
 * Backs the chat screen's RecyclerView: it keeps an in-memory list of Message rows, merges sent,
 * delivered, received and paged batches into it, and binds each row to either a one-line info
 * layout or a two-sided message layout. Every list change goes through notifyUiThread so the
 * RecyclerView is refreshed on the main thread, and the batch and received paths re-sort the list
 * with MessageSortByCreated. Binding first resets every view of the recycled holder, then picks
 * the sender side, groups the row with the one above it, and fills a body chosen by message type,
 * caching computed bubble widths on the Message itself. Upload progress, download progress and
 * audio ticks reach a row through listeners that the bind step attaches to its Message and clears
 * at the start of the next bind. One MediaPlayer, Timer and tick counter are shared by all rows,
 * so starting one audio clip stops whichever clip was playing.
 */
package com.draronia.zipt.adapters;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.draronia.zipt.ChatActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.database.exception.DBWritingException;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.database.models.Message;
import com.draronia.zipt.database.spice.MessageSpice;
import com.draronia.zipt.dialogs.ChatMsgOptDialog;
import com.draronia.zipt.dialogs.ErrorDialog;
import com.draronia.zipt.dialogs.GiphyDialog;
import com.draronia.zipt.dialogs.ImageDialog;
import com.draronia.zipt.dialogs.UserProfileDialog;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.models.chat.GetNewMessagesResult;
import com.draronia.zipt.models.chat.MessageHelper;
import com.draronia.zipt.models.chat.UploadFileResult;
import com.draronia.zipt.utils.Tools;
import com.draronia.zipt.utils.chat.utils.LogCS;
import com.draronia.zipt.utils.chat.utils.MessageSortByCreated;
import com.draronia.zipt.views.fonts.FontsHolder;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows with type 10 or 11 use the info layout, and every other row uses the message layout, which
 * holds both the "me" and the "other user" views and toggles their visibility per row.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Fragment tag for the two-button prompt shown the first time a type 2 image of my own is
	 * tapped.
	 */
	private static final String DIALOG_TAG = "DialogMessageAdapter";
	/**
	 * Extra top margin in pixels for the row at index 0. Zero keeps that row's existing top margin
	 * and only clears its side margins.
	 */
	private int firstItemMarginTop = 0;
	private Activity activity;
	/**
	 * Called each time the row at index 0 is bound, which can happen many times as that row
	 * scrolls in and out.
	 */
	private OnLastItemListener listenerLastItem;
	/**
	 * Drives three things: the seen threshold in updateMessages and setSeenStatus, the pink bubble
	 * for other users when it equals 1, and whether the sender name is shown when it is greater
	 * than 1.
	 */
	private int noOfUsersInChat = 0;
	/**
	 * Backing list for every adapter method. setData replaces the reference with the caller's
	 * list, so later mutations and sorts act on that list.
	 */
	private List<Message> data = new ArrayList<>();
	/**
	 * Server ids already accepted by addReceivedMessage, used to drop duplicates. clearMessages
	 * does not empty it, so an id accepted once is ignored on every later call.
	 */
	private List<String> receivedMessages = new ArrayList<>();
	/**
	 * Shared playback state for all audio rows: isPlaying tells whether mPlayer is live,
	 * audioTimer raises ticks once a second, and ticks is the elapsed whole seconds for the clip
	 * that is playing.
	 */
	private boolean isPlaying = false;
	private Timer audioTimer = null;
	private int ticks = 0;
	private MediaPlayer mPlayer = null;
	/**
	 * Receives the result of a finished upload so the owner can send the chat message that
	 * references the uploaded file.
	 */
	private OnSendUploadedFileMessage listenerSendUploadedFile;

	public MessageAdapter(Activity activity, OnLastItemListener listener, OnSendUploadedFileMessage listenerSendFileMessage) {
		this.activity = activity;
		setListenerLastItem(listener);
		setListenerSendUploadedFile(listenerSendFileMessage);
	}

	/**
	 * Returns null instead of throwing when the position is at or past the end. A negative
	 * position still throws.
	 */
	public Message getItem(int position) {
		return data.size() > position ? data.get(position) : null;
	}

	public List<Message> getData() {
		return data;
	}

	public void setNoOfUsersInChat(int noOfUsersInChat) {
		this.noOfUsersInChat = noOfUsersInChat;
	}

	/**
	 * Appends to the end without sorting, so a sent message shows last even when a received
	 * message has a later creation time. Null is ignored.
	 */
	public void addSentMessage(Message message) {
		if (message != null) {
			data.add(message);
			notifyUiThread();
		}
	}

	/**
	 * Searches from the end of the list and replaces the first row whose local id equals the
	 * delivered message's local id, so the server copy takes the pending row's place. If nothing
	 * matches, the list is unchanged but a refresh still runs.
	 */
	public void setDeliveredMessage(Message message) {

		for (int i = data.size() - 1; i >= 0; i--) {

			Message msg = data.get(i);

			if (msg != null) {

				// Rows with no local id are skipped, so two rows that both lack one are never
				// treated as a match.
				if (!TextUtils.isEmpty(msg.getLocalId()) && msg.getLocalId().equals(message.getLocalId())) {
					data.set(i, message);
					break;
				}
			}
		}

		notifyUiThread();
	}

	/**
	 * RecyclerView change notifications must run on the main thread, and several callers reach the
	 * adapter from background work, so every mutator refreshes through this. Because it posts, the
	 * refresh runs after the current main-thread task finishes, not at once.
	 */
	private void notifyUiThread() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * For every row whose server id matches an update, the status becomes 1 when seenBy has at
	 * least noOfUsersInChat entries, that is when every other member has seen it. The current
	 * status is written to the database whether or not it changed. Write errors are printed and
	 * not rethrown.
	 */
	public void updateMessages(List<MessageHelper> messagesForUpdate) {

		for (Message item : data) {
			for (MessageHelper itemNew : messagesForUpdate) {
				// Rows without a server id, such as messages still being sent, are never matched.
				if (!TextUtils.isEmpty(item.getMessageId()) && item.getMessageId().equals(itemNew._id)) {
					// Example: with noOfUsersInChat = 3, a seenBy list of size 3 marks the row
					// seen, and a list of size 2 does not.
					if (itemNew.seenBy != null && itemNew.seenBy.size() >= noOfUsersInChat) {
						item.setStatus(1);
					}
					try {
						MessageSpice.updateStatus(itemNew._id, item.getStatus());
					} catch (DBWritingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		notifyUiThread();
	}

	public void clearMessages() {
		data.clear();
		notifyUiThread();
	}

	public void setData(List<Message> newData) {
		if (newData != null && !newData.isEmpty()) {
			data = newData;
			Collections.sort(data, new MessageSortByCreated());
			notifyUiThread();
		}
	}

	/**
	 * Marks my own messages as seen by walking from the newest end of the list down to the row
	 * whose id equals lastDeletedMessageId. Rows older than that boundary are not examined. If
	 * lastDeletedMessageId is empty or no row has that id, the method does nothing, or scans the
	 * whole list, respectively.
	 */
	public void setSeenStatus(GetNewMessagesResult newMessagesResult) {

		if (newMessagesResult != null && !TextUtils.isEmpty(newMessagesResult.lastDeletedMessageId)) {
			final List<String> messagesIds = new ArrayList<>();

			for (int i = data.size() - 1; i >= 0; i--) {
				if (newMessagesResult.messages != null) {
					for (MessageHelper itemNew : newMessagesResult.messages) {
						// Only my own messages change status here, judged by isMyMsg on the server
						// copy, so a seen receipt for someone else's message is ignored.
						if (!TextUtils.isEmpty(data.get(i).getMessageId()) && data.get(i).getMessageId().equals(itemNew._id) && isMyMsg(itemNew)) {
							if (itemNew.seenBy != null && itemNew.seenBy.size() >= noOfUsersInChat) {
								data.get(i).setStatus(1);
								messagesIds.add(data.get(i).getMessageId());
							}
						}
					}
				}
				// The boundary row is still checked for a status change before the walk stops,
				// because this test runs after the inner loop.
				if (newMessagesResult.lastDeletedMessageId.equals(data.get(i).getMessageId())) {
					break;
				}
			}
			notifyUiThread();

			// A Handler built with no arguments posts to the calling thread's Looper, so the
			// database writes run after the refresh has been queued. Only the ids collected above,
			// the rows that changed to seen, are written.
			new Handler().post((new Runnable() {
				public void run() {
					try {
						for (String s : messagesIds) {
							try {
								MessageSpice.updateStatus(s, 1);
							} catch (DBWritingException e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
					}
				}
			}));
		}
	}

	/**
	 * The duplicate check, append and sort all run on the main thread, so they never interleave
	 * with a bind that reads the same list.
	 */
	public void addReceivedMessage(final Message message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A message with a null server id is accepted once, after which null is in
				// receivedMessages and every later message with a null id is dropped.
				if (message != null && !receivedMessages.contains(message.getMessageId())) {
					receivedMessages.add(message.getMessageId());
					data.add(message);
					Collections.sort(data, new MessageSortByCreated());
					notifyUiThread();
				}
			}
		});
	}

	/**
	 * Merges a batch by local id: a batch item whose local id equals that of a row already in the
	 * list replaces that row in place, and the remaining items are appended before one sort. The
	 * caller's list is consumed, because matched items are removed from it.
	 */
	public void addData(final List<Message> newData) {

		if (newData != null && !newData.isEmpty()) {

			// The merge is deferred to the calling thread's Looper, so data is unchanged when
			// addData returns.
			new Handler().post((new Runnable() {
				public void run() {

					HashMap<Integer, Message> replaceMsgs = new HashMap<Integer, Message>();

					// Walking from the newest row backwards finds recent duplicates first, and the
					// loop stops as soon as every batch item has been matched.
					for (int i = getItemCount() - 1; i >= 0; i--) {
						Message inData = getItem(i);
						for (Iterator<Message> iterator = newData.iterator(); iterator.hasNext(); ) {
							// Use iterator to prevent ConcurrentModificationException
							Message msg = iterator.next();
							// Example: if row 7 has local id L and the batch holds an item with
							// local id L, the pair 7 to that item is recorded and the item leaves
							// the batch, so it is not also appended.
							if (msg.getLocalId().equals(inData.getLocalId())) {
								replaceMsgs.put(i, msg);
								iterator.remove();
							}
						}

						// No messages to be added, stop checking
						if (newData.isEmpty()) {
							break;
						}
					}

					// Replace messages already in the adapter with the same local id
					Iterator<Map.Entry<Integer, Message>> it = replaceMsgs.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<Integer, Message> entry = it.next();
						int key = entry.getKey();
						Message value = entry.getValue();
						data.set(key, value);
					}
					// Anything still in the batch had no local-id match and is new. The sort then
					// places both replaced and new rows by creation time.
					data.addAll(newData);
					Collections.sort(data, new MessageSortByCreated());
					notifyUiThread();
				}
			}));
		}
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Type codes 10 and 11 are the only ones drawn with the single-text info layout.
		return getItem(position).getType() == 10 || getItem(position).getType() == 11 ? ItemType.INFO : ItemType.OTHER;
	}

	/**
	 * The view type from getItemViewType selects the layout, so a holder made here is only ever
	 * bound to rows of the same kind.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		if (viewType == ItemType.INFO) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_removal, parent, false);
			holder = new ViewHolderInfo(view);
		} else {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
			holder = new ViewHolderMessage(view);
		}
		return holder;
	}

	/**
	 * Holders are reused for different messages, so binding first clears every view it may have
	 * changed on a previous row, then fills only the views for this row's side and type. A change
	 * that shows or sets a view in a branch below also needs a matching reset in the two blocks at
	 * the top.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {

		final Message message = data.get(position);

		// Info rows only show the message text. No listeners, widths or status are applied to
		// them.
		if (genericHolder instanceof ViewHolderInfo) {
			((ViewHolderInfo) genericHolder).message.setText(message.getMessage());
		} else {

			final ViewHolderMessage holder = (ViewHolderMessage) genericHolder;

			// ME
			{
				// These resets cover every view the "me" branch can change. Without them a
				// recycled holder would show the previous row's image, progress, listeners or
				// visible sections.
				holder.rlMyMessage.setVisibility(View.GONE);
				holder.rlMyMessageBody.setOnClickListener(null);
				holder.rlMyMessageBody.setOnLongClickListener(null);
				Tools.setBackgroundDrawable(holder.rlMyMessageBody, R.drawable.bg_message_green);
				holder.rlLetter.setVisibility(View.INVISIBLE);
				holder.tvMyInit.setText("");
				holder.llMyMessageStatus.setVisibility(View.GONE);
				holder.ivMsgSent.setVisibility(View.GONE);
				holder.tvMySms.setVisibility(View.GONE);
				holder.tvMsgTime.setText("");
				holder.ivMsgSeen.setVisibility(View.INVISIBLE);
				holder.ivMyAvatar.setImageBitmap(null);
				holder.tvMyInit.setText("");
				holder.tvMyMsg.setVisibility(View.GONE);
				holder.tvMyMsg.setText("");
				holder.rlMyImage.setVisibility(View.GONE);
				holder.tvMyImageCaption.setText("");
				holder.tvMyImageCaption.setVisibility(View.GONE);
				holder.rlMyImageAndProgress.setVisibility(View.GONE);
				holder.ivMyImageMsg.setVisibility(View.GONE);
				holder.ivMyImageMsg.setImageBitmap(null);
				holder.pbLoadFromWebMy.setVisibility(View.GONE);
				holder.vImageUploadOverlay.setVisibility(View.GONE);
				holder.pbMyUpload.setVisibility(View.GONE);
				holder.ivMyGiphy.setVisibility(View.GONE);
				holder.rlMySoundMsg.setVisibility(View.GONE);
				holder.tvMySoundTime.setText(activity.getString(R.string.zero_time));
				holder.pbMyAudio.setVisibility(View.GONE);
				holder.ibMyPlay.setVisibility(View.VISIBLE);
				holder.ibMyPause.setVisibility(View.INVISIBLE);
				holder.ibMyPlay.setOnClickListener(null);
				holder.ibMyPause.setOnClickListener(null);
				holder.rlMyVideo.setVisibility(View.GONE);
				holder.tvMyVideoCaption.setText("");
				holder.tvMyVideoCaption.setVisibility(View.GONE);
				holder.ivMyVideoThumb.setVisibility(View.GONE);
				holder.ivMyVideoThumb.setImageBitmap(null);
				holder.vVideoOverlay.setVisibility(View.GONE);
				holder.pbMyVideoDownloadUpload.setVisibility(View.GONE);
				holder.rlMyDocument.setVisibility(View.GONE);
				holder.tvMyDocumentName.setVisibility(View.GONE);
				holder.pbMyDoc.setVisibility(View.GONE);
			}
			// OTHERS
			{
				// A chat with exactly one other user uses the pink bubble, and any other count
				// uses the blue one.
				if (noOfUsersInChat == 1) {
					Tools.setBackgroundDrawable(holder.rlYouMessageBody, R.drawable.bg_message_pink);
				} else {
					Tools.setBackgroundDrawable(holder.rlYouMessageBody, R.drawable.bg_message_blue);
				}
				holder.rlYouMessage.setVisibility(View.GONE);
				holder.rlYouMessage.setOnClickListener(null);
				holder.rlYouMessage.setOnLongClickListener(null);
				holder.rlYouLetter.setVisibility(View.INVISIBLE);
				holder.tvYouInit.setText("");
				holder.llYouMessageStatus.setVisibility(View.GONE);
				holder.tvYouName.setText("");
				holder.tvYouName.setVisibility(View.VISIBLE);
				holder.tvYouMsgTime.setText("");
				holder.ivYouAvatar.setImageBitmap(null);
				holder.tvYouInit.setText("");
				holder.tvYouMsg.setVisibility(View.GONE);
				holder.tvYouMsg.setText("");
				holder.rlYouImage.setVisibility(View.GONE);
				holder.tvYouImageCaption.setVisibility(View.GONE);
				holder.tvYouImageCaption.setText("");
				holder.ivYouImageMsg.setVisibility(View.GONE);
				holder.ivYouImageMsg.setImageBitmap(null);
				holder.pbYouImageLoadingFromWeb.setVisibility(View.GONE);
				holder.vYouImageOverlay.setVisibility(View.GONE);
				holder.ivYouGiphy.setVisibility(View.GONE);
				holder.rlYouSoundMsg.setVisibility(View.GONE);
				holder.tvYouSoundTime.setText(activity.getString(R.string.zero_time));
				holder.pbYouAudio.setVisibility(View.GONE);
				holder.ibYouPlay.setVisibility(View.VISIBLE);
				holder.ibYouPause.setVisibility(View.INVISIBLE);
				holder.rlYouVideo.setVisibility(View.GONE);
				holder.tvYouVideoCaption.setText("");
				holder.tvYouVideoCaption.setVisibility(View.GONE);
				holder.ivYouVideoThumb.setVisibility(View.GONE);
				holder.ivYouVideoThumb.setImageBitmap(null);
				holder.vVideoOverlayYou.setVisibility(View.GONE);
				holder.pbYouVideoDownloadUpload.setVisibility(View.GONE);
				holder.rlYouDocument.setVisibility(View.GONE);
				holder.tvYouDocumentName.setVisibility(View.GONE);
				holder.pbYouDoc.setVisibility(View.GONE);
			}

			// Only the row at index 0 gets the configured top margin. Every other row has all four
			// margins reset, because the grouping code below may have changed the left or right
			// margin on an earlier bind.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.rlMessageContainer.getLayoutParams();
			if (position == 0) {
				if (listenerLastItem != null) {
					listenerLastItem.onLastItem();
				}
				// When firstItemMarginTop is zero the row keeps whatever top and bottom margins
				// its params already had, and only the side margins are cleared.
				if ( firstItemMarginTop != 0 ) {
					params.setMargins(0, firstItemMarginTop, 0, 0);
				} else {
					params.leftMargin = 0;
					params.rightMargin = 0;
				}
			} else {
				params.setMargins(0, 0, 0, 0);
			}
			holder.rlMessageContainer.setLayoutParams(params);

			// The GIF branches resize these containers to the GIF's aspect ratio, so every bind
			// restores the default square first. handleFirstMessageForImage reads this width, so
			// the restore must happen before it runs.
			holder.rlMyImageAndProgress.getLayoutParams().width = activity.getResources().getDimensionPixelSize(R.dimen.chat_image_default);
			holder.rlMyImageAndProgress.getLayoutParams().height = activity.getResources().getDimensionPixelSize(R.dimen.chat_image_default);
			holder.rlYouImageAndProgress.getLayoutParams().width = activity.getResources().getDimensionPixelSize(R.dimen.chat_image_default);
			holder.rlYouImageAndProgress.getLayoutParams().height = activity.getResources().getDimensionPixelSize(R.dimen.chat_image_default);

			// Detaches the upload and audio-tick listeners left by a previous bind of this
			// message, so stale callbacks cannot update views that may now belong to another row.
			// The branches below attach new ones where they apply.
			message.setlUpload( null );
			message.setOnAudioPlay( null);
			// Progress bars start at the message's maximum progress value and are only lowered
			// when a real upload or download value is known.
			holder.pbMyUpload.setProgress(message.getGlobalMaxProgress() );
			holder.pbMyAudio.setProgress(message.getGlobalMaxProgress() );
			holder.pbMyVideoDownloadUpload.setProgress(message.getGlobalMaxProgress() );
			holder.pbMyDoc.setProgress( message.getGlobalMaxProgress() );
			holder.pbYouAudio.setProgress( message.getGlobalMaxProgress() );
			holder.pbYouVideoDownloadUpload.setProgress( message.getGlobalMaxProgress() );
			holder.pbYouDoc.setProgress( message.getGlobalMaxProgress() );

			// Whether a row is mine is computed once per Message and stored on it, so later binds
			// skip the sender lookup in isMessageFromMe.
			boolean isMyMessage = false;
			if ( message.isMyMessageSet() ) {
				isMyMessage = message.isMyMessage();
			} else {
				isMyMessage = isMessageFromMe(position, false);
				message.setIsMyMessage( isMyMessage );
				message.setIsMyMessageSet( true );
			}

			// if I'm the sender
			if (isMyMessage) {
				// Type 8 rows show an extra label on my side and share the text body with type 1
				// below.
				if (message.getType() == 8) {
					holder.tvMySms.setVisibility(View.VISIBLE);
				} else {
					holder.tvMySms.setVisibility(View.GONE);
				}

				// By default the time and status line lines up with the left edge of the bubble.
				// ALIGN_START is only applied from API 17, where the layout supports it.
				RelativeLayout.LayoutParams dateParams = (RelativeLayout.LayoutParams) holder.llMyMessageStatus.getLayoutParams();
				dateParams.addRule(RelativeLayout.ALIGN_LEFT, holder.rlMyMessageBody.getId());
				if (Build.VERSION.SDK_INT >= 17) {
					dateParams.addRule(RelativeLayout.ALIGN_START, holder.rlMyMessageBody.getId());
				}
				holder.llMyMessageStatus.setLayoutParams(dateParams);
				RelativeLayout.LayoutParams paramsTxt = (RelativeLayout.LayoutParams) holder.rlMyMessageBody.getLayoutParams();
				paramsTxt.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				holder.rlMyMessageBody.setLayoutParams(paramsTxt);

				// The next test groups this row under the previous one when both are mine, they
				// were created at most five minutes apart, and this message has not already been
				// marked as the first of a group. Grouped rows hide the avatar and the time and
				// status line.
				holder.rlMyMessage.setVisibility(View.VISIBLE);

				// My messages
				if (position != 0 && isMessageFromMe(position - 1, true) && !message.isFirst()) {
					// IF previous message from me
					holder.rlMyAvatar.setVisibility(View.GONE);
					// Grouped rows are pushed 20dp in from the right. Because rlMessageContainer's
					// params are shared with the margin code above, this overrides the right
					// margin set there.
					holder.llMyMessageStatus.setVisibility(View.GONE);
					RelativeLayout.LayoutParams paramsMe = (RelativeLayout.LayoutParams) holder.rlMessageContainer.getLayoutParams();
					paramsMe.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, holder.rlMyMessageBody.getResources().getDisplayMetrics());
					holder.rlMessageContainer.setLayoutParams(paramsMe);

				} else {
					// First message from me
					message.setIsFirst(true);
					// The isFirst flag set just above is kept on the Message, so once a row has
					// started a group it keeps its avatar and time on every later bind, even if
					// the row above it changes.
					holder.llMyMessageStatus.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(message.getMessageId())) {
						holder.ivMsgSent.setVisibility(View.VISIBLE);
					}

					if (message.isSeen()) {
						holder.ivMsgSeen.setVisibility(View.VISIBLE);
					}
					// The time text must be set before the width code further down, which measures
					// tvMsgTime's current text.
					holder.tvMsgTime.setText(getDateString(message.getCreated()));
					holder.rlMyAvatar.setVisibility(View.VISIBLE);
					holder.tvMyInit.setText(Tools.getInitials(GlobalMe.getMe().getName()));

					boolean gotImage = false;

					// My avatar is tried in order: the local photo file if it exists, then the web
					// photo URL if the local load fails, then the initials letter. Each failure or
					// cancel shows the initials and each success hides them.
					if (!TextUtils.isEmpty(GlobalMe.getMe().getUserPhotoFilePath()) && new File(GlobalMe.getMe().getUserPhotoFilePath()).exists()) {
						gotImage = true;
						ImageLoader.getInstance().displayImage(GlobalMe.getMe().getUserPhotoFilePath(), holder.ivMyAvatar, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								if (!TextUtils.isEmpty(GlobalMe.getMe().getWebPhotoUrl())) {
									ImageLoader.getInstance().displayImage(GlobalMe.getMe().getWebPhotoUrl(), holder.ivMyAvatar, new ImageLoadingListener() {
										@Override
										public void onLoadingStarted(String imageUri, View view) {
										}

										@Override
										public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
											holder.rlLetter.setVisibility(View.VISIBLE);
										}

										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											holder.rlLetter.setVisibility(View.INVISIBLE);
										}

										@Override
										public void onLoadingCancelled(String imageUri, View view) {
											holder.rlLetter.setVisibility(View.VISIBLE);
										}
									});
								}
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								holder.rlLetter.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								holder.rlLetter.setVisibility(View.VISIBLE);
							}
						});
					}

					// Only reached when there is no usable local photo file. It sets gotImage so
					// the initials are not forced visible while the web load is still pending.
					if (!gotImage && !TextUtils.isEmpty(GlobalMe.getMe().getWebPhotoUrl())) {
						gotImage = true;
						ImageLoader.getInstance().displayImage(GlobalMe.getMe().getWebPhotoUrl(), holder.ivMyAvatar, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								holder.rlLetter.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								holder.rlLetter.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								holder.rlLetter.setVisibility(View.VISIBLE);
							}
						});
					}

					// No photo source at all, so the initials stay visible.
					if (!gotImage) {
						holder.rlLetter.setVisibility(View.VISIBLE);
					}
				}

				// Plain text is type 1 with no data payload, or type 8. Type 1 with a data payload
				// is drawn as a GIF further down.
				if ((message.getType() == 1 && TextUtils.isEmpty(message.getData())) || message.getType() == 8) {
					holder.tvMyMsg.setVisibility(View.VISIBLE);
					holder.tvMyMsg.setText(message.getMessage());

					// Bubble width is computed once and stored on the Message, with -1 meaning not
					// yet measured. Example at density 2 and default font scale: text 14sp is
					// 28px, avatar 70dp is 140px, padding 10dp is 20px, so a line whose bounds are
					// 200px wide gives itemWidth 140 + 20 + 200 = 360.
					if ( message.isFirst() && message.getItemWidth() == -1 ) {
						Rect bounds = new Rect();
						Paint textPaint = new Paint();
						textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, holder.rlMyMessageBody.getResources().getDisplayMetrics()));
						// The end index is the length of the longest line from getLongestString,
						// so a multi-line message is measured over that many characters from the
						// start of the text.
						textPaint.getTextBounds(message.getMessage(), 0, getLongestString(message.getMessage()), bounds);
						int avatarWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, holder.rlMyMessageBody.getResources().getDisplayMetrics());
						int textPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, holder.rlMyMessageBody.getResources().getDisplayMetrics());
						int textWidth = bounds.width();
						int finalSum = avatarWidth + textPadding + textWidth;
						message.setItemWidth(finalSum);

						// We must add minimum week day and text width in the message item
						Rect bounds1 = new Rect();
						Paint textPaint1 = new Paint();
						textPaint1.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, holder.tvMsgTime.getResources().getDisplayMetrics()));
						textPaint1.getTextBounds(holder.tvMsgTime.getText().toString(), 0, holder.tvMsgTime.getText().toString().length(), bounds1);
						int seenSentWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, holder.tvMsgTime.getResources().getDisplayMetrics());
						int textDateWidth = bounds1.width();
						textWidth = seenSentWidth + textDateWidth;
						if (message.getItemWidth() < textWidth && message.getDateWidth() == -1) {
							message.setDateWidth(textWidth);
						}
					}

					// The cached width is applied on every bind of a first row, including binds
					// that found the width already computed.
					if ( message.isFirst() ) {
						RelativeLayout.LayoutParams paramsTxtIn = (RelativeLayout.LayoutParams) holder.rlMyMessageBody.getLayoutParams();
						paramsTxtIn.width = message.getItemWidth();
						holder.rlMyMessageBody.setLayoutParams(paramsTxtIn);

						// A dateWidth other than -1 means the time line is wider than the bubble,
						// so its alignment to the bubble's left edge is removed, since passing 0
						// to addRule clears that rule.
						if (message.getDateWidth() != -1) {
							RelativeLayout.LayoutParams dateParamsIn = (RelativeLayout.LayoutParams) holder.llMyMessageStatus.getLayoutParams();
							dateParamsIn.addRule(RelativeLayout.ALIGN_LEFT, 0);
							if (Build.VERSION.SDK_INT >= 17) {
								dateParamsIn.addRule(RelativeLayout.ALIGN_START, 0);
							}
							holder.llMyMessageStatus.setLayoutParams(dateParamsIn);
						}
					}

					// Long-pressing the bubble offers one option, copying the message text to the
					// clipboard.
					holder.rlMyMessageBody.setOnLongClickListener((new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {

							List<ChatMsgOptDialog.OptionButton> buttons = new ArrayList<>();
							ChatMsgOptDialog.OptionButton copy = new ChatMsgOptDialog.OptionButton(activity.getString(R.string.keyCopytext), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
									// The clip label is the sender's name, or null when the
									// message has no user.
									ClipData clip = ClipData.newPlainText(message.getMessageUser() != null ? message.getMessageUser().getName() : null, message.getMessage());
									clipboard.setPrimaryClip(clip);
								}
							});
							buttons.add(copy);
							ChatMsgOptDialog.showDialog(buttons, ((BaseActivity) activity).getSupportFragmentManager());
							return true;
						}
					}));

				} else if (message.getType() == 2 || message.getType() == 7) {
					// Types 2 and 7 share the image body. Tapping opens the image viewer for type
					// 2 and a map for type 7.
					holder.rlMyImage.setVisibility(View.VISIBLE);
					holder.rlMyImageAndProgress.setVisibility(View.VISIBLE);
					holder.ivMyImageMsg.setVisibility(View.VISIBLE);

					if (!TextUtils.isEmpty(message.getMessage())) {
						holder.tvMyImageCaption.setText(message.getMessage());
						holder.tvMyImageCaption.setVisibility(View.VISIBLE);
					}

					// No server id yet but a local file exists: this is my own image still
					// uploading, so the local copy is shown while the upload runs.
					if (TextUtils.isEmpty(message.getMessageId()) && !TextUtils.isEmpty(message.getAbsoluteFilePath())) {

						ImageLoader.getInstance().displayImage(message.getLocalFilePathWithFile(), holder.ivMyImageMsg);

						// The overlay and upload bar stay visible until a nonzero upload progress
						// reaches the maximum or the file is marked downloaded. Example: progress
						// 100 with maximum 100 hides them, while 0 keeps them shown.
						if ( (message.getUploadProgress() != 0 && message.getUploadProgress() >= message.getGlobalMaxProgress()) || message.isDownloaded() ) {
							holder.vImageUploadOverlay.setVisibility(View.GONE);
							holder.pbMyUpload.setVisibility(View.GONE);
						} else {
							holder.vImageUploadOverlay.setVisibility(View.VISIBLE);
							holder.pbMyUpload.setVisibility(View.VISIBLE);
						}

						if (message.getUploadProgress() != 0) {
							holder.pbMyUpload.setProgress( message.getUploadProgress() );
						}

						// Upload callbacks can arrive off the main thread, so each one posts its
						// view change to the UI thread. They hold this holder, which is why the
						// bind step clears the listener before the holder is reused.
						Message.UploadingFileDoneListener lUploadDone = new Message.UploadingFileDoneListener() {
							@Override
							public void onSetMaxProgress(final int maxValue) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										holder.pbMyUpload.setMax(maxValue);
									}
								});
							}

							@Override
							public void onProgress(final int progress) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										holder.pbMyUpload.setProgress(progress);

										// Reads the progress stored on the Message rather than the
										// value just passed in, so the overlay hides only once the
										// Message itself records completion.
										if ( (message.getUploadProgress() != 0 && message.getUploadProgress() >= message.getGlobalMaxProgress()) ) {
											holder.vImageUploadOverlay.setVisibility(View.GONE);
											holder.pbMyUpload.setVisibility(View.GONE);
										}
									}
								});
							}

							@Override
							public void onUploadResponse(final boolean isSuccess, final Message message, final UploadFileResult result) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										holder.pbMyUpload.setVisibility(View.GONE);
										if (listenerSendUploadedFile != null) {
											listenerSendUploadedFile.sendUploadedFileMessage( isSuccess, message, result);
										}
									}
								});
							}
						};
						message.setlUpload( lUploadDone );
					} else if (!TextUtils.isEmpty(message.getFileId())){

						// Source order for a sent image: the local file when a local path is set,
						// otherwise the thumbnail id, otherwise the file id. Example: no local
						// path, thumbId T and fileId F gives T.
						String bigImg = "";
						if (TextUtils.isEmpty( message.getLocalFilePath() )) {
							bigImg = message.getFileId();
							if ( !TextUtils.isEmpty( message.getThumbId() )) {
								bigImg = message.getThumbId();
							}
						} else {
							bigImg = message.getLocalFilePathWithFile();
						}

						ImageLoader.getInstance().displayImage(bigImg, holder.ivMyImageMsg, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								if (!message.isHasBeenLoaded()) {
									holder.pbLoadFromWebMy.setVisibility(View.VISIBLE);
								}
							}

							// If the first source fails, the image is retried from the server URL
							// built from the thumbnail id, or the file id when no thumbnail id
							// exists. Only a failure of that second load shows the overlay.
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								String imageId = message.getFileId();
								if ( !TextUtils.isEmpty( message.getThumbId() )) {
									imageId = message.getThumbId();
								}

								ImageLoader.getInstance().displayImage(Tools.getFileUrlFromId(imageId), holder.ivMyImageMsg, new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {
										if (!message.isHasBeenLoaded()) {
											holder.pbLoadFromWebMy.setVisibility(View.VISIBLE);
										}
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										holder.vImageUploadOverlay.setVisibility(View.VISIBLE);
										holder.pbLoadFromWebMy.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										holder.pbLoadFromWebMy.setVisibility(View.GONE);
										message.setHasBeenLoaded(true);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										holder.pbLoadFromWebMy.setVisibility(View.GONE);
									}
								});
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								holder.pbLoadFromWebMy.setVisibility(View.GONE);
								message.setHasBeenLoaded(true);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								holder.pbLoadFromWebMy.setVisibility(View.GONE);
							}
						});

						// Hides the overlay and upload bar right away, before the asynchronous
						// load above has finished.
						holder.vImageUploadOverlay.setVisibility(View.GONE);
						holder.pbMyUpload.setVisibility(View.GONE);
					} else {
						// Neither a pending upload nor a file id: the caption is replaced by an
						// error text and the overlay stays.
						holder.pbMyUpload.setVisibility(View.GONE);
						holder.tvMyImageCaption.setVisibility(View.VISIBLE);
						holder.tvMyImageCaption.setText(activity.getString(R.string.something_went_wrong));
						holder.vImageUploadOverlay.setVisibility(View.VISIBLE);
					}

					// Sizes a first-of-group bubble to fit the image or its caption, whichever is
					// wider.
					handleFirstMessageForImage(message, holder);

					holder.rlMyMessageBody.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The first tap on one of my type 2 images shows a yes or no prompt,
							// and both answers open the image. Because the shown-once flag is
							// stored right after the dialog is shown, later taps open the image
							// directly whatever was answered.
							if (message.getType() == 2) {
								if (!ZiptApp.getSharedPreferences().getCustomBoolean("Save to gallery")) {
									final ErrorDialog errorDialog = ErrorDialog.getInstance(ErrorDialog.DialogMode.TWO_BTN, null, activity.getResources().getString(R.string.keyInfo), activity.getResources().getString(R.string.save_photos_to_library));
									errorDialog.setButtonLeftText(activity.getResources().getString(R.string.keyYes));
									errorDialog.setButtonLeftListener(new ErrorDialog.ButtonLeftListener() {
										@Override
										public void onLeftBtnClick() {
											openImage(message);
											ZiptApp.getSharedPreferences().setCustomBoolean("saveMediaToGallery", true);
											errorDialog.dismiss();
										}
									});
									errorDialog.setButtonRightText(activity.getResources().getString(R.string.keyNo));
									errorDialog.setButtonRightListener(new ErrorDialog.ButtonRightListener() {
										@Override
										public void onRightBtnClick() {
											openImage(message);
											errorDialog.dismiss();
										}
									});
									errorDialog.show(((ChatActivity) activity).getSupportFragmentManager(), DIALOG_TAG);
									ZiptApp.getSharedPreferences().setCustomBoolean("Save to gallery", true);
								} else {
									openImage(message);
								}
							} else if (message.getType() == 7) {
								openMap(message);
							}
						}
					});
				} else if (message.getType() == 5) {
					// Audio rows on my side: an unsent clip shows upload progress, and a sent clip
					// gets play and pause controls.
					holder.rlMySoundMsg.setVisibility(View.VISIBLE);

					// An empty server id means the clip is still uploading, so an upload listener
					// is attached below.
					if (TextUtils.isEmpty(message.getMessageId())) {
						// Not sent yet
						holder.pbMyAudio.setVisibility(View.VISIBLE);

						if ((message.getUploadProgress() != 0 && message.getUploadProgress() >= message.getGlobalMaxProgress()) || message.isDownloaded()) {
							holder.pbMyAudio.setVisibility(View.GONE);
						} else {
							holder.pbMyAudio.setVisibility(View.VISIBLE);
						}

						if (message.getUploadProgress() != 0) {
							holder.pbMyAudio.setProgress(message.getUploadProgress());
						}

						// Same pattern as the image upload listener, but the bar becomes INVISIBLE
						// instead of GONE when the upload answers, which keeps its layout space.
						Message.UploadingFileDoneListener l = new Message.UploadingFileDoneListener() {
							@Override
							public void onSetMaxProgress(final int maxValue) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										holder.pbMyAudio.setMax(maxValue);
									}
								});
							}

							@Override
							public void onProgress(final int progress) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										holder.pbMyAudio.setProgress(progress);

										if ((message.getUploadProgress() != 0 && message.getUploadProgress() >= message.getGlobalMaxProgress())) {
											holder.pbMyAudio.setVisibility(View.GONE);
										}
									}
								});
							}

							@Override
							public void onUploadResponse(final boolean isSuccess, final Message message, final UploadFileResult result) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										holder.pbMyAudio.setVisibility(View.INVISIBLE);
										if (listenerSendUploadedFile != null) {
											listenerSendUploadedFile.sendUploadedFileMessage(isSuccess,
													message, result);
										}
									}
								});
							}
						};

						message.setlUpload(l);
					} else if (TextUtils.isEmpty(message.getFileId()) && TextUtils.isEmpty(message.getMessageId())) {

						holder.pbMyAudio.setVisibility(View.GONE);
						holder.tvPlayMyAudio.setText(activity.getString(R.string.something_went_wrong));
						holder.ibMyPause.setVisibility(View.GONE);
						holder.ibMyPlay.setVisibility(View.GONE);

					}

					// A clip that was playing when the row scrolled away is restored with its
					// current play time and pause button, and a new tick listener is attached
					// because the bind step cleared the old one.
					if( message.isPlaying() ) {
						holder.tvMySoundTime.setText(message.getPlayTime() );
						holder.ibMyPlay.setVisibility(View.INVISIBLE);
						holder.ibMyPause.setVisibility(View.VISIBLE);
						message.setOnAudioPlay(new Message.OnAudioPlay() {
							@Override
							public void audioTick(final String formattedTick) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										holder.tvMySoundTime.setText(formattedTick);
									}
								});
							}
						});
					} else {
						// When not playing, the message text is shown as the clip duration,
						// falling back to the zero-time string when empty.
						holder.tvMySoundTime.setText(TextUtils.isEmpty(message.getMessage()) ? activity.getString(R.string.zero_time) : message.getMessage());
						holder.ibMyPlay.setVisibility(View.VISIBLE);
						holder.ibMyPause.setVisibility(View.INVISIBLE);
					}

					// Controls are wired only once the message has a server id. Unsent clips keep
					// the listeners cleared at the top of the bind, so the buttons do nothing.
					if ( !TextUtils.isEmpty(message.getMessageId()) ) {

						holder.ibMyPause.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {

								holder.ibMyPlay.setVisibility(View.VISIBLE);
								holder.ibMyPause.setVisibility(View.INVISIBLE);
								stopPlayingAudioFile(message);
							}
						});

						holder.ibMyPlay.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {

								// Tapping play while a download is already running is ignored, so
								// two downloads are never started for the same clip.
								if (!message.isDownloadStarted()) {
									message.setOnAudioPlay(new Message.OnAudioPlay() {
										@Override
										public void audioTick(final String formattedTick) {
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													holder.tvMySoundTime.setText(formattedTick);
												}
											});
										}
									});
									holder.ibMyPlay.setVisibility(View.INVISIBLE);
									holder.ibMyPause.setVisibility(View.VISIBLE);
									// Playback is tried straight from the local path. If that
									// throws, for example because no local file exists yet, the
									// clip is downloaded and then played by initDownloadSound.
									try {
										startPlayingAudioFile(message);
									} catch (Exception e) {
										initDownloadSound( message, holder.pbMyAudio, holder.ibMyPlay, holder.ibMyPause, holder.tvPlayMyAudio, holder.tvMySoundTime, true);
									}
								}
							}
						});

					}

					// A running download shows its progress. Otherwise the bar hides once the clip
					// is downloaded or has a server file id.
					if (message.isDownloadStarted()) {
						if (message.getUploadProgress() != 0) {
							holder.pbMyAudio.setProgress(message.getUploadProgress());
						}
					} else if (message.isDownloaded() || !TextUtils.isEmpty(message.getFileId())) {
						holder.pbMyAudio.setVisibility(View.GONE);
					}

					// Audio bubbles use a fixed width of 170dp plus 50dp for the avatar. Example
					// at density 2: 340 + 100 = 440px.
					if ( message.isFirst() && message.getItemWidth() == -1 ) {
						int imageAndMarginWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170, holder.rlMyImage.getResources().getDisplayMetrics());
						int avatarWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, holder.rlMyImage.getResources().getDisplayMetrics());
						int finalSum = imageAndMarginWidth + avatarWidth;
						message.setItemWidth(finalSum);
					}

					if ( message.isFirst()) {
						RelativeLayout.LayoutParams paramsTxtIn = (RelativeLayout.LayoutParams) holder.rlMyMessageBody.getLayoutParams();
						paramsTxtIn.width = message.getItemWidth();
						holder.rlMyMessageBody.setLayoutParams(paramsTxtIn);
					}
				} else if (message.getType() == 6) {
					// Document rows on my side. The name is a button that opens the link stored in
					// the message text.
					holder.rlMyDocument.setVisibility(View.VISIBLE);
					holder.tvMyDocumentName.setVisibility(View.VISIBLE);

					// An empty message text means no link has arrived yet, so the progress bar
					// stays visible until it does.
					if (TextUtils.isEmpty(message.getMessage())) {
						holder.pbMyDoc.setVisibility(View.VISIBLE);
					} else {
						holder.pbMyDoc.setVisibility(View.GONE);
					}

					holder.tvMyDocumentName.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openFile(message);
						}
					});

					// The upload listener is attached on every bind of a document row, whether or
					// not an upload is running.
					Message.UploadingFileDoneListener l = new Message.UploadingFileDoneListener() {
						@Override
						public void onSetMaxProgress(final int maxValue) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									holder.pbMyDoc.setMax(maxValue);
								}
							});
						}

						@Override
						public void onProgress(final int progress) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									holder.pbMyDoc.setProgress(progress);

									if ((message.getUploadProgress() != 0 && message.getUploadProgress() >= message.getGlobalMaxProgress())) {
										holder.pbMyDoc.setVisibility(View.GONE);
									}
								}
							});
						}

						@Override
						public void onUploadResponse(final boolean isSuccess, final Message message, final UploadFileResult result) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									holder.pbMyDoc.setVisibility(View.INVISIBLE);
									if (listenerSendUploadedFile != null) {
										listenerSendUploadedFile.sendUploadedFileMessage(isSuccess,
												message, result);
									}
								}
							});
						}
					};
					message.setlUpload(l);

					// Document bubble width is the measured "Download" label plus 15dp, plus 70dp,
					// plus 50dp for the avatar. Example at density 2 with a 100px label: 130 + 140
					// + 100 = 370px.
					if ( message.isFirst() && message.getItemWidth() == -1 ) {

						Rect bounds = new Rect();
						Paint textPaint = new Paint();
						textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, holder.rlMyVideo.getResources().getDisplayMetrics()));
						textPaint.getTextBounds(activity.getString(R.string.keyDownload), 0, activity.getString(R.string.keyDownload).length(), bounds);
						int textPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, holder.rlMyVideo.getResources().getDisplayMetrics());
						int textWidth = bounds.width() + textPadding;
						int imageAndMarginWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, holder.rlMyVideo.getResources().getDisplayMetrics());
						int avatarWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, holder.rlMyVideo.getResources().getDisplayMetrics());
						int finalSum = textWidth + avatarWidth + imageAndMarginWidth;
						message.setItemWidth(finalSum);
					}

					if ( message.isFirst()) {
						RelativeLayout.LayoutParams paramsTxtIn = (RelativeLayout.LayoutParams) holder.rlMyMessageBody.getLayoutParams();
						paramsTxtIn.width = message.getItemWidth();
						holder.rlMyMessageBody.setLayoutParams(paramsTxtIn);
					}

				} else if (message.getType() == 3) {
					// Video rows on my side. The thumbnail is loaded by id, and playback opens the
					// local file or downloads it first.
					holder.rlMyVideo.setVisibility(View.VISIBLE);

				    if (!TextUtils.isEmpty(message.getMessage())) {
						holder.tvMyVideoCaption.setText(message.getMessage());
						holder.tvMyVideoCaption.setVisibility(View.VISIBLE);
				    }

					// The overlay stays visible without a thumbnail or when its load fails, and
					// hides once it loads.
					if (!TextUtils.isEmpty(message.getThumbId())) {
						holder.ivMyVideoThumb.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(Tools.getFileUrlFromId(message.getThumbId()), holder.ivMyVideoThumb, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								holder.vVideoOverlay.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								holder.vVideoOverlay.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								holder.vVideoOverlay.setVisibility(View.VISIBLE);
							}
						});
					} else {
						holder.vVideoOverlay.setVisibility(View.VISIBLE);
					}


					// No server id means the video is still uploading, so the upload state and
					// listener replace the thumbnail overlay logic above.
					if (TextUtils.isEmpty(message.getMessageId())) {
						if ( (message.getUploadProgress() != 0 && message.getUploadProgress() >= message.getGlobalMaxProgress()) || message.isDownloaded() ) {
							holder.vVideoOverlay.setVisibility(View.GONE);
							holder.pbMyVideoDownloadUpload.setVisibility(View.GONE);
						} else {
							holder.vVideoOverlay.setVisibility(View.VISIBLE);
							holder.pbMyVideoDownloadUpload.setVisibility(View.VISIBLE);
						}

						if (message.getUploadProgress() != 0) {
							holder.pbMyVideoDownloadUpload.setProgress( message.getUploadProgress() );
						}

						Message.UploadingFileDoneListener l = new Message.UploadingFileDoneListener() {
							@Override
							public void onSetMaxProgress(final int maxValue) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										holder.pbMyVideoDownloadUpload.setMax(maxValue);
									}
								});
							}

							@Override
							public void onProgress(final int progress) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										holder.pbMyVideoDownloadUpload.setProgress(progress);

										if ( (message.getUploadProgress() != 0 && message.getUploadProgress() >= message.getGlobalMaxProgress()) ) {
											holder.vVideoOverlay.setVisibility(View.GONE);
											holder.pbMyVideoDownloadUpload.setVisibility(View.GONE);
										}
									}
								});
							}

							@Override
							public void onUploadResponse(final boolean isSuccess, final Message message, final UploadFileResult result) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										holder.pbMyVideoDownloadUpload.setVisibility(View.INVISIBLE);
										if (listenerSendUploadedFile != null) {
											listenerSendUploadedFile.sendUploadedFileMessage( isSuccess, message, result);
										}
									}
								});
							}
						};

						message.setlUpload( l );
					} else if (!TextUtils.isEmpty(message.getFileId())){

						// A sent video with a server file: without a local copy, play starts a
						// download. With a local copy, play opens it if the file still exists.
						holder.vVideoOverlay.setVisibility(View.GONE);
						holder.pbMyVideoDownloadUpload.setVisibility(View.GONE);
						if ( TextUtils.isEmpty(message.getLocalFilePath()) ) {
							if (message.getDownloadProgress() != 0) {
								holder.pbMyVideoDownloadUpload.setProgress(message.getDownloadProgress() );
							}
							initDownloadVideo( message, holder.pbMyVideoDownloadUpload, holder.ibPlayVideo, holder.tvMyVideoCaption, false);
						} else {
							holder.ibPlayVideo.setOnClickListener( new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// If the stored path no longer exists on disk, it is cleared
									// and the video is downloaded again, with the download
									// starting right away.
									if ( !TextUtils.isEmpty(message.getLocalFilePath()) && new File(message.getLocalFilePath()).exists() ) {
										LogCS.i("Local file path: " + message.getLocalFilePath());
										openVideo(message.getLocalFilePath());
									} else {
										message.setLocalFilePath(null);
										initDownloadVideo( message, holder.pbMyVideoDownloadUpload, holder.ibPlayVideo, holder.tvMyVideoCaption, true);
									}
								}
							});
						}
					} else {
						holder.pbMyVideoDownloadUpload.setVisibility(View.GONE);
						holder.tvMyVideoCaption.setVisibility(View.VISIBLE);
						holder.tvMyVideoCaption.setText(activity.getString(R.string.something_went_wrong));
						holder.vVideoOverlay.setVisibility(View.VISIBLE);
					}

					handleFirstMessageForImage( message, holder);


				} else if (message.getType() == 4) {
					// Type 4 shows a remote image whose address is the message text. The bubble
					// background is removed so only the image is drawn.
					holder.rlMyImage.setVisibility(View.VISIBLE);
					holder.rlMyImageAndProgress.setVisibility(View.VISIBLE);
					holder.ivMyImageMsg.setVisibility(View.VISIBLE);
					Tools.setBackgroundDrawable(holder.rlMyMessageBody, null);

					// The message text holds the image address
					if (!TextUtils.isEmpty(message.getMessage())) {
						ImageLoader.getInstance().displayImage(message.getMessage(), holder.ivMyImageMsg, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								if (!message.isHasBeenLoaded()) {
									holder.pbLoadFromWebMy.setVisibility(View.VISIBLE);
								}
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								holder.vImageUploadOverlay.setVisibility(View.VISIBLE);
								holder.pbLoadFromWebMy.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								holder.pbLoadFromWebMy.setVisibility(View.GONE);
								message.setHasBeenLoaded(true);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								holder.pbLoadFromWebMy.setVisibility(View.GONE);
							}
						});
						holder.vImageUploadOverlay.setVisibility(View.GONE);
						holder.pbMyUpload.setVisibility(View.GONE);
					} else {
						holder.pbMyUpload.setVisibility(View.GONE);
						holder.tvMyImageCaption.setVisibility(View.VISIBLE);
						holder.tvMyImageCaption.setText(activity.getString(R.string.something_went_wrong));
						holder.vImageUploadOverlay.setVisibility(View.VISIBLE);
					}

					// Width for type 4 is a fixed 190dp plus 50dp for the avatar. Example at
					// density 2: 380 + 100 = 480px.
					if ( message.isFirst() && message.getItemWidth() == -1 ) {
						int imageAndMarginWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190, holder.rlMyImage.getResources().getDisplayMetrics());
						int avatarWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, holder.rlMyImage.getResources().getDisplayMetrics());
						int finalSum = imageAndMarginWidth + avatarWidth;
						message.setItemWidth(finalSum);
					}

					if ( message.isFirst()) {
						RelativeLayout.LayoutParams paramsTxtIn = (RelativeLayout.LayoutParams) holder.rlMyMessageBody.getLayoutParams();
						paramsTxtIn.width = message.getItemWidth();
						holder.rlMyMessageBody.setLayoutParams(paramsTxtIn);
					}

				} else if (message.getType() == 9 || (message.getType() == 1 && !TextUtils.isEmpty(message.getData()))) {

					// GIF rows: type 9, or type 1 with a data payload. The loading spinner is
					// shown until Glide reports the image ready.
					holder.rlMyImage.setVisibility(View.VISIBLE);
					holder.rlMyImageAndProgress.setVisibility(View.VISIBLE);
					holder.ivMyGiphy.setVisibility(View.VISIBLE);
					holder.pbLoadFromWebMy.setVisibility(View.VISIBLE);

					if( !TextUtils.isEmpty(message.getData()) ) {
						try {
							// The payload is JSON with a fixedHeightImage object holding url,
							// width and height, used inline, and an originalImage object holding
							// url, opened on tap. A missing key throws JSONException, which is
							// printed and leaves the spinner visible.
							JSONObject jsonObject = new JSONObject(message.getData());
							JSONObject fixedHeightImage = jsonObject.getJSONObject("fixedHeightImage" );
							String gifUrl = fixedHeightImage.getString("url");

							// Widens the container to the GIF's aspect ratio at its current
							// height. It must run before handleFirstMessageForImage, which reads
							// the container width.
							setWidthHeightOfItem( holder.rlMyImageAndProgress, fixedHeightImage);

							// Both listener methods return false, so Glide still handles failures
							// and sets the drawable itself. The listener only hides the spinner.
							Glide.with(activity)
									.load(gifUrl)
									.bitmapTransform(new RoundedCornersTransformation(activity, 10, 0))
									.crossFade()
									.listener(new RequestListener<String, GlideDrawable>() {
										@Override
										public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
											return false;
										}

										@Override
										public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
											holder.pbLoadFromWebMy.setVisibility(View.GONE);
											return false;
										}
									})
									.into(holder.ivMyGiphy);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						// Tapping the inline GIF opens the full-size originalImage URL in a
						// dialog.
						holder.ivMyGiphy.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {

								try {
									JSONObject jsonObject = new JSONObject(message.getData());
									JSONObject originalImage = jsonObject.getJSONObject("originalImage" );
									String gifUrl = originalImage.getString("url");
									openGif(gifUrl);
								} catch (JSONException e ) {
									e.printStackTrace();
								}
							}
						});

						handleFirstMessageForImage( message, holder );
					}
				}
			}

			// IF NOT ME
			else {
				// For other users the time line lines up with the bubble's right edge. ALIGN_END
				// is added only from API 17.
				RelativeLayout.LayoutParams dateParams = (RelativeLayout.LayoutParams) holder.llYouMessageStatus.getLayoutParams();
				dateParams.addRule(RelativeLayout.ALIGN_RIGHT, holder.rlYouMessageBody.getId());
				if (Build.VERSION.SDK_INT >= 17) {
					dateParams.addRule(RelativeLayout.ALIGN_END, holder.rlYouMessageBody.getId());
				}
				holder.llYouMessageStatus.setLayoutParams(dateParams);

				holder.rlYouMessage.setVisibility(View.VISIBLE);

				// Others messages
				if (position != 0 && isMessageFromUser(position) && !message.isFirst()) {
					// IF previous message from the same user
					holder.rlYouAvatarLayout.setVisibility(View.GONE);
					// Grouped rows from another user hide the avatar and time line and are shifted
					// 20dp in from the left. The rule matches the "me" side: same sender, at most
					// five minutes apart, and not already marked first.
					holder.llYouMessageStatus.setVisibility(View.GONE);
					RelativeLayout.LayoutParams paramsMe = (RelativeLayout.LayoutParams) holder.rlMessageContainer.getLayoutParams();
					paramsMe.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, holder.rlMessageContainer.getResources().getDisplayMetrics());
					holder.rlMessageContainer.setLayoutParams(paramsMe);
				} else {
					// First message from different user
					message.setIsFirst(true);
					holder.llYouMessageStatus.setVisibility(View.VISIBLE);

					// The name is shown only in group chats, with more than one other user.
					// Without a user name the name view is hidden and the app name's initials are
					// used.
					if (message.getMessageUser() != null && !TextUtils.isEmpty(message.getMessageUser().getName())) {
						if (noOfUsersInChat > 1) {
							holder.tvYouName.setText(message.getMessageUser().getName());
						}
						holder.tvYouInit.setText(Tools.getInitials(message.getMessageUser().getName()));
					} else {
						holder.tvYouName.setVisibility(View.GONE);
						holder.tvYouInit.setText(Tools.getInitials(activity.getString(R.string.app_name)));
					}

					holder.tvYouMsgTime.setText(getDateString(message.getCreated()));
					holder.rlYouAvatarLayout.setVisibility(View.VISIBLE);
					// Opens user profile when avatar pressed
					holder.rlYouAvatarLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping another user's avatar opens that user's profile dialog.
							UserProfileDialog.getInstance(UserProfileDialog.ProfileMode.ONLINE, message.getMessageUser(), ((BaseActivity) activity).getSupportFragmentManager());
						}
					});

					// The initials letter stays under the avatar and is shown when the avatar
					// fails, is cancelled or has no URL.
					if (message.getMessageUser() != null && !TextUtils.isEmpty(message.getMessageUser().getAvatar())) {
						ImageLoader.getInstance().displayImage(message.getMessageUser().getAvatar(), holder.ivYouAvatar, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								holder.rlYouLetter.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								holder.rlYouLetter.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								holder.rlYouLetter.setVisibility(View.VISIBLE);
							}
						});
					} else {
						holder.rlYouLetter.setVisibility(View.VISIBLE);
					}
				}

				if (message.getType() == 1 && TextUtils.isEmpty(message.getData())) {

					holder.tvYouMsg.setVisibility(View.VISIBLE);
					holder.tvYouMsg.setText(message.getMessage());

					// Same measuring as on my side, but with a 35dp avatar and the full message
					// length. Example at density 2 with 200px of text: 70 + 20 + 200 = 290px.
					if ( message.isFirst() && message.getItemWidth() == -1 ) {
						Rect bounds = new Rect();
						Paint textPaint = new Paint();
						textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, holder.rlYouMessageBody.getResources().getDisplayMetrics()));
						textPaint.getTextBounds(message.getMessage(), 0, message.getMessage().length(), bounds);
						int avatarWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, holder.rlYouMessageBody.getResources().getDisplayMetrics());
						int textPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, holder.rlYouMessageBody.getResources().getDisplayMetrics());
						int textWidth = bounds.width();
						int finalSum = avatarWidth + textPadding + textWidth;
						message.setItemWidth(finalSum);

						// We must add minimum week day and text width in the message item
						Rect bounds1 = new Rect();
						Paint textPaint1 = new Paint();
						textPaint1.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, holder.tvYouName.getResources().getDisplayMetrics()));
						textPaint1.getTextBounds(holder.tvYouName.getText().toString(), 0, holder.tvYouName.getText().toString().length(), bounds1);
						int finalYouWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, holder.tvMsgTime.getResources().getDisplayMetrics());
						int textDateWidth = bounds1.width();
						textPaint1.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, holder.tvYouMsgTime.getResources().getDisplayMetrics()));
						textPaint1.getTextBounds(holder.tvYouMsgTime.getText().toString(), 0, holder.tvYouMsgTime.getText().toString().length(), bounds1);
						finalYouWidth = textDateWidth + bounds1.width();
						if (message.getItemWidth() < finalYouWidth) {
							message.setDateWidth(finalYouWidth);
						}
					}

					// A stored dateWidth removes the right-edge alignment and sets the status line
					// width to dateWidth plus 20px.
					if (message.isFirst()) {
						if (message.getDateWidth() != -1) {
							RelativeLayout.LayoutParams dateParamsIn = (RelativeLayout.LayoutParams) holder.llYouMessageStatus.getLayoutParams();
							dateParamsIn.addRule(RelativeLayout.ALIGN_RIGHT, 0);
							dateParams.width = (message.getDateWidth() + 20);
							if (Build.VERSION.SDK_INT >= 17) {
								dateParamsIn.addRule(RelativeLayout.ALIGN_END, 0);
							}
							holder.llYouMessageStatus.setLayoutParams(dateParamsIn);
						}
					}

					// Long-press copy for other users' text is attached to the whole row, not just
					// the bubble.
					holder.rlYouMessage.setOnLongClickListener((new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {

								List<ChatMsgOptDialog.OptionButton> buttons = new ArrayList<>();
								ChatMsgOptDialog.OptionButton copy = new ChatMsgOptDialog.OptionButton(activity.getString(R.string.keyCopytext), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
										ClipData clip = ClipData.newPlainText(message.getMessageUser() != null ? message.getMessageUser().getName() : null, message.getMessage());
										clipboard.setPrimaryClip(clip);
									}
								});
								buttons.add(copy);
								ChatMsgOptDialog.showDialog(buttons, ((BaseActivity) activity).getSupportFragmentManager());
								return true;
						}
					}));

				} else if (message.getType() == 2 || message.getType() == 7) {
					// Types 2 and 7 from other users. Tapping opens the image viewer or a map,
					// with no save prompt.
					holder.rlYouImage.setVisibility(View.VISIBLE);
					holder.ivYouImageMsg.setVisibility(View.VISIBLE);

					if (!TextUtils.isEmpty(message.getMessage())) {
						holder.tvYouImageCaption.setText(message.getMessage());
						holder.tvYouImageCaption.setVisibility(View.VISIBLE);
					}

					// The image source is chosen the same way as for my sent images: local file,
					// else thumbnail id, else file id, with a retry from the server URL on
					// failure.
					if (!TextUtils.isEmpty(message.getFileId())) {

						String bigImg = "";
						if ( TextUtils.isEmpty(message.getLocalFilePath()) ) {
							bigImg = message.getFileId();
							if ( !TextUtils.isEmpty( message.getThumbId() ) ) {
								bigImg = message.getThumbId();
							}
						} else {
							bigImg = message.getLocalFilePathWithFile();
						}

						ImageLoader.getInstance().displayImage(bigImg, holder.ivYouImageMsg, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								if (!message.isHasBeenLoaded()) {
									holder.pbYouImageLoadingFromWeb.setVisibility(View.VISIBLE);
								}
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								String imageId = message.getFileId();
								if ( !TextUtils.isEmpty( message.getThumbId() )) {
									imageId = message.getThumbId();
								}

								ImageLoader.getInstance().displayImage(Tools.getFileUrlFromId(imageId), holder.ivYouImageMsg, new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {
										if (!message.isHasBeenLoaded()) {
											holder.pbYouImageLoadingFromWeb.setVisibility(View.VISIBLE);
										}
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										holder.vYouImageOverlay.setVisibility(View.VISIBLE);
										holder.pbYouImageLoadingFromWeb.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										holder.pbYouImageLoadingFromWeb.setVisibility(View.GONE);
										message.setHasBeenLoaded(true);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										holder.pbYouImageLoadingFromWeb.setVisibility(View.GONE);
									}
								});
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								holder.pbYouImageLoadingFromWeb.setVisibility(View.GONE);
								message.setHasBeenLoaded(true);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								holder.pbYouImageLoadingFromWeb.setVisibility(View.GONE);
							}
						});
						holder.vYouImageOverlay.setVisibility(View.GONE);
					} else {
						holder.tvYouImageCaption.setVisibility(View.VISIBLE);
						holder.tvYouImageCaption.setText(activity.getString(R.string.something_went_wrong));
						holder.vYouImageOverlay.setVisibility(View.VISIBLE);
					}

					// The click is set on the whole row, and the type check runs at tap time
					// against the bound message.
					holder.rlYouMessage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (message.getType() == 2) {
								openImage(message);
							} else if (message.getType() == 7) {
								openMap(message);
							}
						}
					});

				} else if (message.getType() == 5) {

					// Audio rows from other users play only from a local file. Without one, the
					// play button first downloads the clip.
					holder.rlYouSoundMsg.setVisibility(View.VISIBLE);

					// Passing false means the download starts only when play is tapped, and
					// initDownloadSound plays the clip once it finishes.
					if (TextUtils.isEmpty(message.getLocalFilePath())) {
						if (message.getDownloadProgress() != 0) {
							holder.pbYouAudio.setProgress(message.getDownloadProgress() );
						}

						holder.tvYouSoundTime.setText(TextUtils.isEmpty(message.getMessage()) ? activity.getString(R.string.zero_time) : message.getMessage());
						initDownloadSound( message, holder.pbYouAudio, holder.ibYouPlay, holder.ibYouPause, holder.tvYouPlayAudio, holder.tvYouSoundTime, false );
					} else if (!TextUtils.isEmpty(message.getLocalFilePath())) {

						// With a local copy, the controls work like my side's: restore a running
						// clip, otherwise show the duration text.
						holder.pbYouAudio.setVisibility(View.GONE);
						if( message.isPlaying() ) {
							holder.tvYouSoundTime.setText(message.getPlayTime() );
							holder.ibYouPlay.setVisibility(View.INVISIBLE);
							holder.ibYouPause.setVisibility(View.VISIBLE);
							message.setOnAudioPlay(new Message.OnAudioPlay() {
								@Override
								public void audioTick(final String formattedTick) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											holder.tvYouSoundTime.setText(formattedTick);
										}
									});
								}
							});
						} else {
							holder.tvYouSoundTime.setText(TextUtils.isEmpty(message.getMessage()) ? activity.getString(R.string.zero_time) : message.getMessage());
							holder.ibYouPlay.setVisibility(View.VISIBLE);
							holder.ibYouPause.setVisibility(View.INVISIBLE);
						}

						// Pause stops the shared player, resets this clip's play time and
						// refreshes the list.
						holder.ibYouPause.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								holder.ibYouPlay.setVisibility(View.VISIBLE);
								holder.ibYouPause.setVisibility(View.INVISIBLE);
								stopPlayingAudioFile(message);
							}
						});

						// If playback throws, for example because the local file is gone, the clip
						// is downloaded again and played when done.
						holder.ibYouPlay.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {

								message.setOnAudioPlay(new Message.OnAudioPlay() {
									@Override
									public void audioTick(final String formattedTick) {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												holder.tvYouSoundTime.setText(formattedTick);
											}
										});
									}
								});
								holder.ibYouPlay.setVisibility(View.INVISIBLE);
								holder.ibYouPause.setVisibility(View.VISIBLE);
								try {
									startPlayingAudioFile(message);
								} catch (Exception e) {
									initDownloadSound( message, holder.pbYouAudio, holder.ibYouPlay, holder.ibYouPause, holder.tvYouPlayAudio, holder.tvYouSoundTime, true);
								}
							}
						});
					} else {
						holder.pbYouAudio.setVisibility(View.GONE);
						holder.tvYouSoundTime.setText(activity.getString(R.string.something_went_wrong));
						holder.ibYouPause.setVisibility(View.GONE);
						holder.ibYouPlay.setVisibility(View.GONE);
					}
				} else if (message.getType() == 6) {
					// Document rows from other users only offer opening the link. They have no
					// progress or upload handling.
					holder.rlYouDocument.setVisibility(View.VISIBLE);
					holder.tvYouDocumentName.setVisibility(View.VISIBLE);

					holder.tvYouDocumentName.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openFile(message);
						}
					});
				} else if (message.getType() == 3) {
					// Video rows from other users. The thumbnail handling matches my side.
					holder.rlYouVideo.setVisibility(View.VISIBLE);

					if (!TextUtils.isEmpty(message.getMessage())) {
						holder.tvYouVideoCaption.setText(message.getMessage());
						holder.tvYouVideoCaption.setVisibility(View.VISIBLE);
					}

					if (!TextUtils.isEmpty(message.getThumbId())) {
						holder.ivYouVideoThumb.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(Tools.getFileUrlFromId(message.getThumbId()), holder.ivYouVideoThumb, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								holder.vVideoOverlayYou.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								holder.vVideoOverlayYou.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								holder.vVideoOverlayYou.setVisibility(View.VISIBLE);
							}
						});
					} else {
						holder.vVideoOverlayYou.setVisibility(View.VISIBLE);
					}

					// A server file with no local copy: any saved download progress is shown and
					// play starts the download.
					if ( TextUtils.isEmpty(message.getLocalFilePath()) && !TextUtils.isEmpty(message.getFileId())) {
						if (message.getDownloadProgress() != 0) {
							holder.pbYouVideoDownloadUpload.setProgress( message.getDownloadProgress() );
						}
						initDownloadVideo( message, holder.pbYouVideoDownloadUpload, holder.ibPlayVideoYou, holder.tvYouVideoCaption, false);
					} else if (!TextUtils.isEmpty(message.getFileId())){
						// With a local copy, play opens it if it still exists. Otherwise the path
						// is cleared and the video downloads again right away.
						holder.vVideoOverlayYou.setVisibility(View.GONE);
						holder.pbYouVideoDownloadUpload.setVisibility(View.GONE);
						if ( TextUtils.isEmpty(message.getLocalFilePath()) ) {
							if (message.getDownloadProgress() != 0) {
								holder.pbYouVideoDownloadUpload.setProgress( message.getDownloadProgress() );
							}
							initDownloadVideo( message, holder.pbYouVideoDownloadUpload, holder.ibPlayVideoYou, holder.tvYouVideoCaption, false);
						} else {
							holder.ibPlayVideoYou.setOnClickListener( new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if ( new File(message.getLocalFilePath()).exists() ) {
										LogCS.i("Local file path: " + message.getLocalFilePath());
										openVideo(message.getLocalFilePath());
									} else {
										message.setLocalFilePath(null);
										initDownloadVideo( message, holder.pbYouVideoDownloadUpload, holder.ibPlayVideoYou, holder.tvYouVideoCaption, true);
									}
								}
							});
						}
					} else {
						// No server file id: the thumbnail is cleared and the caption shows an
						// error.
						holder.pbYouVideoDownloadUpload.setVisibility(View.GONE);
						holder.vVideoOverlayYou.setVisibility(View.VISIBLE);
						holder.ivYouVideoThumb.setVisibility(View.GONE);
						holder.ivYouVideoThumb.setImageBitmap(null);
						holder.tvYouVideoCaption.setText(activity.getString(R.string.something_went_wrong));
						holder.tvYouVideoCaption.setVisibility(View.VISIBLE);
					}

				} else if (message.getType() == 4) {
					// Type 4 from other users: the message text is the image address and the
					// bubble background is removed.
					Tools.setBackgroundDrawable(holder.rlYouMessageBody, null);
					holder.rlYouImage.setVisibility(View.VISIBLE);
					holder.ivYouImageMsg.setVisibility(View.VISIBLE);

					// The message text holds the image address
					if (!TextUtils.isEmpty(message.getMessage())) {
						ImageLoader.getInstance().displayImage(message.getMessage(), holder.ivYouImageMsg, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								if (!message.isHasBeenLoaded()) {
									holder.pbYouImageLoadingFromWeb.setVisibility(View.VISIBLE);
								}
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								holder.vYouImageOverlay.setVisibility(View.VISIBLE);
								holder.pbYouImageLoadingFromWeb.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								holder.pbYouImageLoadingFromWeb.setVisibility(View.GONE);
								message.setHasBeenLoaded(true);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								holder.pbYouImageLoadingFromWeb.setVisibility(View.GONE);
							}
						});
						holder.vYouImageOverlay.setVisibility(View.GONE);
					} else {
						holder.tvYouImageCaption.setVisibility(View.VISIBLE);
						holder.tvYouImageCaption.setText(activity.getString(R.string.something_went_wrong));
						holder.vYouImageOverlay.setVisibility(View.VISIBLE);
					}

				} else if (message.getType() == 9 || (message.getType() == 1 && !TextUtils.isEmpty(message.getData()))) {

					// GIF rows from other users use the same JSON payload as my side, and Glide
					// caches all versions on disk for this side.
					holder.rlYouImage.setVisibility(View.VISIBLE);
					holder.rlMyImageAndProgress.setVisibility(View.VISIBLE);
					holder.ivYouGiphy.setVisibility(View.VISIBLE);
					holder.pbYouImageLoadingFromWeb.setVisibility(View.VISIBLE);

					if( !TextUtils.isEmpty(message.getData()) ) {
						try {
							JSONObject jsonObject = new JSONObject(message.getData());
							JSONObject fixedHeightImage = jsonObject.getJSONObject("fixedHeightImage" );
							String gifUrl = fixedHeightImage.getString("url");

							// Resizes the other user's image container to the GIF's aspect ratio
							// at its current height.
							setWidthHeightOfItem( holder.rlYouImageAndProgress, fixedHeightImage);

							Glide.with(activity)
									.load(gifUrl)
									.bitmapTransform(new RoundedCornersTransformation(activity, 10, 0))
									.crossFade()
									.diskCacheStrategy(DiskCacheStrategy.ALL)
									.listener(new RequestListener<String, GlideDrawable>() {
										@Override
										public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
											return false;
										}

										@Override
										public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
											holder.pbYouImageLoadingFromWeb.setVisibility(View.GONE);
											return false;
										}
									})
									.into(holder.ivYouGiphy);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						holder.ivYouGiphy.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {

								try {
									JSONObject jsonObject = new JSONObject(message.getData());
									JSONObject originalImage = jsonObject.getJSONObject("originalImage" );
									String gifUrl = originalImage.getString("url");
									openGif(gifUrl);
								} catch (JSONException e ) {
									e.printStackTrace();
								}
							}
						});

						handleFirstMessageForImage( message, holder );
					}
				}
			}
		}
	}

	/**
	 * Clears any Glide request on the two photo views when a holder is recycled, so a late result
	 * is not drawn into a row now showing another message.
	 */
	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);

		if ( holder instanceof ViewHolderMessage ) {
			Glide.clear(((ViewHolderMessage) holder).ivMyImageMsg);
			Glide.clear(((ViewHolderMessage) holder).ivYouImageMsg);
		}

	}

	/**
	 * Attaches a download listener to the Message. When the file arrives, its path is saved,
	 * playback starts and the list refreshes. With startDownload the download begins now and pause
	 * can stop playback. Otherwise play is rewired to start the download when tapped.
	 */
	private void initDownloadSound(final Message message, final ProgressBar progressBar, final ImageButton play, final ImageButton pause, final TextView playAudio, final TextView time, boolean startDownload) {

		Message.DownloadFileListener l = new Message.DownloadFileListener() {
			@Override
			public void onSetMaxProgress(int maxValue) {
				progressBar.setMax(maxValue);
			}

			@Override
			public void onProgress(int progress) {
				progressBar.setProgress(progress);
			}

			// An empty path means the download failed, so the label shows an error and nothing is
			// played.
			@Override
			public void onDownloadDone(String filePath) {
				if (!TextUtils.isEmpty(filePath)) {
					playAudio.setText( activity.getString(R.string.keyPlayaudio));
					progressBar.setVisibility( View.INVISIBLE );
					message.updateLocalFilePathInDb( filePath );
					message.setOnAudioPlay( new Message.OnAudioPlay() {
						@Override
						public void audioTick(final String formattedTick) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									time.setText(formattedTick);
								}
							});
						}
					});
					play.setVisibility( View.INVISIBLE );
					pause.setVisibility( View.VISIBLE );
					// A failure to play the new file is printed, not rethrown. The controls are
					// left showing pause.
					try {
						startPlayingAudioFile( message );
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Refreshes the list so the row is bound again with its new local path, which
					// selects the local-file controls.
					notifyUiThread();
				} else {
					playAudio.setText(activity.getString(R.string.keyError));
				}
			}
		};
		message.setlDownload(l);

		// Only this path replaces the pause listener. With false, the pause listener set by the
		// bind step stays.
		if (startDownload) {

			progressBar.setVisibility(View.VISIBLE);
			message.startDownload();

			// add invisible listener for handling stop button
			pause.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					play.setVisibility(View.VISIBLE);
					pause.setVisibility(View.INVISIBLE);
					stopPlayingAudioFile( message );
				}
			});
		} else {
			play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					progressBar.setVisibility( View.VISIBLE );
					message.startDownload();
				}
			});
		}
	}

	/**
	 * Same download flow as for audio. On success the new path is stored and the video opens at
	 * once. On failure the caption shows an error.
	 */
	private void initDownloadVideo(final Message message, final ProgressBar progressBar, final ImageButton play, final TextView videoCaption, boolean startDownload) {
		Message.DownloadFileListener l = new Message.DownloadFileListener() {
			@Override
			public void onSetMaxProgress(int maxValue) {
				progressBar.setMax(maxValue);
			}

			@Override
			public void onProgress(int progress) {
				progressBar.setProgress(progress);
			}

			@Override
			public void onDownloadDone(String filePath) {
				if (!TextUtils.isEmpty(filePath)) {
					progressBar.setVisibility( View.INVISIBLE );
					message.updateLocalFilePathInDb(filePath);
					notifyUiThread();
					LogCS.i("After download Local file path: " + message.getLocalFilePath());
					openVideo(message.getLocalFilePath());
				} else {
					videoCaption.setText(activity.getString(R.string.keyError));
				}
			}
		};
		message.setlDownload(l);

		if ( startDownload ) {
			progressBar.setVisibility(View.VISIBLE);
			message.startDownload();
		} else {
			play.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View view) {
					progressBar.setVisibility( View.VISIBLE );
					message.startDownload();
				}
			});
		}
	}

	/**
	 * Returns the length of the longest line, splitting on newline, or the whole length when there
	 * is no newline. Example: "ab\ncdef\ng" gives lines of 2, 4 and 1 and returns 4. "abc\n"
	 * returns 3, since the empty last line is shorter.
	 */
	private int getLongestString( String inString ) {
		int result = inString.length(), cursor = 0, nextLayef = 0, biggestLength = 0;

		while ( 0 <= (nextLayef = inString.indexOf( "\n", cursor)) ) {
			int size = nextLayef - cursor;
			if ( biggestLength < size ) {
				biggestLength = size;
				result = biggestLength;
			}

			cursor = nextLayef+1;
		}

		// cursor stays 0 only when there was no newline, and then result is already the whole
		// length.
		if ( cursor != 0 ) {
			int lastStringSize = inString.length() - cursor;
			if ( biggestLength < lastStringSize ) {
				result = lastStringSize;
			}
		}

		return result;

	}

	/**
	 * Builds the relative time label. Example: 30 seconds ago gives the "moment ago" text. 125
	 * seconds ago gives "2" followed by the minutes text. Earlier today gives the "today at" text
	 * plus HH:mm, the previous day of the same year gives the "yesterday at" text plus HH:mm, and
	 * anything else gives a "MMM dd, yyyy HH:mm" date.
	 */
	private String getDateString(long timestamp) {
		String msgDateString = "";

		long oneMinute = 60;
		long oneHour = oneMinute * 60;

		long nowSeconds = System.currentTimeMillis() / 1000L;
		long timestampSeconds = timestamp / 1000L;
		long diff = nowSeconds - timestampSeconds;

		if (diff < oneMinute) {
			msgDateString = activity.getString(R.string.keyAmomentago);
		} else if (diff < oneHour) {
			msgDateString = String.format(Locale.getDefault(), "%d %s", diff / oneMinute, activity.getString(R.string.keyminago));
		} else {
			boolean gotTime = true;
			Date msgDate = new Date(timestamp);
			Calendar msgCal = Calendar.getInstance();
			msgCal.setTime(msgDate);

			int msgYear = msgCal.get(Calendar.YEAR);
			int msgDayOfYear = msgCal.get(Calendar.DAY_OF_YEAR);

			// Today is rebuilt from whole seconds, so the calendar day matches the one used for
			// the diff above.
			Date today = new Date(nowSeconds * 1000);
			Calendar todayCal = Calendar.getInstance();
			todayCal.setTime(today);

			int todayYear = todayCal.get(Calendar.YEAR);
			int todayDayOfYear = todayCal.get(Calendar.DAY_OF_YEAR);

			// Yesterday is checked as day-of-year minus one within the same year, so on the first
			// day of a year a message from the day before gets the full date format.
			if (todayYear == msgYear) {
				SimpleDateFormat simpleDateFormat;
				if (msgDayOfYear == todayDayOfYear) {
					simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
					msgDateString = String.format("%s %s", activity.getString(R.string.today_at), simpleDateFormat.format(msgDate));
					gotTime = false;

				} else if (msgDayOfYear == todayDayOfYear - 1) {
					simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
					msgDateString = String.format("%s %s", activity.getString(R.string.keyYesterdayat), simpleDateFormat.format(msgDate));
					gotTime = false;
				}
			}

			if (gotTime) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault());
				msgDateString = String.format("%s", simpleDateFormat.format(msgDate));
			}
		}
		return msgDateString;
	}

	/**
	 * Compares the sender id with my phone number in digits-only form. For a MessageHelper the
	 * top-level userID is used, or the nested user's id when that is empty. Any other object type
	 * returns false.
	 */
	private boolean isMyMsg( Object message ) {
		boolean myMsg = false;
		
		if ( message instanceof MessageHelper) {
			String s = !TextUtils.isEmpty( ((MessageHelper) message).userID ) ? ((MessageHelper) message).userID : ((MessageHelper) message).user.userID;
			if (GlobalMe.getMe().getMyPhoneNumberDigitsOnly().equals(s)) {
				myMsg = true;
			}
		} else if ( message instanceof Message ){
			if (GlobalMe.getMe().getMyPhoneNumberDigitsOnly().equals( ((Message) message).getUserId() )) {
				myMsg = true;
			}
		}

		return myMsg;
	}
	
	/**
	 * Decides whether the row at position was sent by me, preferring the message user's
	 * phone-number id over the raw user id and comparing it to my phone number. With checkDate,
	 * the row also must be within five minutes of the row after it.
	 */
	private boolean isMessageFromMe(int position, boolean checkDate) {
		Message msg = data.get(position);
		boolean isMyMessage = false;

		String userId = "";

		if (msg.getMessageUser() != null && msg.getMessageUser().getPhoneNumberId() != null) {
			userId = msg.getMessageUser().getPhoneNumberId();
		} else {
			userId = msg.getUserId();
		}

		if (userId.equals(GlobalMe.getMe().getMyPhoneNumber())) {
			isMyMessage = true;
		}
		// Used when asking about the previous row, so position + 1 is the row being bound.
		// Example: created 10:00:00 and 10:06:00 differ by 360 seconds, over the 300-second limit,
		// so the rows are not grouped.
		if (checkDate) {
			Message msgNext = data.get(position + 1);
			long maxTimeDiff = 5 * 60;
			long msgCreated = msg.getCreated() / 1000;
			long msgNextCreated = msgNext.getCreated() / 1000;
			long diff = msgNextCreated - msgCreated;
			if (diff > maxTimeDiff) {
				isMyMessage = false;
			}
		}
		return isMyMessage;
	}

	/**
	 * True when the previous row and this row share a sender and were created at most 300 seconds
	 * apart. This row must have a message user, or the result is false.
	 */
	private boolean isMessageFromUser(int position) {
		Message msgPrevious = data.get(position - 1);
		Message msgCurrent = data.get(position);
		boolean isMyMessage = false;

		String userId = "";


		if (msgPrevious.getMessageUser() != null && msgPrevious.getMessageUser().getPhoneNumberId() != null) {
			userId = msgPrevious.getMessageUser().getPhoneNumberId();
		} else {
			userId = msgPrevious.getUserId();
		}

		// The previous row's id may come from its raw user id, but this row is only matched by its
		// message user's phone-number id.
		if (msgCurrent.getMessageUser() != null && userId.equals(msgCurrent.getMessageUser().getPhoneNumberId())) {
			isMyMessage = true;
		}

		long maxTimeDiff = 5 * 60;
		long msgPreviousCreated = msgPrevious.getCreated() / 1000;
		long msgCurrentCreated = msgCurrent.getCreated() / 1000;
		long diff = msgCurrentCreated - msgPreviousCreated;
		if (diff > maxTimeDiff) {
			isMyMessage = false;
		}
		return isMyMessage;
	}


	/**
	 * Takes effect on the next bind of the row at index 0.
	 */
	public void setFirstItemMarginTop(int height) {
		this.firstItemMarginTop = height;
	}

	public void setListenerLastItem(OnLastItemListener listener) {
		this.listenerLastItem = listener;
	}

	public void setListenerSendUploadedFile(OnSendUploadedFileMessage listenerSendUploadedFile) {
		this.listenerSendUploadedFile = listenerSendUploadedFile;
	}

	/**
	 * Holder for type 10 and 11 rows, which only show a text line.
	 */
	public class ViewHolderInfo extends RecyclerView.ViewHolder {

		public TextView message;

		public ViewHolderInfo(View view) {
			super(view);

			message = (TextView) view.findViewById(R.id.tv_message);
		}
	}

	/**
	 * One holder carries both sides of the message layout: the rl/tv "My" views for my messages
	 * and the "You" views for others. The bind step shows one side and resets the other.
	 */
	public class ViewHolderMessage extends RecyclerView.ViewHolder {

		RelativeLayout rlMessageContainer;

		RelativeLayout rlMyMessage;
		LinearLayout llMyMessageStatus;
		ImageView ivMsgSent;
		TextView tvMsgTime;
		ImageView ivMsgSeen;
		TextView tvMySms;
		RelativeLayout rlMyMessageBody;
		RelativeLayout rlMyAvatar;
		ImageView ivMyAvatar;
		RelativeLayout rlLetter;
		TextView tvMyInit;
		EmojiconTextView tvMyMsg;

		RelativeLayout rlMyImage;
		TextView tvMyImageCaption;
		RelativeLayout rlMyImageAndProgress;
		ImageView ivMyImageMsg;
		ProgressBar pbLoadFromWebMy;
		View vImageUploadOverlay;
		ProgressBar pbMyUpload;
		ImageView ivMyGiphy;

		RelativeLayout rlMySoundMsg;
		LinearLayout llMySoundTime;
		TextView tvPlayMyAudio;
		TextView tvMySoundTime;
		ImageButton ibMyPause;
		ImageButton ibMyPlay;
		ProgressBar pbMyAudio;

		RelativeLayout rlMyVideo;
		TextView tvMyVideoCaption;
		ImageView ivMyVideoThumb;
		ImageButton ibPlayVideo;
		View vVideoOverlay;
		ProgressBar pbMyVideoDownloadUpload;

		RelativeLayout rlMyDocument;
		Button tvMyDocumentName;
		ProgressBar pbMyDoc;

		RelativeLayout rlYouMessage;
		LinearLayout llYouMessageStatus;
		TextView tvYouName;
		TextView tvYouMsgTime;
		RelativeLayout rlYouMessageBody;
		RelativeLayout rlYouAvatarLayout;
		RelativeLayout rlYouLetter;
		TextView tvYouInit;
		ImageView ivYouAvatar;
		EmojiconTextView tvYouMsg;


		RelativeLayout rlYouImage;
		TextView tvYouImageCaption;
		RelativeLayout rlYouImageAndProgress;
		ImageView ivYouImageMsg;
		ProgressBar pbYouImageLoadingFromWeb;
		View vYouImageOverlay;
		ImageView ivYouGiphy;

		RelativeLayout rlYouSoundMsg;
		RelativeLayout rlInnerYouAudioLayout;
		LinearLayout llYouSoundTime;
		TextView tvYouPlayAudio;
		TextView tvYouSoundTime;
		RelativeLayout rlYouAudioControl;
		ImageButton ibYouPause;
		ImageButton ibYouPlay;
		ProgressBar pbYouAudio;

		RelativeLayout rlYouVideo;
		TextView tvYouVideoCaption;
		ImageView ivYouVideoThumb;
		ImageButton ibPlayVideoYou;
		View vVideoOverlayYou;
		ProgressBar pbYouVideoDownloadUpload;

		RelativeLayout rlYouDocument;
		Button tvYouDocumentName;
		ProgressBar pbYouDoc;

		public ViewHolderMessage(View view) {
			super(view);

			rlMessageContainer = (RelativeLayout) view.findViewById(R.id.rl_message_container);

			rlMyMessage = (RelativeLayout) view.findViewById(R.id.layout_my_message);
			llMyMessageStatus = (LinearLayout) view.findViewById(R.id.ll_my_message_state);
			ivMsgSent = (ImageView) view.findViewById(R.id.img_my_message_sent);
			tvMsgTime = (TextView) view.findViewById(R.id.tv_my_message_time);
			ivMsgSeen = (ImageView) view.findViewById(R.id.iv_seen);
			tvMySms = (TextView) view.findViewById(R.id.tv_sms);
			rlMyMessageBody = (RelativeLayout) view.findViewById(R.id.rl_my_message_body);
			rlMyAvatar = (RelativeLayout) view.findViewById(R.id.rl_my_user_avatar);
			ivMyAvatar = (ImageView) view.findViewById(R.id.img_my_contact);
			rlLetter = (RelativeLayout) view.findViewById(R.id.letter_layout);
			tvMyInit = (TextView) view.findViewById(R.id.txt_my_contact_initials);
			tvMyMsg = (EmojiconTextView) view.findViewById(R.id.txt_my_message_text);
			// Both text views get the thin typeface once per holder, so binds do not set fonts
			// again.
			tvMyMsg.setFont(FontsHolder.getInstance(activity).getTypefaceThin());

			rlMyImage = (RelativeLayout) view.findViewById(R.id.rl_image_layout_me);
			tvMyImageCaption = (TextView) view.findViewById(R.id.tv_image_caption);
			rlMyImageAndProgress = (RelativeLayout) view.findViewById(R.id.rl_image_and_progress);
			ivMyImageMsg = (ImageView) view.findViewById(R.id.img_my_message_photo);
			pbLoadFromWebMy = (ProgressBar) view.findViewById(R.id.pb_load_image_from_web);
			vImageUploadOverlay = view.findViewById(R.id.v_upload_overlay);
			pbMyUpload = (ProgressBar) view.findViewById(R.id.pb_my_image);
			ivMyGiphy = (ImageView) view.findViewById(R.id.iv_my_giphy);

			rlMySoundMsg = (RelativeLayout) view.findViewById(R.id.rl_my_sound_message);
			llMySoundTime = (LinearLayout) view.findViewById(R.id.ll_my_sound_time);
			tvPlayMyAudio = (TextView) view.findViewById(R.id.tv_play_audio_my);
			tvMySoundTime = (TextView) view.findViewById(R.id.tv_audio_time);
			ibMyPause = (ImageButton) view.findViewById(R.id.ib_pause);
			ibMyPlay = (ImageButton) view.findViewById(R.id.ib_play);
			pbMyAudio = (ProgressBar) view.findViewById(R.id.pb_my_audio);

			rlMyVideo = (RelativeLayout) view.findViewById(R.id.rl_video_layout_me);
			tvMyVideoCaption = (TextView) view.findViewById(R.id.tv_video_caption);
			ivMyVideoThumb = (ImageView) view.findViewById(R.id.img_my_message_video_thumb);
			ibPlayVideo = (ImageButton) view.findViewById(R.id.ib_play_video);
			vVideoOverlay = view.findViewById(R.id.v_video_download_overlay);
			pbMyVideoDownloadUpload = (ProgressBar) view.findViewById(R.id.pb_my_video);

			rlMyDocument = (RelativeLayout) view.findViewById(R.id.rl_document_layout_me);
			tvMyDocumentName = (Button) view.findViewById(R.id.tv_document_filename);
			pbMyDoc = (ProgressBar) view.findViewById(R.id.pb_my_doc);

			rlYouMessage = (RelativeLayout) view.findViewById(R.id.layout_other_message);
			llYouMessageStatus = (LinearLayout) view.findViewById(R.id.ll_other_message_state);
			tvYouName = (TextView) view.findViewById(R.id.tv_owner_name);
			tvYouMsgTime = (TextView) view.findViewById(R.id.tv_other_message_time);
			rlYouMessageBody = (RelativeLayout) view.findViewById(R.id.rl_other_message_body);
			rlYouAvatarLayout = (RelativeLayout) view.findViewById(R.id.rl_other_user_avatar);
			rlYouLetter = (RelativeLayout) view.findViewById(R.id.letter_other_layout);
			tvYouInit = (TextView) view.findViewById(R.id.txt_other_contact_initials);
			ivYouAvatar = (ImageView) view.findViewById(R.id.img_other_contact);
			tvYouMsg = (EmojiconTextView) view.findViewById(R.id.txt_other_message_text);
			tvYouMsg.setFont(FontsHolder.getInstance(activity).getTypefaceThin());

			rlYouImage = (RelativeLayout) view.findViewById(R.id.rl_you_image_layout_me);
			tvYouImageCaption = (TextView) view.findViewById(R.id.tv_you_image_caption);
			rlYouImageAndProgress = (RelativeLayout) view.findViewById(R.id.rl_you_image_and_progress);
			ivYouImageMsg = (ImageView) view.findViewById(R.id.img_other_message_photo);
			pbYouImageLoadingFromWeb = (ProgressBar) view.findViewById(R.id.pb_you_load_image_from_web);
			vYouImageOverlay = view.findViewById(R.id.v_you_upload_overlay);
			ivYouGiphy = (ImageView) view.findViewById(R.id.iv_you_giphy);

			rlYouSoundMsg = (RelativeLayout) view.findViewById(R.id.rl_other_sound_message);
			rlInnerYouAudioLayout = (RelativeLayout) view.findViewById(R.id.other_audio_inner_layout);
			llYouSoundTime = (LinearLayout) view.findViewById(R.id.ll_other_sound_time);
			tvYouPlayAudio = (TextView) view.findViewById(R.id.tv_you_play_audio);
			tvYouSoundTime = (TextView) view.findViewById(R.id.tv_audio_time_you);
			rlYouAudioControl = (RelativeLayout) view.findViewById(R.id.rl_other_audio_control);
			ibYouPause = (ImageButton) view.findViewById(R.id.ib_pause_you);
			ibYouPlay = (ImageButton) view.findViewById(R.id.ib_play_you);
			pbYouAudio = (ProgressBar) view.findViewById(R.id.pb_you_audio);

			rlYouVideo = (RelativeLayout) view.findViewById(R.id.rl_video_layout_you);
			tvYouVideoCaption = (TextView) view.findViewById(R.id.tv_video_caption_you);
			ivYouVideoThumb = (ImageView) view.findViewById(R.id.img_you_message_video_thumb);
			ibPlayVideoYou = (ImageButton) view.findViewById(R.id.ib_play_video_you);
			vVideoOverlayYou = view.findViewById(R.id.v_video_download_overlay_you);
			pbYouVideoDownloadUpload = (ProgressBar) view.findViewById(R.id.pb_you_video);

			rlYouDocument = (RelativeLayout) view.findViewById(R.id.rl_document_layout_you);
			tvYouDocumentName = (Button) view.findViewById(R.id.tv_document_filename_you);
			pbYouDoc = (ProgressBar) view.findViewById(R.id.pb_you_doc);
		}
	}

	/**
	 * View type ids returned by getItemViewType and checked in onCreateViewHolder.
	 */
	private class ItemType {
		public static final int INFO = 0;
		public static final int OTHER = 1;
	}

	/**
	 * Stops and releases the shared player if one is playing, cancels the tick timer and resets
	 * the counter. With a message, its play time and playing flag are reset and its tick listener
	 * removed before the list refreshes. It is also the player's completion handler.
	 */
	public void stopPlayingAudioFile( Message message ) {
		if (isPlaying) {

			if (mPlayer != null ) {
				mPlayer.stop();
				mPlayer.release();
			}

			mPlayer = null;
			isPlaying = false;
		}

		if ( audioTimer != null ) {
			audioTimer.cancel();
			audioTimer.purge();
			audioTimer = null;
		}

		ticks = 0;

		// With a null message only the shared player state is reset, and no row is refreshed.
		if ( message != null ) {
			message.setPlayTime(0 );
			message.setIsPlaying(false);
			message.setOnAudioPlay(null);
			notifyUiThread();
		}
	}

	/**
	 * Stops any running playback first, then prepares a new player on the message's local path.
	 * prepare is synchronous, so a missing or unreadable file throws here, and the callers catch
	 * it and fall back to downloading.
	 */
	private void startPlayingAudioFile(final Message message) throws IOException {

		if (isPlaying) {
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
			}
			if (audioTimer != null) {
				audioTimer.cancel();
				audioTimer.purge();
				audioTimer = null;
			}
			ticks = 0;
			mPlayer = null;
			isPlaying = false;
			// Only one other audio row still marked playing is cleared, the first found from the
			// end, because at most one clip plays at a time.
			for ( int i = data.size() - 1; i>=0; i-- ) {
				Message inAdapter = data.get(i);
				if ( inAdapter.getId() != message.getId() && inAdapter.getType() == 5 && inAdapter.isPlaying()) {
					inAdapter.setIsPlaying(false);
					notifyUiThread();
					break;
				}
			}
		}

		mPlayer = new MediaPlayer();
		boolean prepared = false;
		try {
			mPlayer.setDataSource(message.getLocalFilePath() );
			mPlayer.prepare();
			prepared = true;
		} finally {
			// If setDataSource or prepare throws, the half-built player is released and the field
			// cleared before the exception leaves the method, so no player is left holding
			// resources.
			if (!prepared) {
				mPlayer.release();
				mPlayer = null;
			}
		}
		// The timer is created only after prepare succeeded, so a failed start leaves no running
		// timer.
		audioTimer = new Timer();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlayingAudioFile( message );
			}
		});
		message.setIsPlaying( true );
		mPlayer.start();
		// Ticks start at once and then every 1000 ms, so the first tick arrives right away and
		// counts 1. Example: after 3 seconds ticks is about 4. The tick runs on the timer's
		// thread, not the main thread.
		audioTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				ticks ++;
				message.setPlayTime( ticks );
			}
		}, 0, 1000);

		// Set last, so a failure above leaves isPlaying false and the next stop call skips the
		// player.
		isPlaying = true;

	}

	/**
	 * Locale.ENGLISH keeps a dot as the decimal separator, which the geo URI needs. Example:
	 * latitude 48.5 and longitude 2.25 give "geo:48.500000,2.250000".
	 */
	private void openMap( Message msg ) {
		String uri = String.format( Locale.ENGLISH, "geo:%f,%f", msg.getLat(), msg.getLon() );
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
				.parse(uri));
		activity.startActivity(intent);
	}

	private void openFile(Message msg) {
		String url = msg.getMessage();
		if (TextUtils.isEmpty(url))
			return;
		if (!url.startsWith("http://") && !url.startsWith("https://"))
			url = "http://" + url;
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(browserIntent);
	}

	private void openVideo(String filePath) {
		File file = new File( filePath );
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= 24) {
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri contentUri = FileProvider.getUriForFile(activity, "com.draronia.zipt.fileProvider", file);
			intent.setDataAndType(contentUri, "video/*");
		} else {
			intent.setDataAndType(Uri.fromFile(file), "video/*");
		}
		activity.startActivity(intent);
	}

	/**
	 * Shows the full image dialog for the message, then calls closeActions on the chat screen,
	 * which requires the hosting activity to be a ChatActivity.
	 */
	private void openImage( Message msg ) {
		// Create and show the dialog
		ImageDialog dialog = ImageDialog.getInstance( msg, null );
		dialog.show(((BaseActivity) activity).getSupportFragmentManager(), "ImageDialog");
		((ChatActivity) activity).closeActions();
	}

	/**
	 * Shows the GIF dialog for the URL, and reuses the "ImageDialog" tag. Like openImage, it needs
	 * a ChatActivity host.
	 */
	private void openGif( String giphyUrl ) {
		// Create and show the dialog
		final GiphyDialog dialog = GiphyDialog.getInstance(giphyUrl);
		dialog.show(((BaseActivity) activity).getSupportFragmentManager(), "ImageDialog");
		((ChatActivity) activity).closeActions();
	}

	/**
	 * For a first-of-group row with no cached width, sizes the bubble to the wider of the image
	 * container and the caption, plus a 50dp avatar. Example at density 2 with a 300px container
	 * and a 400px caption plus 10px padding: 410 + 100 = 510, stored as 490.
	 */
	private void handleFirstMessageForImage( Message message, ViewHolderMessage holder ) {
		if ( message.isFirst() && message.getItemWidth() == -1 ) {
			int textWidth = 0;
			if (!TextUtils.isEmpty(message.getMessage())) {
				Rect bounds = new Rect();
				Paint textPaint = new Paint();
				textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
						holder.rlMyImageAndProgress.getResources().getDisplayMetrics()));
				textPaint.getTextBounds(message.getMessage(), 0, message.getMessage().length(), bounds);
				int textPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
						holder.rlMyImageAndProgress.getResources().getDisplayMetrics());
				textWidth = bounds.width() + textPadding;
			}
			int imageAndMarginWidth = holder.rlMyImageAndProgress.getLayoutParams().width;
			int avatarWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, holder.rlMyImageAndProgress.getResources().getDisplayMetrics());
			int finalSum;
			if (textWidth > imageAndMarginWidth) {
				finalSum = textWidth + avatarWidth;
			} else {
				finalSum = imageAndMarginWidth + avatarWidth;
			}

			// The stored width is 20 pixels under the computed sum.
			message.setItemWidth(finalSum-20);
		}

		if ( message.isFirst()) {
			RelativeLayout.LayoutParams paramsTxtIn = (RelativeLayout.LayoutParams) holder.rlMyMessageBody.getLayoutParams();
			paramsTxtIn.width = message.getItemWidth();
			holder.rlMyMessageBody.setLayoutParams(paramsTxtIn);
		}
	}

	/**
	 * Keeps the container height and sets the width by the GIF's aspect ratio. Example: height
	 * 300px with a GIF 200 wide and 100 high gives ratio 3.0 and width 600px. A missing width or
	 * height key is printed and leaves the width unchanged.
	 */
	private void setWidthHeightOfItem( RelativeLayout progressAndImage, JSONObject fixedHeightImage) {
		try {
			int height = progressAndImage.getLayoutParams().height;
			int gifWidth = fixedHeightImage.getInt("width");
			int gifHeigth = fixedHeightImage.getInt("height");

			double aspectRatio = height / (double) gifHeigth;

			double width = gifWidth * aspectRatio;

			Double widthd = new Double(width);

			progressAndImage.getLayoutParams().width = widthd.intValue();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Implemented by the owner to react when the row at index 0 is bound.
	 */
	public interface OnLastItemListener {
		void onLastItem();
	}

	/**
	 * Called on the UI thread with the upload outcome, the uploaded message and the server's
	 * upload result, so the owner can send the file message.
	 */
	public interface OnSendUploadedFileMessage {
		void sendUploadedFileMessage( boolean isSuccess, Message message, UploadFileResult result );
	}
}
