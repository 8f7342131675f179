/*
 * Shows one conversation screen and keeps the fragment in the container in step with the launching
 * intent. onCreate and onNewIntent read the intent extras to choose a one-to-one chat, an existing
 * group, a new group or an empty placeholder, and keep that choice in currentFragment. Attachment
 * picks and selected numbers are forwarded to currentFragment only while it is a MessageFragment.
 * A Google Drive pick returns through onActivityResult and is handed on to DriveResultListener.
 * sendGoogleDriveFile checks the file and storage, then opens the file with the shared
 * progressDialog showing.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveFile;
import com.lorlato.android.PicoManager;
import com.lorlato.android.user.PicoUser;
import com.elvalio.itelmobiledialer.ims.fileimport.DriveConstants;
import com.draronia.zipt.R;

import java.util.ArrayList;

public class MessageActivity extends AppCompatActivity implements AttachmentSelectListener {

    /**
     * Passed to linkStoreUserWithPhoneNumber in registerPicoStore, which delivers the link result
     * to this listener.
     */
    PicoUser.LinkStoreUserWithPhoneNumberListener linkListener = new LinkUserListener(this);

    /**
     * Static, so it is shared by every instance. While true, the next onNewIntent is skipped once
     * and the flag is reset. onResume also clears it, so a flag left set only affects an intent
     * delivered before the activity resumes.
     */
    public static boolean ignoreNextIntent = false;

    private Handler handler;
    private Fragment currentFragment;
    /**
     * Created in onCreate and shown by sendGoogleDriveFile, so that method must not run before
     * onCreate has finished.
     */
    ProgressDialog progressDialog;
    /**
     * Registered for the dashboard action in onCreate and unregistered in onDestroy, so it only
     * receives broadcasts while the activity exists.
     */
    BroadcastReceiver dashboardReceiver = new DashboardIntentReceiver(this);

    /**
     * Turns on automatic connection before registering the store, then initializes the candy box
     * service. It then links the current user with the phone number saved under "username" in the
     * "MobileDialer" preferences, or an empty string if none is saved.
     */
    static void registerPicoStore(MessageActivity activity) {
        PicoManager.setConnectAutomatically(true);
        PicoManager.getInstance()
                .registerStore(activity.getApplicationContext(), "YOUR_PICO_STORE_ID", "YOUR_PICO_STORE_SECRET",
                activity.getResources().getString(R.string.app_public_key));
        PicoManager.getInstance().candyBox().getCandyBoxService().initialize();
        PicoUser.currentUser()
                .linkStoreUserWithPhoneNumber(activity.getSharedPreferences("MobileDialer", 0).getString("username", ""),
                activity.linkListener);
    }

    static void sendGoogleDriveFile(MessageActivity activity, DriveFile driveFile,
            com.google.android.gms.drive.DriveResource.MetadataResult metadataResult) {
        Toast.makeText(activity.getApplicationContext(), "sendGoogleDriveFile", Toast.LENGTH_SHORT).show();
        // A file without a web content link is rejected before storage is checked.
        if (metadataResult.getMetadata().getWebContentLink() == null) {
            Toast.makeText(activity.getApplicationContext(), "This file cannot be sent.", Toast.LENGTH_SHORT).show();
        } else if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(activity.getApplicationContext(), "External storage is not available.", Toast.LENGTH_SHORT).show();
        } else {
            // Size in bytes, compared directly against the free space below.
            long fileSize = metadataResult.getMetadata().getFileSize();
            // keep more than 1 MB free after the download
            if (Environment.getExternalStorageDirectory().getFreeSpace() - fileSize <= 1048576L) {
                Toast.makeText(activity.getApplicationContext(), "External storage has not enough space.", Toast.LENGTH_SHORT).show();
            } else {
                activity.progressDialog.setMessage("Preparing Google Drive File...");
                activity.progressDialog.show();
                // Opens the file read-only through the shared googleApiClient. Progress goes to
                // DriveDownloadProgressListener, and the opened contents go to
                // DriveContentsCallback together with metadataResult.
                driveFile.open(DriveConstants.googleApiClient, DriveFile.MODE_READ_ONLY, new DriveDownloadProgressListener(activity))
                        .setResultCallback(new DriveContentsCallback(activity, metadataResult));
            }
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_message);
        handler = new Handler();
        // The posted runnable runs on the main thread only after onCreate returns, so it sees a
        // fully created activity.
        handler.post(new StartupRunnable(this));
        LocalBroadcastManager.getInstance(this).registerReceiver(dashboardReceiver, new IntentFilter("com.elvalio.itelmobiledialer.dashboardintent"));
        // icicle is null only on a fresh start. On recreation the fragment manager has already
        // restored the fragment, so it is looked up rather than added again, which avoids a
        // duplicate.
        if (icicle == null) {
            String phoneNum = getIntent().getStringExtra("com.elvalio.itelmobiledialer.ims.MessageActivity.PhoneNumber");
            String groupid = getIntent().getStringExtra("group_id");
            int randomColor = getIntent().getIntExtra("random_color", 0);
            String groupname = getIntent().getStringExtra("groupname");
            ArrayList<String> numbers = getIntent().getStringArrayListExtra("selectednumbers");
            // The checks run in order: a phone number wins over group_id, which wins over a new
            // group. A new group also needs a name and a non-empty number list. An intent that
            // carries both a phone number and group_id opens a MessageFragment. A missing
            // random_color defaults to 0.
            if (phoneNum != null) {
                currentFragment = MessageFragment.newInstance(phoneNum, randomColor);
            } else if (groupid != null) {
                currentFragment = GroupFragmentFactory.forGroup(groupid);
            } else if (groupname != null && numbers != null && numbers.size() > 0) {
                currentFragment = GroupFragmentFactory.forNewGroup(groupname, numbers);
            } else {
                currentFragment = new EmptyMessageFragment();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment).commit();
        } else {
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        }
        // A failure here is printed and skipped, so the progress dialog below is still created.
        try {
            ActionBar bar = getSupportActionBar();
            if(bar != null){
                bar.setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The flag is consumed even though the intent is ignored, so only one intent is skipped.
        if (ignoreNextIntent) {
            ignoreNextIntent = false;

        } else {
            // Uses the same selection as onCreate, but always replaces the shown fragment, so the
            // earlier conversation leaves the container.
            String phoneNum = intent.getStringExtra("com.elvalio.itelmobiledialer.ims.MessageActivity.PhoneNumber");
            String groupid = intent.getStringExtra("group_id");
            int randomColor = intent.getIntExtra("random_color", 0);
            String groupname = intent.getStringExtra("groupname");
            ArrayList<String> numbers = intent.getStringArrayListExtra("selectednumbers");
            if (phoneNum != null) {
                currentFragment = MessageFragment.newInstance(phoneNum, randomColor);
            } else if (groupid != null) {
                currentFragment = GroupFragmentFactory.forGroup(groupid);
            } else if (groupname != null && numbers != null && numbers.size()>0){
                currentFragment = GroupFragmentFactory.forNewGroup(groupname,numbers);
            } else {
                currentFragment = new EmptyMessageFragment();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment).commit();

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        ignoreNextIntent = false;
        // The activateApp/deactivateApp pair in onResume/onPause keeps the Facebook app event
        // sessions matched.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Google Drive picker result
        if (requestCode == 10223) {
            // Only a successful result that carries the extra is handled; a cancelled or empty
            // result just reaches the log line.
            if (data != null && data.hasExtra("response_drive_id")) {
                if (resultCode == RESULT_OK) {
                    Object jeson = data.getExtras().get("response_drive_id");
                    // The extra's string form is decoded into a DriveId. The metadata is then
                    // fetched asynchronously and passed, with driveFile, to DriveResultListener.
                    DriveId driveId = DriveId.decodeFromString(jeson.toString());
                    final DriveFile driveFile = com.google.android.gms.drive.Drive.DriveApi.getFile(DriveConstants.googleApiClient, driveId);
                    driveFile.getMetadata(DriveConstants.googleApiClient)
                            .setResultCallback(new DriveResultListener(this, driveFile));
                }
            }
            Log.d("ImportFile","GOOGLE_DRIVE_PICKER");
        }
        // super runs for every request code, including the Drive picker, so any other requests
        // still get their normal handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onAttachmentSelected(int index, String attachmentFilePath) {
        if (currentFragment != null && currentFragment instanceof MessageFragment) {
            MessageFragment msgFrag = (MessageFragment) currentFragment;
            switch (index) {
                case 0:
                    // emoji: append to the text being typed
                    msgFrag.messageInput.setText(msgFrag.messageInput.getText() + attachmentFilePath);
                    // Moves the cursor to the end, after the appended text.
                    msgFrag.messageInput.setSelection(msgFrag.messageInput.length());
                    break;
                case 1:
                    Log.i("MessageFragment", "Gallary: " + attachmentFilePath);
                    msgFrag.sendFile(attachmentFilePath);
                    break;
                case 2:
                    Log.i("MessageFragment", "Loaction: " + attachmentFilePath);
                    msgFrag.sendMessage(attachmentFilePath);
                    break;
                case 3:
                    Log.i("MessageFragment", "Audio: " + attachmentFilePath);
                    msgFrag.sendFile(attachmentFilePath);
                    break;
                case 4:
                    Log.i("MessageFragment", "IMAGE & VIDEO Capture: " + attachmentFilePath);
                    msgFrag.sendFile(attachmentFilePath);
                    break;
                case 5:
                    Log.i("MessageFragment", "TYPE_FILE_LINK: " + attachmentFilePath);
                    msgFrag.sendMessage(attachmentFilePath);
                    break;
                case 6:
                    Log.i("MessageFragment", "TYPE_FILE_PATH: " + attachmentFilePath);
                    msgFrag.sendFile(attachmentFilePath);
                    break;
                case 7:
                    Log.i("MessageFragment", "TYPE_STICKERS: " + attachmentFilePath);
                    msgFrag.sendMessage(attachmentFilePath);
                    break;
                case 8:
                    Log.i("MessageFragment", "TYPE_GOOGLE_DRIVE_FILE: " + attachmentFilePath);
                    msgFrag.sendFile(attachmentFilePath);
                    break;
                default:
            }
        }

    }

    @Override
    public final void setSelectedNumbers(ArrayList<String> selectednumbers) {
        if (currentFragment != null && currentFragment instanceof MessageFragment) {
            MessageFragment msgFrag = (MessageFragment) currentFragment;
            msgFrag.selectedNumbers = selectednumbers;

        }
    }

    @Override
    public void onBackPressed() {
        try {
            boolean isWorkDone = false;
            if (currentFragment != null) {
                if (currentFragment instanceof MessageFragment) {
                    MessageFragment msgFragment = (MessageFragment) currentFragment;
                    if (msgFragment.attachmentPanel.getVisibility() == View.VISIBLE) {
                        msgFragment.attachmentPanel.setVisibility(View.GONE);
                        if (msgFragment.selectedNumbers != null) {
                            msgFragment.selectedNumbers.clear();
                        }
                        if (msgFragment.attachmentHolder.activeItem != null) {
                            if (msgFragment.attachmentHolder.activeItem instanceof AttachmentCallback) {
                                ((AttachmentCallback) msgFragment.attachmentHolder.activeItem).onPanelClosed();
                            }
                        }
                        isWorkDone = true;
                    } else {
                        isWorkDone = false;
                    }
                }
                // Back is consumed only when the panel was actually closed. For any other
                // fragment, or a hidden panel, super.onBackPressed runs.
                if ((currentFragment instanceof MessageFragment) && isWorkDone) {
                    return;
                }
            }
            super.onBackPressed();

        } catch (Exception e) {
            // Exceptions are printed and not rethrown, so a failure here can leave back doing
            // nothing.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration from onCreate before the activity is torn down, so the broadcast
        // manager does not keep the receiver, and through it this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dashboardReceiver);
        super.onDestroy();
    }

}
