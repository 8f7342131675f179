/*
 * Group chat settings screen. It reads a Chat from the "chat" extra and shows its name, members,
 * latest activity time and avatar. The chat admin can rename the group, replace its image through
 * CameraCropActivity, and add members through an AddContactFragment panel that slides up over the
 * screen. An admin's edits set isGroupChanged. Leaving while it is set shows UpdateProfileDialog,
 * whose updateChanges callback uploads the name and image. A successful upload fetches the
 * conversation detail and then finishes with RESULT_OK. initChat must run before any handler reads
 * chat; when no chat arrives it finishes the activity and onCreate returns early.
 */
package com.draronia.zipt;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.draronia.zipt.adapters.ChatMembersInSettingsAdapter;
import com.draronia.zipt.database.models.Chat;
import com.draronia.zipt.dialogs.ImageDialog;
import com.draronia.zipt.dialogs.UpdateProfileDialog;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.fragments.typeChat.AddContactFragment;
import com.draronia.zipt.models.ChatMemberUser;
import com.draronia.zipt.networking.api.chat.ConversationApi;
import com.draronia.zipt.networking.api.chat.UploadFileManagement;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.utils.CustomAnimationUtils;
import com.draronia.zipt.utils.Tools;
import com.draronia.zipt.views.fonts.ButtonHelveticaThin;
import com.draronia.zipt.views.fonts.EditTextHelveticaRegular;
import com.draronia.zipt.views.fonts.TextViewHelveticaThin;
import com.draronia.zipt.views.roundedImageView.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatSettingsActivity extends BaseActivity implements AddContactFragment.OnClickListener, View.OnClickListener, UpdateProfileDialog.OnProfileChanged {

    SwitchCompat swNotification;
    ImageView ivRight;
    ButtonHelveticaThin bPhoto, bLibrary;
    TextViewHelveticaThin tvEdit;
    ImageButton btnback, btnCloseAddContact;
    LinearLayout llTitle;
    FragmentManager frManager;
    TextView txtLatestActivity;
    RelativeLayout rlAvatarPlaceHolder;

    RelativeLayout rlAddNewMember;
    FrameLayout flAddContact;

    RoundedImageView avatar;

    /**
     * Path of the image returned by CameraCropActivity. onResume displays it, updateGroupSettings
     * uploads it, and clearImage deletes the file before a new camera capture.
     */
    String imagePath = null;

    ChatMembersInSettingsAdapter chatMembersInSettingsAdapter;
    EditTextHelveticaRegular groupName;

    Chat chat;
    /**
     * True while the admin has an unsaved name or image change. It decides whether back shows the
     * save prompt or leaves.
     */
    boolean isGroupChanged = false;


    List<ChatMemberUser> chatMembers = new ArrayList<>();

    /**
     * Request code matched in onRequestPermissionsResult for the camera permission request.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Used as the request code for both the camera and the gallery flows of CameraCropActivity, so
     * onActivityResult handles both the same way.
     */
    public static final int RESULT_CODE = 9999;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_settings);
        // Reports this screen's name for analytics.
        Tools.sendLocalyticsScreen("InChat - Group settings");

        tvEdit = (TextViewHelveticaThin) findViewById(R.id.tvEdit);
        bPhoto = (ButtonHelveticaThin) findViewById(R.id.retake_image);
        bLibrary = (ButtonHelveticaThin) findViewById(R.id.library_image);
        swNotification = (SwitchCompat) findViewById(R.id.switch_setting);
        ivRight = (ImageView) findViewById(R.id.arrow_right);
        rlAvatarPlaceHolder = (RelativeLayout) findViewById(R.id.image_avatar_placeholder);
        avatar = (RoundedImageView) findViewById(R.id.avatar);
        groupName = (EditTextHelveticaRegular) findViewById(R.id.groupName);
        llTitle = (LinearLayout) findViewById(R.id.ll_title);
        btnback = (ImageButton) findViewById(R.id.btn_back);
        txtLatestActivity = (TextView) findViewById(R.id.txt_chat_latest_activity);
        rlAddNewMember = (RelativeLayout) findViewById(R.id.rl_add_new_member);
        flAddContact = (FrameLayout) findViewById(R.id.fl_add_contact);
        btnCloseAddContact = (ImageButton) findViewById(R.id.btn_close_add_contact);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        Tools.setStatusBarPadding(llTitle, this);

        // Created before initChat, because initChat passes the room id, admin flag and member list
        // to it.
        chatMembersInSettingsAdapter = new ChatMembersInSettingsAdapter(this, getSupportFragmentManager());
        // initChat also relies on tvEdit, rlAddNewMember, groupName, txtLatestActivity and avatar,
        // which are bound above.
        initChat();
        // initChat already finished the activity when no chat was passed
        if (chat == null) {
            return;
        }

        //fill contact fragment
        frManager = getSupportFragmentManager();
        FragmentTransaction transaction = frManager.beginTransaction();
        // The panel fragment is built with the room id and chat type. It stays hidden in
        // fl_add_contact until openAddContact slides it in.
        transaction.add(R.id.fl_add_contact, AddContactFragment.newInstance(chat.getRoomId(), chat.getType()));
        transaction.commit();

        recyclerView.setAdapter(chatMembersInSettingsAdapter);
        btnback.setOnClickListener(this);
        bLibrary.setOnClickListener(this);
        bPhoto.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        rlAddNewMember.setOnClickListener(this);
        btnCloseAddContact.setOnClickListener(this);

        Tools.customizeSwitch(swNotification, getResources());
        swNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener only restyles the switch to match its new state.
                Tools.customizeSwitch(swNotification, getResources());
            }
        });

        groupName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the admin makes the name field focusable on touch. Returning false lets the
                // EditText still handle the touch itself.
                if (chat.chatAdminIsMe()) {
                    groupName.setFocusable(true);
                    groupName.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        // Added after initChat has set the group name, so that initial setText does not mark the
        // group as changed.
        groupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit by the admin shows the save button and marks a pending change.
                if (chat.chatAdminIsMe()) {
                    tvEdit.setVisibility(View.VISIBLE);
                    isGroupChanged = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // INVISIBLE rather than GONE keeps the image buttons' space in the layout for non-admins.
        if (!chat.chatAdminIsMe()) {
            bLibrary.setVisibility(View.INVISIBLE);
            bPhoto.setVisibility(View.INVISIBLE);
            swNotification.setEnabled(false);
        }

        Tools.setStatusBarPadding(llTitle, getActivity());

    }


    private void initChat() {
        // Becomes true only once a non-null chat is read; otherwise the activity finishes at the
        // end of this method.
        boolean isOk = false;

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("chat")) {
            chat = (Chat) getIntent().getExtras().getParcelable("chat");
            if (chat != null) {
                // Non-admins lose the save button and the add-member row; the row is GONE, so the
                // add panel can never be opened by them.
                if (!chat.chatAdminIsMe()) {
                    tvEdit.setVisibility(View.INVISIBLE);
                    tvEdit.setClickable(false);
                    rlAddNewMember.setVisibility(View.GONE);
                }

                chatMembers = chat.getChatMembers();
                isOk = true;
                groupName.setText(chat.getChatName());

                chatMembersInSettingsAdapter.setRoomId(chat.getRoomId());
                chatMembersInSettingsAdapter.setChatAdminIsMe(chat.chatAdminIsMe(), (chat).getOwner());
                chatMembersInSettingsAdapter.setData(this.chatMembers);
                // Combines the "latest activity" label with the chat's formatted modified time.
                txtLatestActivity.setText(String.format("%s %s", getString(R.string.latest_activity), Tools.getChatTimeString(chat.getModified(), this)));

                // The avatar is loaded and made tappable only when the image string has a
                // non-digit character. Otherwise it is left as laid out, with no click handler.
                if (!TextUtils.isDigitsOnly(((chat).getChatImage()))) {
                    avatar.setOnClickListener(this);
                    if (!TextUtils.isEmpty(chat.getLocalImagePath()) && new File(chat.getLocalImagePath()).exists()) {
                        ImageLoader.getInstance().displayImage("file://" + (chat.getLocalImagePath()), avatar);
                    } else {
                        ImageLoader.getInstance().displayImage(((chat).getChatImage()), avatar, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // The placeholder is shown when the remote load fails or is
                                // cancelled, and hidden when it completes.
                                rlAvatarPlaceHolder.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                rlAvatarPlaceHolder.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                rlAvatarPlaceHolder.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        }

        if (!isOk)
            finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvEdit:
                updateGroupSettings();
                break;
            case R.id.btn_back:
                // With pending changes, back offers the save dialog and clears the flag, so a
                // second back leaves without asking again.
                if (isGroupChanged) {

                    UpdateProfileDialog updateProfileDialog = UpdateProfileDialog.getInstance(this);
                    updateProfileDialog.show(getSupportFragmentManager(), "");
                    isGroupChanged = false;
                } else {
                    // RESULT_OK is returned even when nothing was changed.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case R.id.retake_image:
                handleMarshmallowPermissions();
                break;
            case R.id.library_image:
                // The gallery flow opens CameraCropActivity directly with the room id. Unlike the
                // camera flow, it skips the permission check and does not clear the previous image
                // first.
                CameraCropActivity.StartActivity(ChatSettingsActivity.this, "GalleryIntent", "UploadProfileImageIntenr", chat.getRoomId(), RESULT_CODE);
                break;
            case R.id.rl_add_new_member:
                openAddContact();
                break;
            case R.id.btn_close_add_contact:
                closeAddContact();
                break;
            case R.id.avatar:
                // Opens the chat's remote image in a dialog.
                ImageDialog imageDialog = ImageDialog.getInstance(null, chat.getChatImage());
                imageDialog.show(getSupportFragmentManager(), "");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the newly picked image when returning from CameraCropActivity; onActivityResult
        // runs before onResume, so imagePath is already set.
        if (!TextUtils.isEmpty(imagePath)){
            ImageLoader.getInstance().displayImage("file://" + imagePath, avatar);
        }
    }

    /**
     * Camera permission proccess for marshmallow
     */
    private void handleMarshmallowPermissions() {
        // From API 23 the camera permission is checked at run time; -1 is the denied value. Older
        // versions grant it at install, so the camera starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            List<String> permissionsList = new ArrayList<>();
            if (permissionCamera == -1) {
                permissionsList.add(Manifest.permission.CAMERA);
            }
            // A missing permission is requested, and the flow continues in
            // onRequestPermissionsResult instead of starting the camera here.
            if (!permissionsList.isEmpty())
                ActivityCompat.requestPermissions(this,
                        permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            else {
                startCamera();
            }
        } else {
            startCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Only one permission is ever requested, so only the first result is checked. A
                // denial shows a dialog whose button just dismisses it, and the camera is not
                // retried.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setMessage(R.string.camera_permissions_disabled);
                    alertDialog.setPositiveButton(getString(R.string.okSmall), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.create().show();
                }
            }
            break;
            default:
                // Other request codes go to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void startCamera() {
        // Deletes the previous captured image before a new capture, so only the latest file is
        // kept.
        clearImage();
        Intent intent = new Intent(this, CameraCropActivity.class);
        intent.putExtra("IntentType", "CameraIntent");
        startActivityForResult(intent, RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: any return with extras replaces imagePath, and it
        // becomes null when "PathIntent" is absent.
        if (requestCode == RESULT_CODE && data != null && data.getExtras() != null) {
            imagePath = data.getExtras().getString("PathIntent", null);
            // Only the admin's image change reveals the save button and marks a pending change.
            if (chat.chatAdminIsMe()) {
                tvEdit.setVisibility(View.VISIBLE);
                isGroupChanged = true;
            }
        }
    }

    private void clearImage() {
        ZiptApp.deleteSamsungPathImage();
        // Deletes the file at imagePath and forgets the path; the result of delete is ignored.
        if (!TextUtils.isEmpty(imagePath)) {
            File img = new File(imagePath);
            img.delete();
            imagePath = null;
        }
    }

    private void openAddContact() {
        // Slides the panel up from the screen height to 0 over 300 ms and turns the close button
        // 90 degrees. The save button is hidden while the panel is open.
        CustomAnimationUtils.translateY(flAddContact, Tools.getScreenHeight(this), 0, 300, null);
        flAddContact.setVisibility(View.VISIBLE);
        btnCloseAddContact.setVisibility(View.VISIBLE);
        CustomAnimationUtils.rotate(btnCloseAddContact, 300, 0, 90, null);
        tvEdit.setVisibility(View.GONE);
    }

    private void closeAddContact() {
        CustomAnimationUtils.rotate(btnCloseAddContact, 300, 0, -45, null);
        // Visibility changes wait for the end of the slide-down, so the panel stays visible while
        // it moves. The save button comes back only after the panel is gone.
        CustomAnimationUtils.translateY(flAddContact, 0, Tools.getScreenHeight(this), 300, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                flAddContact.setVisibility(View.GONE);
                btnCloseAddContact.setVisibility(View.GONE);
                tvEdit.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onFinishAddingContacts() {
        // The member list is reset on the chat and reread, so the adapter shows the newly added
        // members before the panel closes.
        chat.resetChatMembers();
        chatMembers = chat.getChatMembers();
        chatMembersInSettingsAdapter.setData(this.chatMembers);
        closeAddContact();
    }


    private void updateGroupSettings() {
        // Stays null when no new image was chosen, so only the name is sent.
        File imgFile = null;
        if (!TextUtils.isEmpty(imagePath)) {
            imgFile = new File(imagePath);
        }
        String newGroupName = groupName.getText().toString().trim();
        // The update endpoint is formed by appending the room id.
        String path = "https://api.messaging.example/api/v1/conversation/update/" + chat.getRoomId();
        // Progress callbacks are left empty; only onResponse acts on the upload.
        UploadFileManagement.BackgroundUploader backgroundUploader = new UploadFileManagement.BackgroundUploader(path, imgFile, "image/jpeg", newGroupName, false, new UploadFileManagement.OnUploadResponse() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSetMax(int max) {

            }

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onFinishUpload() {

            }

            @Override
            public void onResponse(boolean isSuccess, String response) {

                // On success the conversation detail is fetched, and the activity finishes with
                // RESULT_OK when it arrives. The fetched Chat shadows the field and is not stored.
                if (isSuccess) {
                    ConversationApi.GetConversationDetail getConversationDetail = new ConversationApi.GetConversationDetail(chat.getRoomId());
                    getSpiceManager().execute(getConversationDetail, new CustomSpiceListener<Chat>(ChatSettingsActivity.this) {
                        @Override
                        public void onRequestSuccess(Chat chat) {
                            super.onRequestSuccess(chat);

                            ChatSettingsActivity.this.setResult(RESULT_OK);
                            ChatSettingsActivity.this.finish();
                        }
                    });
                } else {
                    // On failure the pending change is restored so the prompt appears again on
                    // leaving, and an error toast is shown; the activity stays open.
                    isGroupChanged = true;
                    Toast.makeText(ChatSettingsActivity.this, R.string.e_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        backgroundUploader.execute();
        // Cleared right after the upload is started, before any response arrives, and set again if
        // the upload fails.
        isGroupChanged = false;
    }


    @Override
    public void onBackPressed() {
        // Same flow as the title bar's back button: one save prompt, then normal back handling.
        if (isGroupChanged) {
            UpdateProfileDialog updateProfileDialog = UpdateProfileDialog.getInstance(this);
            updateProfileDialog.show(getSupportFragmentManager(), "");
            isGroupChanged = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void updateChanges() {
        // Called by UpdateProfileDialog when the user chooses to save the pending changes.
        updateGroupSettings();
        isGroupChanged = false;
    }
}
