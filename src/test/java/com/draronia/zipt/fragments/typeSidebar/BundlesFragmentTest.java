/*
 * Opens the bundles page from the side bar and waits until both offered bundles appear as rows,
 * using the child lookup of TopUp2FragmentTest.
 */
package com.draronia.zipt.fragments.typeSidebar;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.ZiptTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The bundles page of Home's side bar lists the bundles the CRM offers.
 */
public class BundlesFragmentTest extends ZiptTestBase {

    @Test
    public void theBundlesPageListsTheOfferedBundles() throws Exception {
        signedUp("+15550101", "Ada");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.sidebar_bundles).performClick();
        // Idling the main looper lets the side bar's fragment transaction commit before the
        // container is read.
        shadowOf(getMainLooper()).idle();
        // The page is found by container id, as whatever fragment currently sits in the side bar
        // container.
        Fragment bundles = home.getSupportFragmentManager().findFragmentById(R.id.fl_sidebar_container);
        final RecyclerView list = (RecyclerView) bundles.getView().findViewById(R.id.recycler_view_bundles);
        await(() -> TopUp2FragmentTest.child(list, "World 100") != null && TopUp2FragmentTest.child(list, "World 300") != null);
    }
}
