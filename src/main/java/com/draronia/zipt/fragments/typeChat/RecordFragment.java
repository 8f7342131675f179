/*
 * Records a voice message from the microphone into an AAC file in MPEG-4 form and hands the host
 * its path and length. One record button toggles between startRecording and stopRecording. While
 * recording, a Handler updates the time label each second and send and cancel are hidden. After a
 * stop, the kept file waits in audioFile until send passes it to the host through
 * OnSendAudioRecording or cancel deletes it. isRecording, recorder, audioFile and recordedSeconds
 * are shared by these steps, and pausing the fragment mid-recording throws the recording away.
 */
package com.draronia.zipt.fragments.typeChat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.draronia.zipt.R;
import com.draronia.zipt.extendables.BaseFragment;

import java.io.File;
import java.util.Locale;

/**
 * Voice message panel. The record button starts and stops the recording; afterwards the
 * recording is sent with its length ("m:ss", shown by MessageAdapter) or discarded.
 */
public class RecordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * ChatActivity forwards the permission result of this request code here.
     */
    private static final int REQUEST_RECORD_AUDIO = 28346;

    private TextView tvRecordTime;
    private ImageButton btnRecord;
    private ImageButton btnSend;
    private ImageButton btnCancel;

    private MediaRecorder recorder;
    private File audioFile;
    private boolean isRecording = false;
    private long recordStart;
    /**
     * Whole seconds of the last recording, truncated, and 0 after a reset; it is sent along as the
     * message length.
     */
    private int recordedSeconds = 0;
    private Handler timerHandler = new Handler();
    /**
     * Reposts itself every 1000 ms until stopRecording removes it. The time is recomputed from
     * recordStart on each tick, so late ticks don't make the count drift. For example, 65,400 ms
     * after the start gives 65 seconds, shown as 1:05.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            recordedSeconds = (int) ((System.currentTimeMillis() - recordStart) / 1000);
            tvRecordTime.setText(formatTime(recordedSeconds));
            timerHandler.postDelayed(this, 1000);
        }
    };

    private OnSendAudioRecording mListener;

    public static RecordFragment newInstance() {
        return new RecordFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement OnSendAudioRecording; otherwise attaching fails with a
            // ClassCastException naming the context.
            mListener = (OnSendAudioRecording) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSendAudioRecording");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Send and the permission callback check for null, so they skip the listener once it is
        // cleared here.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_record, container, false);
        tvRecordTime = (TextView) rootView.findViewById(R.id.tv_record_time);
        btnRecord = (ImageButton) rootView.findViewById(R.id.btn_record_audio);
        btnSend = (ImageButton) rootView.findViewById(R.id.btn_send_record);
        btnCancel = (ImageButton) rootView.findViewById(R.id.btn_cancel_record);
        btnRecord.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Without a microphone the host is told audio is unavailable and no permission is asked.
        // With one, permission is requested only when not already granted.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            mListener.hideShowAudio(false);
        } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping and then discarding means a recording cut off by a pause is deleted, not kept
        // for sending.
        if (isRecording) {
            stopRecording();
            discardRecording();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_RECORD_AUDIO && mListener != null) {
            // An empty result array, as when the request is interrupted, counts as denied.
            mListener.hideShowAudio(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_record_audio:
                // Send and cancel are hidden while recording, so they can only act on a finished
                // file.
                if (isRecording) {
                    stopRecording();
                } else {
                    startRecording();
                }
                break;
            case R.id.btn_send_record:
                if (audioFile != null && mListener != null) {
                    // The length comes from recordedSeconds as fixed by stopRecording, e.g. 7
                    // seconds becomes "0:07".
                    mListener.onAudioSend(audioFile.getAbsolutePath(), formatTime(recordedSeconds));
                }
                // The reference is dropped without deleting the file, which now belongs to the
                // host; a later discard can no longer remove it.
                audioFile = null;
                resetViews();
                break;
            case R.id.btn_cancel_record:
                discardRecording();
                break;
        }
    }

    private void startRecording() {
        // Any unsent earlier recording is deleted first, so at most one file is pending.
        discardRecording();
        // This is the app-specific music folder on external storage. getExternalFilesDir gives
        // null when that storage is not available, and then internal storage is used.
        File folder = getActivity().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (folder == null) {
            folder = getActivity().getFilesDir();
        }
        folder.mkdirs();
        // The millisecond timestamp keeps file names apart between recordings.
        audioFile = new File(folder, System.currentTimeMillis() + "_audio.m4a");

        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source before format, format before encoder and output
        // file, then prepare before start.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(audioFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            audioFile = null;
            return;
        }
        isRecording = true;
        recordStart = System.currentTimeMillis();
        recordedSeconds = 0;
        btnRecord.setImageResource(R.drawable.ic_pause);
        btnSend.setVisibility(View.INVISIBLE);
        btnCancel.setVisibility(View.INVISIBLE);
        timerHandler.post(timerRunnable);
    }

    private void stopRecording() {
        // The timer is removed first so it can't overwrite the final time shown below.
        timerHandler.removeCallbacks(timerRunnable);
        isRecording = false;
        recordedSeconds = (int) ((System.currentTimeMillis() - recordStart) / 1000);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopping right after the start leaves no valid file.
            e.printStackTrace();
            if (audioFile != null) {
                audioFile.delete();
            }
            audioFile = null;
        }
        // Release runs on both paths, so the recorder is freed even when stop failed.
        recorder.release();
        recorder = null;
        btnRecord.setImageResource(android.R.drawable.ic_btn_speak_now);
        if (audioFile != null) {
            tvRecordTime.setText(formatTime(recordedSeconds));
            btnSend.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            resetViews();
        }
    }

    private void discardRecording() {
        if (audioFile != null) {
            audioFile.delete();
            audioFile = null;
        }
        resetViews();
    }

    /**
     * tvRecordTime is null until onCreateView, so the views are touched only once they exist.
     */
    private void resetViews() {
        recordedSeconds = 0;
        if (tvRecordTime != null) {
            tvRecordTime.setText(getString(R.string.zero_time));
            btnSend.setVisibility(View.INVISIBLE);
            btnCancel.setVisibility(View.INVISIBLE);
        }
    }

    private static String formatTime(int seconds) {
        // Gives minutes and zero-padded seconds: 65 gives "1:05", 600 gives "10:00".
        return String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Implemented by the host activity. onAudioSend gets the file path and the "m:ss" length;
     * hideShowAudio says whether recording is possible.
     */
    public interface OnSendAudioRecording {
        void onAudioSend(String filePath, String audioLength);

        void hideShowAudio(boolean isAvailable);
    }
}
