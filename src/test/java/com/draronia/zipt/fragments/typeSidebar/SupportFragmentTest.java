/*
 * Opens the support page from the side bar and follows its two entries. The support entry starts a
 * chooser wrapping a send intent addressed to the help desk. The about entry starts AboutActivity,
 * which is then built from that same intent to check its version line.
 */
package com.draronia.zipt.fragments.typeSidebar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.ZiptTestBase;
import com.elvalio.itelmobiledialer.dialer.back.AboutActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The support page of Home's side bar: mail to support, and the About screen (the dialer's, which
 * zipt shares).
 */
public class SupportFragmentTest extends ZiptTestBase {

    @Test
    public void supportMailsTheHelpdeskAndAboutShowsTheVersion() throws Exception {
        signedUp("+15550101", "Ada");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.sidebar_support).performClick();
        shadowOf(getMainLooper()).idle();
        Fragment support = home.getSupportFragmentManager().findFragmentById(R.id.fl_sidebar_container);
        assertTrue(support instanceof SupportFragment);

        support.getView().findViewById(R.id.support).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call gets the about
        // intent and not this one.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // EXTRA_EMAIL holds an array of addresses, so it is compared as a list, which checks the
        // elements.
        assertEquals(Arrays.asList("support@helpdesk.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));

        support.getView().findViewById(R.id.about).performClick();
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // Building AboutActivity from the captured intent gives it the same extras that home sent.
        Activity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The expected version line is the version resource string, a space, then 1.0.
        assertEquals(home.getString(R.string.version) + " 1.0", ((TextView) aboutScreen.findViewById(R.id.aboutAppVersion)).getText().toString());
    }
}
