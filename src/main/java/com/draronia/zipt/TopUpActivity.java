/*
 * Shows the top-up fragment full screen with its own title bar, whose back button simply finishes
 * the activity.
 */
package com.draronia.zipt;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.fragments.typeSidebar.TopUp2Fragment;
import com.draronia.zipt.utils.Tools;

/**
 * Hosts TopUp2Fragment under a back-button title bar, for the low-balance alert.
 */
public class TopUpActivity extends BaseActivity {

    TopUp2Fragment fragment;

    ImageButton btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both title views get the status-bar padding.
        Tools.setStatusBarPadding(findViewById(R.id.tvTitle), this);
        Tools.setStatusBarPadding(findViewById(R.id.ll_title), this);
        // Adds the fragment only on a first start; after recreation the fragment manager restores
        // it, and this field stays null.
        if (savedInstanceState == null) {
            fragment = TopUp2Fragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, fragment, fragment.getClass().toString()).commit();
        }
    }
}
