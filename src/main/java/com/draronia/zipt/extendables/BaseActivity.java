/*
 * Base screen that other activities extend, which ties request managers, broadcast receivers and
 * notifications to the activity lifecycle. onStart starts the two request managers and
 * onStop/onDestroy stop them; onResume registers seven local broadcast receivers and onPause
 * unregisters them, so only the resumed screen reacts. The receivers handle push-token upload,
 * chat pushes, ambassador pushes, bonus and balance updates, a low-balance dialog and the
 * no-internet snackbar. Ambassador pushes first fetch an ambassador list over the network, then
 * post a system notification that carries that list. The class also routes permission results and
 * contact-pick results into local broadcasts and database writes.
 */
package com.draronia.zipt.extendables;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tapjoy.Tapjoy;
import com.draronia.zipt.ChatActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.TopUpActivity;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.ambassadors.DiscoverActivity;
import com.draronia.zipt.ambassadors.QuestionsAndNewsActivity;
import com.draronia.zipt.ambassadors.api.AmbassadorApi;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.ambassadors.models.data.AmbassadorListData;
import com.draronia.zipt.database.exception.DBWritingException;
import com.draronia.zipt.database.models.Chat;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.database.models.Me;
import com.draronia.zipt.database.models.Message;
import com.draronia.zipt.database.models.Users;
import com.draronia.zipt.database.spice.ChatSpice;
import com.draronia.zipt.database.spice.UsersSpice;
import com.draronia.zipt.dialogs.ErrorDialog;
import com.draronia.zipt.dialogs.GetBonusDialog;
import com.draronia.zipt.dialogs.LoadingDialog;
import com.draronia.zipt.gcm.RegistrationIntentService;
import com.draronia.zipt.models.chat.signin.SigninUUID;
import com.draronia.zipt.models.crm.MeApiResponse;
import com.draronia.zipt.networking.api.UsersApi;
import com.draronia.zipt.networking.api.chat.MessagesApi;
import com.draronia.zipt.networking.api.chat.SignInApi;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.networking.spice.CustomSpiceManager;
import com.draronia.zipt.networking.spice.OfflineService;
import com.draronia.zipt.networking.spice.SpringService;
import com.draronia.zipt.utils.Tools;
import com.draronia.zipt.views.CustomBannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses get the request managers through the getters and can override refreshBonus and
 * refreshBalance to update their own UI.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Runs online requests; it is started in every onStart and stopped in onStop, so its requests
     * only run while the screen is visible.
     */
    private CustomSpiceManager spiceManager= new CustomSpiceManager(SpringService.class);
    /**
     * Runs offline requests; it is started once (the onStart isStarted check stops a second start)
     * and stopped only in onDestroy, so it outlives onStop.
     */
    private CustomSpiceManager spiceOfflineManager= new CustomSpiceManager(OfflineService.class);
    /**
     * Holds the last loading dialog created by workHandle, so a later workHandle(false) call can
     * dismiss it.
     */
    LoadingDialog loadingIndicator;
    private AdView mAdView;
    private CustomBannerView customBannerView;

    public CustomSpiceManager getSpiceManager() {
        return spiceManager;
    }

    public CustomSpiceManager getSpiceOfflineManager() {
        return spiceOfflineManager;
    }


    /**
     * Uploads the push token to the profile, both as push_token and voip_push_token, when the
     * registration service broadcasts it.
     */
    BroadcastReceiver pRegistrationBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Does nothing unless the broadcast carries a PushToken extra; TokenRefreshed defaults
            // to false when absent.
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("PushToken")) {
                final String pushToken = intent.getExtras().getString("PushToken");
                final boolean isRefreshed = intent.getBooleanExtra("TokenRefreshed", false);


                // Uploads only after the user account has been created, and then only if the token
                // was refreshed or no upload has succeeded yet. Example: account done, not
                // refreshed, IsPushTokenUploaded true, so the upload is skipped.
                if (ZiptApp.getSharedPreferences().getCustomBoolean("IsUserCreateDone") &&
                        (isRefreshed || !ZiptApp.getSharedPreferences().getCustomBoolean("IsPushTokenUploaded"))) {
                    HashMap<String, String> postParams = new HashMap<>();
                    postParams.put("push_token", pushToken);
                    postParams.put("voip_push_token", pushToken);
                    UsersApi.EditMyProfile editProfile=new UsersApi.EditMyProfile(BaseActivity.this,postParams,null);
                    spiceManager.execute(editProfile, new CustomSpiceListener<MeApiResponse>(BaseActivity.this,false) {
                        @Override
                        public void onRequestSuccess(MeApiResponse meApiResponse) {
                            super.onRequestSuccess(meApiResponse);
                            // The uploaded flag is set only on success with a non-empty token, so
                            // a failed or empty upload is retried on the next token broadcast. The
                            // chat token is then refreshed through updateChatToken.
                            if (!TextUtils.isEmpty(pushToken)) {
                                ZiptApp.getSharedPreferences().setCustomBoolean("IsPushTokenUploaded", true);
                                ZiptApp.getSharedPreferences().setPushRegistrationDone();
                                updateChatToken();
                            }
                        }
                    });
                }

            }
        }
    };


    /**
     * Shows a system notification for a new chat message, except when the current screen is the
     * chat for that room.
     */
    BroadcastReceiver pushNotificationNewMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Inside a chat screen the notification is shown only if that screen has a room id and
            // the push names no room or a different one. Example: screen room "A", push room "A",
            // so nothing is shown; push room "B", so a notification is shown. If the screen's room
            // id is empty, nothing is shown at all.
            if (BaseActivity.this instanceof ChatActivity) {
                String activityRoomId = ((ChatActivity)BaseActivity.this).getChatRoomId();
                String pushRoomId = intent.getExtras().getString("roomId");
                if (!TextUtils.isEmpty(activityRoomId) &&
                        (pushRoomId == null || !pushRoomId.equals(activityRoomId))) {
                    showPushNotification(context,intent);
                }
            } else {
                showPushNotification(context,intent);
            }
        }
    };

    /**
     * Maps an ambassador push type to a message string and a fetch: 102, 103 and 105 load the
     * user's own ambassador list for the given AmbassadorId, and 104 loads the full ambassador
     * list. Other types are ignored.
     */
    BroadcastReceiver pushNotificationAmbassador = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            String ambassadorId = bundle.getString("AmbassadorId");
            int pushType = bundle.getInt("pushType");
            if (pushType == 102) {
                getMyAmbassadorsBeforePush(ambassadorId, getString(R.string.your_question_has_been_approved));
            } else if (pushType == 103) {
                getMyAmbassadorsBeforePush(ambassadorId, getString(R.string.your_question_has_been_answered));
            } else if (pushType == 104) {
                getAmbassadorsBeforePush(getString(R.string.new_ambassador_added));
            } else if (pushType == 105) {
                getMyAmbassadorsBeforePush(ambassadorId, getString(R.string.new_question_ambassador));
            }
        }
    };

    /**
     * Shows the bonus dialog for the pushed bonus type and completion state, then calls the
     * refreshBonus hook so the subclass can redraw.
     */
    BroadcastReceiver pushNotificationBonusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int bonusType = intent.getExtras().getInt("bonus_type");
            boolean completed = intent.getExtras().getBoolean("bonus_completed");


            GetBonusDialog getBonusDialog = GetBonusDialog.getInstance(bonusType, completed);
            getBonusDialog.show(getSupportFragmentManager(), GetBonusDialog.TAG);
            BaseActivity.this.refreshBonus();
        }
    };

    /**
     * Stores the pushed balance string on the global Me record and saves it before the
     * refreshBalance hook runs, so the subclass sees the already-saved value.
     */
    BroadcastReceiver changeBalanceReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String balance = intent.getExtras().getString("balance");
            Me me=GlobalMe.getMe();
            me.setBalance(balance);
            me.save();
            BaseActivity.this.refreshBalance(balance);
        }
    };

    /**
     * Shared with balanceLowAlert so that a second alert does not stack another dialog over one
     * that is still visible.
     */
    ErrorDialog dialog=null;
    BroadcastReceiver balanceLowAlert = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A new alert is built only when no dialog exists or the last one is no longer
            // visible. The time of showing is stored under "Alert balance last timestamp".
            if (dialog ==null || !dialog.isVisible()) {
                Long currentTimestamp=System.currentTimeMillis();
                ZiptApp.getSharedPreferences().setCustomLong("Alert balance last timestamp",currentTimestamp);
                // Example: alert amount 5 and balance "3.456" give "<balance_alert_text> $5
                // ($3.46)". %d needs an integral alert amount, and a balance string that is not a
                // number makes Float.parseFloat throw NumberFormatException.
                String balanceTxt = String.format(Locale.getDefault(),
                        "%s $%d ($%.2f)",getString(R.string.balance_alert_text), GlobalMe.getMe().getTopUpAlertAmount() ,Float.parseFloat(GlobalMe.getMe().getBalance()));

                 dialog = ErrorDialog.getInstance(ErrorDialog.DialogMode.TWO_BTN, null,
                        getString(R.string.balance_alert_title), balanceTxt);
                dialog.setButtonLeftText(getString(R.string.go_to_top_up));

                // Both buttons set AlertBalanceSeen and dismiss the dialog; only the left button
                // also opens the top-up screen.
                dialog.setButtonLeftListener(new ErrorDialog.ButtonLeftListener() {
                    @Override
                    public void onLeftBtnClick() {

                        BaseActivity.this.startActivity(new Intent(BaseActivity.this, TopUpActivity.class));
                        ZiptApp.getSharedPreferences().setCustomBoolean("AlertBalanceSeen",true);
                        dialog.dismiss();
                    }
                });
                dialog.setButtonRightText(getString(R.string.keyOk));
                dialog.setButtonRightListener(new ErrorDialog.ButtonRightListener() {
                    @Override
                    public void onRightBtnClick() {
                        ZiptApp.getSharedPreferences().setCustomBoolean("AlertBalanceSeen",true);

                        dialog.dismiss();
                    }
                });
                dialog.show(getSupportFragmentManager(), ErrorDialog.TAG);
            }
        }
    };

    /**
     * The no-internet snackbar currently on screen, or null; it is read by snackReceiver and by
     * onResume.
     */
    Snackbar snackbar = null;
    /**
     * Shows or hides the no-internet snackbar and swaps it with the ad banners, based on the
     * InternetStatusOffline extra (false when absent).
     */
    BroadcastReceiver snackReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            boolean netStatusOffline = intent.getBooleanExtra("InternetStatusOffline", false);

            // The ad views are looked up on each broadcast, so the layout of the screen must have
            // these ids for the branches below to work.
            mAdView = (AdView) findViewById(R.id.adView);
            customBannerView = (CustomBannerView) findViewById(R.id.custom_ad_view);
            // Back online: only if a snackbar is showing or queued is it dismissed, the AdView
            // shown again and a new ad loaded.
            if (!netStatusOffline) {
                if (snackbar != null && snackbar.isShownOrQueued()) {
                    snackbar.dismiss();
                    snackbar = null;
                    mAdView.setVisibility(View.VISIBLE);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }

            } else {
                try {

                    // -1 means no hide time is stored. Otherwise the snackbar stays hidden for two
                    // hours after that time: 2 × 60 × 60 × 1000 = 7,200,000 ms. Example: hidden 30
                    // minutes ago, diff 1,800,000 < 7,200,000, so return.
                    long hiddenSnack=ZiptApp.getSharedPreferences().getCustomLong("SnackbarNoInternetTimestamp");
                    long twoHoursMilli = 7200000L;
                    if (hiddenSnack!=-1){
                        long diff = System.currentTimeMillis() - hiddenSnack;
                        if (diff < twoHoursMilli) return;
                    }

                    // The snackbar is anchored to the first child of the content view, and the
                    // inflated custom layout is inserted at index 0 of the snackbar view on a
                    // transparent background.
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                    snackbar = Snackbar.make(viewGroup, "", Snackbar.LENGTH_INDEFINITE);
                    Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();
                    View snackView = getLayoutInflater().inflate(R.layout.no_internet_snackbar, null);
                    snackbarView.addView(snackView, 0);
                    snackbarView.setBackgroundColor(Color.TRANSPARENT);
                    ImageView imgLoading = (ImageView) snackView.findViewById(R.id.img_loading_spinner);
                    Tools.showLoading(imgLoading, getActivity());
                    snackbar.show();
                    // The banners are hidden while offline. Any failure while building the
                    // snackbar, such as a missing view, is caught and only logged.
                    mAdView.setVisibility(View.INVISIBLE);
                    customBannerView.setVisibility(View.INVISIBLE);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }
    };

    /**
     * Loads the user's own ambassadors and marks the first entry whose id equals
     * selectedAmbassadorId, so the opened screen can preselect it. No notification is posted if
     * the request fails, returns success false, or returns an empty list.
     */
    private void getMyAmbassadorsBeforePush(final String selectedAmbassadorId, final String notificationMsg) {
        AmbassadorApi.GetMyAmbassadorList getAmbassadorList = new AmbassadorApi.GetMyAmbassadorList();
        getSpiceManager().execute(getAmbassadorList, new CustomSpiceListener<AmbassadorListData>(this,false) {

            @Override
            public void onRequestSuccess(AmbassadorListData ambassadorListData) {
                super.onRequestSuccess(ambassadorListData);
                if (ambassadorListData != null && ambassadorListData.success) {
                    if (ambassadorListData.data != null && !ambassadorListData.data.isEmpty()) {
                        for (Ambassador am : ambassadorListData.data) {
                            if (am.getId().equals(selectedAmbassadorId)) {
                                am.isSelected = true;
                                break;
                            }
                        }
                        showQuestionAnswerNotification(selectedAmbassadorId, ambassadorListData, notificationMsg);
                    }
                }
            }
        });
    }

    /**
     * Loads the full ambassador list and posts the new-ambassador notification only for a
     * successful, non-empty result.
     */
    private void getAmbassadorsBeforePush(final String notificationMsg) {
        AmbassadorApi.GetAmbassadorList getAmbassadorList = new AmbassadorApi.GetAmbassadorList();
        getSpiceManager().execute(getAmbassadorList, new CustomSpiceListener<AmbassadorListData>(this,false) {

            @Override
            public void onRequestSuccess(AmbassadorListData ambassadorListData) {
                super.onRequestSuccess(ambassadorListData);
                if (ambassadorListData != null && ambassadorListData.success) {
                    if (ambassadorListData.data != null && !ambassadorListData.data.isEmpty()) {

                        showNewAmbassadorNotification(ambassadorListData, notificationMsg);
                    }
                }
            }
        });
    }

    /**
     * The notification opens the questions screen with pushType 102, the ambassador id and the
     * fetched list. The 102 is fixed here, so pushes of types 103 and 105 also arrive there as
     * 102.
     */
    private void showQuestionAnswerNotification(String ambassadorId, AmbassadorListData ambassadorListData, String messageText) {
        Intent pushIntent = new Intent(this, QuestionsAndNewsActivity.class);
        pushIntent.putExtra("pushType", 102);
        pushIntent.putExtra("AmbassadorId", ambassadorId);
        pushIntent.putExtra("AmbassadorsData", ambassadorListData);
        pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        showNotification(pushIntent, messageText);
    }

    /**
     * The notification opens the discover screen with pushType 104 and the fetched list.
     */
    private void showNewAmbassadorNotification(AmbassadorListData ambassadorListData, String messageText) {
        Intent pushIntent = new Intent(this, DiscoverActivity.class);
        pushIntent.putExtra("pushType", 104);
        pushIntent.putExtra("AmbassadorsData", ambassadorListData);
        pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        showNotification(pushIntent, messageText);
    }

    /**
     * Builds and posts the ambassador notification. It uses fixed request code 88 and notification
     * id 102, so each new ambassador notification replaces the previous one and
     * FLAG_UPDATE_CURRENT puts the newest extras into the shared PendingIntent.
     */
    private void showNotification(Intent pushIntent, String messageText) {
        NotificationManager mNotificationManager;
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 88, pushIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Settings of LED colors and flash parameters
        int rgbLed = 0x43A5DA;
        int flashOn = 2000;
        int flashOff = 5000;
        Uri defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + "/2131165189");

        Notification notification = null;
        // Three branches by API level. Lollipop and up add a category and high priority; Jelly
        // Bean to KitKat add a ticker instead. Both use BigTextStyle so long text expands.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setContentTitle(getResources().getString(R.string.app_name));
            builder.setWhen(System.currentTimeMillis());
            builder.setCategory(Notification.CATEGORY_PROMO);
            builder.setContentIntent(contentIntent);
            builder.setAutoCancel(true);
            builder.setContentText(messageText);
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setStyle(new Notification.BigTextStyle().bigText(messageText));
            builder.setSmallIcon(R.drawable.img_intro_logo);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setLights(rgbLed, flashOn, flashOff);
            builder.setSound(defaultSoundUri);
            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setContentTitle(getResources().getString(R.string.app_name));
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(contentIntent);
            builder.setAutoCancel(true);
            builder.setContentText(messageText);
            builder.setStyle(new Notification.BigTextStyle().bigText(messageText));
            builder.setTicker(messageText);
            builder.setSmallIcon(R.drawable.img_intro_logo);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setLights(rgbLed, flashOn, flashOff);
            builder.setSound(defaultSoundUri);
            notification = builder.build();
        } else {
            // Below Jelly Bean the notification is built with getNotification, and the vibration,
            // lights, auto-cancel and sound are set on its public fields. This branch sets no
            // content text.
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.drawable.img_intro_logo)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentIntent(contentIntent);

            notification = builder.getNotification();
            notification.defaults = Notification.DEFAULT_VIBRATE;
            notification.ledARGB = rgbLed;
            notification.ledOnMS = flashOn;
            notification.ledOffMS = flashOff;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.sound = defaultSoundUri;
        }

        mNotificationManager.notify(102, notification);
    }

    /**
     * Fetches a chat token. A non-empty token is put on the global Me record and then written to
     * the local database through saveMeDataToLocalDB, where every other argument is null.
     */
    public void updateChatToken() {
        SignInApi.SignInUUID getChatToken = new SignInApi.SignInUUID(this);
        getSpiceManager().execute(getChatToken, new CustomSpiceListener<SigninUUID>(this, false) {

            @Override
            public void onRequestSuccess(final SigninUUID signInUUID) {
                super.onRequestSuccess(signInUUID);
                if (signInUUID != null && signInUUID.data != null && !TextUtils.isEmpty(signInUUID.data.token)) {
                    GlobalMe.getMe().setChatToken(signInUUID.data.token);
                    // The Runnable is called with run() directly, so the database write happens on
                    // the thread that delivers the success callback. A DBWritingException is only
                    // logged and leaves the in-memory token set.
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                UsersSpice.saveMeDataToLocalDB(BaseActivity.this, null, null,
                                        null, null, null, null, null,null,null, null,null,null,null, signInUUID.data.token,null,null);
                            } catch (DBWritingException e) {
                                e.printStackTrace();
                            }
                        }
                    }.run();
                }
            }
        });
    }

    /**
     * Starts push registration only when preferences say it is due and Play Services is available.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ZiptApp.getSharedPreferences().isTimeForNewPushRegistration() &&
                Tools.checkPlayServices(this)) {
            RegistrationIntentService.initRegistration(this);
        }
    }

    /**
     * Tapjoy.onActivityStart is paired with Tapjoy.onActivityStop in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Tapjoy.onActivityStart(getActivity());
        spiceManager.start(this);
        if (!spiceOfflineManager.isStarted()) {
            spiceOfflineManager.start(this);
        }
    }

    /**
     * Every registration here has a matching unregister in onPause. Registering twice without
     * onPause in between would add the same receiver again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(snackReceiver, new IntentFilter("NoInternerSnack"));

        LocalBroadcastManager.getInstance(this).registerReceiver(pRegistrationBroadcastReceiver,
                RegistrationIntentService.REG_INTENT_FILTER);
        LocalBroadcastManager.getInstance(this).registerReceiver(pushNotificationNewMessageReceiver,
                new IntentFilter("action_push_new_message_intent"));

        LocalBroadcastManager.getInstance(this).registerReceiver(pushNotificationBonusReceiver,
                new IntentFilter("action_push_bonus_intent"));
        LocalBroadcastManager.getInstance(this).registerReceiver(changeBalanceReceiver,
                new IntentFilter("action_change_balance_intent"));
        LocalBroadcastManager.getInstance(this).registerReceiver(balanceLowAlert,
                new IntentFilter("AlertForMinBalanceOnAccount"));
        LocalBroadcastManager.getInstance(this).registerReceiver(pushNotificationAmbassador,
                new IntentFilter("action_push_ambassadors_intent"));

        // If the stored hide time has been cleared to -1 while the screen was paused, any snackbar
        // still on screen is dismissed.
        if ((ZiptApp.getSharedPreferences().getCustomLong("SnackbarNoInternetTimestamp")==-1) && snackbar!=null && snackbar.isShownOrQueued()){
            snackbar.dismiss();
            snackbar=null;
        }
    }

    /**
     * Shortcut that passes no blur view, title or content.
     */
    public void workHandle(boolean isShow) {
        workHandle(isShow, null, null, null);
    }

    /**
     * true creates a new loading dialog and replaces the stored reference; false dismisses the
     * stored one only if it is visible and the activity is not finishing. Any exception, such as a
     * fragment transaction after state loss, is caught and logged.
     */
    public void workHandle(boolean isShow, View blurView, String title, String content) {
        try {
            if(isShow) {
                loadingIndicator = LoadingDialog.getInstance(blurView, title, content ,getSupportFragmentManager());
            } else if(loadingIndicator != null && loadingIndicator.isVisible() && !isFinishing()) {
                loadingIndicator.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(snackReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pRegistrationBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushNotificationNewMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushNotificationBonusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(changeBalanceReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(balanceLowAlert);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushNotificationAmbassador);
        Tools.hideKeyboard(this);
    }

    /**
     * The online manager stops here but the offline one keeps running until onDestroy.
     */
    @Override
    protected void onStop() {
        Tapjoy.onActivityStop(getActivity());
        super.onStop();
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (spiceOfflineManager.isStarted()) {
            spiceOfflineManager.shouldStop();
        }
    }



    /**
     * Every activity started from here, including the top-up screen from the balance alert, uses
     * the slide-in-left/slide-out-right transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    /**
     * Closing uses the opposite slide pair from startActivity.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 999 is accepted only with a "user" extra and the feedback setting on; the call
        // details are read from the extras.
        if (requestCode == 999 && data != null
                && data.getExtras() != null && data.getExtras().containsKey("user")) {
                boolean isRatingScreenNeedShow = ZiptApp.getSharedPreferences().getCustomBoolean("showCallFeedbackScreenSettingsKey");
                if (isRatingScreenNeedShow) {

                    Users friend = (Users) data.getExtras().get("user");
                    long timestamp = data.getExtras().getLong("start_time");
                    long duration = data.getExtras().getLong("duration");
                    int callType = data.getExtras().getInt("type_call");
                    String selectedNumber=data.getExtras().getString("selected_number");
            }
        }
        // Request 1313 with RESULT_OK carries a content URI. Its first row is saved as a new
        // contact, and a one-item list is sent to the contacts sync request with no listener.
        if (requestCode == 1313 && resultCode == RESULT_OK) {
            Uri contactData = data.getData();
            Cursor c = getContentResolver().query(contactData, null, null, null, null);
            // The finally block closes the cursor whether or not the save throws, and the null
            // check covers a query that returned no cursor.
            try {
            if (c != null && c.moveToFirst()) {
                try {
                    Users newUser = UsersSpice.saveNewContactToDb(c, this);
                    List<Users> newUserList=new ArrayList<>();
                    newUserList.add(newUser);
                    UsersApi.ContactsSyncWeb contactsSyncWeb = new UsersApi.ContactsSyncWeb(newUserList);
                    getSpiceManager().execute(contactsSyncWeb, null);
                } catch (DBWritingException e) {
                    e.printStackTrace();
                }
            }
            } finally {
                if (c != null) c.close();
            }
        }
    }


    /**
     * Builds a chat notification that opens the chat screen with the push's room, user, type, text
     * and creation time. The text is first passed through Tools.getPushMessageText, using the type
     * and user id.
     */
    private void showPushNotification(Context context, Intent intent) {

        String messageText = intent.getStringExtra("message");
        long created = intent.getLongExtra("created", 0);
        int type = intent.getIntExtra("type", 0);

        String userId = intent.getStringExtra("userId");
        String roomId = intent.getStringExtra("roomId");

        messageText = Tools.getPushMessageText(context, messageText, type, userId);

        NotificationManager mNotificationManager;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent pushIntent = new Intent(context, ChatActivity.class);
        pushIntent.putExtra("from_push_message", true);
        pushIntent.putExtra("roomId", roomId);
        pushIntent.putExtra("userId", userId);
        pushIntent.putExtra("type", type);
        pushIntent.putExtra("message", messageText);
        pushIntent.putExtra("created", created);
        pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code is taken from the room id, so each room gets its own PendingIntent,
        // and FLAG_UPDATE_CURRENT overwrites its extras with the newest push for that room.
        PendingIntent contentIntent = PendingIntent.getActivity(context, roomId != null ? roomId.hashCode() : 88, pushIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Settings of LED colors and flash parameters
        int rgbLed = 0x43A5DA;
        int flashOn = 2000;
        int flashOff = 5000;
        // The sound URI points at a raw resource id in this app's package, so it depends on that
        // id existing in the built resources.
        Uri defaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/2131165189");

        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(context.getResources().getString(R.string.app_name));
            builder.setWhen(System.currentTimeMillis());
            builder.setCategory(Notification.CATEGORY_PROMO);
            builder.setContentIntent(contentIntent);
            builder.setAutoCancel(true);
            builder.setContentText(messageText);
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setStyle(new Notification.BigTextStyle().bigText(messageText));
            builder.setSmallIcon(R.drawable.img_intro_logo);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setLights(rgbLed, flashOn, flashOff);
            builder.setSound(defaultSoundUri);
            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(context.getResources().getString(R.string.app_name));
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(contentIntent);
            builder.setAutoCancel(true);
            builder.setContentText(messageText);
            builder.setStyle(new Notification.BigTextStyle().bigText(messageText));
            builder.setTicker(messageText);
            builder.setSmallIcon(R.drawable.img_intro_logo);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setLights(rgbLed, flashOn, flashOff);
            builder.setSound(defaultSoundUri);
            notification = builder.build();
        } else {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(R.drawable.img_intro_logo)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentIntent(contentIntent);

            notification = builder.getNotification();
            notification.defaults = Notification.DEFAULT_VIBRATE;
            notification.ledARGB = rgbLed;
            notification.ledOnMS = flashOn;
            notification.ledOffMS = flashOff;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.sound = defaultSoundUri;
        }

        // The room's messages are refreshed before posting. Then notify uses the room id as tag
        // with id 999, so each room keeps one notification and a new push for the same room
        // replaces it.
        updateDBInBackground(roomId, context);

        mNotificationManager.notify(roomId, 999, notification);

    }

    /**
     * Requests messages newer than the room's last stored message. Nothing is requested if the
     * room is not in the local database or has no last message, and no listener handles the
     * result.
     */
    private void updateDBInBackground(String roomId, Context context) {
        Chat chat = ChatSpice.getChatByRoomId(roomId);
        if (chat != null) {
            Message lastMessage = chat.getLastMessage();
            CustomSpiceManager spiceManager = getSpiceManager();

            if (lastMessage != null) {
                MessagesApi.GetNewMessages getNewMessages = new MessagesApi.GetNewMessages(lastMessage.getMessageId(), chat, false);
                spiceManager.execute(getNewMessages, null);
            }
        }
    }

    /**
     * Returns this activity itself; used where calls need the activity, such as Tapjoy and
     * Tools.showLoading.
     */
    public BaseActivity getActivity() {
        return this;
    }

    /**
     * Empty here; called by the bonus receiver after the dialog opens.
     */
    public void refreshBonus(){};

    /**
     * Empty here; called by the balance receiver with the already-saved balance string.
     */
    public void refreshBalance(String newBalance){};

    /**
     * Turns permission results into local broadcasts that other components listen for.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Request 8877 counts as granted only with one granted result, or two results both
            // granted. Example: [granted, denied] or an empty array sends
            // AudioPermissionBroadcastDenied, not CameraPermissionBroadcast.
            case 8877: {

                boolean allPermissionsGranted=false;
                if (grantResults.length==1){
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) allPermissionsGranted=true;

                } else if (grantResults.length==2){
                    if  (  (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                         &&(grantResults[1] == PackageManager.PERMISSION_GRANTED)
                    ) allPermissionsGranted=true;
                }
                if (allPermissionsGranted) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("CameraPermissionBroadcast"));

                } else {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("AudioPermissionBroadcastDenied"));
                }
                return;
            }
            // Request 7788 sends AudioPermissionBroadcast only for exactly one granted result; any
            // other length, including an empty one from a cancelled request, sends the denied
            // broadcast.
            case 7788: {
                if (grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("AudioPermissionBroadcast"));
                    } else {
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("AudioPermissionBroadcastDenied"));
                    }
                } else {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("AudioPermissionBroadcastDenied"));
                }
                return;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
