/*
 * Shows one chat's messages and input bar, and reports every user action to the hosting activity,
 * which must implement OnClickListener. The host steers it back through the public methods. It
 * fills and scrolls the message adapter, switches the send button between text, photo and video
 * mode, shows or hides the input, typing line and camera or record button, and calls deactivateAll
 * when its own panel closes. The action buttons are kept in actionButtons so that activate can
 * mark at most one as selected, while the emoji grid and GIF bar are inline panels handled here.
 * Older messages are asked from ChatActivity when the adapter reports its first row, and GIF
 * searches run on a background AsyncTask.
 */
package com.draronia.zipt.fragments.typeChat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.draronia.zipt.ChatActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.adapters.MessageAdapter;
import com.draronia.zipt.database.models.Chat;
import com.draronia.zipt.database.models.Message;
import com.draronia.zipt.extendables.BaseFragment;
import com.draronia.zipt.models.GiphyInfo;
import com.draronia.zipt.models.chat.UploadFileResult;
import com.draronia.zipt.utils.Tools;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The conversation: the message list (MessageAdapter), the typing line and the input bar with its
 * action buttons (text, emoji, photos, videos, camera, voice, location, files, GIF, stickers, add
 * people). The host opens the matching action panel below it.
 */
public class MessagesFragment extends BaseFragment implements View.OnClickListener, MessageAdapter.OnLastItemListener,
        MessageAdapter.OnSendUploadedFileMessage {

    /**
     * Argument key: newInstance stores the Chat parcel under it and onCreate reads it back.
     */
    private static final String ARG_CHAT = "chat";
    /**
     * GiphySearch appends the user's query, URL-encoded as UTF-8, after the trailing q=.
     */
    private static final String GIPHY_SEARCH_URL = "https://api.giphy.example/v1/gifs/search?api_key=YOUR_GIPHY_API_KEY&limit=25&q=";

    /**
     * Set by the host (camera permission and chat type); hideShowCam applies it.
     */
    public boolean isCamVisible = false;
    /**
     * Set by the host (microphone and its permission); hideShowRecordAudio applies it.
     */
    public boolean isRecordVisible = true;

    /**
     * Decides what btn_send does: TEXT sends the trimmed typed text, while PHOTOS and VIDEOS ask
     * the host to send its current selection.
     */
    private enum SendMode {
        TEXT, PHOTOS, VIDEOS
    }

    /**
     * Read from the arguments in onCreate; onCreateView, hideShowCam, hideShowRecordAudio and
     * refreshMembers dereference it, so the fragment must come from newInstance with a non-null
     * chat.
     */
    private Chat chat;
    /**
     * Set only by newInstance and not stored in the arguments, so a fragment the system recreates
     * from its arguments has it null; the keyboard listener is registered only when it is
     * non-null.
     */
    private ViewGroup activityRoot;
    /**
     * Created once in onAttach and kept across view recreation, so the host can fill it before or
     * after the view exists.
     */
    private MessageAdapter messageAdapter;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView tvTyping;
    private View llInput;
    private EditText etMessage;
    private TextView tvSendCount;
    private ImageButton btnSend;
    private View btnCam;
    private View btnRecord;
    /**
     * Filled in onCreateView in the order of actionIds, so index 0 is btn_text, which
     * onTextClicked relies on; cleared in onDestroyView so a new view does not append to stale
     * buttons.
     */
    private List<View> actionButtons = new ArrayList<>();
    private View llGif;
    private EditText etGifSearch;
    private RecyclerView recyclerViewEmoji;

    /**
     * Remembered so that a show or hide made while there is no view is applied in onCreateView.
     */
    private boolean isInputVisible = true;
    /**
     * True only after this fragment raised a keyboard; the layout listener reports a back press
     * only while it is true, so keyboards closed through hideKeyboard are not reported.
     */
    private boolean isKeyboardUp = false;
    /**
     * Visible window height at the previous layout pass; 0 means nothing measured yet, so the
     * first pass never reports.
     */
    private int lastVisibleRootHeight = 0;
    private SendMode sendMode = SendMode.TEXT;

    /**
     * Together with itemCountAtLastRequest it gates paging in onLastItem.
     */
    private int sizeOfLastBatch = 0;
    /**
     * Adapter count at the last request for older messages; -1 means none was made for the current
     * list, since a count is never negative.
     */
    private int itemCountAtLastRequest = -1;

    /**
     * Replaced as a whole by each accepted search result; GifAdapter reads it directly.
     */
    private List<GiphyInfo.GifInfo> gifs = new ArrayList<>();
    private GifAdapter gifAdapter;
    /**
     * Debounces GIF searches; its pending runnables are dropped in onDestroyView.
     */
    private Handler gifSearchHandler = new Handler();
    /**
     * Latest trimmed search text; a search answer is shown only if its query still equals this.
     */
    private String gifQuery = "";

    private OnClickListener mListener;

    /**
     * The keyboard closed by the system back key shows as a taller visible window; the host then
     * closes its action panel as well.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Reused on every layout pass instead of allocating a new Rect each time.
        private final Rect visibleFrame = new Rect();

        @Override
        public void onGlobalLayout() {
            activityRoot.getWindowVisibleDisplayFrame(visibleFrame);
            int visibleHeight = visibleFrame.height();
            // Growth of more than 150 px while this fragment's keyboard is up counts as the
            // keyboard closing. Example: 1200 px with the keyboard, 1900 px after back, and 1900 >
            // 1200 + 150, so the host is told once and isKeyboardUp turns false.
            if (lastVisibleRootHeight != 0 && visibleHeight > lastVisibleRootHeight + 150 && isKeyboardUp) {
                isKeyboardUp = false;
                if (mListener != null) {
                    mListener.onKeyboardBackPressed();
                }
            }
            // Updated on every pass, reported or not, so each comparison is against the latest
            // height.
            lastVisibleRootHeight = visibleHeight;
        }
    };

    /**
     * Factory: the chat goes into the arguments, and activityRoot is set only as a plain field.
     */
    public static MessagesFragment newInstance(Chat chat, ViewGroup activityRoot) {
        MessagesFragment fragment = new MessagesFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CHAT, chat);
        fragment.setArguments(args);
        fragment.activityRoot = activityRoot;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement the interface; any other context fails at once with a
            // clearer message.
            mListener = (OnClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnClickListener");
        }
        // The host fills the adapter as soon as it resumes, so it exists from the attach on.
        if (messageAdapter == null) {
            // Created only once per fragment instance; the cast requires the context to be an
            // Activity.
            messageAdapter = new MessageAdapter((Activity) context, this, this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that later clicks and watcher events do not call into a detached host; those
        // paths check for null.
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Leaves chat null when no arguments were set.
            chat = getArguments().getParcelable(ARG_CHAT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_messages, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_messages);
        layoutManager = new LinearLayoutManager(getActivity());
        // Rows fill from the bottom, so a short conversation sits right above the input bar.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter already exists from onAttach, so whatever the host has put into it shows at
        // once.
        recyclerView.setAdapter(messageAdapter);

        tvTyping = (TextView) rootView.findViewById(R.id.tv_typing);
        llInput = rootView.findViewById(R.id.ll_input);
        etMessage = (EditText) rootView.findViewById(R.id.et_message);
        tvSendCount = (TextView) rootView.findViewById(R.id.tv_send_count);
        btnSend = (ImageButton) rootView.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        llGif = rootView.findViewById(R.id.ll_gif);
        etGifSearch = (EditText) rootView.findViewById(R.id.et_gif_search);

        // Keep btn_text first, because onTextClicked activates index 0. Every id must exist in the
        // layout, since the found view is used unchecked.
        int[] actionIds = {R.id.btn_text, R.id.btn_emoji, R.id.btn_photos, R.id.btn_videos, R.id.btn_cam, R.id.btn_record,
                R.id.btn_location, R.id.btn_files, R.id.btn_gif, R.id.btn_stickers, R.id.btn_add_people};
        for (int id : actionIds) {
            View button = rootView.findViewById(id);
            button.setOnClickListener(this);
            actionButtons.add(button);
        }
        btnCam = rootView.findViewById(R.id.btn_cam);
        btnRecord = rootView.findViewById(R.id.btn_record);

        // Local SMS chats (type 3) carry text only.
        if (chat.getType() == 3) {
            // Only the text and emoji buttons stay. hideShowCam and hideShowRecordAudio skip type
            // 3, so the camera and record buttons are never shown again.
            for (View button : actionButtons) {
                if (button.getId() != R.id.btn_text && button.getId() != R.id.btn_emoji) {
                    button.setVisibility(View.GONE);
                }
            }
        }
        // Applies flags the host may have set before the view existed.
        hideShowCam();
        hideShowRecordAudio();
        // Applies a hideInputField or showInputField call made while there was no view.
        llInput.setVisibility(isInputVisible ? View.VISIBLE : View.GONE);

        // The draft is kept under the room id; ChatActivity reads it to announce typing again
        // after a reconnect.
        etMessage.setText(ZiptApp.getSharedPreferences().getCustomString(chat.getRoomId()));
        // Added after the draft is restored, so restoring it neither saves it again nor reports
        // typing.
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saved on every change; sending clears the field and so clears the stored draft
                // too.
                ZiptApp.getSharedPreferences().setCustomString(chat.getRoomId(), s.toString());
                if (mListener != null) {
                    // Only the length is reported: typing "hi" gives 1 then 2, and clearing after
                    // a send gives 0.
                    mListener.onTyping(s.length());
                }
            }
        });
        // A tap on a field that already has focus fires no focus change, so clicks are handled as
        // well.
        etMessage.setOnClickListener(this);
        etMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus gained without a click also switches to text mode.
                if (hasFocus) {
                    onTextClicked();
                }
            }
        });

        RecyclerView recyclerViewGifs = (RecyclerView) rootView.findViewById(R.id.recycler_view_gifs);
        // A single horizontal strip of GIFs.
        recyclerViewGifs.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        gifAdapter = new GifAdapter();
        recyclerViewGifs.setAdapter(gifAdapter);
        etGifSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searches once the user pauses typing.
                gifQuery = s.toString().trim();
                // Cancels any search still waiting, so only the last pause starts one; an emptied
                // field cancels without searching and leaves the previous results in place.
                gifSearchHandler.removeCallbacksAndMessages(null);
                if (!TextUtils.isEmpty(gifQuery)) {
                    gifSearchHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reads gifQuery when it runs, which is the text from 500 ms earlier,
                            // because any later edit would have cancelled this runnable.
                            new GiphySearch().execute(gifQuery);
                        }
                    }, 500);
                }
            }
        });

        recyclerViewEmoji = (RecyclerView) rootView.findViewById(R.id.recycler_view_emoji);
        // Eight emoji per row: the 80 emoji fill 10 rows.
        recyclerViewEmoji.setLayoutManager(new GridLayoutManager(getActivity(), 8));
        recyclerViewEmoji.setAdapter(new EmojiAdapter());
        setEmojiHeight();

        if (activityRoot != null) {
            // Removed again in onDestroyView, so the listener does not outlive this view.
            activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        }
        // The adapter exists from onAttach and chat from onCreate, so the member count can be set
        // now.
        refreshMembers();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending search so it cannot start after the view is gone.
        gifSearchHandler.removeCallbacksAndMessages(null);
        if (activityRoot != null) {
            activityRoot.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
        }
        // Emptied so the next onCreateView builds the list again from the new view.
        actionButtons.clear();
    }

    public MessageAdapter getMessagesAdapter() {
        return messageAdapter;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onClick(View v) {
        // Every branch reports to the host, so clicks after onDetach are ignored as a whole.
        if (mListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.et_message:
            case R.id.btn_text:
                onTextClicked();
                break;
            case R.id.btn_emoji:
                // A second tap on emoji while the grid is open goes back to the keyboard.
                if (recyclerViewEmoji.getVisibility() == View.VISIBLE) {
                    onTextClicked();
                } else {
                    hideKeyboard();
                    // Closes the host's panel first; that also deactivates everything here.
                    mListener.onKeyboardBackPressed();
                    // Must come after the host call, which deactivates this bar; in the other
                    // order, the selection and the grid would be cleared again.
                    activate(v);
                    recyclerViewEmoji.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_photos:
                // The keyboard and inline bars close and the button is marked before the host
                // opens its panel.
                openAction(v);
                mListener.onPhotosClick();
                break;
            case R.id.btn_videos:
                openAction(v);
                mListener.onVideosClick();
                break;
            case R.id.btn_cam:
                openAction(v);
                mListener.onCamClick();
                break;
            case R.id.btn_record:
                openAction(v);
                mListener.onRecordClick();
                break;
            case R.id.btn_location:
                openAction(v);
                mListener.onLocationClick();
                break;
            case R.id.btn_files:
                openAction(v);
                mListener.onFilesClick();
                break;
            case R.id.btn_stickers:
                openAction(v);
                mListener.onStickersClick();
                break;
            case R.id.btn_gif:
                // The GIF bar is inline here, not a host panel; the emoji grid is closed because
                // both sit in the same place.
                activate(v);
                recyclerViewEmoji.setVisibility(View.GONE);
                llGif.setVisibility(View.VISIBLE);
                etGifSearch.requestFocus();
                // Set before showing the keyboard, so a later system back from the search field is
                // reported.
                isKeyboardUp = true;
                Tools.showKeyboard(etGifSearch, getActivity());
                mListener.onGifClick();
                break;
            case R.id.btn_add_people:
                // Nothing is activated; the host handles adding people.
                hideKeyboard();
                mListener.onAddContactClick();
                break;
            case R.id.btn_send:
                // In photo or video mode the typed text is not touched and is not sent.
                if (sendMode == SendMode.PHOTOS) {
                    mListener.onSendPhotosClick();
                } else if (sendMode == SendMode.VIDEOS) {
                    mListener.onSendVideosClick();
                } else {
                    String text = etMessage.getText().toString().trim();
                    // Whitespace-only input sends nothing and stays in the field.
                    if (!TextUtils.isEmpty(text)) {
                        mListener.onSendMessageClick(text);
                        etMessage.setText("");
                    }
                }
                break;
        }
    }

    private void onTextClicked() {
        // Nothing to do without a host or before the view exists.
        if (mListener == null || etMessage == null) {
            return;
        }
        recyclerViewEmoji.setVisibility(View.GONE);
        llGif.setVisibility(View.GONE);
        // Index 0 is btn_text, given by the order of actionIds.
        activate(actionButtons.get(0));
        etMessage.requestFocus();
        // Set before the keyboard opens, so the layout listener can report a later system back.
        isKeyboardUp = true;
        Tools.showKeyboard(etMessage, getActivity());
        // This fragment always passes true here.
        mListener.onTextClick(true);
    }

    /**
     * A panel replaces the keyboard, so the keyboard is hidden without counting as a back press.
     */
    private void openAction(View button) {
        hideKeyboard();
        recyclerViewEmoji.setVisibility(View.GONE);
        llGif.setVisibility(View.GONE);
        activate(button);
    }

    private void hideKeyboard() {
        // Cleared before hiding, so the window growth that follows is not taken for the back key.
        isKeyboardUp = false;
        Tools.hideKeyboard(getActivity());
    }

    private void activate(View button) {
        // A null argument deselects every button; otherwise only the given button stays selected.
        for (View item : actionButtons) {
            item.setSelected(item == button);
        }
    }

    public void showInputField() {
        // Applied to the view now if it exists, else in onCreateView.
        isInputVisible = true;
        if (llInput != null) {
            llInput.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used when the user is no longer a member of the chat.
     */
    public void hideInputField() {
        isInputVisible = false;
        if (llInput != null) {
            // The keyboard may belong to the field that is being hidden.
            hideKeyboard();
            llInput.setVisibility(View.GONE);
        }
    }

    /**
     * Back to sending text, with the emoji and GIF bars closed. The typed text stays.
     */
    public void resetInputField() {
        // The mode changes even without a view; tvSendCount being null means the view does not
        // exist yet.
        sendMode = SendMode.TEXT;
        // The emoji grid and GIF bar are created together with tvSendCount, so one check covers
        // all three.
        if (tvSendCount != null) {
            tvSendCount.setVisibility(View.GONE);
            recyclerViewEmoji.setVisibility(View.GONE);
            llGif.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the bar's state: no button is selected, the inline panels are closed and both fields
     * lose focus. The keyboard itself is not hidden here.
     */
    public void deactivateAll() {
        if (etMessage == null) {
            return;
        }
        // Cleared so the window growth from a keyboard closing now is not reported back to the
        // host.
        isKeyboardUp = false;
        activate(null);
        recyclerViewEmoji.setVisibility(View.GONE);
        llGif.setVisibility(View.GONE);
        etMessage.clearFocus();
        etGifSearch.clearFocus();
    }

    /**
     * False while the big camera covers the screen.
     */
    public void disableActions(boolean isEnabled) {
        // Calls made while there is no view are not remembered.
        if (etMessage == null) {
            return;
        }
        for (View button : actionButtons) {
            // Hidden buttons are switched too, so they come back in the same state.
            button.setEnabled(isEnabled);
        }
        etMessage.setEnabled(isEnabled);
        btnSend.setEnabled(isEnabled);
    }

    /**
     * While photos are selected the send button sends them; the count shows beside it.
     */
    public void showSendIcon(boolean isShow, int noOfSelectedPhotos) {
        showSendMode(isShow, noOfSelectedPhotos, SendMode.PHOTOS);
    }

    public void showSendIconForVideos(boolean isShow, int noOfVideos) {
        showSendMode(isShow, noOfVideos, SendMode.VIDEOS);
    }

    /**
     * A hide leaves a mode only if it is that mode, so hiding videos while photos are selected
     * keeps photo mode. Example: showSendIcon(true, 3) gives PHOTOS with count "3", and
     * showSendIconForVideos(false, 0) then keeps PHOTOS.
     */
    private void showSendMode(boolean isShow, int count, SendMode mode) {
        if (isShow) {
            sendMode = mode;
        } else if (sendMode == mode) {
            sendMode = SendMode.TEXT;
        }
        if (tvSendCount != null) {
            tvSendCount.setText(String.valueOf(count));
            // The count badge is visible only in photo or video mode.
            tvSendCount.setVisibility(sendMode == SendMode.TEXT ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The emoji panel takes the place of the keyboard, so it gets the stored keyboard height.
     */
    public void setEmojiHeight() {
        // A stored value of 0 or below keeps the height from the layout.
        int keyboardHeight = ZiptApp.getSharedPreferences().getCustomInt("keyboard_height");
        if (recyclerViewEmoji != null && keyboardHeight > 0) {
            ViewGroup.LayoutParams params = recyclerViewEmoji.getLayoutParams();
            params.height = keyboardHeight;
            recyclerViewEmoji.setLayoutParams(params);
        }
    }

    public void hideShowCam() {
        // Without a view the flag is applied later in onCreateView; type 3 is skipped so its
        // camera button stays hidden.
        if (btnCam != null && chat.getType() != 3) {
            btnCam.setVisibility(isCamVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void hideShowRecordAudio() {
        if (btnRecord != null && chat.getType() != 3) {
            btnRecord.setVisibility(isRecordVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Posted, so it runs after the adapter has taken rows that were just added.
     */
    public void scrollRecyclerToBottom() {
        if (recyclerView == null) {
            return;
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // An empty list has nothing to scroll to; the last row is at count - 1.
                if (messageAdapter.getItemCount() > 0) {
                    recyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
                }
            }
        });
    }

    /**
     * After older messages were put on top: the row that was first before is now at
     * noOfAddedMessages, and the list stays on it.
     */
    public void scrollRecyclerToBottom(final int noOfAddedMessages) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Offset 0 puts that row at the top. Example: 20 older messages added, so the row
                // that was first is now at 20 and stays in view.
                layoutManager.scrollToPositionWithOffset(noOfAddedMessages, 0);
            }
        });
    }

    /**
     * Size of the batch just loaded from the database; the list is new, so paging may start again.
     */
    public void setSizeOfLastBatch(int size) {
        sizeOfLastBatch = size;
        itemCountAtLastRequest = -1;
    }

    /**
     * Row 0 is bound again on every refresh. Older messages are asked for once per list size, and
     * only when the list holds at least the batch loaded last (not while it is being filled).
     */
    @Override
    public void onLastItem() {
        // Example: the last batch held 30 and the list holds 30, so 30 != -1 and 30 >= 30 make a
        // request and 30 is stored. Binding row 0 again at 30 asks nothing more, and a list still
        // filling at 12 of 30 asks nothing.
        int count = messageAdapter.getItemCount();
        // Only ChatActivity can load older pages; under any other host this does nothing.
        if (count != itemCountAtLastRequest && count >= sizeOfLastBatch && getActivity() instanceof ChatActivity) {
            itemCountAtLastRequest = count;
            ((ChatActivity) getActivity()).getMessages(true);
        }
    }

    @Override
    public void sendUploadedFileMessage(boolean isSuccess, Message message, UploadFileResult result) {
        // Failed uploads send nothing; on success the message and upload result go to
        // ChatActivity.sendFile.
        if (isSuccess && getActivity() instanceof ChatActivity) {
            ((ChatActivity) getActivity()).sendFile(message, result);
        }
    }

    /**
     * Members were added or removed: the adapter counts the other members for the seen marks and
     * the group look.
     */
    public void refreshMembers() {
        if (messageAdapter == null) {
            return;
        }
        // Reloaded before counting, so added or removed members are included.
        chat.resetChatMembers();
        // Example: 5 members give 4, 2 give 1; 1 or 0 members would give 0 or -1 and are raised to
        // 1 by the max.
        int noOfOthers = chat.getChatMembers().size() - 1;
        messageAdapter.setNoOfUsersInChat(Math.max(noOfOthers, 1));
        // Every row is rebound, since the seen marks depend on the count.
        messageAdapter.notifyDataSetChanged();
    }

    public void addTyping(String typingText) {
        if (tvTyping != null) {
            // Shown as given by the host until removeTyping hides it.
            tvTyping.setText(typingText);
            tvTyping.setVisibility(View.VISIBLE);
        }
    }

    public void removeTyping() {
        if (tvTyping != null) {
            tvTyping.setVisibility(View.GONE);
        }
    }

    private void onGifClick(GiphyInfo.GifInfo gif) {
        // Emptying the search field runs its watcher, which cancels any pending search and starts
        // none.
        activate(null);
        llGif.setVisibility(View.GONE);
        etGifSearch.setText("");
        hideKeyboard();
        if (mListener != null) {
            mListener.onGiphySend(gif);
        }
    }

    private class GiphySearch extends AsyncTask<String, Void, GiphyInfo> {
        /**
         * Kept from the call so onPostExecute can compare it with the gifQuery current at that
         * time.
         */
        private String query;

        @Override
        protected GiphyInfo doInBackground(String... params) {
            query = params[0];
            HttpURLConnection connection = null;
            try {
                // Jackson maps the response JSON into GiphyInfo; any failure, including the
                // IOException getInputStream throws on an HTTP error status, yields null.
                connection = (HttpURLConnection) new URL(GIPHY_SEARCH_URL + URLEncoder.encode(query, "UTF-8")).openConnection();
                return new ObjectMapper().readValue(connection.getInputStream(), GiphyInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (connection != null) {
                    // The connection is released whether or not reading succeeded.
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(GiphyInfo giphyInfo) {
            // An answer for an older query is dropped.
            if (giphyInfo != null && giphyInfo.data != null && query.equals(gifQuery) && gifAdapter != null) {
                gifs = giphyInfo.data;
                gifAdapter.notifyDataSetChanged();
            }
        }
    }

    private class GifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            // Wrap-content width with adjusted bounds lets each GIF take its own width at the
            // strip's full height.
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setAdjustViewBounds(true);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final GiphyInfo.GifInfo gif = gifs.get(position);
            // An entry without a fixed-height image shows nothing but can still be tapped to send.
            if (gif.images != null && gif.images.fixed_height != null) {
                Glide.with(MessagesFragment.this).load(gif.images.fixed_height.url).into((ImageView) holder.itemView);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the item captured for this bind, so a recycled view sends the GIF it
                    // now shows.
                    onGifClick(gif);
                }
            });
        }

        @Override
        public int getItemCount() {
            return gifs.size();
        }
    }

    /**
     * The smiley block of Unicode (U+1F600 to U+1F64F); a tap puts the emoji at the cursor.
     */
    private class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Positions map to code points: 0 is U+1F600 and 79 is U+1F64F.
         */
        private static final int FIRST_EMOJI = 0x1F600;
        private static final int LAST_EMOJI = 0x1F64F;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // These code points lie above U+FFFF, so toChars gives a two-char surrogate pair.
            final String emoji = new String(Character.toChars(FIRST_EMOJI + position));
            ((TextView) holder.itemView).setText(emoji);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no selection the start is -1, which is raised to 0 so the emoji goes at
                    // the beginning; the insert also saves the draft and reports typing through
                    // the watcher.
                    int start = Math.max(etMessage.getSelectionStart(), 0);
                    etMessage.getText().insert(start, emoji);
                }
            });
        }

        @Override
        public int getItemCount() {
            // 0x1F64F - 0x1F600 + 1 = 80 emoji.
            return LAST_EMOJI - FIRST_EMOJI + 1;
        }
    }

    /**
     * Implemented by the hosting activity; the fragment calls it only while attached.
     */
    public interface OnClickListener {
        void onKeyboardBackPressed();

        void onTextClick(boolean isKeyboardUp);

        void onPhotosClick();

        void onSendPhotosClick();

        void onVideosClick();

        void onSendVideosClick();

        void onStickersClick();

        void onLocationClick();

        void onRecordClick();

        void onFilesClick();

        void onGifClick();

        void onGiphySend(GiphyInfo.GifInfo giphy);

        void onAddContactClick();

        void onSendMessageClick(String text);

        void onCamClick();

        void onTyping(int length);
    }
}
