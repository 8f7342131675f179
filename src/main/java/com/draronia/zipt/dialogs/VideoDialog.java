/*
 * Plays one video full screen. getInstance builds the dialog, stores the URL in a field and in the
 * fragment arguments, and shows it on the given activity. onCreateView wires a MediaController,
 * hides the spinner once the video is prepared or fails, starts playback when ready and closes the
 * dialog when playback completes.
 */
package com.draronia.zipt.dialogs;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.draronia.zipt.R;
import com.draronia.zipt.extendables.BaseActivity;

/**
 * Streams one video URL in a full-screen VideoView. getInstance shows the dialog itself.
 */
public class VideoDialog extends DialogFragment {

    public static final String TAG = "VideoDialogTag";

    private static final String ARG_VIDEO_URL = "video_url";

    private String videoUrl;

    public static VideoDialog getInstance(String videoUrl, BaseActivity activity) {
        VideoDialog dialog = new VideoDialog();
        dialog.videoUrl = videoUrl;
        // The FragmentManager keeps the arguments bundle when the fragment is recreated, but not
        // the field; onCreate reads the URL back from the bundle.
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_URL, videoUrl);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), TAG);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Arguments are null only for an instance not made by getInstance; the field then keeps
        // its value.
        if (getArguments() != null) {
            videoUrl = getArguments().getString(ARG_VIDEO_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_video, container, false);
        final VideoView videoView = (VideoView) view.findViewById(R.id.video_view);
        final ProgressBar pbLoading = (ProgressBar) view.findViewById(R.id.pb_loading);

        // Anchored to the video view so the playback controls sit over it.
        MediaController mediaController = new MediaController(getContext());
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                pbLoading.setVisibility(View.GONE);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false leaves the error to VideoView's default handling, which also
                // calls the completion listener, so a failed stream closes the dialog too.
                pbLoading.setVisibility(View.GONE);
                return false;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                dismiss();
            }
        });
        // Setting the URI starts preparing the stream; playback begins in onPrepared.
        videoView.setVideoURI(Uri.parse(videoUrl));
        return view;
    }
}
