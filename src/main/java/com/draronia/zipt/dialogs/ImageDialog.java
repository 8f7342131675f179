/*
 * Opens a full-screen image viewer that picks one source from a message or a URL, loads it with
 * Universal Image Loader and closes on any tap.
 */
package com.draronia.zipt.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.draronia.zipt.R;
import com.draronia.zipt.database.models.Message;
import com.draronia.zipt.utils.Tools;

/**
 * Full-screen viewer of one image: a chat image message (local file first, else its file on the
 * chat server) or a plain URL. A tap closes it.
 */
public class ImageDialog extends DialogFragment {

    private Message message;
    private String url;

    public static ImageDialog getInstance(Message message, String url) {
        ImageDialog dialog = new ImageDialog();
        dialog.message = message;
        dialog.url = url;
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

        // Sources are tried in order: the message's local file, then its server file id, then url.
        // For a message with only a file id, url is ignored and the URL built from the id is used;
        // a message with neither falls back to url.
        String imageUri = url;
        if (message != null) {
            if (!TextUtils.isEmpty(message.getLocalFilePath()))
                imageUri = message.getLocalFilePathWithFile();
            else if (!TextUtils.isEmpty(message.getFileId()))
                imageUri = Tools.getFileUrlFromId(message.getFileId());
        }
        // With no source the ImageView stays empty and the dialog still opens.
        if (!TextUtils.isEmpty(imageUri))
            ImageLoader.getInstance().displayImage(imageUri, ivImage);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
