/*
 * Opens an ambassador profile both by id and from an Ambassador object it is handed. The first
 * test checks the bio texts, then a follow and an unfollow that swap the Follow and Following
 * buttons and update the server and the local user, then the ask button opening the question
 * screen, and finally a cancelled result. The second uses an ambassador the server does not know
 * and expects an error dialog with no follow recorded.
 */
package com.draronia.zipt.ambassadors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.dialogs.ErrorDialog;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ProfileActivityTest extends AmbassadorsTestBase {

    @Test
    public void showsTheBioFollowsUnfollowsAndAsks() throws Exception {
        HomeActivity home = home();
        // as a tap on a discover row opens it, by id
        ProfileActivity.StartActivity("3", home);
        final ProfileActivity profile = opened(home, ProfileActivity.class);
        assertTrue(texts(profile).containsAll(Arrays.asList("Amal Haddad", "Travels on a budget", "Tips from forty countries", "Ask Amal")));

        profile.findViewById(R.id.btnFollow).performClick();
        // Follow and Following are two buttons that swap visibility, and the hidden one is GONE,
        // not INVISIBLE.
        await(() -> profile.findViewById(R.id.btnFollowing).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, profile.findViewById(R.id.btnFollow).getVisibility());
        assertEquals(Arrays.asList("3"), crm.following(ME));
        assertEquals("[3]", GlobalMe.getMe().getAmbassadors());

        profile.findViewById(R.id.btnFollowing).performClick();
        await(() -> profile.findViewById(R.id.btnFollow).getVisibility() == View.VISIBLE);
        // The unfollow leaves the server list empty; only the server side is checked here.
        assertEquals(Collections.emptyList(), crm.following(ME));

        profile.findViewById(R.id.ask_button).performClick();
        AskActivity ask = opened(profile, AskActivity.class);
        assertTrue(texts(ask).contains("Amal Haddad"));

        profile.finish();
        // Finishing the profile reports RESULT_CANCELED even though a follow and an unfollow took
        // place.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(profile).getResultCode());
    }

    @Test
    public void aFollowTheServerRefusesIsReported() throws Exception {
        HomeActivity home = home();
        // an ambassador from a list the server no longer holds
        Ambassador gone = new Ambassador();
        gone.id = 99;
        gone.name = "Gone Away";
        gone.websiteLink = "";
        gone.active = 1;
        ProfileActivity.StartActivity(gone, home);
        final ProfileActivity profile = opened(home, ProfileActivity.class);

        profile.findViewById(R.id.btnFollow).performClick();
        await(() -> profile.getSupportFragmentManager().findFragmentByTag(ErrorDialog.TAG) != null);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btnFollow).getVisibility());
        // The refused follow records nothing on the server, checked together with the Follow
        // button staying visible.
        assertEquals(Collections.emptyList(), crm.following(ME));
    }
}
