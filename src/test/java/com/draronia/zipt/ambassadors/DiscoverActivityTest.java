/*
 * Drives the ambassador discovery screen through the Android test runtime, with the home screen,
 * the opened activity and condition waits supplied by AmbassadorsTestBase. The first test walks
 * one session in order: the full list, a name search, a follow checked on the server and on the
 * local user, the reordering once the search is cleared, the notification switch saved in shared
 * preferences, and the result code on finish. The second starts the screen from a list it is
 * handed, holding an ambassador the server does not know, and expects the follow to be refused.
 * names reads the visible rows in their order.
 */
package com.draronia.zipt.ambassadors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.ambassadors.models.data.AmbassadorListData;
import com.draronia.zipt.dialogs.ErrorDialog;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.database.models.GlobalMe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DiscoverActivityTest extends AmbassadorsTestBase {

    @Test
    public void listsSearchesFollowsAndSetsNotifications() throws Exception {
        HomeActivity home = home();
        // as the "all ambassadors" button and the bar's "Add" item open it
        DiscoverActivity.StartActivity(home);
        DiscoverActivity discover = opened(home, DiscoverActivity.class);
        final RecyclerView list = (RecyclerView) discover.findViewById(R.id.recyclerView);
        // The list fills only after a request, so the test waits for these two names in this exact
        // order instead of asserting at once.
        await(() -> names(list).equals(Arrays.asList("Amal Haddad", "Bruno Costa")));

        ((EditText) discover.findViewById(R.id.et_ambassador_search)).setText("bruno c");
        // The query is lowercase and runs across the space between first and last name, yet one
        // row still matches, so the filter ignores case and sees the full name.
        await(() -> names(list).equals(Arrays.asList("Bruno Costa")));

        list.getChildAt(0).findViewById(R.id.btnFollow).performClick();
        await(() -> list.getChildAt(0).findViewById(R.id.btnFollowing).getVisibility() == View.VISIBLE);
        // The follow is checked in two places: the server's record for ME, and the ambassador ids
        // kept on the local user as a bracketed list.
        assertEquals(Arrays.asList("7"), crm.following(ME));
        assertEquals("[7]", GlobalMe.getMe().getAmbassadors());

        // an emptied search lists everyone again, the followed one first
        ((EditText) discover.findViewById(R.id.et_ambassador_search)).setText("");
        await(() -> names(list).equals(Arrays.asList("Bruno Costa", "Amal Haddad")));

        ((SwitchCompat) discover.findViewById(R.id.switch_setting)).setChecked(true);
        await(() -> ZiptApp.getSharedPreferences().getCustomBoolean("AmbassadorNotification"));

        discover.finish();
        // After a follow, finishing the screen leaves RESULT_OK as its result code.
        assertEquals(Activity.RESULT_OK, shadowOf(discover).getResultCode());
    }

    @Test
    public void aFollowTheServerRefusesIsReported() throws Exception {
        HomeActivity home = home();
        // a list the ambassador strip held, with an ambassador the server no longer holds
        Ambassador gone = new Ambassador();
        gone.id = 99;
        gone.name = "Gone Away";
        gone.active = 1;
        // Id 99 is not held by the server, so a follow of this row has to fail.
        DiscoverActivity.StartActivity(new AmbassadorListData(new ArrayList<>(Arrays.asList(gone))), home);
        final DiscoverActivity discover = opened(home, DiscoverActivity.class);
        final RecyclerView list = (RecyclerView) discover.findViewById(R.id.recyclerView);
        await(() -> names(list).equals(Arrays.asList("Gone Away")));

        list.getChildAt(0).findViewById(R.id.btnFollow).performClick();
        await(() -> discover.getSupportFragmentManager().findFragmentByTag(ErrorDialog.TAG) != null);
        // After the refusal the Follow button is still visible, so the row shows no follow that
        // did not happen.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.btnFollow).getVisibility());
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only the child views attached at this moment are read, so rows scrolled out of view are
        // left out of the result.
        for (int i = 0; i < list.getChildCount(); i++) names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        return names;
    }
}
