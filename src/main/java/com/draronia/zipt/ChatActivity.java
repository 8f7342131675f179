/*
 * Runs one chat room screen. It takes the room from the launching intent, shows the stored
 * messages and fetches newer ones over HTTP. It then logs in to the room and keeps a socket.io
 * connection for outgoing messages, typing signals and open receipts, and for incoming messages,
 * updates and member removals. Outgoing items are written to the local database and shown in the
 * messages fragment first, and they are emitted only while the socket is connected and the login
 * has succeeded; a local broadcast on connect triggers resending of what was missed. Below the
 * list, one container swaps in panels for photos, videos, files, location, audio and camera, sized
 * to the last measured keyboard height. Rooms of type 3 skip the socket and send text as SMS
 * instead.
 */
package com.draronia.zipt;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.RingtoneManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dropbox.chooser.android.DbxChooser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.draronia.zipt.database.exception.DBWritingException;
import com.draronia.zipt.database.models.Chat;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.database.models.Message;
import com.draronia.zipt.database.spice.ChatSpice;
import com.draronia.zipt.database.spice.MessageSpice;
import com.draronia.zipt.dialogs.ErrorDialog;
import com.draronia.zipt.dialogs.UserProfileDialog;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.files.LocalFilesManagement;
import com.draronia.zipt.fragments.typeChat.AddContactFragment;
import com.draronia.zipt.fragments.typeChat.CamFragment;
import com.draronia.zipt.fragments.typeChat.CamHolderFragment;
import com.draronia.zipt.fragments.typeChat.EmptyFragment;
import com.draronia.zipt.fragments.typeChat.FilesFragment;
import com.draronia.zipt.fragments.typeChat.LocationFragment;
import com.draronia.zipt.fragments.typeChat.MessagesFragment;
import com.draronia.zipt.fragments.typeChat.MinigamesFragment;
import com.draronia.zipt.fragments.typeChat.PhotosFragment;
import com.draronia.zipt.fragments.typeChat.RecordFragment;
import com.draronia.zipt.fragments.typeChat.VideosFragment;
import com.draronia.zipt.models.ChatMemberUser;
import com.draronia.zipt.models.GiphyInfo;
import com.draronia.zipt.models.Photo;
import com.draronia.zipt.models.Video;
import com.draronia.zipt.models.chat.ChatLoginResponse;
import com.draronia.zipt.models.chat.FileModelDetails;
import com.draronia.zipt.models.chat.GetMessagesModel;
import com.draronia.zipt.models.chat.GetNewMessagesModel;
import com.draronia.zipt.models.chat.MessageHelper;
import com.draronia.zipt.models.chat.SendTyping;
import com.draronia.zipt.models.chat.UploadFileResult;
import com.draronia.zipt.models.chat.UserChat;
import com.draronia.zipt.models.chat.UserRemoved;
import com.draronia.zipt.networking.api.SMSApi;
import com.draronia.zipt.networking.api.chat.ConversationApi;
import com.draronia.zipt.networking.api.chat.LoginApi;
import com.draronia.zipt.networking.api.chat.MessagesApi;
import com.draronia.zipt.networking.api.chat.UploadFileManagement;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.utils.CustomAnimationUtils;
import com.draronia.zipt.utils.FileHelper;
import com.draronia.zipt.utils.Tools;
import com.draronia.zipt.utils.chat.utils.EmitJsonCreator;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Every panel fragment hosted here reports back through the interfaces listed here, so clicks and
 * sends from all panels land in the overrides below and share this activity's state.
 */
public class ChatActivity extends BaseActivity
        implements MessagesFragment.OnClickListener, CamFragment.OnClickListener, FilesFragment.OnClickListener, PhotosFragment.PhotoFragmentActions,
        VideosFragment.VideoFragmentActions, AddContactFragment.OnClickListener, LocationFragment.OnSendLocation, RecordFragment.OnSendAudioRecording {

    /**
     * Request code for a gallery pick; onActivityResult handles the same value, 43280, by turning
     * the chosen file path into an image or video message.
     */
    public static final int GALLERY_RESULT = 43280;

    /**
     * Root layout handed to the messages fragment when it is created; it is assigned only after a
     * chat has been resolved.
     */
    private ViewGroup activityRootView;

    /**
     * Container under the message list that switchContent fills with action panels; its height
     * follows the keyboard height measured in handleKeyboardHeight2.
     */
    private FrameLayout flActionsContainer;
    /**
     * Message area that onCameraBigClick slides up by one screen height, and that
     * onCameraSmallClick or the back key slides back to 0.
     */
    private RelativeLayout rlMessagesContainer;

    private ImageButton btnAddContact;
    private ImageButton btnChatSettings;
    private TextView tvChatName;
    /**
     * Room being shown. initChat sets it from the intent or the local database, and it is replaced
     * later by the conversation detail request or by a reload after the settings screen returns.
     */
    private Chat chat;
    /**
     * Chooses the online profile mode and the header buttons in initChat; an intent carrying a
     * roomId always forces it to true.
     */
    private boolean isZiptChat = false;

    /**
     * Whether the action container is visible. openActions and closeActions check it, so repeated
     * calls do nothing, and onBackPressed uses it to decide between closing panels and leaving.
     */
    private boolean isActionsOpen = false;
    /**
     * Set when the messages fragment reports the keyboard up; onKeyboardBackPressed closes panels
     * if this or isActionsOpen is set, then always clears it.
     */
    private boolean isKeyboardOpen = false;
    /**
     * True while the camera preview is enlarged and the message area is slid off screen; the back
     * key uses it to slide the area back.
     */
    private boolean isBigCameraOpen = false;

    private FrameLayout flAddContact;
    /**
     * While set, the keyboard layout listener does nothing, so the add-contact panel's own
     * keyboard neither resizes nor opens the action container.
     */
    private boolean isAddContactOpen = false;

    //webSocket
    private boolean isLoggedIn = false;
    /**
     * This flag and isLoggedIn must both be true, and a socket must exist, before emitMessage
     * sends anything; emits made earlier are dropped, not queued.
     */
    private boolean isSocketConnected = false;

    private FragmentManager frManager;

    /**
     * Other members who are typing, in the order their latest typing event arrived;
     * onTyping(SendTyping) removes a user before adding it, so each user appears at most once.
     */
    private List<UserChat> typingUsers = new ArrayList<>();
    /**
     * Room members, used only to replace a typing user's server name with the member's local name.
     */
    private List<ChatMemberUser> chatMembers = new ArrayList<>();

    /**
     * Ids of received messages still owed an open receipt. getFromDb and getNewMessages fill it,
     * and socketConnected flushes it once the socket can carry the receipt.
     */
    private List<String> newOpenMessageList = new ArrayList<>();

    /**
     * Last typing state sent to the room; onTyping(int) emits only when this state flips.
     */
    private TypingType typingType = TypingType.BLANK;

    private MessagesFragment messagesFragment;
    private EmptyFragment emptyFragment;
    private PhotosFragment photosFragment;
    private FilesFragment filesFragment;
    private CamFragment camFragment;
    private CamHolderFragment camHolderFragment;
    private AddContactFragment addContactFragment;
    private LocationFragment locationFragment;
    private VideosFragment videosFragment;
    private MinigamesFragment minigamesFragment;
    private RecordFragment recordFragment;

    private Socket mSocket;
    /**
     * Text handed over by the screen that created the chat. It is sent once when the socket first
     * connects and then cleared, so a later reconnect does not send it again.
     */
    private String textMessageFromCreateChat;

    /**
     * Drive client, rebuilt on every Drive click and disconnected in onDestroy. It must still
     * exist when the picker result arrives, because the metadata request in onActivityResult uses
     * it.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Local broadcast whose StickerUrl extra is sent as a sticker message; its receiver is
     * registered only between onResume and onPause.
     */
    private IntentFilter sendStickerFilter = new IntentFilter("SendStickerFilter");
    private BroadcastReceiver sendStickerBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without extras, or with a missing or empty StickerUrl, are ignored.
            if (intent.getExtras() != null && intent.getExtras().containsKey("StickerUrl") && !TextUtils.isEmpty(intent.getStringExtra("StickerUrl"))) {
                sendSticker(intent.getStringExtra("StickerUrl"));
            }
        }
    };

    /**
     * Results of the last local load in getFromDb; webStatus reuses them to log in again after the
     * connection comes back.
     */
    private boolean isNew = false;
    private String newestMessageId = null;

    /**
     * Remembers whether the last network broadcast was online, so a run of online broadcasts after
     * an outage logs in only once.
     */
    private boolean isOnline = true;

    /**
     * Reacts to the app's internet status broadcast. Going offline drops the socket, and coming
     * back online logs in again with the cached cursor.
     */
    BroadcastReceiver webStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as online.
            boolean netStatusOffline = intent.getBooleanExtra("InternetStatusOffline", false);
            // Type 3 rooms never log in, so they ignore the online signal. The inner isOnline
            // check lets only the first online broadcast after an offline one start chatLogin.
            if (!netStatusOffline && chat.getType() != 3) {
                if (!isOnline) {
                    chatLogin(isNew, newestMessageId);
                    isOnline = true;
                }
            }
            if (netStatusOffline) {
                // Disconnecting and removing every listener leaves this socket unusable; the next
                // chatLogin builds a new one through connectToSocket.
                if (mSocket != null) {
                    mSocket.disconnect();
                    mSocket.off();
                }
                isOnline = false;
            }
        }
    };

    /**
     * Fires after connectToSocket has emitted the room login, so everything sent here follows that
     * login on the socket.
     */
    BroadcastReceiver socketConnected = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pending open receipts go out before any message. The shared list is cleared only
            // after sendOpenMessage has copied it in onPreExecute.
            if (newOpenMessageList != null && !newOpenMessageList.isEmpty()) {
                sendOpenMessage(newOpenMessageList);
                newOpenMessageList.clear();
            }

            // The text from chat creation takes priority; when it is sent, unsent adapter messages
            // are not resent on this connection.
            if (!TextUtils.isEmpty(textMessageFromCreateChat)) {
                sendMessage(textMessageFromCreateChat);
                textMessageFromCreateChat = null;
            } else {
                sendUnsentMessages();
            }
        }
    };

    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult matches it to add
     * or hide the camera.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 226;
    private List<String> permissionsList = new ArrayList<>();

    public enum TypingType {
        TYPING, BLANK
    }

    /**
     * Packs the chat, the online flag and an optional first text into extras that initChat reads
     * back under the same keys.
     */
    public static void startActivity(Context ctx, Chat chat, boolean isZiptChat, String textMessage) {
        Intent intent = new Intent(ctx, ChatActivity.class);
        intent.putExtra("chat", chat);
        intent.putExtra("is_zipt_chat", isZiptChat);
        intent.putExtra("text_message", textMessage);

        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Tools.sendLocalyticsScreen("InChat");
        Tools.setStatusBarPadding(findViewById(R.id.ll_title), this);
        // Finishes after clearing the keyboard and the fragment's active controls, without going
        // through onBackPressed, so open panels are not closed one at a time.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.hideKeyboard(ChatActivity.this);
                messagesFragment.deactivateAll();
                finish();
            }
        });

        frManager = getSupportFragmentManager();

        flActionsContainer = (FrameLayout) findViewById(R.id.fl_action_container);
        flAddContact = (FrameLayout) findViewById(R.id.fl_add_contact);

        tvChatName = (TextView) findViewById(R.id.tv_chat_name);
        tvChatName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile dialog opens only when the member list is null, empty or holds
                // exactly two entries; larger groups ignore the tap.
                if ((chat.getChatMembers() == null || chat.getChatMembers().isEmpty()) || chat.getChatMembers().size() == 2) {
                    UserProfileDialog.ProfileMode mode = UserProfileDialog.ProfileMode.OFFLINE;
                    if (isZiptChat) {
                        mode = UserProfileDialog.ProfileMode.ONLINE;
                    }
                    UserProfileDialog.getInstance(mode, chat.getOtherChatMember(), getSupportFragmentManager());
                }
            }
        });

        rlMessagesContainer = (RelativeLayout) findViewById(R.id.rl_message_container);

        btnAddContact = (ImageButton) findViewById(R.id.btn_add_contact);
        // Toggles the add-contact panel; isAddContactOpen decides the direction.
        btnAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAddContactOpen) {
                    closeAddContact();
                } else {
                    openAddContact();
                }
            }
        });

        btnChatSettings = (ImageButton) findViewById(R.id.btn_chat_settings);
        // Opens settings with request code 77. When it returns, onActivityResult either finishes
        // this screen or reloads the chat.
        btnChatSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatActivity.this, ChatSettingsActivity.class);
                intent.putExtra("chat", chat);
                startActivityForResult(intent, 77);
            }
        });

        // Created before initChat, so camFragment is not null even when initChat finishes the
        // activity and onCreate returns early.
        camFragment = CamFragment.newInstance();

        // initChat calls finish when no chat can be resolved; the return below then skips all
        // fragment setup, which needs a chat.
        initChat();
        if (chat == null) {
            return;
        }

        activityRootView = (ViewGroup) findViewById(R.id.activityRoot);

        // Each panel fragment is created once here and reused; switchContent swaps them in by
        // class tag.
        messagesFragment = MessagesFragment.newInstance(chat, activityRootView);
        camHolderFragment = CamHolderFragment.newInstance();
        photosFragment = PhotosFragment.newInstance();
        videosFragment = VideosFragment.newInstance();
        minigamesFragment = MinigamesFragment.newInstance();
        recordFragment = RecordFragment.newInstance();
        filesFragment = FilesFragment.newInstance();
        locationFragment = LocationFragment.newInstance();
        emptyFragment = EmptyFragment.newInstance();
        addContactFragment = AddContactFragment.newInstance(chat.getRoomId(), chat.getType());

        // Runs after the fragments exist, because its layout listener resizes the photos and
        // videos panels and calls into the messages fragment.
        handleKeyboardHeight2();

        // Only the message list and the add-contact panel are attached now; action panels are
        // attached on demand by switchContent.
        FragmentTransaction transaction = frManager.beginTransaction();
        transaction.replace(R.id.fl_messages_container, messagesFragment);
        transaction.replace(R.id.fl_add_contact, addContactFragment);
        transaction.commit();

        // Comes last because it toggles the camera button on messagesFragment.
        handleCameraPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads messages from the database and then, for rooms not of type 3, logs
        // in and builds a new socket, since onPause tore the previous one down.
        getFromDb();
        // Registered here and unregistered in onPause, so stickers, network changes and connect
        // signals are handled only while the activity is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(sendStickerBroadcastReceiver, sendStickerFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(webStatus, new IntentFilter("NoInternerSnack"));
        LocalBroadcastManager.getInstance(this).registerReceiver(socketConnected, new IntentFilter("SocketConnected"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSocket != null) {
            // Sends a stopped-typing signal first so others clear this user's indicator. It then
            // disconnects and removes every listener so no socket callback reaches a paused
            // activity.
            setTyping(0);
            mSocket.disconnect();
            mSocket.off();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sendStickerBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(webStatus);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(socketConnected);
    }

    @Override
    protected void onDestroy() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Resolves the chat from extras: a parcelled chat with optional first text and online flag, or
     * a roomId looked up in the local database. It finishes the activity when no chat results, and
     * otherwise sets up the header and clears the unread count.
     */
    private void initChat() {
        boolean isOk = false;

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("chat")) {
            chat = getIntent().getExtras().getParcelable("chat");
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("text_message")) {
            textMessageFromCreateChat = getIntent().getExtras().getString("text_message");
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("is_zipt_chat")) {
            isZiptChat = getIntent().getExtras().getBoolean("is_zipt_chat");
        }

        // A roomId extra overrides any parcelled chat and forces the online flag. The detail
        // request runs only when the room exists locally, and its result replaces chat later,
        // after the header has been set from the local copy.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("roomId")) {
            String roomId = getIntent().getExtras().getString("roomId");
            chat = ChatSpice.getChatByRoomId(roomId);

            if (chat != null) {
                ConversationApi.GetConversationDetail getConversationDetail = new ConversationApi.GetConversationDetail(roomId);
                getSpiceManager().execute(getConversationDetail, new CustomSpiceListener<Chat>(this) {
                    @Override
                    public void onRequestSuccess(Chat chatRes) {
                        super.onRequestSuccess(chatRes);
                        chat = chatRes;
                    }
                });
            }
            isZiptChat = true;
        }

        if (chat != null) {
            if (isZiptChat) {
                isOk = true;

                // Removes the room's notification, posted with the room id as tag and 999 as id.
                NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nMgr.cancel(chat.getRoomId(), 999);

                tvChatName.setText(chat.getChatName());
                // A null member list becomes an empty one so generateTypingString can iterate it.
                chatMembers = chat.getChatMembers();
                if (chatMembers == null) {
                    chatMembers = new ArrayList<>();
                }

                // Type 1 rooms show add-contact instead of settings, and other online rooms show
                // settings. A room that has removed this user hides settings in either case.
                if (chat.getType() == 1) {
                    btnChatSettings.setVisibility(View.GONE);
                    btnAddContact.setVisibility(View.VISIBLE);
                } else {
                    btnChatSettings.setVisibility(View.VISIBLE);
                    btnAddContact.setVisibility(View.GONE);
                }
                if (chat.getRemovedMeFromChat() == 1) {
                    btnChatSettings.setVisibility(View.GONE);
                }

            } else {
                // Rooms that are not online show their plain name and neither header button.
                isOk = true;
                tvChatName.setText(chat.getName());
                btnAddContact.setVisibility(View.GONE);
                btnChatSettings.setVisibility(View.GONE);
            }
        }

        if (!isOk) {
            finish();
        } else {
            // The unread reset runs 10 ms later on this thread's looper; any failure of the
            // database update is ignored.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        chat.setUnreadCount(0);
                        chat.update();
                    } catch (Exception e) {
                    }
                }
            }, 10);
        }
    }

    /**
     * Loads the room's stored messages into the adapter and records the newest server id and the
     * received messages not yet opened. For rooms not of type 3 it then logs in.
     */
    private void getFromDb() {
        MessageSpice.getMessages(chat.getRoomId(), new MessageSpice.OnMessagesFetched() {
            @Override
            public void onMessagesFetched(List<Message> messages) {
                boolean isNewLocal = false;
                String newestMessageIdLocal = null;

                if (messages != null && !messages.isEmpty()) {
                    // Clearing first keeps repeated resumes from duplicating the list.
                    messagesFragment.getMessagesAdapter().clearMessages();
                    messagesFragment.getMessagesAdapter().setData(messages);
                    messagesFragment.setSizeOfLastBatch(messages.size());

                    boolean isOkNewest = false;
                    // Walks from the newest item toward the oldest. The first item with a server
                    // id becomes the cursor, and received items with status 0 are queued for
                    // receipts. Once a cursor exists the loop stops at any index above 50: with
                    // 200 items and an id on the last one, only index 199 is checked, while with
                    // 40 items every index is checked.
                    for (int i = messagesFragment.getMessagesAdapter().getItemCount() - 1; i >= 0; i--) {
                        final Message msg = messagesFragment.getMessagesAdapter().getItem(i);
                        if (!isOkNewest && !TextUtils.isEmpty(msg.getMessageId())) {
                            newestMessageIdLocal = msg.getMessageId();
                            isOkNewest = true;
                        }
                        if (!msg.isMe() && msg.getStatus() == 0) {
                            newOpenMessageList.add(msg.getMessageId());
                        }
                        if (isOkNewest && (i > 50)) {
                            break;
                        }
                    }
                    // Set whenever rows were loaded, even if none has a server id; the cursor then
                    // stays null.
                    isNewLocal = true;

                }
                // The pair is cached for webStatus to reuse on reconnect.
                if (chat.getType() != 3) {
                    isNew = isNewLocal;
                    newestMessageId = newestMessageIdLocal;
                    chatLogin(isNew, newestMessageId);
                }
                // The scroll happens for every room type, including type 3, which never logs in.
                messagesFragment.scrollRecyclerToBottom();
            }
        });
    }

    /**
     * Fetches messages first, either those after newestMessageId or the first page, then requests
     * a login token. A token enables input and opens the socket; no token is treated as removal
     * from the room.
     */
    private void chatLogin(boolean isNew, String newestMessageId) {
        if (isNew) {
            getNewMessages(newestMessageId);
        } else {
            getMessages(false);
        }
        LoginApi.Login login = new LoginApi.Login(chat.getRoomId());
        getSpiceManager().execute(login, new CustomSpiceListener<ChatLoginResponse>(this, false) {
            @Override
            public void onRequestSuccess(ChatLoginResponse chatLoginResponse) {
                // Success needs a non-null response with a non-empty token; anything else marks
                // the chat removed, deletes its messages and hides the input.
                if (chatLoginResponse != null && chatLoginResponse.result != null && !TextUtils.isEmpty(chatLoginResponse.result.token)) {
                    isLoggedIn = true;
                    messagesFragment.showInputField();
                    connectToSocket();
                } else {
                    chat.setRemovedMeFromChat(1);
                    chat.save();
                    // Deletes the room's stored messages and removes the chat from the freshly
                    // fetched list.
                    ChatSpice.getAllChatList(new ChatSpice.OnChatListFetched() {
                        @Override
                        public void onChatListFetched(List<Chat> chatList) {
                            ChatSpice.deleteAllChatMessages(chat);
                            chatList.remove(chat);
                        }
                    });
                    messagesFragment.hideInputField();
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);

                spiceException.printStackTrace();
                // A failed login counts as removal only when the shared online flag says the
                // device has internet; offline failures leave the chat as it is so webStatus can
                // retry.
                if (ZiptApp.getSharedPreferences().getCustomBooleanForInternet("InternetOnlineGlobalStatus")) {
                    chat.setRemovedMeFromChat(1);
                    chat.save();
                    ChatSpice.getAllChatList(new ChatSpice.OnChatListFetched() {
                        @Override
                        public void onChatListFetched(List<Chat> chatList) {
                            ChatSpice.deleteAllChatMessages(chat);
                            chatList.remove(chat);
                        }
                    });
                    messagesFragment.hideInputField();
                }
            }
        });
    }

    /**
     * Builds a new socket.io client, registers its listeners, then connects. Listener callbacks
     * run off the main thread, so view work inside them is posted with runOnUiThread.
     */
    private void connectToSocket() {
        try {
            IO.Options opts = new IO.Options();
            // forceNew gives each call its own connection instead of a cached one, and each resume
            // calls this again.
            opts.forceNew = true;

            mSocket = IO.socket("https://chat.example/spika", opts);
        }
        catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }

        mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Marked connected before the login emit; isLoggedIn was set by chatLogin already,
                // so emitMessage works from here on.
                isSocketConnected = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject emitLogin = EmitJsonCreator.createEmitLoginMessage(chat.getRoomId());
                        mSocket.emit("login", emitLogin);
                        // This broadcast drives socketConnected, which sends pending receipts and
                        // unsent or initial messages; the room login is emitted just before it.
                        LocalBroadcastManager.getInstance(ChatActivity.this).sendBroadcast(new Intent("SocketConnected"));

                        // A non-empty draft saved under the room id means the user was
                        // mid-message, so the typing signal is restored.
                        if (ZiptApp.getSharedPreferences().getCustomString(chat.getRoomId()).length() > 0) {
                            setTyping(1);
                        }
                    }
                });
            }
        });
        mSocket.on("sendTyping", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                // Each payload is the first argument as JSON text, mapped with Jackson; a payload
                // that fails to parse is logged and dropped.
                String sendTyping = args[0].toString();
                ObjectMapper mapper = new ObjectMapper();

                try {
                    final SendTyping typing = mapper.readValue(sendTyping, SendTyping.class);

                    onTyping(typing);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        mSocket.on("newMessage", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                String newMessage = args[0].toString();
                ObjectMapper mapper = new ObjectMapper();

                try {
                    MessageHelper messageHelper = mapper.readValue(newMessage, MessageHelper.class);

                    onMessageReceived(messageHelper);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        mSocket.on("messageUpdated", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                String newMessage = args[0].toString();
                ObjectMapper mapper = new ObjectMapper();

                try {
                    // messageUpdated carries a JSON array, so a list type of MessageHelper is
                    // built for the mapper.
                    List<MessageHelper> messageHelpers = mapper.readValue(newMessage,
                            mapper.getTypeFactory().constructCollectionType(List.class, MessageHelper.class));

                    onMessagesUpdated(messageHelpers);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        mSocket.on("userRemoved", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                String userRemoved = args[0].toString();
                ObjectMapper mapper = new ObjectMapper();

                try {
                    UserRemoved removed = mapper.readValue(userRemoved, UserRemoved.class);

                    onUserRemoved(removed);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // Connects only after every listener is on, so no early event arrives without a handler.
        mSocket.connect();
    }

    /**
     * Requests messages newer than the given id, applies the returned seen statuses, appends the
     * messages and queues each returned id for an open receipt.
     */
    public void getNewMessages(String newestMessageId) {
        MessagesApi.GetNewMessages newMessages = new MessagesApi.GetNewMessages(newestMessageId, chat, true);
        getSpiceManager().execute(newMessages, new CustomSpiceListener<GetNewMessagesModel>(this, false) {
            @Override
            public void onRequestSuccess(GetNewMessagesModel getMessagesModel) {
                super.onRequestSuccess(getMessagesModel);
                // A response without data or messages changes nothing.
                if (getMessagesModel.data != null && getMessagesModel.data.messages != null) {
                    messagesFragment.getMessagesAdapter().setSeenStatus(getMessagesModel.data);
                    messagesFragment.getMessagesAdapter().addData(getMessagesModel.getMessages());
                    messagesFragment.scrollRecyclerToBottom();
                    for (Message msg : getMessagesModel.getMessages()) {
                        newOpenMessageList.add(msg.getMessageId());
                    }
                }
            }
        });
    }

    /**
     * With false, loads the first page and scrolls to the bottom after 500 ms. With true, uses the
     * oldest loaded item as a cursor for the page before it and passes the number of added items
     * to the scroll.
     */
    public void getMessages(final boolean isGetLastMsgId) {
        String lastMessageId = null;
        // Item 0 is the oldest loaded message; when it is null the cursor stays null, the same as
        // a first-page request.
        if (isGetLastMsgId && messagesFragment.getMessagesAdapter().getItem(0) != null) {
            lastMessageId = messagesFragment.getMessagesAdapter().getItem(0).getMessageId();
        }

        MessagesApi.GetMessages spice = new MessagesApi.GetMessages(chat.getRoomId(), lastMessageId, chat);
        getSpiceManager().execute(spice, new CustomSpiceListener<GetMessagesModel>(this) {
            @Override
            public void onRequestSuccess(GetMessagesModel result) {
                super.onRequestSuccess(result);

                if (result.result != null && !result.result.isEmpty()) {
                    messagesFragment.getMessagesAdapter().addData(result.getMessages());
                    if (!isGetLastMsgId) {
                        // The Handler posts to the main thread, so the scroll runs 500 ms after
                        // the data was added.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        messagesFragment.scrollRecyclerToBottom();
                                    }
                                });
                            }
                        }, 500);
                    } else {
                        messagesFragment.scrollRecyclerToBottom(result.getMessages().size());
                    }
                }
            }
        });
    }

    /**
     * Resends this user's messages that have no server id and are not marked uploaded. The first
     * loop collects them newest first and the second walks that list backward, so the oldest goes
     * first: unsent items at adapter indexes 0 and 2 give the list [2, 0], and item 0 is emitted
     * before item 2.
     */
    private void sendUnsentMessages() {
        new AsyncTask<Void, Void, Void>() {
            List<MessageHelper> itemForSending = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... params) {
                for (int i = messagesFragment.getMessagesAdapter().getItemCount() - 1; i >= 0; i--) {
                    Message msg = messagesFragment.getMessagesAdapter().getData().get(i);
                    if (isMyMsg(msg)) {
                        if (TextUtils.isEmpty(msg.getMessageId()) && !msg.isUploaded()) {
                            MessageHelper message = new MessageHelper();
                            message = MessageSpice.setMessageToHelper(message, msg);

                            itemForSending.add(message);
                        }
                    }
                }
                for (int i = itemForSending.size() - 1; i >= 0; i--) {
                    final JSONObject emitMessage = EmitJsonCreator.createEmitSendMessage(itemForSending.get(i));
                    // Each emit is posted to the main thread, because emitMessage uses the socket
                    // and plays a sound through the activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emitMessage("sendMessage", emitMessage);
                        }
                    });
                }
                return null;
            }
        }.execute();
    }

    /**
     * Shows the action container, clears the input unless the empty panel is chosen, and attaches
     * the panel only when no fragment carries its class-name tag. The camera holder gets a
     * transparent background and every other panel a white one.
     */
    private void switchContent(Fragment fragment) {
        if (fragment instanceof CamHolderFragment) {
            flActionsContainer.setBackgroundColor(getResources().getColor(R.color.tw__transparent));
        } else {
            flActionsContainer.setBackgroundColor(getResources().getColor(R.color.whiteBackground));
        }
        openActions();
        // The empty panel stands for the keyboard, so text being typed is kept.
        if (!(fragment instanceof EmptyFragment)) {
            messagesFragment.resetInputField();
        }

        // Tags are class names, so a panel that is already attached is not replaced again;
        // choosing another panel replaces it and removes the earlier tag.
        if (frManager.findFragmentByTag(fragment.getClass().toString()) == null) {
            // Any real panel means the keyboard is no longer up.
            if (!(fragment instanceof EmptyFragment)) {
                isKeyboardOpen = false;
            }
            frManager.beginTransaction().replace(R.id.fl_action_container, fragment, fragment.getClass().toString()).commit();
        }
    }

    private void openActions() {
        if (!isActionsOpen) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) messagesFragment.getRecyclerView().getLayoutManager();
            // Scrolls only when the last visible item is the final one: with 10 items, 8 <
            // position holds only for position 9.
            if (messagesFragment.getMessagesAdapter().getItemCount() - 2 < layoutManager.findLastVisibleItemPosition()) {
                messagesFragment.scrollRecyclerToBottom();
            }

            isActionsOpen = true;
            flActionsContainer.setVisibility(View.VISIBLE);
            // Image tiles in the photos and videos panels are sized to the container height.
            photosFragment.setHeightOfImage(flActionsContainer.getLayoutParams().height);
            videosFragment.setHeightOfImage(flActionsContainer.getLayoutParams().height);
        }
    }

    public void closeActions() {
        if (isActionsOpen) {
            isActionsOpen = false;
            flActionsContainer.setVisibility(View.GONE);
            // Hiding the keyboard as well leaves no input surface open below the list.
            Tools.hideKeyboard(this);
        }
    }

    /**
     * Slides the add-contact panel up from below the screen over 300 ms after closing panels and
     * the keyboard. In type 2 rooms the header shows the add-contact button in place of settings
     * while the panel is open.
     */
    private void openAddContact() {
        Tools.sendLocalyticsScreen("InChat - Add people");
        if (chat.getType() == 2) {
            btnChatSettings.setVisibility(View.GONE);
            btnAddContact.setVisibility(View.VISIBLE);
        }
        closeActions();
        messagesFragment.deactivateAll();
        isKeyboardOpen = false;
        isAddContactOpen = true;
        // Rotates the button from 0 to 90 degrees; closeAddContact rotates it from 0 to -45.
        CustomAnimationUtils.rotate(btnAddContact, 300, 0, 90, null);
        CustomAnimationUtils.translateY(flAddContact, Tools.getScreenHeight(this), 0, 300, null);
        flAddContact.setVisibility(View.VISIBLE);
        messagesFragment.refreshMembers();
    }

    /**
     * Slides the panel back below the screen. The panel is hidden and the type 2 header restored
     * only when the animation ends, while the open flag clears at once.
     */
    private void closeAddContact() {
        CustomAnimationUtils.rotate(btnAddContact, 300, 0, -45, null);
        CustomAnimationUtils.translateY(flAddContact, 0, Tools.getScreenHeight(this), 300, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                flAddContact.setVisibility(View.GONE);

                if (chat.getType() == 2) {
                    btnChatSettings.setVisibility(View.VISIBLE);
                    btnAddContact.setVisibility(View.GONE);
                }
            }
        });
        Tools.hideKeyboard(this);
        isAddContactOpen = false;
    }

    /**
     * Sizes the action container to a keyboard height saved by an earlier run, then listens to
     * layout passes to detect the keyboard rising and to store its new height.
     */
    private void handleKeyboardHeight2() {
        int keyboardHeight = ZiptApp.getSharedPreferences().getCustomInt("keyboard_height");

        // A stored value of -1 leaves the layout's own height.
        if (keyboardHeight != -1) {
            ViewGroup.LayoutParams params = flActionsContainer.getLayoutParams();
            params.height = keyboardHeight;

            flActionsContainer.setLayoutParams(params);
        }

        final View decorView = getWindow().getDecorView();
        final ViewGroup.LayoutParams params = flActionsContainer.getLayoutParams();

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Holds the previous visible height between passes; 0 means nothing has been measured
            // yet, so the first pass only records a height.
            private final Rect windowVisibleDisplayFrame = new Rect();
            private int lastVisibleDecorViewHeight;

            @Override
            public void onGlobalLayout() {
                // Layout changes while the add-contact panel is open are ignored.
                if (!isAddContactOpen) {
                    final int screenHeight = Tools.getScreenHeight(ChatActivity.this);

                    // Retrieve visible rectangle inside window.
                    decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                    final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

                    // Decide whether keyboard is visible or not.
                    if (lastVisibleDecorViewHeight != 0) {
                        // A drop of more than 150 px in visible height counts as the keyboard
                        // rising: from 1800 to 1000, 1800 > 1150 holds. The keyboard height is the
                        // screen height minus the visible bottom, so a 1920 px screen with the
                        // bottom at 1000 gives 920.
                        if (lastVisibleDecorViewHeight > visibleDecorViewHeight + 150) {
                            // Calculate current keyboard height.
                            int currentKeyboardHeight = screenHeight - windowVisibleDisplayFrame.bottom;
                            // Remember the keyboard height and size the actions container to it.
                            ZiptApp.getSharedPreferences().setCustomInt("keyboard_height", currentKeyboardHeight);
                            // The params object fetched before the listener was added is reused
                            // and applied again.
                            params.height = currentKeyboardHeight;
                            flActionsContainer.setLayoutParams(params);
                            messagesFragment.setEmojiHeight();
                            photosFragment.setHeightOfImage(currentKeyboardHeight);
                            videosFragment.setHeightOfImage(currentKeyboardHeight);
                            // When the reported screen height is at least the actual height,
                            // window resizing for the keyboard is turned off.
                            if (Tools.getScreenHeight(ChatActivity.this) >= Tools.getActualScreenHeight(ChatActivity.this)) {
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                            }

                            // The container opens as soon as the keyboard is detected, at the
                            // height just measured.
                            openActions();
                        }
                    }

                    // Updated on every pass, including when the keyboard falls, so the next
                    // comparison starts from the latest height.
                    lastVisibleDecorViewHeight = visibleDecorViewHeight;
                }
            }
        });
    }

    /**
     * Returns an empty string when no chat has been resolved.
     */
    public String getChatRoomId() {
        return this.chat != null ? this.chat.getRoomId() : "";
    }

    /**
     * Methods from added fragments
     */
    @Override
    public void onFinishAddingContacts() {
        // After contacts are added, the members shown in both fragments reload and the chat's
        // cached members are reset.
        if (messagesFragment != null) {
            messagesFragment.refreshMembers();
        }
        if (addContactFragment != null) {
            addContactFragment.getUsers();
        }

        chat.resetChatMembers();
    }

    @Override
    public void onKeyboardBackPressed() {
        // Closes panels and clears window focus only when something is open; the keyboard flag is
        // cleared either way.
        if (isKeyboardOpen || isActionsOpen) {
            closeActions();
            messagesFragment.deactivateAll();
            getActivity().getWindow().getDecorView().clearFocus();
        }
        isKeyboardOpen = false;
    }

    @Override
    public void onBackPressed() {
        // Back closes open panels first and leaves the screen only when none is open. An enlarged
        // camera also slides the message area back and shrinks the preview.
        if (isActionsOpen) {
            closeActions();
            messagesFragment.deactivateAll();

            if (isBigCameraOpen) {
                CustomAnimationUtils.translateY(rlMessagesContainer, -Tools.getScreenHeight(this), 0, 500, null);
                messagesFragment.disableActions(true);
                isBigCameraOpen = false;
                camFragment.switchBigCamToSmall();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onTextClick(boolean isKeyboardUp) {
        // Records the keyboard state reported by the fragment, then opens the container with the
        // empty panel.
        isKeyboardOpen = isKeyboardUp;
        switchContent(emptyFragment);
    }

    @Override
    public void onPhotosClick() {
        switchContent(photosFragment);
    }

    /**
     * Sends from whichever gallery panel is attached: the photos panel when its tag is found,
     * otherwise the selected videos.
     */
    @Override
    public void onSendPhotosClick() {

        if (frManager.findFragmentByTag(photosFragment.getClass().toString()) != null) {
            for (final Photo photo : photosFragment.getSelectedPhotos()) {
                // Each photo becomes a temporary type 2 message with a random 32-character local
                // id; it is shown before its upload starts.
                final Message newTempMsg = new Message();
                newTempMsg.setUserId(GlobalMe.getMe().getMyPhoneNumberWebSocket());
                newTempMsg.setRoomId(chat.getRoomId());
                newTempMsg.setLocalId(Tools.generateRandomString(32));
                newTempMsg.setType(2);
                newTempMsg.setCreated(System.currentTimeMillis());
                newTempMsg.setLocalFilePath(photo.getAbsolutePath());
                messagesFragment.getMessagesAdapter().addSentMessage(newTempMsg);
                messagesFragment.scrollRecyclerToBottom();
                newTempMsg.uploadFile(photo.getAbsolutePath());
                Tools.scanMedia(photo.getAbsolutePath(), ChatActivity.this);
                ZiptApp.tracker().send(new HitBuilders.EventBuilder().setCategory("Chat").setAction("Send Gallery").build());
            }
            messagesFragment.resetInputField();
            photosFragment.clearSelectedPhotos();
        } else {
            // For each video a thumbnail is made from its file, saved as a timestamped jpg and
            // uploaded first. The video message is created only after that upload succeeds and
            // returns a thumb id.
            for (final Video video : videosFragment.getSelectedVideos()) {

                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(video.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                final File pictureFile = getOutputMediaFile(2);
                Tools.saveBitmapToFile(thumbnail, pictureFile.getAbsolutePath());

                String mimeType = Tools.getMimeType(pictureFile.getAbsolutePath());

                if (TextUtils.isEmpty(mimeType)) {
                    // Falls back to a generic binary type when the thumbnail's MIME type cannot be
                    // found.
                    mimeType = "application/octet-stream";
                }

                new UploadFileManagement.BackgroundUploader("https://chat.example/spika/v1/file/upload", pictureFile, mimeType,
                        new UploadFileManagement.OnUploadResponse() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSetMax(int max) {

                            }

                            @Override
                            public void onProgress(final int current) {

                            }

                            @Override
                            public void onFinishUpload() {

                            }

                            @Override
                            public void onResponse(boolean isSuccess, String result) {
                                // A failed thumbnail upload, or a response that does not parse,
                                // sends no video message.
                                if (isSuccess) {
                                    ObjectMapper mapperUpload = new ObjectMapper();
                                    try {
                                        UploadFileResult data = mapperUpload.readValue(result, UploadFileResult.class);

                                        String thumbId = data.result.thumb.id;
                                        final Message newTempMsg = new Message();
                                        newTempMsg.setUserId(GlobalMe.getMe().getMyPhoneNumberWebSocket());
                                        newTempMsg.setRoomId(chat.getRoomId());
                                        newTempMsg.setLocalId(Tools.generateRandomString(32));
                                        newTempMsg.setType(3);
                                        newTempMsg.setThumbId(thumbId);
                                        newTempMsg.setCreated(System.currentTimeMillis());
                                        newTempMsg.setLocalFilePath(video.getAbsolutePath());
                                        messagesFragment.getMessagesAdapter().addSentMessage(newTempMsg);
                                        messagesFragment.scrollRecyclerToBottom();
                                        newTempMsg.uploadFile(video.getAbsolutePath());
                                        Tools.scanMedia(video.getAbsolutePath(), ChatActivity.this);
                                        ZiptApp.tracker().send(new HitBuilders.EventBuilder().setCategory("Chat").setAction("Send Gallery").build());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).execute();

            }
            // Selection and input are cleared at once while the uploads finish in the background.
            messagesFragment.resetInputField();
            videosFragment.clearSelectedVideos();
        }
    }

    @Override
    public void onVideosClick() {
        switchContent(videosFragment);
    }

    /**
     * Uses the same thumbnail-first flow as the video branch of onSendPhotosClick, for the videos
     * panel's send button.
     */
    @Override
    public void onSendVideosClick() {
        for (final Video video : videosFragment.getSelectedVideos()) {

            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(video.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
            final File pictureFile = getOutputMediaFile(2);
            Tools.saveBitmapToFile(thumbnail, pictureFile.getAbsolutePath());

            String mimeType = Tools.getMimeType(pictureFile.getAbsolutePath());

            if (TextUtils.isEmpty(mimeType)) {
                mimeType = "application/octet-stream";
            }

            new UploadFileManagement.BackgroundUploader("https://chat.example/spika/v1/file/upload", pictureFile, mimeType,
                    new UploadFileManagement.OnUploadResponse() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSetMax(int max) {

                        }

                        @Override
                        public void onProgress(final int current) {

                        }

                        @Override
                        public void onFinishUpload() {

                        }

                        @Override
                        public void onResponse(boolean isSuccess, String result) {
                            if (isSuccess) {
                                ObjectMapper mapperUpload = new ObjectMapper();
                                try {
                                    UploadFileResult data = mapperUpload.readValue(result, UploadFileResult.class);

                                    String thumbId = data.result.thumb.id;
                                    final Message newTempMsg = new Message();
                                    newTempMsg.setUserId(GlobalMe.getMe().getMyPhoneNumberWebSocket());
                                    newTempMsg.setRoomId(chat.getRoomId());
                                    newTempMsg.setLocalId(Tools.generateRandomString(32));
                                    newTempMsg.setType(3);
                                    newTempMsg.setThumbId(thumbId);
                                    newTempMsg.setCreated(System.currentTimeMillis());
                                    newTempMsg.setLocalFilePath(video.getAbsolutePath());
                                    messagesFragment.getMessagesAdapter().addSentMessage(newTempMsg);
                                    messagesFragment.scrollRecyclerToBottom();
                                    newTempMsg.uploadFile(video.getAbsolutePath());
                                    Tools.scanMedia(video.getAbsolutePath(), ChatActivity.this);
                                    ZiptApp.tracker().send(new HitBuilders.EventBuilder().setCategory("Chat").setAction("Send Gallery").build());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).execute();

        }
        messagesFragment.resetInputField();
        videosFragment.clearSelectedVideos();
    }

    @Override
    public void onStickersClick() {

    }

    @Override
    public void onLocationClick() {
        switchContent(locationFragment);
    }

    @Override
    public void onRecordClick() {
        switchContent(recordFragment);
    }

    @Override
    public void onFilesClick() {
        switchContent(filesFragment);
    }

    @Override
    public void onGifClick() {
        messagesFragment.scrollRecyclerToBottom();
        switchContent(emptyFragment);

        // Set after switchContent, so the GIF input counts as an open panel and a raised keyboard
        // for the back handlers.
        isActionsOpen = true;
        isKeyboardOpen = true;
    }

    @Override
    public void onGiphySend(GiphyInfo.GifInfo giphy) {
        // Panels close before the GIF is stored and emitted.
        closeActions();
        sendGiphy(giphy);
    }

    @Override
    public void onAddContactClick() {
        openAddContact();
        // Selections are dropped when the add-contact panel opens.
        photosFragment.clearSelectedPhotos();
        videosFragment.clearSelectedVideos();
    }

    @Override
    public void showSendMessagesPhotoAction(boolean isShow, int noOfSelectedPhotos) {
        messagesFragment.showSendIcon(isShow, noOfSelectedPhotos);
    }

    @Override
    public void showSendMessagesVideoAction(boolean isShow, int noOfVideos) {
        messagesFragment.showSendIconForVideos(isShow, noOfVideos);
    }

    @Override
    public void onSendMessageClick(String text) {
        // Empty text is ignored.
        if (!TextUtils.isEmpty(text)) {
            sendMessage(text);
        }
    }

    @Override
    public void onCamClick() {
        Tools.sendLocalyticsScreen("InChat - Camera");
        switchContent(camHolderFragment);
    }

    @Override
    public void onCameraBigClick() {
        // Slides the message area up by one screen height over 500 ms and disables the fragment's
        // actions while the camera is enlarged.
        CustomAnimationUtils.translateY(rlMessagesContainer, 0, -Tools.getScreenHeight(this), 500, null);
        messagesFragment.disableActions(false);
        isBigCameraOpen = true;
    }

    @Override
    public void onCameraSmallClick() {
        CustomAnimationUtils.translateY(rlMessagesContainer, -Tools.getScreenHeight(this), 0, 500, null);
        messagesFragment.disableActions(true);
        isBigCameraOpen = false;
    }

    @Override
    public void onSendImageClick(File file) {
        // Camera photo: a temporary type 2 message, shown first and then uploaded, like the
        // gallery path but without an analytics event.
        final Message newTempMsg = new Message();
        newTempMsg.setUserId(GlobalMe.getMe().getMyPhoneNumberWebSocket());
        newTempMsg.setRoomId(chat.getRoomId());
        newTempMsg.setLocalId(Tools.generateRandomString(32));
        newTempMsg.setType(2);
        newTempMsg.setCreated(System.currentTimeMillis());
        newTempMsg.setLocalFilePath(file.getAbsolutePath());
        messagesFragment.getMessagesAdapter().addSentMessage(newTempMsg);
        messagesFragment.scrollRecyclerToBottom();
        newTempMsg.uploadFile(file.getAbsolutePath());
        Tools.scanMedia(file.getAbsolutePath(), ChatActivity.this);
    }

    @Override
    public void onSendVideoClick(File fileVideo, String thumbId) {

        // Camera video: type 3 with the thumbnail id the camera panel already obtained, so no
        // thumbnail upload happens here.
        final Message newTempMsg = new Message();
        newTempMsg.setUserId(GlobalMe.getMe().getMyPhoneNumberWebSocket());
        newTempMsg.setRoomId(chat.getRoomId());
        newTempMsg.setLocalId(Tools.generateRandomString(32));
        newTempMsg.setType(3);
        newTempMsg.setCreated(System.currentTimeMillis());
        newTempMsg.setThumbId(thumbId);
        newTempMsg.setLocalFilePath(fileVideo.getAbsolutePath());
        messagesFragment.getMessagesAdapter().addSentMessage(newTempMsg);
        messagesFragment.scrollRecyclerToBottom();
        newTempMsg.uploadFile(fileVideo.getAbsolutePath());
        Tools.scanMedia(fileVideo.getAbsolutePath(), ChatActivity.this);
    }

    @Override
    public void onTyping(final int length) {
        // Signals go out only on change: typing h and then he emits 1 once, and clearing to length
        // 0 emits 0 once.
        if (length > 0 && typingType == TypingType.BLANK) {
            setTyping(1);
            typingType = TypingType.TYPING;
        } else if (length == 0 && typingType == TypingType.TYPING) {
            setTyping(0);
            typingType = TypingType.BLANK;
        }
    }

    private void setTyping(int type) {
        // Goes through emitMessage, so the signal is dropped while disconnected or logged out.
        JSONObject emitSendTyping = EmitJsonCreator.createEmitSendTypingMessage(type, chat.getRoomId());
        emitMessage("sendTyping", emitSendTyping);
    }

    private void sendUserRemoved() {

    }

    private void onTyping(final SendTyping typing) {
        // This user's own typing events are ignored. The handler runs on the socket thread, so
        // list and view changes are posted to the main thread.
        if (!typing.user.userID.equals(GlobalMe.getMe().getMyPhoneNumberWebSocket())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Type 0 means stopped: the user is removed, and the indicator clears when
                    // nobody is left or is rebuilt otherwise. Any other type puts the user at the
                    // end of the list.
                    if (typing.type == 0) {
                        if (typingUsers.contains(typing.user)) {
                            typingUsers.remove(typing.user);
                        }
                        if (typingUsers.size() < 1) {
                            messagesFragment.removeTyping();
                        } else {
                            generateTypingString();
                        }
                    } else {
                        if (typingUsers.contains(typing.user)) {
                            typingUsers.remove(typing.user);
                        }
                        typingUsers.add(typing.user);
                        generateTypingString();
                    }
                }
            });
        }
    }

    /**
     * Builds a comma-separated list of names, preferring a member's local name when its phone id
     * equals a + followed by the typing user's id.
     */
    private void generateTypingString() {
        String typingText = "";
        for (UserChat item : typingUsers) {
            String name = item.name;
            for (ChatMemberUser chatMember : chatMembers) {
                if (chatMember.getPhoneNumberId().equals("+" + item.userID)) {
                    name = chatMember.getName();
                }
            }
            typingText += name + ", ";
        }
        // Cuts the trailing comma and space: users X and Y give "X, Y, ", then "X, Y", followed by
        // the plural string, while a single user gets the singular string. Both callers call it
        // only when at least one user is listed.
        typingText = typingText.substring(0, typingText.length() - 2);
        if (typingUsers.size() > 1) {
            messagesFragment.addTyping(String.format("%s %s", typingText, getString(R.string.keyaretyping)));
        } else {
            messagesFragment.addTyping(String.format("%s %s", typingText, getString(R.string.keyistyping)));
        }
    }

    private void onUserRemoved(UserRemoved userRemoved) {
        String myPhonenumberSocket = GlobalMe.getMe().getMyPhoneNumberWebSocket();
        // For each removed number, the member is deleted from the database under a + prefixed id
        // and the members refresh on the main thread.
        for (final String number : userRemoved.users) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChatSpice.deleteChatMemberByNumberIdFromDb(String.format("+%s", number), getChatRoomId());
                    messagesFragment.refreshMembers();
                }
            });
            // The raw number, without the + used for the database, is compared with this user's
            // socket number; a match shuts the socket, marks the chat removed, deletes its
            // messages and hides the input.
            if (number.equals(myPhonenumberSocket)) {
                if (mSocket != null) {
                    setTyping(0);
                    mSocket.disconnect();
                    mSocket.off();
                }
                chat.setRemovedMeFromChat(1);
                chat.save();
                ChatSpice.getAllChatList(new ChatSpice.OnChatListFetched() {
                    @Override
                    public void onChatListFetched(List<Chat> chatList) {
                        ChatSpice.deleteAllChatMessages(chat);
                        chatList.remove(chat);
                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (messagesFragment != null) {
                            closeActions();
                            messagesFragment.hideInputField();
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds a type 1 text message with a random 32-character local id. Type 3 rooms switch it to
     * type 8 and send it as SMS. Other rooms store and show it before emitting, so it stays
     * visible even when the emit is dropped.
     */
    protected void sendMessage(final String msg) {
        MessageHelper messageHelper = new MessageHelper();
        messageHelper.userID = GlobalMe.getMe().getMyPhoneNumberWebSocket();
        messageHelper.roomID = chat.getRoomId();
        messageHelper.localID = Tools.generateRandomString(32);
        messageHelper.type = 1;
        messageHelper.message = msg;
        messageHelper.created = System.currentTimeMillis();

        if (chat.getType() == 3) {
            messageHelper.type = 8;
            sendSMS(messageHelper);
        } else {
            onMessageSent(messageHelper);
            final JSONObject emitMessage = EmitJsonCreator.createEmitSendMessage(messageHelper);
            emitMessage("sendMessage", emitMessage);
            if (chat.getType() == 2) {
                ZiptApp.tracker().send(new HitBuilders.EventBuilder().setCategory("Chat").setAction("Send in Group").build());
            } else if (chat.getType() == 1) {
                ZiptApp.tracker().send(new HitBuilders.EventBuilder().setCategory("Chat").setAction("Send Message").build());
            }
        }

    }

    /**
     * Emits only when connected, logged in and a socket exists, and does nothing otherwise. Sent
     * messages also play the sent sound from the app's raw resources.
     */
    protected void emitMessage(String emitType, JSONObject jsonObject) {
        if (isSocketConnected && isLoggedIn && mSocket != null) {
            mSocket.emit(emitType, jsonObject);
            if (emitType.equals("sendMessage")) {
                Uri soundUri;

                soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.message_sent);
                android.media.Ringtone r = RingtoneManager.getRingtone(this, soundUri);
                r.play();
            }
        }
    }

    /**
     * Emits a message whose upload has finished. Type 3 takes the upload result with the message's
     * stored thumb id set on it, type 6 sends a URL built from the uploaded file id as its text,
     * and other types attach the result as it is. A null result sends without file data, and the
     * row is written to the database after the emit.
     */
    public void sendFile(final Message messageFromAdapter, final UploadFileResult result) {
        MessageHelper message = new MessageHelper();
        message = MessageSpice.setMessageToHelper(message, messageFromAdapter);

        if (result != null && result.result != null) {
            if (messageFromAdapter.getType() == 3) {
                message.file = result.result;
                FileModelDetails thumb = new FileModelDetails();
                thumb.id = messageFromAdapter.getThumbId();
                message.file.thumb = thumb;
            } else if (messageFromAdapter.getType() == 6) {
                message.message = Tools.getFileUrlFromId(result.result.file.id);
            } else {
                message.file = result.result;
            }
        }

        final JSONObject emitMessage = EmitJsonCreator.createEmitSendMessage(message);
        emitMessage("sendMessage", emitMessage);
        try {
            MessageSpice.setMessageToDb(message, chat);
        } catch (DBWritingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stickers are type 4 with the sticker URL as text, stored and shown before emitting.
     */
    private void sendSticker(String stickerUrl) {
        MessageHelper messageHelper = new MessageHelper();
        messageHelper.userID = GlobalMe.getMe().getMyPhoneNumberWebSocket();
        messageHelper.roomID = chat.getRoomId();
        messageHelper.localID = Tools.generateRandomString(32);
        messageHelper.type = 4;
        messageHelper.message = stickerUrl;
        messageHelper.created = System.currentTimeMillis();
        onMessageSent(messageHelper);
        final JSONObject emitMessage = EmitJsonCreator.createEmitSendMessage(messageHelper);
        emitMessage("sendMessage", emitMessage);
    }

    /**
     * Links picked from cloud storage are type 6 with the link as text; nothing is uploaded.
     */
    private void sendFile(String fileUrl) {
        MessageHelper messageHelper = new MessageHelper();
        messageHelper.userID = GlobalMe.getMe().getMyPhoneNumberWebSocket();
        messageHelper.roomID = chat.getRoomId();
        messageHelper.localID = Tools.generateRandomString(32);
        messageHelper.type = 6;
        messageHelper.message = fileUrl;
        messageHelper.created = System.currentTimeMillis();
        onMessageSent(messageHelper);
        final JSONObject emitMessage = EmitJsonCreator.createEmitSendMessage(messageHelper);
        emitMessage("sendMessage", emitMessage);
    }

    /**
     * GIFs are type 1 with the text GIF and the GIF's JSON in the data field.
     */
    private void sendGiphy(GiphyInfo.GifInfo giphy) {
        MessageHelper messageHelper = new MessageHelper();
        messageHelper.userID = GlobalMe.getMe().getMyPhoneNumberWebSocket();
        messageHelper.roomID = chat.getRoomId();
        messageHelper.localID = Tools.generateRandomString(32);
        messageHelper.type = 1;
        messageHelper.message = "GIF";
        messageHelper.created = System.currentTimeMillis();
        messageHelper.data = giphy.getGiphyJSON().toString();

        onMessageSent(messageHelper);
        final JSONObject emitMessage = EmitJsonCreator.createEmitSendMessage(messageHelper);
        emitMessage("sendMessage", emitMessage);
    }

    /**
     * Wraps a single id in a list for the list form.
     */
    private void sendOpenMessage(String messageId) {
        List<String> messagesIds = new ArrayList<>();
        messagesIds.add(messageId);

        sendOpenMessage(messagesIds);
    }

    private void sendOpenMessage(final List<String> messagesIds) {
        new AsyncTask<Void, Void, Void>(){
            List<String> local = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs inside execute on the caller's thread, so the copy is made
                // before socketConnected clears the shared list and the background loop still gets
                // every id.
                local.addAll(messagesIds);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    for (String s : local) {
                        try {
                            // Status 1 marks each message opened locally; a failed write for one
                            // id does not stop the others.
                            MessageSpice.updateStatus(s, 1);
                        } catch (DBWritingException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                }
                return null;
            }
        }.execute();

        // The receipt is emitted at once with the caller's list, without waiting for the database
        // updates.
        final JSONObject emitOpenMessage = EmitJsonCreator.createEmitOpenMessage(messagesIds);
        emitMessage("openMessage", emitOpenMessage);
    }

    private void onMessageSent(MessageHelper sendMessage) {
        try {
            // The adapter shows the message returned by the database write; if the write fails,
            // nothing is shown.
            Message message = MessageSpice.setMessageToDb(sendMessage, chat);
            messagesFragment.getMessagesAdapter().addSentMessage(message);
            messagesFragment.scrollRecyclerToBottom();
        } catch (DBWritingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the socket thread. An echo of this user's own message updates the temporary copy to
     * delivered. A message from anyone else is stored, shown, announced with a sound, tracked and
     * answered with an open receipt. In both cases the scroll is posted to the main thread.
     */
    private void onMessageReceived(MessageHelper messageHelper) {
        if (isMyMsg(messageHelper)) {
            checkMyMessage(messageHelper);
        } else {
            try {
                Message msg = MessageSpice.setMessageToDb(messageHelper, chat);
                messagesFragment.getMessagesAdapter().addReceivedMessage(msg);
                Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notif_inchat);
                android.media.Ringtone r = RingtoneManager.getRingtone(this, soundUri);
                r.play();

                // The receipt goes out only when the nested user id differs from this user's
                // socket number.
                if (!messageHelper.user.userID.equals(GlobalMe.getMe().getMyPhoneNumberWebSocket())) {
                    sendOpenMessage(messageHelper._id);
                }
                ZiptApp.tracker().send(new HitBuilders.EventBuilder().setCategory("Chat").setAction("Receive Message").build());
            } catch (DBWritingException e) {
                e.printStackTrace();
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messagesFragment.scrollRecyclerToBottom();
            }
        });
    }

    /**
     * Compares the sender with this user's digits-only number. A MessageHelper uses userID, or
     * user.userID when that is empty, and a Message uses getUserId; any other object counts as not
     * mine.
     */
    private boolean isMyMsg(Object message) {
        boolean returnValue;
        if (message instanceof MessageHelper) {
            String s = !TextUtils.isEmpty(((MessageHelper) message).userID) ? ((MessageHelper) message).userID : ((MessageHelper) message).user.userID;

            returnValue = GlobalMe.getMe().getMyPhoneNumberDigitsOnly().equals(s);
        } else {
            if (message instanceof Message) {
                returnValue = GlobalMe.getMe().getMyPhoneNumberDigitsOnly().equals(((Message) message).getUserId());
            } else {
                returnValue = false;
            }
        }
        return returnValue;
    }

    private void checkMyMessage(MessageHelper messageHelper) {
        try {
            // Updates the stored temporary copy from the server echo, then marks that copy
            // delivered in the list.
            Message msg = MessageSpice.updateTempMessageToDb(messageHelper);
            messagesFragment.getMessagesAdapter().setDeliveredMessage(msg);
        } catch (DBWritingException e) {
            e.printStackTrace();
        }
    }

    private void onMessagesUpdated(final List<MessageHelper> messageHelpers) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Applied on the main thread because the socket callback runs off it.
                messagesFragment.getMessagesAdapter().updateMessages(messageHelpers);
            }
        });
    }

    private void sendSMS(final MessageHelper messageHelper) {
        // Sends only when the helper has a room id. It closes panels and controls, then stores,
        // shows and requests the SMS.
        if (!TextUtils.isEmpty(messageHelper.roomID)) {
            closeActions();
            messagesFragment.deactivateAll();
            finalSendSMSCall(messageHelper, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 77 is the settings screen. Leaving the conversation finishes this screen; otherwise
        // the chat is reloaded from the database by id and handed to the add-contact panel.
        if (requestCode == 77 && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null && data.getExtras().getBoolean("leave_conversation", false)) {
                finish();
            } else {
                chat = ChatSpice.getChatById(chat.getId());
                tvChatName.setText(chat.getChatName());
                addContactFragment.setChat(chat);
                addContactFragment.getUsers();
            }
        } else if (requestCode == 1010 && resultCode == RESULT_OK) {
            // Code 1010 is the Dropbox chooser; a non-empty link is sent as a file message.
            DbxChooser.Result result = new DbxChooser.Result(data);
            if (!TextUtils.isEmpty(result.getLink().toString())) {
                sendFile(result.getLink().toString());
            }
        } else if (requestCode == 1111 && resultCode == RESULT_OK) {
            // Code 1111 is the Drive picker. The chosen file's metadata is fetched through
            // googleApiClient, and its alternate link, or else its embed link, is sent.
            DriveId driveId = data.getParcelableExtra("response_drive_id");
            DriveFile selectedFile = driveId.asDriveFile();
            com.google.android.gms.common.api.PendingResult<DriveResource.MetadataResult> selectedFileMetadata = selectedFile.getMetadata(googleApiClient);

            selectedFileMetadata.setResultCallback(new ResultCallback<DriveResource.MetadataResult>() {
                @Override
                public void onResult(DriveResource.MetadataResult metadataResult) {
                    Metadata fileMetadata = metadataResult.getMetadata();

                    String fileUrl = null;

                    if (!TextUtils.isEmpty(fileMetadata.getAlternateLink())) {
                        fileUrl = fileMetadata.getAlternateLink();
                    } else if (!TextUtils.isEmpty(fileMetadata.getEmbedLink())) {
                        fileUrl = fileMetadata.getEmbedLink();
                    }
                    if (!TextUtils.isEmpty(fileUrl)) {
                        sendFile(fileUrl);
                    }
                }
            });
        } else if (requestCode == 1212 && resultCode == RESULT_OK) {
            // Code 1212 follows a resolved Drive connection error; connecting again reaches
            // onConnected, which opens the picker.
            googleApiClient.connect();
        } else if (requestCode == 43280 && resultCode == RESULT_OK) {
            // Code 43280 equals GALLERY_RESULT. Above SDK 18 a null intent is skipped, while older
            // versions catch any failure in reading the URI.
            if (Build.VERSION.SDK_INT > 18) {
                if (data != null) {
                    Uri uri = data.getData();
                    String selected_image_path = Tools.getDocumentPath(ChatActivity.this, uri);

                    onFromGalleryImage(selected_image_path);
                }
            } else {
                try {
                    Uri selected_image = data.getData();
                    String selected_image_path = Tools.getDocumentPath(ChatActivity.this, selected_image);

                    onFromGalleryImage(selected_image_path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 1414 && resultCode == RESULT_OK) { //opened File Manager
            // Code 1414 is the system file picker. The path becomes a type 6 message with empty
            // text; its upload starts at once, while the list entry is added 1500 ms later.
            Uri uri = data.getData();
            String path = FileHelper.getPath(getBaseContext(), uri);

            final Message newTempMsg = new Message();
            newTempMsg.setMessage("");
            newTempMsg.setUserId(GlobalMe.getMe().getMyPhoneNumberWebSocket());
            newTempMsg.setRoomId(chat.getRoomId());
            newTempMsg.setLocalId(Tools.generateRandomString(32));
            newTempMsg.setType(6);
            newTempMsg.setCreated(System.currentTimeMillis());
            newTempMsg.setLocalFilePath(path);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    messagesFragment.getMessagesAdapter().addSentMessage(newTempMsg);
                    messagesFragment.scrollRecyclerToBottom();
                }
            }, 1500);
            newTempMsg.uploadFile(path);
            Tools.scanMedia(path, ChatActivity.this);
        }
    }

    /**
     * Chooses the type from the MIME type: video/mp4 becomes type 3 without a thumbnail id, and
     * anything else type 2. Either message is created 1500 ms later on the main thread.
     */
    protected void onFromGalleryImage(final String path) {
        if (Tools.getMimeType(path).equals("video/mp4")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Message newTempMsg = new Message();
                    newTempMsg.setUserId(GlobalMe.getMe().getMyPhoneNumberWebSocket());
                    newTempMsg.setRoomId(chat.getRoomId());
                    newTempMsg.setLocalId(Tools.generateRandomString(32));
                    newTempMsg.setType(3);
                    newTempMsg.setCreated(System.currentTimeMillis());
                    newTempMsg.setLocalFilePath(path);
                    messagesFragment.getMessagesAdapter().addSentMessage(newTempMsg);
                    messagesFragment.scrollRecyclerToBottom();
                    newTempMsg.uploadFile(path);
                    Tools.scanMedia(path, ChatActivity.this);
                }
            }, 1500);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Message newTempMsg = new Message();
                    newTempMsg.setUserId(GlobalMe.getMe().getMyPhoneNumberWebSocket());
                    newTempMsg.setRoomId(chat.getRoomId());
                    newTempMsg.setLocalId(Tools.generateRandomString(32));
                    newTempMsg.setType(2);
                    newTempMsg.setCreated(System.currentTimeMillis());
                    newTempMsg.setLocalFilePath(path);
                    messagesFragment.getMessagesAdapter().addSentMessage(newTempMsg);
                    messagesFragment.scrollRecyclerToBottom();
                    newTempMsg.uploadFile(path);
                    Tools.scanMedia(path, ChatActivity.this);
                    ZiptApp.tracker().send(new HitBuilders.EventBuilder().setCategory("Chat").setAction("Send Gallery").build());
                }
            }, 1500);
        }
    }

    /**
     * Replaces any previous client with one holding the Drive API and file scope, then connects.
     * On connection the picker opens with code 1111. A failure that has a resolution starts it
     * with code 1212, and one without shows the Play services error dialog.
     */
    @Override
    public void onGoogleDriveClick() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        IntentSender intentSender = Drive.DriveApi.newOpenFileActivityBuilder()
                                .build(googleApiClient);
                        try {
                            startIntentSenderForResult(intentSender, 1111, null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        if (!connectionResult.hasResolution()) {
                            // show the localized error dialog.
                            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), getActivity(), 0).show();
                            return;
                        }
                        try {
                            connectionResult.startResolutionForResult(getActivity(), 1212);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .build();
        googleApiClient.connect();
    }

    @Override
    public void onDropboxClick() {
        // Asks the chooser for a preview link and returns it under code 1010.
        DbxChooser dbxChooser = new DbxChooser("YOUR_DROPBOX_APP_KEY");
        dbxChooser.forResultType(DbxChooser.ResultType.PREVIEW_LINK).launch(this, 1010);
    }

    @Override
    public void onFileClick() {
        // Accepts any openable content type, picked through a chooser under code 1414.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        Intent chooserIntent = Intent.createChooser(intent, "Open file");
        startActivityForResult(chooserIntent, 1414);
    }

    @Override
    public void sendLocationClicked(Photo photo, double lat, double lon, String address) {
        // Location messages are type 7 with lat and lon, the address as text when one is given,
        // and the given photo's file as the upload.
        final Message newTempMsg = new Message();
        newTempMsg.setUserId(GlobalMe.getMe().getMyPhoneNumberWebSocket());
        newTempMsg.setRoomId(chat.getRoomId());
        newTempMsg.setLocalId(Tools.generateRandomString(32));
        newTempMsg.setType(7);
        newTempMsg.setCreated(System.currentTimeMillis());
        if (!TextUtils.isEmpty(address)) {
            newTempMsg.setMessage(address);
        }
        newTempMsg.setLat(lat);
        newTempMsg.setLon(lon);
        messagesFragment.getMessagesAdapter().addSentMessage(newTempMsg);
        messagesFragment.scrollRecyclerToBottom();
        newTempMsg.uploadFile(photo.getAbsolutePath());
    }

    @Override
    public void onAudioSend(String filePath, String audioLenght) {
        // Audio is type 5 with the length string as its text.
        final Message newTempMsg = new Message();
        newTempMsg.setMessage(audioLenght);
        newTempMsg.setUserId(GlobalMe.getMe().getMyPhoneNumberWebSocket());
        newTempMsg.setRoomId(chat.getRoomId());
        newTempMsg.setLocalId(Tools.generateRandomString(32));
        newTempMsg.setType(5);
        newTempMsg.setCreated(System.currentTimeMillis());
        newTempMsg.setLocalFilePath(filePath);
        messagesFragment.getMessagesAdapter().addSentMessage(newTempMsg);
        messagesFragment.scrollRecyclerToBottom();
        newTempMsg.uploadFile(filePath);
        Tools.scanMedia(filePath, ChatActivity.this);
    }

    @Override
    public void hideShowAudio(boolean isAvailable) {
        // When recording is unavailable, panels close; the record button then follows the flag.
        if (!isAvailable) {
            closeActions();
            messagesFragment.deactivateAll();
        }
        messagesFragment.isRecordVisible = isAvailable;
        messagesFragment.hideShowRecordAudio();
    }

    /**
     * Writes the SMS to the database and adds it to the list only when addToAdapter is true, so a
     * retry does not show it twice. It then sends the SMS request; success closes panels, and
     * failure closes them and offers a retry.
     */
    private void finalSendSMSCall(final MessageHelper messageHelper, boolean addToAdapter) {
        try {
            Message message = MessageSpice.setMessageToDb(messageHelper, chat);
            if (addToAdapter) {
                messagesFragment.getMessagesAdapter().addSentMessage(message);
            }
            ZiptApp.tracker().send(new HitBuilders.EventBuilder().setCategory("Chat").setAction("Messaging - SMS sent").build());
        } catch (DBWritingException e) {
            e.printStackTrace();
        }

        SMSApi.SendSMS sendSMS = new SMSApi.SendSMS(this, messageHelper.message, messageHelper.roomID);
        getSpiceManager().execute(sendSMS, new CustomSpiceListener<Boolean>(this) {
            @Override
            public void onRequestSuccess(Boolean isSuccess) {
                super.onRequestSuccess(isSuccess);
                if (isSuccess) {
                    closeActions();
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);
                closeActions();
                errorWhileSendingSms(messageHelper);
            }
        });
    }

    /**
     * Two-button error: one button dismisses, the other retries through finalSendSMSCall without
     * adding to the list again.
     */
    private void errorWhileSendingSms(final MessageHelper messageHelper) {
        final ErrorDialog dialog = ErrorDialog.getInstance(ErrorDialog.DialogMode.TWO_BTN, null,
                getString(R.string.keyError), getString(R.string.e_sms_sending_error));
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
                finalSendSMSCall(messageHelper, false);
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), ErrorDialog.TAG);
    }

    // type 3 creates a video file, type 2 an image file
    private File getOutputMediaFile(int type) {
        // The name is the current time in ms plus a suffix; any other type returns null.
        File mediaFile = null;
        if (type == 3) {
            mediaFile = new File(LocalFilesManagement.getVideoFolder(), System.currentTimeMillis() + "_video.mp4");
        } else if (type == 2) {
            mediaFile = new File(LocalFilesManagement.getImageFolder(), System.currentTimeMillis() + "_image.jpg");
        }
        return mediaFile;
    }

    /**
     * On Android M and later the camera is added only once permission is held, and the camera
     * button stays hidden until then. Older versions add the camera at once.
     */
    private void handleCameraPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionsList = new ArrayList<>();

            // -1 is PackageManager.PERMISSION_DENIED.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == -1) {
                permissionsList.add(Manifest.permission.CAMERA);
            }

            if (!permissionsList.isEmpty()) {
                messagesFragment.isCamVisible = false;
                messagesFragment.hideShowCam();
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            } else {
                initCameraFragment();
            }
        } else {
            initCameraFragment();
        }
    }

    private void initCameraFragment() {
        // Type 3 rooms get no camera. The fragment is rebuilt and added on the back stack.
        // commitAllowingStateLoss lets the commit go through even after the activity's state has
        // been saved.
        if (chat.getType() != 3) {
            messagesFragment.isCamVisible = true;
            camFragment = CamFragment.newInstance();

            FragmentTransaction transaction2 = frManager.beginTransaction();
            transaction2.add(R.id.fl_cam_container, camFragment);
            transaction2.addToBackStack(null);
            transaction2.commitAllowingStateLoss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // An empty result array, as from an interrupted prompt, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initCameraFragment();
                    messagesFragment.isCamVisible = true;
                    messagesFragment.hideShowCam();
                } else {
                    messagesFragment.isCamVisible = false;
                    messagesFragment.hideShowCam();
                }
                break;
            // Record and location permission codes are forwarded to the fragments that asked for
            // them.
            case 28346:
                recordFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case 562:
                locationFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case 7788:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
