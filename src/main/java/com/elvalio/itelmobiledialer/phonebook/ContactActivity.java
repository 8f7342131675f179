/*
 * Hosts a ShowDetailsFragment for one contact under a transparent, untitled action bar with an up
 * arrow. The fragment is built from the lookup key, contact id and "Random number" extras of the
 * launching intent. If either the lookup key or the contact id extra is missing, the activity
 * finishes at once.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.elvalio.itelmobiledialer.phonebook.back.ShowDetailsFragment;
import com.draronia.zipt.R;

public class ContactActivity extends AppCompatActivity {

    private ActionBar actionBar;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        // #00000000 has zero alpha, so the bar's background is fully transparent.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color
                .parseColor("#00000000")));
        // A new fragment is built only on first creation; after a restore the saved state is
        // relied on instead.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            // Both keys must be present, otherwise nothing is shown and the activity closes.
            if (intent.hasExtra("com.elvalio.itelmobiledialer.phonebook.ContactActivity.LookupKey")
                    && intent.hasExtra("com.elvalio.itelmobiledialer.phonebook.ContactActivity.ContactId")) {
                // The "Random number" extra may be absent, in which case 0 is passed.
                final ShowDetailsFragment fragment = ShowDetailsFragment
                        .newInstance(
                                intent.getStringExtra("com.elvalio.itelmobiledialer.phonebook.ContactActivity.LookupKey"),
                                intent.getLongExtra("com.elvalio.itelmobiledialer.phonebook.ContactActivity.ContactId", 0L),
                                intent.getIntExtra("Random number", 0));
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment).commit();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Adds no items; returning true still allows the menu to be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returns to the parent activity declared for this one, as NavUtils resolves it.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
