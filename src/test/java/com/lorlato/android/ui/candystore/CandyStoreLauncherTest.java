/*
 * Opens the store front through CandyStoreLauncher from a bare host activity and counts successful
 * launches through the listener. openStoreFront checks the launcher's intent and then builds the
 * store front from it, because Robolectric records started activities rather than running them.
 * The tests cover the newest stickers on the first screen, the maintenance screen taking over and
 * then being lifted, and the banner strip telling taps from slow drags, including taps made before
 * any banner has loaded.
 */
package com.lorlato.android.ui.candystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorlato.android.PicoManager;
import com.lorlato.android.StoreTestBase;
import com.lorlato.android.ui.R;
import com.lorlato.android.user.PicoUser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CandyStoreLauncherTest extends StoreTestBase {
    private Activity host;
    /**
     * A one-element final array lets the anonymous listener count launches across the test.
     */
    private final int[] launches = new int[1];
    private final CandyStoreLauncher.LaunchStoreFrontListener listener = new CandyStoreLauncher.LaunchStoreFrontListener() {
        @Override
        public void onLaunchSuccess(Context launcherContext, CandyStoreLauncher launcher) {
            launches[0]++;
        }

        @Override
        public void onLaunchFail(Context launcherContext, CandyStoreLauncher launcher) {
        }
    };

    @Before
    public void openHost() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private PCStoreFrontActivity openStoreFront() {
        CandyStoreLauncher.getInstance().launchStoreFront(host, listener);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PCStoreFrontActivity.class.getName(), started.getComponent().getClassName());
        // setup runs the store front through its full start, so its views exist and its first
        // fetches have been sent.
        return Robolectric.buildActivity(PCStoreFrontActivity.class, started).setup().get();
    }

    @Test
    public void theStoreFrontOpensWithTheNewestStickersAndReportsItsLaunch() throws Exception {
        PCStoreFrontActivity storeFront = openStoreFront();
        // The launcher reports exactly one success for the one store front opened.
        assertEquals(1, launches[0]);
        final ViewGroup newestStickers = (ViewGroup) ((ViewGroup) storeFront.findViewById(R.id.newest_stickers_scrollview)).getChildAt(0);
        await(() -> newestStickers.getChildCount() > 0);
    }

    @Test
    public void inMaintenanceTheMaintenanceScreenTakesTheStoreFrontsPlaceUntilClosed() throws Exception {
        final PCStoreFrontActivity storeFront = openStoreFront();
        // Maintenance is switched on at the server, but the SDK notices it only with its next
        // request, which selecting the second tab sends.
        server.setMaintenance(true);
        ((TabLayout) storeFront.findViewById(R.id.pc_storefront_tabs)).getTabAt(1).select();
        await(() -> PicoManager.getInstance().isMaintenanceMode());
        // The maintenance screen is started from the application, not from the host, so its intent
        // is read from the application's shadow.
        Intent maintenance = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PCMaintenanceModeActivity.class.getName(), maintenance.getComponent().getClassName());
        // During maintenance, a new launch starts no activity and adds no success, so the count
        // stays at 1.
        CandyStoreLauncher.getInstance().launchStoreFront(host, listener);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(1, launches[0]);

        PCMaintenanceModeActivity maintenanceScreen = Robolectric.buildActivity(PCMaintenanceModeActivity.class, maintenance).setup().get();
        maintenanceScreen.findViewById(R.id.maintenance_close_button).performClick();
        // Closing the maintenance screen must also finish the store front behind it.
        await(storeFront::isFinishing);

        server.setMaintenance(false);
        // Maintenance mode clears only after a new server answer, and the user-info fetch provides
        // one.
        PicoUser.currentUser().fetchInfoFromServer();
        await(() -> !PicoManager.getInstance().isMaintenanceMode());
    }

    @Test
    public void aBannerOpensOnATapButNotAfterASlowDrag() throws Exception {
        PCStoreFrontActivity storeFront = openStoreFront();
        final PCStoreFrontBannerHorizontalScrollView banners = (PCStoreFrontBannerHorizontalScrollView) storeFront.findViewById(R.id.pc_storefront_banner_scrollview);
        await(() -> banners.getWidth() > 0 && banners.getContainer().getChildCount() > 0);
        // Dragged slowly and let go, the strip only snaps back to its page.
        banners.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
        banners.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 200, 10, 0));
        banners.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 200, 10, 0));
        assertNull(shadowOf(storeFront).getNextStartedActivity());

        // A 100 ms touch with no move at x=10 counts as a tap on the banner there, which starts an
        // activity.
        banners.dispatchTouchEvent(MotionEvent.obtain(3000, 3000, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banners.dispatchTouchEvent(MotionEvent.obtain(3000, 3100, MotionEvent.ACTION_UP, 10, 10, 0));
        assertNotNull(shadowOf(storeFront).getNextStartedActivity());
    }

    @Test
    public void aTapOnTheBannerStripBeforeItsBannersHaveLoadedIsIgnored() throws Exception {
        // Offline the banners' events never come.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PCStoreFrontActivity storeFront = openStoreFront();
        final View banners = storeFront.findViewById(R.id.pc_storefront_banner_scrollview);
        // Waiting for a width makes the touches land on a laid-out strip whose container never
        // fills.
        await(() -> banners.getWidth() > 0);
        banners.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banners.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 10, 0));
        // With no banner under the tap, nothing is started.
        assertNull(shadowOf(storeFront).getNextStartedActivity());
    }
}
