/*
 * Builds the settings screen from a fixed table of six rows, each holding a label, a drawable name
 * and a preference key, and lays it onto views that already exist in the layout, finding their ids
 * by row number. onCreateView fills the table and sets layoutToPopulate, and onViewCreated then
 * calls populateScrollView, so that order must hold. Row 0 opens a language picker and rows 1 to 5
 * are bound to switches. Flipping a switch writes its boolean preference, logs an analytics event
 * and sends a local broadcast. Picking a language saves it, makes it the default locale and
 * restarts the hosting activity.
 */
package com.draronia.zipt.fragments.typeSidebar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.draronia.zipt.R;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.dialogs.ChooseLanguageDialog;
import com.draronia.zipt.extendables.BaseFragment;
import com.draronia.zipt.models.nexmo.Language;
import com.draronia.zipt.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SettingsFragment extends BaseFragment implements ChooseLanguageDialog.OnLanguageSelected {
    LinearLayout layoutToPopulate;
    /**
     * Column indexes into each String[] row of listOfSettings.
     */
    private static final int NAME_OF_SETTING = 0, RESOURCE_OF_SETTING = 1, TAG_OF_SETTING = 2;
    /**
     * One row per setting. The position of a row in this list sets which numbered views it fills
     * and whether it gets a switch.
     */
    List<String[]> listOfSettings = new ArrayList<>();

    public static SettingsFragment newInstance() {

        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset the "show only Zipt users" setting at start
        ZiptApp.getSharedPreferences().setCustomBoolean("showOnlyZiptUsersSettingsKey", false);

        // Set the default app language if none is selected yet
        if(TextUtils.isEmpty(ZiptApp.getSharedPreferences().getCustomString("Language")))
            ZiptApp.getSharedPreferences().setCustomString("Language", Locale.getDefault().getDisplayName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // onCreateView can run again on the same fragment instance. Without the clear, rows would
        // be added twice and populateScrollView would look for ids such as icon_setting7, which it
        // cannot resolve.
        listOfSettings.clear();

        // Order matters: row i fills the views whose ids end in i+1, and row 0 (language) is the
        // only one without a switch.
        listOfSettings.add(new String[] {getString(R.string.keyAppLanguage), "ic_settings_a", "languageSettingsKey"});
        listOfSettings.add(new String[] {getString(R.string.integrate_with_native_dialer), "ic_settings_d", "integrateWithNativeSettingsKey"});
        listOfSettings.add(new String[] {getString(R.string.keyShowcallfeedbackscreen), "ic_settings_f", "showCallFeedbackScreenSettingsKey"});
        listOfSettings.add(new String[] {getString(R.string.keyShowAccountInvite), "ic_settings_i", "visibleAccountInfo"});
        listOfSettings.add(new String[] {getString(R.string.save_photos_to_library), "ic_settings_k", "saveMediaToGallery"});
        listOfSettings.add(new String[] {getString(R.string.low_bandwidth_calls), "ic_settings_l", "lowBandwidthCalls"});

        layoutToPopulate = (LinearLayout) rootView.findViewById(R.id.scrollview_settings);

        RelativeLayout chooseLanguage = (RelativeLayout) rootView.findViewById(R.id.layoutSetting1);

        // The dialog reports back through onLanguage, because this fragment is registered as its
        // listener before any click can show it.
        final ChooseLanguageDialog dialog = ChooseLanguageDialog.getInstance();
        dialog.setLanguageListener(this);
        chooseLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show(getActivity().getSupportFragmentManager(), "ChooseCountryDialog");
            }
        });

        return rootView;
    }

    /**
     * Matches each row to its views by building resource names from the row index and resolving
     * them at runtime. For this, the layout must define icon_setting1..6, label_setting1..6 and
     * switch_setting2..6.
     */
    private void populateScrollView() {

        for (int i = 0; i < listOfSettings.size(); i++) {
            // getIdentifier returns 0 when no resource has that name, so each drawable name in the
            // table must exist in the app package.
            int drawable = getResources().getIdentifier(listOfSettings.get(i)[RESOURCE_OF_SETTING], "drawable", getActivity().getPackageName());
            final String name = listOfSettings.get(i)[NAME_OF_SETTING];
            final String tag = listOfSettings.get(i)[TAG_OF_SETTING];

            final boolean isSelected = ZiptApp.getSharedPreferences().getCustomBoolean(tag);

            // Example: for i = 2 this resolves icon_setting3, label_setting3 and switch_setting3
            // and sets the ic_settings_f drawable.
            int idOfIcon = getResources().getIdentifier("icon_setting" + (i + 1), "id", getActivity().getPackageName());
            ((ImageView) layoutToPopulate.findViewById(idOfIcon)).setImageResource(drawable);

            int idOfLabel = getResources().getIdentifier("label_setting" + (i + 1), "id", getActivity().getPackageName());
            ((TextView) layoutToPopulate.findViewById(idOfLabel)).setText(name);

            ((TextView) layoutToPopulate.findViewById(R.id.label_language1)).setText(ZiptApp.getSharedPreferences().getCustomString("Language"));


            // Row 0 is the language row. It shows the saved language name in label_language1
            // instead of a switch.
            if (i != 0) {

                int idOfSwitch = getResources().getIdentifier("switch_setting" + (i + 1), "id", getActivity().getPackageName());
                final SwitchCompat settingSwitch = (SwitchCompat) layoutToPopulate.findViewById(idOfSwitch);

                // The switch is set from the stored preference before the listener is attached.
                // That way the initial state neither writes back nor sends an analytics event or a
                // broadcast.
                settingSwitch.setChecked(isSelected);
                Tools.customizeSwitch(settingSwitch, getResources());

                // A copy is needed because the anonymous listener cannot capture the loop counter,
                // which changes on each pass.
                final int finalI = i;
                settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        Tools.customizeSwitch(settingSwitch, getResources());

                        ZiptApp.tracker().send(new HitBuilders.EventBuilder("Settings", "Settings changed").build());


                        Map<String, String> values = new HashMap<>();
                        String eventAttribute = "";

                        switch (finalI) {
                            case 1:
                                eventAttribute = "Integrate with native dialer";
                                break;
                            case 2:
                                eventAttribute = "Show Call feedback screen";
                                break;
                            case 3:
                                eventAttribute = "Show only Zipt users";
                                break;
                            case 4:
                                eventAttribute = "Show account and invite";
                                break;
                            case 5:
                                eventAttribute = "Save photos to library";
                                break;
                            case 6:
                                eventAttribute = "Low bandwidth mode";
                                break;
                        }
                        values.put(eventAttribute, (isChecked ? "Yes" : "No"));

                        // Sent on every toggle, whatever the row, with the same two extras both
                        // set to true. Listeners see only that some setting changed.
                        Intent inBroadcast = new Intent();
                        inBroadcast.setAction("action_change_settings");
                        inBroadcast.putExtra("visibleAccountInfo", true);
                        inBroadcast.putExtra("showOnlyZiptUsersSettingsKey", true);
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(inBroadcast);

                        ZiptApp.getSharedPreferences().setCustomBoolean(tag, isChecked);
                    }
                });


            }


        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        populateScrollView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Send Localytics screen
        Tools.sendLocalyticsScreen("Settings");

    }

    @Override
    public void onLanguage(Language language) {

        // Stores the readable name for display and applies the language code as the process
        // default locale and the resource configuration.
        ZiptApp.getSharedPreferences().setCustomString("Language",language.getLanguageName());
        ((TextView) layoutToPopulate.findViewById(R.id.label_language1)).setText(ZiptApp.getSharedPreferences().getCustomString("Language"));

        String languageToLoad  = language.getLanguageCode();
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,
                getActivity().getBaseContext().getResources().getDisplayMetrics());


        // Finishing the activity and starting it again with the same intent recreates its views,
        // so every string is reloaded under the new locale.
        Intent mIntent = getActivity().getIntent();
        getActivity().finish();
        startActivity(mIntent);

    }
}
