/*
 * Hosts one BundlesFragment in frame_layout under a title bar whose back button finishes the
 * activity. On first creation it adds a new fragment tagged with the fragment class's toString
 * form. When the activity is re-created, the fragment manager restores that fragment, so it is
 * looked up by the same tag instead of adding a second copy.
 */
package com.draronia.zipt;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.fragments.typeSidebar.BundlesFragment;
import com.draronia.zipt.utils.Tools;

public class BundlesActivity extends BaseActivity {

    BundlesFragment fragment;

    ImageButton btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bundles);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Tools.setStatusBarPadding(findViewById(R.id.tvTitle), this);
        Tools.setStatusBarPadding(findViewById(R.id.ll_title), this);
        // A non-null state means the manager already holds the restored fragment.
        if (savedInstanceState == null) {
            fragment = BundlesFragment.newInstance();
            // The tag is the class's toString form, e.g. "class
            // com.draronia.zipt.fragments.typeSidebar.BundlesFragment", not the simple name.
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, fragment, fragment.getClass().toString()).commit();
        } else {
            // This lookup only finds the fragment if its tag string matches the one used in add
            // above; otherwise the field is null.
            fragment = (BundlesFragment) getSupportFragmentManager().findFragmentByTag(BundlesFragment.class.toString());
        }
    }
}
