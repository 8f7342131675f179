/*
 * Settings screen for a retail switch, showing server IP, port, username, password, caller ID, IVR
 * extension and auto-start as preferences loaded from XML. onCreate fills each summary and
 * registers this activity as change listener, and onPreferenceChange validates the IP and
 * refreshes summaries as the user edits. onOk checks IP and port again and only then copies the
 * values into the "MobileDialer" store under keys such as "username" and "password" that other
 * screens read, returning RESULT_OK. onCancel returns RESULT_CANCELED without writing.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Toast;

import com.draronia.zipt.R;

import java.util.regex.Pattern;

public class RetailSettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    /**
     * The "MobileDialer" file; the preference widgets keep their own values in the preference
     * framework's store, and onOk copies them here.
     */
    private SharedPreferences sharedPrefs;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_preferences);
        setContentView(R.layout.options_layout);
        this.sharedPrefs = getApplicationContext().getSharedPreferences("MobileDialer", 0);
        String ip = this.sharedPrefs.getString("switch_ip", "0.0.0.0");
        EditTextPreference etp1 = (EditTextPreference) findPreference("switch_ip");
        etp1.getEditText().setKeyListener(IpKeyListenerFactory.getInstance());
        if (etp1 != null) {
            if (etp1.getText() == null || etp1.getText().equals("0.0.0.0") || etp1.getText().equals("")) {
                etp1.setSummary("No IP Specified.");
            } else {
                etp1.setSummary(ip);
            }
        }
        etp1.setOnPreferenceChangeListener(this);
        String port = this.sharedPrefs.getString("switch_port", "0");
        EditTextPreference etp2 = (EditTextPreference) findPreference("switch_port");
        if (etp2 != null) {
            if (etp2.getText() == null || etp2.getText().equals("")) {
                etp2.setSummary("No Port Specified.");
            } else {
                etp2.setSummary(port);
            }
        }
        etp2.setOnPreferenceChangeListener(this);
        String userName = this.sharedPrefs.getString("username", "");
        // Preference key "user_name" maps to the stored "username" key; likewise "caller_id" maps
        // to "phone" and "ivr_extension" to "ivr".
        EditTextPreference etp3 = (EditTextPreference) findPreference("user_name");
        if (etp3 != null) {
            if (etp3.getText() == null || etp3.getText().equals("")) {
                etp3.setSummary("No Username Specified.");
            } else {
                etp3.setSummary(userName);
            }
        }
        etp3.setOnPreferenceChangeListener(this);
        String callerID = this.sharedPrefs.getString("phone", "");
        EditTextPreference etp4 = (EditTextPreference) findPreference("caller_id");
        if (etp4 != null) {
            if (etp4.getText() == null || etp4.getText().equals("")) {
                etp4.setSummary("No Caller ID Specified.");
            } else {
                etp4.setSummary(callerID);
            }
        }
        etp4.setOnPreferenceChangeListener(this);
        String ivr_extension = this.sharedPrefs.getString("ivr", "");
        EditTextPreference etp5 = (EditTextPreference) findPreference("ivr_extension");
        if (etp5 != null) {
            if (etp5.getText() == null || etp5.getText().equals("")) {
                etp5.setSummary("No IVR Extension Specified.");
            } else {
                etp5.setSummary(ivr_extension);
            }
        }
        etp5.setOnPreferenceChangeListener(this);
        ((CheckBoxPreference) findPreference("auto_start_state")).setOnPreferenceChangeListener(this);
        getPreferenceScreen().setOnPreferenceChangeListener(this);
    }

    /**
     * Returning false rejects the edit and the preference keeps its old value; only the IP branch
     * can reject, and every other key is accepted after its summary is updated.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals("switch_ip")) {
            if (newValue.toString().equals("") || newValue.toString().equals("0.0.0.0")) {
                preference.setSummary("No IP Specified.");
            } else {
                newValue.toString();
                // split drops trailing empty parts, so "1.2.3." yields three parts and fails the
                // count check, as does "10.0.0".
                String[] PATTERN2 = newValue.toString().split("\\.");
                if (PATTERN2.length != 4) {
                    Toast.makeText(this, "Invalid IP Address!!", 1).show();
                    return false;
                }
                int i = 0;
                while (i < PATTERN2.length) {
                    try {
                        if (Integer.valueOf(PATTERN2[i]).intValue() > 255 || Integer.valueOf(PATTERN2[i]).intValue() < 0) {
                            Toast.makeText(this, "Invalid IP Address!!", 1).show();
                            return false;
                        }
                    } catch (Exception e) {
                        // a part that is not a number is rejected
                        Toast.makeText(this, "Invalid IP Address!!", 1).show();
                        return false;
                    }
                    i++;
                }
                // The summary changes only after all four parts pass.
                preference.setSummary(newValue.toString());
            }
        } else if (preference.getKey().equals("switch_port")) {
            if (newValue.toString().equals("")) {
                preference.setSummary("No Port Specified.");
            } else {
                preference.setSummary(newValue.toString());
            }
        } else if (preference.getKey().equals("user_name")) {
            if (newValue.toString().equals("")) {
                preference.setSummary("No Username Specified.");
            } else {
                preference.setSummary(newValue.toString());
            }
        } else if (preference.getKey().equals("caller_id")) {
            if (newValue.toString().equals("")) {
                preference.setSummary("No Caller ID Specified.");
            } else {
                preference.setSummary(newValue.toString());
            }
        } else if (preference.getKey().equals("ivr_extension")) {
            if (newValue.toString().equals("")) {
                preference.setSummary("No IVR Extension Specified.");
            } else {
                preference.setSummary(newValue.toString());
            }
        }
        return true;
    }

    public void onOk(View view) {
        String ipAddress = ((EditTextPreference) findPreference("switch_ip")).getText();
        String str_port = ((EditTextPreference) findPreference("switch_port")).getText();
        String userName = ((EditTextPreference) findPreference("user_name")).getText();
        String password = ((EditTextPreference) findPreference("password")).getText();
        String callerID = ((EditTextPreference) findPreference("caller_id")).getText();
        String ivr_extension = ((EditTextPreference) findPreference("ivr_extension")).getText();
        boolean auto_start_state = ((CheckBoxPreference) findPreference("auto_start_state")).isChecked();
        if (ipAddress == null || !Pattern.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$").matcher(ipAddress).matches()) {
            Toast.makeText(this, "please enter a valid ip", 3000).show();
        } else if (str_port != null && str_port.equalsIgnoreCase("0")) {
            Toast.makeText(this, "please enter a valid port", 3000).show();
        } else {
            // All fields are written in one synchronous commit before RESULT_OK is set for the
            // caller.
            SharedPreferences.Editor editor = this.sharedPrefs.edit();
            editor.putString("switch_ip", ipAddress);
            editor.putString("switch_port", str_port);
            editor.putString("ivr", ivr_extension);
            editor.putString("username", userName);
            editor.putString("password", password);
            editor.putString("phone", callerID);
            // The checkbox key "auto_start_state" is stored as "autostart".
            editor.putBoolean("autostart", auto_start_state);
            editor.commit();
            setResult(RESULT_OK);
            finish();
        }
    }

    public void onCancel(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
