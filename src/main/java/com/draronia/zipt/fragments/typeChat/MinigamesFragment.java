package com.draronia.zipt.fragments.typeChat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.draronia.zipt.extendables.BaseFragment;

/**
 * Action panel for mini games. ChatActivity creates it but shows no games yet, so the panel is
 * blank.
 */
public class MinigamesFragment extends BaseFragment {

    public static MinigamesFragment newInstance() {
        return new MinigamesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getActivity());
    }
}
