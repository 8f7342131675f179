package com.draronia.zipt.fragments.typeChat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.draronia.zipt.extendables.BaseFragment;

/**
 * Blank action panel. It keeps the keyboard's height free while the soft keyboard (text or GIF
 * search) is up.
 */
public class EmptyFragment extends BaseFragment {

    public static EmptyFragment newInstance() {
        return new EmptyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getActivity());
    }
}
