/*
 * Inflates the introduction_item3 layout as a static page, looking up no views and setting no
 * listeners; the container supplies only layout parameters.
 */
package com.draronia.zipt.fragments.typeIntroduction;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draronia.zipt.R;

public class IntroductionFragment3 extends Fragment {

    /**
     * Passes no arguments, so every instance is identical.
     */
    public static IntroductionFragment3 newInstance() {
        return new IntroductionFragment3();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.introduction_item3, container, false);

        return rootView;
    }
}
