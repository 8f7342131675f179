package com.draronia.zipt.fragments.typeChat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.draronia.zipt.extendables.BaseFragment;

/**
 * Transparent action panel. The camera preview of CamFragment lies behind the messages, so this
 * hole shows it; the view takes no touches, so they reach the camera controls below.
 */
public class CamHolderFragment extends BaseFragment {

    public static CamHolderFragment newInstance() {
        return new CamHolderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(getActivity());
        view.setClickable(false);
        return view;
    }
}
