/*
 * Each of the three buttons maps to one host callback and nothing else. The host activity must
 * implement OnClickListener; the cast in onAttach fails at once otherwise. The listener is dropped
 * at detach, so clicks after that are ignored.
 */
package com.draronia.zipt.fragments.typeChat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draronia.zipt.R;
import com.draronia.zipt.extendables.BaseFragment;

/**
 * Action panel choosing where a shared file comes from: Google Drive, Dropbox or local storage.
 * The host opens the matching picker.
 */
public class FilesFragment extends BaseFragment implements View.OnClickListener {

    private OnClickListener mListener;

    public static FilesFragment newInstance() {
        return new FilesFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Casting the activity here fails at attach, with the message below, when it doesn't
            // implement OnClickListener.
            mListener = (OnClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_files, container, false);
        rootView.findViewById(R.id.btn_google_drive).setOnClickListener(this);
        rootView.findViewById(R.id.btn_dropbox).setOnClickListener(this);
        rootView.findViewById(R.id.btn_file).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive after detach find no listener and are ignored.
        if (mListener == null) {
            return;
        }
        // Any other view id falls through and does nothing.
        switch (v.getId()) {
            case R.id.btn_google_drive:
                mListener.onGoogleDriveClick();
                break;
            case R.id.btn_dropbox:
                mListener.onDropboxClick();
                break;
            case R.id.btn_file:
                mListener.onFileClick();
                break;
        }
    }

    /**
     * Implemented by the host activity, which opens the picker for the chosen source.
     */
    public interface OnClickListener {
        void onGoogleDriveClick();

        void onDropboxClick();

        void onFileClick();
    }
}
