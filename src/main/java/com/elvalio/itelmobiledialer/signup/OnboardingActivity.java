/*
 * Shows the onboarding pages in a ViewFlipper that the user swipes through, and routes the user to
 * sign-up, operator-code entry or the main screen. onCreate binds a dialer service connection and
 * records the language setting. onResume restarts the activity if that setting changed, and goes
 * straight to RootActivityBack1 when a username and password are stored. The static
 * currentActivity reference lets other screens finish this one; onDestroy unbinds the connection
 * and clears that reference.
 */
package com.elvalio.itelmobiledialer.signup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.facebook.appevents.AppEventsLogger;
import com.mobileapptracker.MobileAppTracker;
import com.elvalio.itelmobiledialer.dialer.back.RootActivityBack1;
import com.elvalio.itelmobiledialer.dialer.back.SignupActivityback;
import com.elvalio.itelmobiledialer.service.DialerServiceConnection;
import com.draronia.zipt.R;

public class OnboardingActivity extends Activity
{
    /**
     * Set in onCreate and cleared in onDestroy; OpenOPCodeActivity uses it to close onboarding
     * after a successful entry.
     */
    public static Activity currentActivity = null;
    private ViewFlipper flipper;
    private float touchStartX;
    private SharedPreferences prefs;
    /**
     * Holds the language preference as read at creation; onResume compares it with the current
     * value to detect a change made since then.
     */
    private int languageIso;
    DialerServiceConnection serviceConnector = null;

    // stops the connected service and closes the activity
    static void stopServiceAndFinish(OnboardingActivity activity)
    {
        // The service is stopped only if the connection has already delivered a service instance;
        // the activity finishes either way.
        if (activity.serviceConnector != null && activity.serviceConnector.getService() != null)
        {
            activity.serviceConnector.getService().stopSelf();
        }
        activity.finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        currentActivity = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding);

        prefs = getSharedPreferences("MobileDialer" , Context.MODE_PRIVATE);

        flipper = (ViewFlipper) findViewById(R.id.onboardingFlipper);

        serviceConnector = new DialerServiceConnection(this).bind();

        languageIso = prefs.getInt("language_iso" , 0);

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobileAppTracker.getInstance().setReferralSources(this);
        MobileAppTracker.getInstance().measureSession();
        int state_language_iso =   prefs.getInt("language_iso" , 0);

        // Relaunching with the original intent recreates the screen, so its layout is inflated
        // again under the new language value. Execution continues after finish(), so the
        // credentials check below still runs.
        if(languageIso != state_language_iso)
        {
            Intent intent =  getIntent(); // get the started activity intent
            finish(); //finish current activity
            startActivity(intent);
        }

        AppEventsLogger.activateApp(this);
        // Users who are already signed up skip onboarding. NEW_TASK together with CLEAR_TASK
        // clears the task before RootActivityBack1 opens, so back does not return here.
        if (hasCredentials())
        {
            Toast.makeText(this, "You have already signed up." , Toast.LENGTH_SHORT).show();
            Intent newIntent = new Intent(this , RootActivityBack1.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            else
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(newIntent);
            this.finish();
        }
    }

    @Override
    protected void onPause()
    {
        AppEventsLogger.deactivateApp(this);
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        if (serviceConnector != null)
            serviceConnector.unbind();
        currentActivity = null;
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchevent)
    {
        // A swipe is read as the horizontal distance between ACTION_DOWN and ACTION_UP; equal
        // positions change nothing.
        switch (touchevent.getAction())
        {
            // when user first touches the screen we get the x coordinate
            case MotionEvent.ACTION_DOWN:
            {
                touchStartX = touchevent.getX();
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                float currentX = touchevent.getX();

                // Handling left to right screen swap.
                if (touchStartX < currentX)
                {
                    // A right swipe stops at the first page, because ViewFlipper.showPrevious
                    // would otherwise wrap around to the last page.
                    if (flipper.getDisplayedChild() == 0)
                        break;


                    // set the required Animation type to ViewFlipper
                    // The previous screen will come in from Left and current Screen will go OUT from Right
                    flipper.setInAnimation(this, R.anim.in_from_left);
                    flipper.setOutAnimation(this, R.anim.out_to_right);
                    // Show previous screen
                    flipper.showPrevious();

                }

                // Handling right to left screen swap.
                if (touchStartX > currentX)
                {
                    // A left swipe likewise stops at the last page, because showNext would wrap
                    // around to the first.
                    if (flipper.getDisplayedChild() == flipper.getChildCount() - 1)
                        break;


                    // next screen will come in from Right and current Screen will go OUT from Left
                    flipper.setInAnimation(this , R.anim.in_from_right);
                    flipper.setOutAnimation(this , R.anim.out_to_left);

                    // while going from right to left, we need to go to
                    // next screen
                    flipper.showNext();

                    break;
                }
            }
            // A right swipe that reaches the end of the ACTION_UP case falls through to this
            // break.
            default:
                break;
        }
        // Returning false reports the event as not consumed, whatever the action was.
        return false;
    }

    public void login(View view)
    {
    }

    public void signup(View view)
    {
        // Routing depends on stored preferences. With no op_code, the operator-code form opens.
        // With an op_code but a missing username or password, the sign-up screen opens with
        // signup_type 2. With all of them present, the main screen opens in a fresh task.
        Intent intent = null;
        if (prefs.getString("op_code", "").length() == 0)
        {
            intent = new Intent (this, OpenOPCodeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        else if (hasCredentials() == false)
        {
            intent = new Intent (this, SignupActivityback.class);
            intent.putExtra("signup_type", 2);
        }
        else
        {
            Toast.makeText(this, "You have already signed up." , Toast.LENGTH_SHORT).show();

            intent = new Intent(this , RootActivityBack1.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            else
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
    }
    /**
     * True only when both the username and the password are non-empty.
     */
    private boolean hasCredentials() {
        String username = prefs.getString("username", "");
        String password = prefs.getString("password", "");
        return !(username.length() == 0 || password.length() == 0);
    }

    /**
     * Replaces the default back behaviour with an exit dialog. The back press itself does not
     * finish the activity; the dialog's button listeners receive both this activity and the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogue_exit);
        dialog.show();
        dialog.setCancelable(true);
        View okButton = dialog.findViewById(R.id.exit_dialogue_button_ok);
        okButton.setOnClickListener(new ExitDialogOkListener(this, dialog));

        View cancelButton = dialog.findViewById(R.id.exit_dialogue_button_cancel);
        cancelButton.setOnClickListener(new ExitDialogCancelListener(this, dialog));
    }

}
