/*
 * Routes a user who already has an account to HomeActivity and finishes at once; anyone else gets
 * a three-page ViewPager whose Next button moves forward one page and, on the last page, starts
 * sign-up.
 */
package com.draronia.zipt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.draronia.zipt.fragments.typeIntroduction.IntroductionFragment1;
import com.draronia.zipt.fragments.typeIntroduction.IntroductionFragment2;
import com.draronia.zipt.fragments.typeIntroduction.IntroductionFragment3;

/**
 * The app's start. A user whose account SignUp3Activity has created goes straight home; anyone
 * else swipes through the three intro pages and continues to sign-up.
 */
public class IntroductionActivity extends AppCompatActivity {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the flag that marks a finished sign-up.
        if (ZiptApp.getSharedPreferences().getCustomBoolean("IsUserCreateDone")) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            // Returns before setContentView so a user who is sent home never inflates the intro
            // layout.
            return;
        }
        setContentView(R.layout.activity_introduction);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // FragmentPagerAdapter keeps the pages it creates in the fragment manager and calls
        // getItem only for a position that has no page yet.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return IntroductionFragment1.newInstance();
                    case 1:
                        return IntroductionFragment2.newInstance();
                    default:
                        // Position 2 falls to the default.
                        return IntroductionFragment3.newInstance();
                }
            }

            @Override
            public int getCount() {
                // Must match the last index checked by the Next button: with 3 pages, index 2 is
                // the last.
                return 3;
            }
        });
        Button btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last page leads to sign-up, which finishes this screen.
                if (viewPager.getCurrentItem() < 2) {
                    // Moves forward exactly one page per tap.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    SignUp3Activity.startActivity(IntroductionActivity.this);
                }
            }
        });
    }
}
