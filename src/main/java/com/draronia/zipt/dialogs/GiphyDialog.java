/*
 * Opens a full-screen dialog that loads the URL given to getInstance as an animated GIF into an
 * ImageView and closes on any tap.
 */
package com.draronia.zipt.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.draronia.zipt.R;

/**
 * Full-screen viewer of one animated GIF; a tap closes it.
 */
public class GiphyDialog extends DialogFragment {

    private String giphyUrl;

    public static GiphyDialog getInstance(String giphyUrl) {
        GiphyDialog dialog = new GiphyDialog();
        dialog.giphyUrl = giphyUrl;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_image, container, false);
        ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
        // Glide.with(this) ties the load to this fragment's lifecycle, so it stops when the dialog
        // goes away; asGif decodes only animated GIFs, so a non-GIF URL fails to load.
        Glide.with(this).load(giphyUrl).asGif().into(ivImage);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
