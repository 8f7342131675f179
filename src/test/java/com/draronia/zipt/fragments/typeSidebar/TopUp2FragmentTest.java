/*
 * Drives the top-up page in two hosts under Robolectric: inside HomeActivity's sidebar, and as the
 * standalone TopUpActivity. Each test first makes a signed-up user with the "+1" country code
 * through signedUpInUs. It opens the page by clicking the sidebar entry and idling the main
 * looper, then finds views by the text they show, using child and shows rather than ids. The first
 * test taps the $10.00 offer and expects the error dialog and a balance still at 1.00. The second
 * taps the minutes banner: Home swaps in BundlesFragment, while TopUpActivity starts
 * BundlesActivity.
 */
package com.draronia.zipt.fragments.typeSidebar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draronia.zipt.BundlesActivity;
import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.TopUpActivity;
import com.draronia.zipt.ZiptTestBase;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.database.models.Me;
import com.draronia.zipt.dialogs.ErrorDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The top-up page: offers from the CRM, bought through Play billing (whose stand-in answers
 * unpaid), and the minutes banner that leads to the bundles.
 */
public class TopUp2FragmentTest extends ZiptTestBase {

    @Test
    public void anUnpaidTopUpShowsTheErrorAndLeavesTheBalance() throws Exception {
        signedUpInUs();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.sidebar_top_up).performClick();
        // The click only queues the fragment change, and idling the main looper commits it.
        // Without this, findFragmentById would not yet return the top-up fragment.
        shadowOf(getMainLooper()).idle();
        Fragment topUp = home.getSupportFragmentManager().findFragmentById(R.id.fl_sidebar_container);
        final RecyclerView offers = (RecyclerView) topUp.getView().findViewById(R.id.recycler_view_top_up_bonuses);
        // The offers arrive asynchronously, so the test polls until a direct child of the list
        // shows exactly "$10.00". child lays the list out on each call, which lets RecyclerView
        // add its rows.
        await(() -> child(offers, "$10.00") != null);

        child(offers, "$10.00").performClick();
        shadowOf(getMainLooper()).idle();
        ErrorDialog error = (ErrorDialog) home.getSupportFragmentManager().findFragmentByTag(ErrorDialog.TAG);
        // The failed purchase is checked by the dialog's message text, found through
        // ErrorDialog.TAG. The balance must still read 1.00 afterwards.
        assertEquals(home.getString(R.string.something_went_wrong), ((TextView) error.getView().findViewById(R.id.tv_message)).getText().toString());
        assertEquals("1.00", GlobalMe.getMe().getBalance());
    }

    @Test
    public void theMinutesBannerOpensTheBundles() throws Exception {
        signedUpInUs();
        // In Home's side bar the bundles page takes the top-up page's place
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.sidebar_top_up).performClick();
        shadowOf(getMainLooper()).idle();
        // In Home the banner click replaces the sidebar fragment and selects the bundles sidebar
        // entry, and both only show after the looper is idled.
        minutesBanner(home).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fl_sidebar_container) instanceof BundlesFragment);
        assertTrue(home.findViewById(R.id.sidebar_bundles).isSelected());

        // The top-up screen of the low-balance alert opens the bundles screen
        TopUpActivity topUp = Robolectric.buildActivity(TopUpActivity.class).setup().get();
        // In TopUpActivity the same banner starts an activity instead. The next started intent is
        // read straight from the shadow, with no idling needed.
        minutesBanner(topUp).performClick();
        assertEquals(BundlesActivity.class.getName(), shadowOf(topUp).getNextStartedActivity().getComponent().getClassName());
    }

    /** Sign-up also stores the country code of the number, which the top-up page reads. */
    private void signedUpInUs() {
        Me me = signedUp("+15550101", "Ada");
        // The country code is set on the record returned by sign-up and saved. GlobalMe.setMe is
        // called only after the save.
        me.setMyCountryPhoneCode("+1");
        me.save();
        GlobalMe.setMe();
    }

    private static View minutesBanner(FragmentActivity activity) {
        View pager = activity.findViewById(R.id.bundleViewPager);
        // Searches only the pager's direct children. If none shows the get500Minutes text this
        // returns null, and the caller's performClick then throws NullPointerException.
        View banner = child(pager, activity.getString(R.string.get500Minutes));
        return banner;
    }

    /** The direct child of the list or pager that shows the text. */
    static View child(View parent, String text) {
        // Measures and lays out the parent at a fixed 480 by 800 pixels first. Under Robolectric
        // nothing else lays views out, and a RecyclerView or pager adds its children during
        // layout, so the child count could otherwise be zero.
        parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 480, 800);
        ViewGroup group = (ViewGroup) parent;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Returns the direct child holding the match, not the inner TextView, so a click goes
            // to the whole row or page.
            if (shows(group.getChildAt(i), text)) return group.getChildAt(i);
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // The match is on the whole text and is case-sensitive: "$10.00" does not match "$10.00 +
        // bonus".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        // Walks every descendant depth first and stops at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
