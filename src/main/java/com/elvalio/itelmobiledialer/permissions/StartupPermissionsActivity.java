/*
 * Shows the required-permissions screen and handles the answer to permission request code 111.
 * When PermissionChecker.allGranted accepts the results, it reports RESULT_OK, may start
 * DialerService, and closes. Otherwise, on API 23 and up, it offers a dialog to exit or to ask
 * again. openedFromActivity is read in onCreate and decides later whether the service is started.
 */
package com.elvalio.itelmobiledialer.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.draronia.zipt.R;

public class StartupPermissionsActivity extends AppCompatActivity {

    /**
     * Name of the component that launched this screen, from the "activity_opened_from" extra; null
     * when the extra is absent, in which case the service is not started.
     */
    String openedFromActivity = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup_permissions);
        openedFromActivity = getIntent().getStringExtra("activity_opened_from");

        Button grantButton = (Button) findViewById(R.id.grant_button);
        grantButton.setOnClickListener(new GrantButtonListener(this));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 111 is handled here; any other code goes to the superclass.
        if (requestCode == 111) {
            Log.i("StartupPermissions", "Received response for required permissions request.");

            if (PermissionChecker.allGranted(grantResults)) {
                Log.i("StartupPermissions", "All required permissions have been granted, starting DialerService.");

                // The result is set before finish() so a caller that used startActivityForResult
                // receives RESULT_OK.
                setResult(Activity.RESULT_OK);
                // The service is started only when the launcher passed DialerService's canonical
                // name; other callers just receive the result.
                if (openedFromActivity != null && openedFromActivity
                        .equals(DialerService.class.getCanonicalName())) {
                    Intent svcIntent = new Intent(StartupPermissionsActivity.this, DialerService.class);
                    startService(svcIntent);
                }

                finish();

            } else {
                Log.i("StartupPermissions", "Permissions were NOT granted. Showing exit dialog");

                // Below API 23 a refusal shows nothing and the screen stays open.
                if (Build.VERSION.SDK_INT >= 23) {
                    try {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setMessage("You did not grant required permissions. Do you want to exit?");
                        alertDialogBuilder.setPositiveButton("Exit", new ExitDialogListener(this));
                        alertDialogBuilder.setNegativeButton("Request Permission", new RequestPermissionListener(this));
                        // Not cancelable, so the dialog only closes through Exit or Request
                        // Permission.
                        alertDialogBuilder.setCancelable(false);

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


    @Override
    public void onBackPressed() {
        // Marks the result as cancelled before the default back handling finishes the activity.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

}
