/*
 * Collects an operator code, a username, a password and an optional phone number. On confirmation
 * it stores them in the MobileDialer preferences along with a country code derived from the phone.
 * It then sends a local broadcast asking for the SIP provider to restart, opens RootActivityBack1
 * in a fresh task, and finishes both itself and any open onboarding screen.
 */
package com.elvalio.itelmobiledialer.signup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.dialer.back.RootActivityBack1;
import com.elvalio.itelmobiledialer.service.DialerServiceConnection;
import com.elvalio.itelmobiledialer.util.ActivityHelper;
import com.elvalio.itelmobiledialer.util.PhoneNumberNormalizer;
import com.draronia.zipt.R;

public class OpenOPCodeActivity extends Activity
{

    private SharedPreferences prefs;

    private EditText usernameField;
    private EditText passwordField;
    private EditText phoneField;
    private EditText opCodeField;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_open_opcode);

        Context context = getApplicationContext();
        prefs = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);

        new DialerServiceConnection(this).bind();

        usernameField = (EditText) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password);
        phoneField = (EditText) findViewById(R.id.phone);
        opCodeField = (EditText) findViewById(R.id.opcode);

        // Fields are filled in from earlier stored values; the operator-code field is left empty.
        usernameField.setText(prefs.getString("username", ""));
        passwordField.setText(prefs.getString("password", ""));
        phoneField.setText(prefs.getString("phone", ""));

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ActivityHelper.activityResumed();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Hides the soft keyboard when the screen is left, using the username field's window token
        // for the window.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(usernameField.getWindowToken(), 0);
        ActivityHelper.activityPaused();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    public void onOk(View view)
    {

        String userName = usernameField.getText().toString();
        String userPassword = passwordField.getText().toString();
        String userPhoneNumber = phoneField.getText().toString();
        String userOperatorCode = opCodeField.getText().toString();
        // The phone number is optional, but the operator code, username and password must all be
        // non-empty or nothing is saved.
        if ((userName.length() == 0) || (userPassword.length() == 0) || (userOperatorCode.length() == 0))
        {
            Toast.makeText(this, "Please enter OPCode, Username and password and continue", Toast.LENGTH_LONG).show();
            return;
        }
        // An empty phone field falls back to the username, and the country code is derived from
        // whichever value is used.
        String phone = (userPhoneNumber.length() == 0) ? userName : userPhoneNumber;
        // commit() writes synchronously, so the new values are stored before the restart broadcast
        // is sent.
        prefs
                .edit()
                .putString("op_code", userOperatorCode)
                .putString("username", userName)
                .putString("password", userPassword)
                .putString("phone", phone)
                .putString("user_country_code", PhoneNumberNormalizer.getOwnCountryCode(phone))
                .commit();

        restartSipProvider();

		Intent intent = new Intent(this , RootActivityBack1.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        else
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
        finish();

        // Also finishes the onboarding screen if one is still registered in the static field.
        if (OnboardingActivity.currentActivity != null)
            OnboardingActivity.currentActivity.finish();
    }

    public void onCancel(View view)
    {
        this.finish();
    }

    /**
     * Delivered only to receivers registered with LocalBroadcastManager in this process for this
     * action. The presence of the extra marks the restart request; its value is empty.
     */
    private synchronized void restartSipProvider()
    {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("restart_sip_provider", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
