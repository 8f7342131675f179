/*
 * Runs phone-number signup. The user picks a country, enters or confirms a number, and agrees to
 * have a password delivered by SMS or voice call. The screen then switches to password entry,
 * where the typed password is stored and activation is posted. onCreate wires the views and
 * registers smsReceiver both on the local broadcast bus and for system SMS_RECEIVED intents. It
 * also presets the country from the SIM's ISO code and the number from the device's line numbers,
 * then calls resetViews to start in number entry. Package-private static helpers act on a
 * passed-in activity: they switch to password entry, show or dismiss the two progress dialogs, and
 * send local broadcasts.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.util.ActivityHelper;
import com.elvalio.itelmobiledialer.util.CountryData;
import com.elvalio.itelmobiledialer.util.TelephonyInfo;
import com.draronia.zipt.R;

import java.util.ArrayList;

public class SignupActivityback extends Activity {
    /**
     * Dialog ids for showDialog and onCreateDialog; each one maps to exactly one case in the
     * switch there.
     */
    private static final short CHECK_NUMBER = 1;
    private static final short EXIT = 3;
    private static final short SIGNUP = 4;
    Button signupButton;
    Button activateButton;
    Button noSmsButton;
    Button resendButton;
    EditText numberField;
    ProgressDialog smsWaitDialog;
    ProgressDialog signupProgressDialog;
    CountDownTimer countDownTimer;
    SharedPreferences preferences;
    TextView titleText;
    TextView infoText;
    String phoneNumber;
    ArrayList<String> phoneNumbers;
    Button countryButton;
    boolean active = false;
    TextView countryCodeText;
    private Drawable arrowDrawable;
    private String simCountryIso;
    private boolean countryFound;
    /**
     * One instance serves two sources: onCreate registers it with LocalBroadcastManager and with
     * the system, and onDestroy undoes both.
     */
    private BroadcastReceiver smsReceiver = new SignupReceiver(this);

    /**
     * Volatile, so a write on one thread is visible to readers on others; markSmsReceived sets it
     * and onResend clears it.
     */
    volatile boolean smsReceived = false;

    /**
     * Sends a single key/value extra under the dialer GUI action through LocalBroadcastManager, so
     * only receivers registered in this process on that manager get it.
     */
    static void sendDialerGuiMessage(SignupActivityback activity, String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Broadcasts "splash_intent" with an "exit" extra to receivers on the local bus, then finishes
     * this screen.
     */
    static void exitApplication(SignupActivityback activity) {
        Intent intent = new Intent("splash_intent");
        intent.putExtra("exit", "");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        activity.finish();
    }

    /**
     * Nulling the field after dismiss makes a repeated call a no-op, so callers need not know
     * whether the dialog is still up.
     */
    static void dismissSmsWaitDialog(SignupActivityback activity) {
        if (activity.smsWaitDialog != null) {
            activity.smsWaitDialog.dismiss();
            activity.smsWaitDialog = null;
        }
    }

    static void dismissSignupProgressDialog(SignupActivityback activity) {
        if (activity.signupProgressDialog != null) {
            activity.signupProgressDialog.dismiss();
            activity.signupProgressDialog = null;
        }
    }

    // Always reports true so callers can use it inline.
    static boolean markSmsReceived(SignupActivityback activity) {
        activity.smsReceived = true;
        return true;
    }

    /**
     * Indeterminate spinner with an empty title; the reference is kept so dismissSmsWaitDialog can
     * close it later.
     */
    static void showSmsWaitDialog(SignupActivityback activity) {
        activity.smsWaitDialog = ProgressDialog.show(activity, "", activity.getString(R.string.waiting_for_sms), true);
    }

    /**
     * Switches to password entry by hiding the signup and country controls and showing the
     * activate, resend and no-SMS buttons. The same numberField is cleared so it now takes the
     * password that onActivate reads. resetViews does the reverse, so keep the two in step when
     * views change.
     */
    static void showActivationViews(SignupActivityback activity) {
        activity.signupButton.setVisibility(View.INVISIBLE);
        activity.countryButton.setVisibility(View.GONE);
        activity.countryCodeText.setVisibility(View.GONE);
        activity.activateButton.setVisibility(View.VISIBLE);
        activity.resendButton.setVisibility(View.VISIBLE);
        activity.noSmsButton.setVisibility(View.VISIBLE);
        activity.numberField.setText("");
        // Undoes the setFocusable(false) that onActivityResult applies after a number is picked
        // from the list; making a view focusable in touch mode also makes it focusable.
        activity.numberField.setFocusableInTouchMode(true);
        activity.titleText.setText(R.string.signup_text_2);
        activity.infoText.setText(R.string.signup_info_2);
    }

    static void showSignupProgressDialog(SignupActivityback activity) {
        activity.signupProgressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.singup_in_progress), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);

        signupButton = (Button) findViewById(R.id.signup);
        activateButton = (Button) findViewById(R.id.signup2);
        resendButton = (Button) findViewById(R.id.resend);
        noSmsButton = (Button) findViewById(R.id.nosms);
        titleText = (TextView) findViewById(R.id.text1);
        infoText = (TextView) findViewById(R.id.text2);
        numberField = (EditText) findViewById(R.id.numberfield);

        preferences = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);

        // The local registration receives in-app signup intents and the system registration
        // receives incoming SMS; both use the same receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, new IntentFilter("com.elvalio.itelmobiledialer.signupintent"));
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

        countryButton = (Button) findViewById(R.id.button_select_country);
        countryCodeText = (TextView) findViewById(R.id.text_country_code);

        // 30x30 down-arrow, attached to the right of the country button only after a manual pick
        // in onActivityResult.
        Drawable d = getResources().getDrawable(R.drawable.arrow_down);
        arrowDrawable = d;
        int h = 30;
        int w = h;
        arrowDrawable.setBounds(0, 0, w, h);

        countryFound = false;
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        simCountryIso = telephonyManager.getSimCountryIso();
        phoneNumbers = TelephonyInfo.getInstance(this).getPhoneNumbers();

        // The SIM ISO code can be empty when unavailable. In that case, or when CountryData has no
        // entry (-1), the button keeps its layout defaults and countryFound stays false.
        if (simCountryIso != null && simCountryIso.length() != 0) {
            int countryIndex = CountryData.indexOfIsoCode(simCountryIso);
            if (countryIndex != -1) {
                Drawable myIcon = this.getResources().getDrawable(CountryData.flagIcons[countryIndex]);
                myIcon.setBounds(0, 0, 60, 40);
                // Flag only, with no arrow on the right, unlike the drawables set after a manual
                // pick.
                countryButton.setCompoundDrawables(myIcon, null, null, null);
                countryButton.setText("  " + CountryData.countryNames[countryIndex] + "  ");

                countryCodeText.setText(CountryData.countryCodes[countryIndex]);
                countryFound = true;
            }
        }

        countryButton.setOnClickListener(new CountryPickListener(this));


        phoneNumbers = new ArrayList<String>();
        TelephonyManager tMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        simCountryIso = tMgr.getSimCountryIso();
        phoneNumbers = TelephonyInfo.getInstance(this).getPhoneNumbers();


        // A single line number fills the field directly. With several, a blank entry is inserted
        // at index 0 before the list goes to ConfirmDialogue, e.g. ["a","b"] becomes ["","a","b"].
        // A null or empty list leaves the field untouched.
        if (phoneNumbers != null && phoneNumbers.size() == 1) {
            numberField.setText(phoneNumbers.get(0));
        } else if (phoneNumbers != null && phoneNumbers.size() > 1) {
            Bundle extras = new Bundle();
            phoneNumbers.add(0, "");
            extras.putSerializable("PhoneList", phoneNumbers);
            Intent i1 = new Intent(this, ConfirmDialogue.class);
            i1.putExtra("Action", "PickFromMultipleContactsForMultipleLineNumbers");
            i1.putExtra("ListOfNumbers", extras);
            // Request code 0; onActivityResult recognises this reply by its "Return Action" extra
            // rather than by the code.
            startActivityForResult(i1, 0);
        }

        Display display = getWindowManager().getDefaultDisplay();
        int screenHeight;
        // Display.getSize exists from API 13 on; older releases fall back to getHeight.
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            display.getSize(size);
            screenHeight = size.y;
        } else {
            screenHeight = display.getHeight();
        }
        // Below 480 px of height the info bar is set to GONE, so it takes no space at all.
        if (screenHeight < 480) {
            View v = findViewById(R.id.infobar);
            v.setVisibility(View.GONE);
        }

        // Leaves the screen in number entry whatever the setup above changed.
        resetViews();
    }

    @Override
    protected void onDestroy() {
        // Each registration from onCreate is removed from its own manager; both are needed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
        unregisterReceiver(smsReceiver);
        super.onDestroy();
    }

    /**
     * Returns to number entry and clears phoneNumber, but leaves numberField's text alone;
     * onResend clears that itself.
     */
    private void resetViews() {
        phoneNumber = "";
        signupButton.setVisibility(View.VISIBLE);
        countryButton.setVisibility(View.VISIBLE);
        countryCodeText.setVisibility(View.VISIBLE);
        activateButton.setVisibility(View.INVISIBLE);
        resendButton.setVisibility(View.INVISIBLE);
        noSmsButton.setVisibility(View.INVISIBLE);

        titleText.setText(R.string.signup_text_1);
        infoText.setText(R.string.signup_info_1);
    }

    /**
     * Builds phoneNumber from the country-code text plus the field text, e.g. "44" + "7700900123"
     * gives "447700900123". An empty field or a dialer that is not ready gives a toast; otherwise
     * the SIGNUP confirmation opens.
     */
    public void onSignUp(View view) {
        // resetViews runs first so a repeated tap also goes back to number entry; it blanks
        // phoneNumber, which the next line rebuilds.
        resetViews();
        phoneNumber = countryCodeText.getText().toString() + numberField.getText().toString();
        if (numberField.getText().length() == 0) {
            Toast.makeText(this, R.string.empty_number_alert, 2000).show();
        } else if (!ActivityHelper.isDialerReady()) {
            Toast.makeText(this, R.string.dialer_not_ready, 2000).show();
        } else {
            // Activity caches managed dialogs per id, so removing it first forces onCreateDialog
            // to rebuild the message with the current phoneNumber.
            removeDialog(SIGNUP);
            showDialog(SIGNUP);
        }
    }

    public void onResend(View view) {
        smsReceived = false;
        numberField.setText("");
        resetViews();
    }

    public void onVoice(View view) {
        // Rebuilt each time for the same reason as SIGNUP; the text uses whatever phoneNumber the
        // last onSignUp or list pick left.
        removeDialog(CHECK_NUMBER);
        showDialog(CHECK_NUMBER);
    }

    /**
     * Reads the password from numberField, which showActivationViews repurposed for this. The
     * value is stored under "TEMP_PIN" with a synchronous commit, so it is written before
     * ActivateRunnable runs.
     */
    public void onActivate(View view) {
        if (numberField.getText().length() == 0) {
            Toast.makeText(this, R.string.empty_password_alert, 2000).show();
        } else {
            preferences.edit().putString("TEMP_PIN", numberField.getText().toString()).commit();
            // Posting defers the work until this click handler has returned, on the thread that
            // created the Handler.
            new Handler().post(new ActivateRunnable(this));
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case EXIT:
                dialog = new AlertDialog.Builder(this).setIcon(R.mipmap.icon).setMessage(R.string.exit_confirmation).setTitle(R.string.exit_title).setPositiveButton(R.string.yes_button, new ExitYesListener(this)).setNegativeButton(R.string.no_button, null).create();
                break;
            case CHECK_NUMBER:
                // The text is built from phoneNumber at creation time, which is why callers remove
                // the cached dialog before showing it.
                String mesg = "System will call to " + phoneNumber + " and you will hear your " + getString(R.string.app_name) + " account password through IVR. Do you want to continue?";
                dialog = new AlertDialog.Builder(this).setIcon(R.mipmap.icon).setTitle(R.string.continue_button).setMessage(mesg).setPositiveButton(R.string.ok_button, new CallOkListener(this)).setNegativeButton(R.string.cancel, new CallCancelListener(this)).create();
                break;
            case SIGNUP:
                String mesg2 = "System will SMS your " + getString(R.string.app_name) + " account password to " + phoneNumber + ". Do you want to continue?";
                dialog = new AlertDialog.Builder(this).setIcon(R.mipmap.icon).setTitle(R.string.continue_button).setMessage(mesg2).setPositiveButton(R.string.ok_button, new SmsOkListener(this)).setNegativeButton(R.string.cancel, new SmsCancelListener(this)).create();
                break;
        }
        return dialog;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        KeyCharacterMap kmap = KeyCharacterMap.load(event.getDeviceId());
        int c = kmap.getNumber(keyCode);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog(EXIT);
        }
        return false;
    }

    /**
     * Same broadcast path as sendDialerGuiMessage with a "restart_sip_provider" extra;
     * synchronized on the activity, so concurrent callers send one at a time.
     */
    final synchronized void restartSipProvider() {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("restart_sip_provider", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Replies without data change nothing. A reply marked with "Return Action" comes from the
        // line-number picker; any other reply is treated as a country pick carrying "CountryCode".
        if (data != null) {
            if (data.hasExtra("Return Action") && data.getStringExtra("Return Action").equals("PickFromMultipleContactsForMultipleLineNumbers")) {
                phoneNumber = data.getStringExtra("NumberPicked");
                numberField.setText(phoneNumber);
                // Locks the picked number against focus; showActivationViews makes the field
                // focusable again.
                numberField.setFocusable(false);
            } else {
                // The dialing code is stored in simCountryIso and looked up by code, not by ISO
                // name.
                simCountryIso = data.getStringExtra("CountryCode");
                int countryIndex = CountryData.indexOfCountryCode(simCountryIso);
                Drawable myIcon = this.getResources().getDrawable(CountryData.flagIcons[countryIndex]);
                myIcon.setBounds(0, 0, 60, 40);
                // The flag and arrow change for any country reply, but the name and code text
                // change only for request 100 with RESULT_OK.
                countryButton.setCompoundDrawables(myIcon, null, arrowDrawable, null);
                if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
                    countryButton.setText("  " + CountryData.countryNames[countryIndex] + "  ");
                    countryCodeText.setText(data.getStringExtra("CountryCode"));
                }
            }
        }

    }

}
