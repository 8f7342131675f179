/*
 * Runs phone-number sign-up and, in parallel, the phone-book sync that follows it. The sign-up
 * path goes from SignUpFragment through Account Kit verification to the backend.
 * verifyDigitsCredentials falls back to loginUser, and either route leads to createUserAndGoHome,
 * then handleUserInformation, then goForward, which swaps in SyncContactsFragment. From onCreate,
 * getAllContacts saves the device contacts to the local DB, and getZiptUsers matches them against
 * the server. The flags isSavingContactsToDBDone, isSavingZiptContactsToDBDone and
 * isSignupFinished decide when getZiptUsers re-runs, so the web sync and forceFollow start only
 * after both chains have finished. A local broadcast supplies the push token that the profile
 * upload sends.
 */
package com.draronia.zipt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.tapjoy.Tapjoy;
import com.draronia.zipt.ambassadors.api.AmbassadorApi;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.ambassadors.models.data.AmbassadorListData;
import com.draronia.zipt.database.dao.FlowDBHandle;
import com.draronia.zipt.database.exception.DBWritingException;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.database.models.Me;
import com.draronia.zipt.database.models.Numbers;
import com.draronia.zipt.database.models.Users;
import com.draronia.zipt.database.spice.UsersSpice;
import com.draronia.zipt.dialogs.ErrorDialog;
import com.draronia.zipt.dialogs.LoadingDialog;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.fragments.typeIntroduction.SignUpFragment;
import com.draronia.zipt.fragments.typeIntroduction.SyncContactsFragment;
import com.draronia.zipt.gcm.RegistrationIntentService;
import com.draronia.zipt.models.Country;
import com.draronia.zipt.models.DBUsersHelper;
import com.draronia.zipt.models.chat.signin.SigninUUID;
import com.draronia.zipt.models.crm.CredentialsVerification;
import com.draronia.zipt.models.crm.MeApiResponse;
import com.draronia.zipt.models.crm.WebContactsSync;
import com.draronia.zipt.models.crm.data.WebContactsSyncData;
import com.draronia.zipt.networking.api.LoginApi;
import com.draronia.zipt.networking.api.UsersApi;
import com.draronia.zipt.networking.api.chat.SignInApi;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.networking.spice.CustomSpiceManager;
import com.draronia.zipt.networking.spice.SpringService;
import com.draronia.zipt.utils.SignUpAlarmManager;
import com.draronia.zipt.utils.Tools;
import com.draronia.zipt.utils.accounts.OwnerInfo;
import com.draronia.zipt.utils.accounts.OwnerSpice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUp3Activity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    /**
     * Request code for a Google Play services resolution screen started from onConnectionFailed;
     * onActivityResult answers it by reconnecting the client.
     */
    private static final int RC_SIGN_IN = 0;
    /**
     * Used as the request code for CameraCropActivity; on return, onActivityResult reads the
     * "PathIntent" extra into imagePath.
     */
    public static final int RESULT_CODE = 9999;
    /**
     * Request code for AccountKitActivity; onActivityResult matches it to pick up the Account Kit
     * login result.
     */
    public static int APP_REQUEST_CODE = 988;
    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a resolution screen is open, so onConnectionFailed does not start a second one.
     */
    private boolean mIsResolving = false;
    /**
     * Set only by onGoogleSignIn, so a connection failure the user did not ask for never opens
     * resolution UI; onConnected and a cancelled resolution clear it.
     */
    private boolean mShouldResolve = false;
    /**
     * National number to verify, taken from the fragment in onContinueAfterSignIn or from the
     * "SignUpConfirmedNumber" extra.
     */
    private String confirmedNumber = "";
    private String userName = "";
    /**
     * signupType, picture and success are sent as the "Signup type", "Picture" and "Success"
     * properties in goForward; onConnected switches signupType to "Google" when a profile is
     * found.
     */
    String signupType = "Email"; //Email or Google
    String picture = "No"; //Yes or No
    String success = "No";//Yes or No
    String imagePath = null;
    Uri imageUri = null;
    /**
     * Set by setOwnerInformation and cleared once a Google profile supplies the name.
     */
    OwnerInfo globalOwnerInformation = null;
    boolean isDigitScreenStarted = false;
    boolean isFallbackBlock = false;
    /**
     * Set in goForward; getZiptUsers and the contacts-save callback wait on it before finishing
     * the contact sync.
     */
    boolean isSignupFinished = false;
    /**
     * True once the phone book is written to the local DB, or preset for the Facebook path; it
     * selects the DB branch of getZiptUsers.
     */
    boolean isSavingContactsToDBDone = false;
    /**
     * Set once the server sync has loaded the app-user contacts from the DB; it stops goForward
     * and the save callback from starting the sync again.
     */
    boolean isSavingZiptContactsToDBDone = false;
    /**
     * True when the activity was started with a "SignUpCountry" extra; the name and number then
     * come from the intent instead of from user input.
     */
    boolean isFromFacebook = false;
    /**
     * Device contacts; the in-memory match in getZiptUsers removes each contact it moves into
     * phoneBookZiptContacts, so the two lists do not overlap.
     */
    List<Users> phoneBookContacts = new ArrayList<>();
    List<Users> phoneBookZiptContacts = new ArrayList<>();
    SignUpFragment signUpFragment;
    SyncContactsFragment syncContactsFragment;
    private LoadingDialog loadingDialog;

    private Country mSelectedCountry;

    /**
     * Finishes the calling activity, so Back from sign-up does not return to it.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, SignUp3Activity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_3);
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up by the same class-string tag used in the add below; a different tag would make this
        // lookup return null.
        signUpFragment = savedInstanceState == null ? SignUpFragment.newInstance()
                : (SignUpFragment) getSupportFragmentManager().findFragmentByTag(SignUpFragment.class.toString());
        // Created fresh on every onCreate; it is only shown when goForward replaces the sign-up
        // fragment.
        syncContactsFragment = SyncContactsFragment.newInstance();
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_frame_layout, signUpFragment, signUpFragment.getClass().toString())
                    .commit();
        // Account Kit must be initialized before onLoginPhone launches AccountKitActivity or
        // onActivityResult calls getCurrentAccount.
        AccountKit.initialize(getApplicationContext());
        // When the caller passes a country, the number, user name and formatted number are copied
        // into fields and the fragment, and owner details are loaded only if the
        // "OwnerInformation" extra is true.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("SignUpCountry")) {
            isFromFacebook = true;
            selectCountry((Country) getIntent().getParcelableExtra("SignUpCountry"));
            confirmedNumber = getIntent().getStringExtra("SignUpConfirmedNumber");
            userName = getIntent().getStringExtra("user");
            signUpFragment.setUserName(userName);
            signUpFragment.setUserNumber(getIntent().getStringExtra("SignUpFormattedNumber"));
            if (getIntent().getBooleanExtra("OwnerInformation", false))
                setOwnerInformation();
        } else {
            setOwnerInformation();
        }
        // Only built here; the client connects when onGoogleSignIn runs, and onPause disconnects
        // it.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .build();

        // On the Facebook path the contacts count as already saved, so getZiptUsers goes straight
        // to the DB branch instead of reading the phone book.
        if (isFromFacebook) {
            isSavingContactsToDBDone = true;
            getZiptUsers();
        } else {
            getAllContacts();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isDigitScreenStarted && !isFallbackBlock) {
            isDigitScreenStarted = false;
            if ((loadingDialog != null && !loadingDialog.isVisible()) || loadingDialog == null) {
            }
        }
        // Registered here and unregistered in onPause, so pushToken updates only while the screen
        // is in front; the two calls must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(pRegistrationBroadcastReceiver,
                RegistrationIntentService.REG_INTENT_FILTER);
        // Push registration starts only when Play services are available; the token comes back
        // through pRegistrationBroadcastReceiver.
        if (Tools.checkPlayServices(this)) {
            RegistrationIntentService.initRegistration(SignUp3Activity.this);
        }
    }

    @Override
    protected void onPause() {
        // Disconnecting on every pause means a Google sign-in in progress has to be restarted by
        // another onGoogleSignIn.
        mGoogleApiClient.disconnect();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Stores "+" plus the dialing code and the ISO code in shared preferences, which
     * createUserAndGoHome and handleUserInformation read later. A null country leaves the previous
     * selection in place.
     */
    public void selectCountry(Country country) {
        if (country != null) {
            this.mSelectedCountry = country;
            ZiptApp.getSharedPreferences().setCustomString("MyCountryPhoneCode", "+" + mSelectedCountry.getCountryPhoneCode());
            ZiptApp.getSharedPreferences().setCustomString("MyCountryIsoCode", mSelectedCountry.getCountryIsoCode());
        }
    }

    /**
     * Forces a fresh connect even if already connected, so onConnected runs again and refills the
     * name; mShouldResolve lets a failed connect open the resolution UI.
     */
    public void onGoogleSignIn() {
        mShouldResolve = true;
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient.connect();
        ZiptApp.tracker().send(new HitBuilders.EventBuilder().setCategory("Registration").setAction("SignUp via Social")
                .build());
    }

    /**
     * mSelectedCountry must already be set, because startAccountKit reads its phone code.
     */
    public void onContinueAfterSignIn() {
        SignUpAlarmManager.cancelWakeUpSignal();
        confirmedNumber = signUpFragment.getNaionalPhoneNumber();
        startAccountKit();
    }

    @Override
    public void finish() {
        // Tapjoy gets the verified number as its user id only when one was stored by the Account
        // Kit step.
        if (!TextUtils.isEmpty(ZiptApp.getSharedPreferences().getCustomString("my_phone_number")))
            Tapjoy.setUserID(ZiptApp.getSharedPreferences().getCustomString("my_phone_number"));
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void startAccountKit() {
        onLoginPhone(mSelectedCountry.getCountryPhoneCode(),confirmedNumber);
    }

    /**
     * Both parts are reduced to digits, and a leading copy of the country code is cut from the
     * number. For example, "+49" and "49-1234" become "49" and "491234", and the number is reduced
     * to "1234". PhoneNumber still receives the original countryCode string. When the number has
     * fewer digits than the code, no screen is launched.
     */
    public void onLoginPhone(String countryCode, String pNumber) {
        AppsFlyerLib.getInstance().trackEvent(this, "Registration - FB AcctKit mobile number registration started", null);
        final String f_countryCode = Tools.replaceAllNonDigit(countryCode);
        String f_pNumber = Tools.replaceAllNonDigit(pNumber);
        if (f_pNumber.length() >= f_countryCode.length()) {
            if (f_pNumber.substring(0, f_countryCode.length()).equals(f_countryCode)) {
                f_pNumber = f_pNumber.substring(f_countryCode.length());
            }
            PhoneNumber ph = new PhoneNumber(countryCode, f_pNumber);
            final Intent intent = new Intent(getActivity(), AccountKitActivity.class);
            AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                            new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN);
            configurationBuilder.setInitialPhoneNumber(ph);
            // Passes the built configuration under the extra key that AccountKitActivity reads,
            // asking for phone login with a token response and the number prefilled.
            intent.putExtra("com.facebook.accountkit.sdk.ACCOUNT_KIT_ACTIVITY_CONFIGURATION", configurationBuilder.build());
            startActivityForResult(intent, APP_REQUEST_CODE);
        }
    }

    /**
     * Sends the Account Kit token to the backend. On success it stores the returned access and
     * refresh tokens, marks the user registered, records analytics, then starts both the contact
     * matching and createUserAndGoHome. On failure it falls back to loginUser. A non-cancelable
     * loading dialog covers the whole chain until goForward or an error path dismisses it.
     */
    private void verifyDigitsCredentials(String access_token) {
        UsersApi.VerifyDigitsCredentials verifyDigitsCredentials = new UsersApi.VerifyDigitsCredentials(access_token);
        getSpiceManager().execute(verifyDigitsCredentials, new CustomSpiceListener<CredentialsVerification>(SignUp3Activity.this,
                false) {
            @Override
            public void onRequestSuccess(CredentialsVerification s) {
                super.onRequestSuccess(s);
                Tools.trackEvent(SignUp3Activity.this, "Registration - FB AcctKit mobile number registration registered", null);
                SignUpAlarmManager.cancelWakeUpSignal();
                ZiptApp.getSharedPreferences().setCustomString("crm_access_token", s.data.access_token);
                ZiptApp.getSharedPreferences().setCustomString("crm_refresh_token", s.data.refresh_token);
                ZiptApp.getSharedPreferences().setCustomBoolean("is_registered", true);
                // The same dd/MM/yyyy date goes both to the super property and to the Mixpanel
                // people profile as "Account created".
                Tools.registerSuperProperty(null, getActivity(), "Sign up date", Tools.generateDate("dd/MM/yyyy", System.currentTimeMillis()));
                String signUpDate = Tools.generateDate("dd/MM/yyyy", System.currentTimeMillis());
                JSONObject props = new JSONObject();
                try {
                    props.put("Account created", signUpDate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MixpanelAPI.getInstance(SignUp3Activity.this,
                        "YOUR_MIXPANEL_TOKEN").getPeople().set(props);
                ZiptApp.tracker().send(new HitBuilders.EventBuilder().setCategory("Registration")
                        .setAction("Successfully Registered")
                        .build());
                // These two run concurrently; their results meet again through isSignupFinished
                // and the contacts flags.
                getZiptUsers();
                createUserAndGoHome();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                loginUser();
            }
        });
        // The dialog instance is reused across calls, and each show gets a tag made of the show
        // tag plus the current milliseconds, so repeated shows never share a tag.
        if (this.loadingDialog == null)
            this.loadingDialog = LoadingDialog.getInstance();
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.show(getSupportFragmentManager(), String.format(Locale.getDefault(), "%s%s", LoadingDialog
                .getShowTag(), String.valueOf(System.currentTimeMillis())));
    }

    /**
     * Writes a provisional Me row locally, with the keyUser string as name, "-" in the next field
     * and the stored country code and number. It then sends an empty profile edit to the server.
     * Success marks IsUserCreateDone and continues to handleUserInformation, which fills in the
     * real details. Failure dismisses the loading dialog and ends in loginError.
     */
    private void createUserAndGoHome(){
        UsersSpice.SetMeToDB setEmptyMeToDB = new UsersSpice.SetMeToDB(getString(R.string.keyUser),
                "-", null, null,
                ZiptApp.getSharedPreferences().getCustomString("MyCountryPhoneCode"),
                ZiptApp.getSharedPreferences().getCustomString("my_phone_number"),
                null, null, null, null, null,null, null,String.valueOf(System.currentTimeMillis()), SignUp3Activity.this);
        // The local write uses the offline spice manager, while the profile edit below goes
        // through the network one.
        getSpiceOfflineManager().execute(setEmptyMeToDB, new CustomSpiceListener<Me>(SignUp3Activity.this, false) {
            @Override
            public void onRequestSuccess(Me me) {
                super.onRequestSuccess(me);
                HashMap<String, String> postParams = new HashMap<>();
                UsersApi.EditMyProfile meEdit = new UsersApi.EditMyProfile(SignUp3Activity.this, postParams, null);
                getSpiceManager().execute(meEdit, new CustomSpiceListener<MeApiResponse>(SignUp3Activity.this) {

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        super.onRequestFailure(spiceException);
                        if (loadingDialog != null && loadingDialog.isVisible()) {
                            loadingDialog.dismiss();
                        }
                        loginError();
                    }

                    @Override
                    public void onRequestSuccess(MeApiResponse baseModelResponse) {
                        super.onRequestSuccess(baseModelResponse);
                        SignUpAlarmManager.cancelWakeUpSignal();
                        ZiptApp.getSharedPreferences().setCustomBoolean("IsUserCreateDone", true);
                        handleUserInformation();
                    }
                });
            }

        });
    }

    /**
     * Fallback when credential verification fails. A true result repeats the registration
     * bookkeeping of verifyDigitsCredentials, except for storing tokens, then continues to
     * createUserAndGoHome. A false result or a request failure ends in loginError.
     */
    private void loginUser() {
        LoginApi.Login login = new LoginApi.Login();
        getSpiceManager().execute(login, new CustomSpiceListener<Boolean>(this, false) {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                loginError();
            }

            @Override
            public void onRequestSuccess(Boolean model) {
                super.onRequestSuccess(model);

                if (model) {
                    if (loadingDialog != null && loadingDialog.isVisible())
                        loadingDialog.dismiss();
                    SignUpAlarmManager.cancelWakeUpSignal();
                    ZiptApp.getSharedPreferences().setCustomBoolean("is_registered", true);
                    Tools.registerSuperProperty(null, getActivity(),
                            "Sign up date", Tools.generateDate("dd/MM/yyyy", System.currentTimeMillis()));
                    String signUpDate = Tools.generateDate("dd/MM/yyyy", System.currentTimeMillis());
                    JSONObject props = new JSONObject();
                    try {
                        props.put("Account created", signUpDate);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MixpanelAPI.getInstance(SignUp3Activity.this, "YOUR_MIXPANEL_TOKEN").getPeople().set(props);
                    createUserAndGoHome();
                } else {
                    loginError();
                }
            }

        });
    }

    /**
     * Shared end point for every failed step. It dismisses any loading dialog and shows a
     * one-button error, and pressing that button finishes the activity.
     */
    private void loginError() {
        if (loadingDialog != null && loadingDialog.isVisible()) {
            loadingDialog.dismiss();
        }
        final ErrorDialog dialog = ErrorDialog.getInstance(ErrorDialog.DialogMode.ONE_BTN, null,
                getString(R.string.e_login), getString(R.string.e_d_login));
        dialog.setButtonRightText(getString(R.string.dismiss));
        dialog.setButtonRightListener(new ErrorDialog.ButtonRightListener() {
            @Override
            public void onRightBtnClick() {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show(getSupportFragmentManager(), ErrorDialog.TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a resolution screen, a non-OK result clears mShouldResolve so the next failure
        // does not reopen it. The client reconnects either way.
        if (requestCode == RC_SIGN_IN) {
            if (resultCode != RESULT_OK) {
                mShouldResolve = false;
            }
            mIsResolving = false;
            mGoogleApiClient.connect();
        }
        // Every result, whatever its request code, is also forwarded to the sign-up fragment.
        signUpFragment.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_CODE) {
            if (data != null && data.getExtras() != null) {
                imagePath = data.getExtras().getString("PathIntent", null);
            }
        }
        // Proceeds only when there is no error, the flow was not cancelled and a non-empty access
        // token came back; anything else ends in loginError.
        if (requestCode == SignUp3Activity.APP_REQUEST_CODE) { // confirm that this response matches your request
            final AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
            if (loginResult.getError() == null && !loginResult.wasCancelled() && loginResult.getAccessToken() != null && (loginResult.getAccessToken() == null || !TextUtils.isEmpty(loginResult.getAccessToken().getToken()))) {
                // The verified number is stored as my_phone_number before the backend call,
                // because the Me records, Tapjoy and AppsFlyer all read it from there.
                AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                    @Override
                    public void onSuccess(Account account) {
                        ZiptApp.getSharedPreferences().setCustomString("my_phone_number", account.getPhoneNumber().toString());
                        verifyDigitsCredentials(loginResult.getAccessToken().getToken());
                    }

                    @Override
                    public void onError(AccountKitError accountKitError) {
                        loginError();
                    }
                });
            } else {
                loginError();
            }
        }
    }

    /**
     * Keeps the latest "PushToken" extra. handleUserInformation sends it as both push_token and
     * voip_push_token; if none has arrived by then, the value stays "" and the push-upload and
     * chat sign-in steps are skipped.
     */
    BroadcastReceiver pRegistrationBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getExtras() != null) {

                if (intent.getExtras().containsKey("PushToken")) {

                    pushToken = intent.getExtras().getString("PushToken");
                }

            }

        }
    };

    String pushToken = "";

    /**
     * Callback called when connected with Google APIs.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // A profile is read only after loadVisible returns. If a current person exists, their
        // display name goes into the form, the signup type becomes "Google" and any owner
        // information is dropped. Exceptions from both calls are swallowed, which leaves the form
        // unchanged.
        mShouldResolve = false;
        try {
            Plus.PeopleApi.loadVisible(mGoogleApiClient, null)
                    .setResultCallback(new ResultCallback<People.LoadPeopleResult>() {
                        @Override
                        public void onResult(People.LoadPeopleResult loadPeopleResult) {
                            try {
                                Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                                if (currentPerson != null) {
                                    signupType = "Google";
                                    String personName = currentPerson.getDisplayName();
                                    currentPerson.getImage().getUrl();
                                    Plus.AccountApi.getAccountName(mGoogleApiClient);
                                    signUpFragment.setName(personName);
                                    globalOwnerInformation = null;
                                }

                            } catch (Exception e) {

                            }
                        }
                    });
        } catch (Exception e1) {

        }

    }

    /**
     * Called when the Activity could not connect to Google Play services.
     * If the error has a resolution, it is started so the user can resolve it.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Could not connect to Google Play Services.
        // Resolve the error before attempting to sign in.

        if (!mIsResolving && mShouldResolve) {
            // Only errors that carry a resolution open a screen. If the resolution intent cannot
            // be sent, the flag is cleared and the client tries to connect again.
            if (connectionResult.hasResolution()) {
                try {
                    connectionResult.startResolutionForResult(this, RC_SIGN_IN);
                    mIsResolving = true;
                } catch (IntentSender.SendIntentException e) {
                    mIsResolving = false;
                    mGoogleApiClient.connect();
                }
            }
        }
    }

    /**
     * Called when the client is temporarily in a disconnected state. Nothing is done here.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Loads the device owner profiles through the offline manager. Only the name is put into the
     * form: the first non-empty name across the profiles, so profiles with names "" and "Ann"
     * yield "Ann". Empty or null information leaves the form unchanged.
     */
    private void setOwnerInformation() {
        OwnerSpice ownerSpice = new OwnerSpice(SignUp3Activity.this);
        getSpiceOfflineManager().execute(ownerSpice, new CustomSpiceListener<OwnerInfo>(this, false) {
            @Override
            public void onRequestSuccess(OwnerInfo ownerInformation) {
                super.onRequestSuccess(ownerInformation);
                globalOwnerInformation = ownerInformation;
                if (ownerInformation != null && ownerInformation.getListOfOwners() != null && ownerInformation.getListOfOwners().size() > 0) {
                    String name = null;
                    String email = null;
                    for (OwnerInfo.OwnerProfile ownerProfile : ownerInformation.getListOfOwners()) {
                        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(ownerProfile.getName())) {
                            name = ownerProfile.getName();
                        }
                        if (TextUtils.isEmpty(email) && !TextUtils.isEmpty(ownerProfile.getEmail())) {
                            email = ownerProfile.getEmail();
                        }
                    }
                    if (!TextUtils.isEmpty(name))
                        signUpFragment.setName(name);
                }
            }
        });
    }

    /**
     * Writes the final Me row with the form's name and email, the stored country code and number,
     * and pushToken, then marks is_account_created. It uploads the same details as a profile edit.
     * After a successful upload every branch reaches goForward, whether chat sign-in runs,
     * succeeds or fails. An upload failure only dismisses the loading dialog, so goForward is not
     * reached and the user stays on this screen.
     */
    private void handleUserInformation() {
        AppsFlyerLib.getInstance().setCustomerUserId(ZiptApp.getSharedPreferences().getCustomString("my_phone_number"));
        UsersSpice.SetMeToDB setMeToDB = new UsersSpice.SetMeToDB(
                signUpFragment.getName(), signUpFragment.getEmail(),
                null, null, ZiptApp.getSharedPreferences().getCustomString("MyCountryPhoneCode"),
                ZiptApp.getSharedPreferences().getCustomString("my_phone_number"),
                null, null, null, null, pushToken,null, null, String.valueOf(System.currentTimeMillis()),
                SignUp3Activity.this);
        getSpiceOfflineManager().execute(setMeToDB, new CustomSpiceListener<Me>(this, false) {
            @Override
            public void onRequestSuccess(Me me) {
                super.onRequestSuccess(me);
                ZiptApp.getSharedPreferences().setCustomBoolean("is_account_created", true);
                HashMap<String, String> postParams = new HashMap<>();
                postParams.put("name", signUpFragment.getName());
                postParams.put("email", signUpFragment.getEmail());
                postParams.put("push_token", pushToken);
                postParams.put("voip_push_token", pushToken);

                UsersApi.EditMyProfile beginEdit = new UsersApi.EditMyProfile(SignUp3Activity.this, postParams, null);
                getSpiceManager().execute(beginEdit, new CustomSpiceListener<MeApiResponse>(SignUp3Activity.this) {

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        super.onRequestFailure(spiceException);
                        if (loadingDialog != null && loadingDialog.isVisible()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onRequestSuccess(MeApiResponse baseModelResponse) {
                        super.onRequestSuccess(baseModelResponse);
                        // Chat sign-in is requested only when a push token was uploaded; otherwise
                        // the flow moves straight on.
                        if (!TextUtils.isEmpty(pushToken)) {
                            ZiptApp.getSharedPreferences().setCustomBoolean("IsPushTokenUploaded", true);
                            ZiptApp.getSharedPreferences().setPushRegistrationDone();
                            final SignInApi.SignInUUID signIn = new SignInApi.SignInUUID(SignUp3Activity.this);
                            getSpiceManager().execute(signIn,
                                    new CustomSpiceListener<SigninUUID>(SignUp3Activity.this, false) {
                                        @Override
                                        public void onRequestSuccess(final SigninUUID signInUUID) {
                                            super.onRequestSuccess(signInUUID);
                                            // The chat token is kept in memory through GlobalMe
                                            // and also written to the local Me row.
                                            if (signInUUID != null && signInUUID.data != null && !TextUtils.isEmpty(signInUUID.data.token)) {
                                                GlobalMe.getMe().setChatToken(signInUUID.data.token);
                                                // run() is called directly, so the DB write happens
                                                // on the callback's thread and finishes before
                                                // goForward below.
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            UsersSpice.saveMeDataToLocalDB(SignUp3Activity.this, null, null, null,
                                                                    null, null, null, null,
                                                                    null, null, null, null, null, null, signInUUID.data.token, null, null,
                                                                    String.valueOf(System.currentTimeMillis()));
                                                        } catch (DBWritingException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }.run();

                                            }
                                            goForward();
                                        }

                                        @Override
                                        public void onRequestFailure(SpiceException spiceException) {
                                            super.onRequestFailure(spiceException);
                                            goForward();
                                        }
                                    });
                        } else {
                            goForward();
                        }
                    }
                });
            }

        });
    }

    /**
     * Final step of sign-up. It records success analytics and the Tapjoy action and sets
     * isSignupFinished. It then resumes the contact sync if it was waiting, and replaces the
     * sign-up fragment with SyncContactsFragment on the back stack, so Back returns to the sign-up
     * form.
     */
    private void goForward() {

        ZiptApp.getSharedPreferences().setCustomBoolean("IsUserCreateDone", true);
        if (loadingDialog != null && loadingDialog.isVisible())
            loadingDialog.dismiss();
        success = "Yes";
        Map<String, Object> params = new HashMap<>();
        params.put("Picture", picture);
        params.put("Signup type", signupType);
        params.put("Success", success);
        Tools.trackEvent(SignUp3Activity.this, "Registration - Account created", params);
        Tapjoy.actionComplete("YOUR_TAPJOY_ACTION_ID");
        SignUpAlarmManager.cancelWakeUpSignal();
        isSignupFinished = true;
        // A phone book saved while the account was being made has not been synced yet.
        if (isSavingContactsToDBDone && !isSavingZiptContactsToDBDone)
            getZiptUsers();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.main_frame_layout, syncContactsFragment).addToBackStack(null).commit();
    }


    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    /**
     * From Android 6.0 (API 23) the camera permission is requested at run time when it is denied,
     * and onRequestPermissionsResult continues from there. If it is already granted, or on older
     * versions, CameraCropActivity opens at once under RESULT_CODE.
     */
    private void handleMarshmallowPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<String>();
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager
                    .PERMISSION_DENIED)
                permissionsList.add(android.Manifest.permission.CAMERA);

            if (!permissionsList.isEmpty())
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            else {
                Intent intent = new Intent(SignUp3Activity.this, CameraCropActivity.class);
                intent.putExtra("IntentType", "CameraIntent");
                startActivityForResult(intent, RESULT_CODE);
            }
        } else {
            Intent intent = new Intent(SignUp3Activity.this, CameraCropActivity.class);
            intent.putExtra("IntentType", "CameraIntent");
            startActivityForResult(intent, RESULT_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only grantResults[0] is checked, because the request above asks for CAMERA alone. If it
        // is granted the camera crop opens; otherwise a dialog explains that the camera is
        // disabled.
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // grantResults is empty when the permission request was interrupted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(SignUp3Activity.this, CameraCropActivity.class);
                    intent.putExtra("IntentType", "CameraIntent");
                    startActivityForResult(intent, RESULT_CODE);
                } else {
                    AlertDialog alertNoContacts = new AlertDialog.Builder(this)
                            .setMessage(R.string.camera_permissions_disabled)
                            .setPositiveButton(getString(R.string.okSmall), new
                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            dialog.dismiss();
                                        }
                                    })
                            .create();
                    alertNoContacts.show();
                }
                break;
            // Other request codes go to the superclass, which may belong to fragments or the base
            // activity.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Reads the device contacts through the ContentResolver, keeps them in phoneBookContacts and
     * saves them to the local DB. A successful save sets the flag to the returned Boolean; if
     * sign-up has already finished and the server sync has not run yet, it starts getZiptUsers. A
     * failed save clears the flag, and a failed read leaves everything unchanged.
     */
    private void getAllContacts(){
        ContentResolver resolver = this.getContentResolver();
        UsersSpice.GetAllContacts getAllContactsSpice = new UsersSpice.GetAllContacts(resolver);
        getSpiceOfflineManager().execute(getAllContactsSpice, new CustomSpiceListener<DBUsersHelper>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(DBUsersHelper dbUsersHelper) {
                super.onRequestSuccess(dbUsersHelper);
                phoneBookContacts = dbUsersHelper.getListOfUsers();
                UsersSpice.SaveContactsToDB saveContactsToDBSpice = new UsersSpice.SaveContactsToDB(dbUsersHelper.getListOfUsers());
                getSpiceOfflineManager().execute(saveContactsToDBSpice, new CustomSpiceListener<Boolean>(SignUp3Activity.this) {

                    @Override
                    public void onRequestSuccess(Boolean pBoolean) {
                        super.onRequestSuccess(pBoolean);
                        isSavingContactsToDBDone = pBoolean;
                        if (!isSavingZiptContactsToDBDone && isSignupFinished){
                            getZiptUsers();
                        }
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        super.onRequestFailure(spiceException);
                        isSavingContactsToDBDone = false;
                    }
                });
            }
        });
    }

    /**
     * Has two modes chosen by isSavingContactsToDBDone. Before the contacts are saved, it asks the
     * server which numbers in the in-memory list belong to app users. After they are saved, it
     * posts the contacts for web sync, then loads the app-user contacts from the DB and, once
     * sign-up has finished, hands them to SyncContactsFragment and runs forceFollow. When sign-up
     * has not finished, the results stay available through getPhoneBookZiptContacts.
     */
    private void getZiptUsers() {
        if (isSavingContactsToDBDone){
            // The callback replaces phoneBookContacts with the DB copy whenever it runs.
            FlowDBHandle.getInstance().getFlowUsers(new FlowDBHandle.OnUsersDataFetched(){
                @Override
                public void onUsersDataFetched(List<Users> dfData){
                    phoneBookContacts = dfData;
                }
            });
            UsersApi.ContactsSyncWeb contactsSyncWeb = new UsersApi.ContactsSyncWeb(phoneBookContacts);
            // The web sync runs on its own SpiceManager started with the application context; both
            // callbacks call shouldStop on it when they finish.
            SpiceManager sp = new CustomSpiceManager(SpringService.class);
            sp.start(getApplicationContext());
            sp.execute(contactsSyncWeb, new CustomSpiceListener<Boolean>(SignUp3Activity.this, false) {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    super.onRequestFailure(spiceException);
                    // Two-button error: the left button just closes it, and the right button
                    // closes it and retries the whole DB branch.
                    final ErrorDialog d = ErrorDialog.getInstance(ErrorDialog.DialogMode.TWO_BTN, null,null,
                            getString(R.string.e_d_while_web_sync));
                    d.setButtonLeftText(getString(R.string.dismiss));
                    d.setButtonLeftListener(new ErrorDialog.ButtonLeftListener() {
                        @Override
                        public void onLeftBtnClick() {
                            d.dismiss();
                        }
                    });
                    d.setButtonRightListener(new ErrorDialog.ButtonRightListener() {
                        @Override
                        public void onRightBtnClick() {
                            getZiptUsers();
                            d.dismiss();
                        }
                    });
                    d.show(getSupportFragmentManager(), ErrorDialog.TAG);
                    sp.shouldStop();
                }

                @Override
                public void onRequestSuccess(Boolean pBoolean) {
                    super.onRequestSuccess(pBoolean);
                    FlowDBHandle.getInstance().getZiptFlowUsers(new FlowDBHandle.OnUsersDataFetched(){
                        @Override
                        public void onUsersDataFetched(List<Users> dfData){
                            phoneBookZiptContacts = dfData;
                            Log.d("SINEK" , "phonebook zipt contacts dfData: " + phoneBookZiptContacts.size());
                            isSavingZiptContactsToDBDone = true;
                            if (isSignupFinished){
                                forceFollow();
                                syncContactsFragment.setSyncDone();
                                syncContactsFragment.setPhoneBookZiptUsers(phoneBookZiptContacts);
                            }
                        }
                    });
                    sp.shouldStop();
                }
            });
        } else {
            UsersApi.GetZiptContacts getZiptContacts = new UsersApi.GetZiptContacts(phoneBookContacts);
            getSpiceManager().execute(getZiptContacts, new CustomSpiceListener<WebContactsSync>(SignUp3Activity.this) {

                @Override
                public void onRequestSuccess(WebContactsSync response) {
                    super.onRequestSuccess(response);
                    // For each server entry, the first contact that has a number exactly equal to
                    // phoneNumber is marked as an app user. Its matching numbers are flagged, a
                    // photo URL is taken when present, and the contact is moved to
                    // phoneBookZiptContacts. For example, if the contacts are [X, Y] and only Y
                    // has the number, Y is moved and the list becomes [X]. Later server entries
                    // are not matched against contacts already moved.
                    for (WebContactsSyncData webContactsSyncData : response.data) {
                        int location = -1;
                        for (int i = 0; i < phoneBookContacts.size(); i++) {
                            boolean found = false;
                            Users user = phoneBookContacts.get(i);
                            for (Numbers number : user.getNumbers()) {

                                if (number.getNumber().equals(webContactsSyncData.phoneNumber)) {
                                    user.setZiptType(1);
                                    if (webContactsSyncData.images != null && !TextUtils.isEmpty(webContactsSyncData.images.original)) {
                                        user.setWebPhotoUrl(webContactsSyncData.images.original);
                                    }
                                    found = true;
                                    number.setIsZipt(1);
                                }
                            }
                            if (found) {
                                phoneBookZiptContacts.add(user);
                                location = i;
                                break;
                            }
                        }
                        // Removal happens after the search loop ends, so the list is not changed
                        // while it is being indexed.
                        if (location != -1) {
                            phoneBookContacts.remove(location);
                        }
                    }
                    // This re-enters getZiptUsers through the DB branch only when both conditions
                    // hold. If sign-up finishes later, the contacts-save callback or goForward
                    // carries the flow on.
                    if (isSavingContactsToDBDone && isSignupFinished){
                        getZiptUsers();
                    }
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    super.onRequestFailure(spiceException);
                }
            });
        }
    }
    /**
     * Returns the live list rather than a copy, so callers see later updates from getZiptUsers.
     */
    public List<Users> getPhoneBookZiptContacts(){
        return phoneBookZiptContacts;
    }
    public boolean isSavingPhonebookZiptContactsDone(){
        return isSavingZiptContactsToDBDone;
    }

    /**
     * Fetches the ambassador list and, only when the response reports success with data, sends a
     * follow request for each ambassador not yet followed whose shouldForceFollow is true. The
     * follow listeners add no handling beyond CustomSpiceListener's defaults.
     */
    private void forceFollow(){
        AmbassadorApi.GetAmbassadorList getAmbassadorList = new AmbassadorApi.GetAmbassadorList();
        getSpiceManager().execute(getAmbassadorList, new CustomSpiceListener<AmbassadorListData>(this, true) {
            @Override
            public void onRequestSuccess(AmbassadorListData ambassadorsData) {
                super.onRequestSuccess(ambassadorsData);
                if (ambassadorsData != null && ambassadorsData.success && ambassadorsData.data != null){
                    for (Ambassador ambassador : ambassadorsData.data){
                        if (!ambassador.isFollowing() && ambassador.shouldForceFollow()){
                            AmbassadorApi.FollowAmbassador followAmbassador = new AmbassadorApi.FollowAmbassador(ambassador.getId(),
                                    true, getApplicationContext());
                            getSpiceManager().execute(followAmbassador, new CustomSpiceListener<Boolean>(getActivity()) {
                            });
                        }
                    }
                }
            }
        });
    }
}
