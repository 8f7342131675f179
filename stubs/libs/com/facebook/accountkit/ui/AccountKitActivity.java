// Stand-in for Facebook Account Kit (com.facebook.android:account-kit-sdk; its dependencies are not served and the
// service is closed). No SMS code can be sent here, so the sign-in screen takes the number that the user typed as
// verified: it becomes the current account and a token is handed back. Without a number it is cancelled.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;

import java.util.UUID;

public class AccountKitActivity extends Activity {
    public enum ResponseType {
        CODE, TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountKitConfiguration configuration = (AccountKitConfiguration) getIntent()
                .getSerializableExtra("com.facebook.accountkit.sdk.ACCOUNT_KIT_ACTIVITY_CONFIGURATION");
        String token = null;
        if (configuration != null && configuration.initialPhoneNumber != null) {
            AccountKit.setCurrentAccount(new Account(configuration.initialPhoneNumber));
            token = UUID.randomUUID().toString();
        }
        setResult(token != null ? RESULT_OK : RESULT_CANCELED,
                new Intent().putExtra("account_kit_log_in_result", new AccountKitLoginResult(token)));
        finish();
    }
}
