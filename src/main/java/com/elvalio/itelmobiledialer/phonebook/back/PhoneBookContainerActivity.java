package com.elvalio.itelmobiledialer.phonebook.back;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.databaseentry.ContactEntry;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookCallback;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;
import com.draronia.zipt.R;

import java.util.ArrayList;

public class PhoneBookContainerActivity extends FragmentActivity implements PhoneBookCallback {
    private PhoneBookFrargment phoneBookFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_book_container);

        if (findViewById(R.id.fragment_container) != null) {
            if (savedInstanceState != null) {
                return;
            }
            // Create a new Fragment to be placed in the activity layout
            phoneBookFragment = new PhoneBookFrargment();
            // In case this activity was started with special instructions
            // from an
            // Intent, pass the Intent's extras to the fragment as arguments
            phoneBookFragment.setArguments(getIntent().getExtras());

            // Add the fragment to the 'fragment_container' FrameLayout
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                    phoneBookFragment).commit();
        } else {
            findViewById(R.id.title).setVisibility(View.GONE);

        }

    }

    /**
     * Shows the details of the contact given in the bundle.
     *
     * @param bundle
     */
    @Override
    public final void openDetails(final Bundle bundle) {

        ShowDetailsFragment showDetailsfragment = (ShowDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);

        if (showDetailsfragment != null) {
            ShowDetailsFragment.detailsChanged = true;
            // The details fragment is already shown, so update its content
            showDetailsfragment.arguments = bundle;
            showDetailsfragment.name = bundle.getString("name");
            showDetailsfragment.contactId = bundle.getLong("_id", -1);
            showDetailsfragment.updateFavouriteState();
            ArrayList<ContactEntry> entries = ContactDataHelper
                    .loadEntries(showDetailsfragment.getActivity(), showDetailsfragment.contactId
                            + "");
            showDetailsfragment.displayName.setText(showDetailsfragment.name);
            PhoneNumberAdapter test = new PhoneNumberAdapter(showDetailsfragment, showDetailsfragment.getActivity(), entries);
            showDetailsfragment.phoneNumberList.setAdapter(test);
            showDetailsfragment.loadContactPhoto();
        } else {

            ShowDetailsFragment newFragment = new ShowDetailsFragment();
            newFragment.setArguments(bundle);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack


            transaction.replace(R.id.fragment_container, newFragment, "showDetailsFragment");
            transaction.addToBackStack(null);

            // Commit the transaction
            transaction.commit();
        }
    }

    /**
     * When a details fragment is present:
     * 1. Checks if options menu is visible and dismisses.
     * 2. If options menu isn't visible, then performs the default back navigation.
     */
    @Override
    public void onBackPressed() {
        boolean detailsfrsult = false;
        Fragment showDetailsfragment =
                getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
        Fragment showDetailsfragmentBackStack = getSupportFragmentManager().findFragmentByTag("showDetailsFragment");
        detailsfrsult = showDetailsfragment != null || showDetailsfragmentBackStack != null;

        if (detailsfrsult) {
            View optionsLayout = findViewById(R.id.show_options_layout);
            ListView phoneNumberList = (ListView) findViewById(R.id.phoneno);
            if (optionsLayout != null) {
                if (optionsLayout.getVisibility() == View.VISIBLE) {
                    optionsLayout.setVisibility(View.GONE);
                    phoneNumberList.setClickable(true);
                } else {
                    super.onBackPressed();
                }
            }
        } else {
            super.onBackPressed();
        }


    }

    /**
     * When a details fragment is present:
     * 1. Checks if options menu is visible and dismisses.
     * 2. If options menu isn't visible, then performs the default back navigation.
     */
    public final void dismissOptionsOrBack() {
        boolean detailsfrsult = false;
        Fragment showDetailsfragment =
                getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
        Fragment showDetailsfragmentBackStack = getSupportFragmentManager().findFragmentByTag("showDetailsFragment");
        detailsfrsult = showDetailsfragment != null || showDetailsfragmentBackStack != null;


        if (detailsfrsult) {
            View optionsLayout = findViewById(R.id.show_options_layout);
            ListView phoneNumberList = (ListView) findViewById(R.id.phoneno);
            if (optionsLayout != null) {
                if (optionsLayout.getVisibility() == View.VISIBLE) {
                    optionsLayout.setVisibility(View.GONE);
                    phoneNumberList.setClickable(true);
                } else {
                    super.onBackPressed();
                }
            }
        }


    }


}
