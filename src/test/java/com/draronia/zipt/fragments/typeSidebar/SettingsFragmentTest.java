/*
 * Checks two settings opened from the side bar. The low bandwidth switch is saved in shared
 * preferences at once; after that the discover tab shows a notice instead of the feed, and the
 * notice leads back to the settings page. Choosing a language in the dialog saves it, updates the
 * label, switches the default locale, and finishes home while starting a new home activity.
 * openSettings opens the page and asserts its type.
 */
package com.draronia.zipt.fragments.typeSidebar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.ZiptTestBase;
import com.draronia.zipt.dialogs.ChooseLanguageDialog;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The settings page of Home's side bar: its switches and the app language.
 */
public class SettingsFragmentTest extends ZiptTestBase {

    @Test
    public void lowBandwidthModeStopsTheDiscoverFeedAndLeadsBackToSettings() throws Exception {
        signedUp("+15550101", "Ada");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        Fragment settings = openSettings(home);
        ((SwitchCompat) settings.getView().findViewById(R.id.switch_setting6)).setChecked(true);
        // The preference is read right after setChecked with no wait, so the switch must write it
        // synchronously.
        assertTrue(ZiptApp.getSharedPreferences().getCustomBoolean("lowBandwidthCalls"));

        home.findViewById(R.id.tab_discover).performClick();
        shadowOf(getMainLooper()).idle();
        // Home's layout is still shown at this point; it is hidden only once the notice is tapped.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_home_layout).getVisibility());
        View lowBandwidthNotice = home.findViewById(R.id.button_ambassador_settings);
        // isShown requires the view and every ancestor to be visible, a stronger check than the
        // view's own visibility.
        assertTrue(lowBandwidthNotice.isShown());

        lowBandwidthNotice.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, home.findViewById(R.id.ll_home_layout).getVisibility());
        // The tap hides home's layout and places SettingsFragment in the side bar container.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fl_sidebar_container) instanceof SettingsFragment);
    }

    @Test
    public void choosingALanguageShowsItAndReopensHomeInIt() throws Exception {
        signedUp("+15550101", "Ada");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        Fragment settings = openSettings(home);
        settings.getView().findViewById(R.id.layoutSetting1).performClick();
        shadowOf(getMainLooper()).idle();
        ChooseLanguageDialog dialog = (ChooseLanguageDialog) home.getSupportFragmentManager().findFragmentByTag("ChooseCountryDialog");
        ListView languages = (ListView) dialog.getView().findViewById(R.id.lv_languages);
        // performItemClick with a null view selects position 0, which the assertions below expect
        // to be English.
        languages.performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();

        assertEquals("English", ZiptApp.getSharedPreferences().getCustomString("Language"));
        assertEquals("English", ((TextView) settings.getView().findViewById(R.id.label_language1)).getText().toString());
        assertEquals("en", Locale.getDefault().getLanguage());
        // Home finishes, and a new HomeActivity intent is the next one started.
        assertTrue(home.isFinishing());
        Intent restarted = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restarted.getComponent().getClassName());
    }

    private static Fragment openSettings(HomeActivity home) {
        home.findViewById(R.id.sidebar_settings).performClick();
        shadowOf(getMainLooper()).idle();
        Fragment settings = home.getSupportFragmentManager().findFragmentById(R.id.fl_sidebar_container);
        assertTrue(settings instanceof SettingsFragment);
        return settings;
    }
}
