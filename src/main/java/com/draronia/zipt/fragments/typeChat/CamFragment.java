/*
 * The camera is opened by whichever of onResume and surfaceCreated comes second, since the preview
 * needs both a resumed fragment and a live surface, and it is released by onPause or
 * surfaceDestroyed. A photo goes through takePicture's callback into a JPEG in the image folder
 * and then to the host. A video is recorded by a MediaRecorder that borrows the unlocked camera;
 * on a good stop its thumbnail is uploaded first and only the upload's answer releases the video
 * to the host. The host activity must implement OnClickListener, or attaching throws.
 */
package com.draronia.zipt.fragments.typeChat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.draronia.zipt.extendables.BaseFragment;
import com.draronia.zipt.files.LocalFilesManagement;
import com.draronia.zipt.models.chat.UploadFileResult;
import com.draronia.zipt.networking.api.chat.UploadFileManagement;
import com.draronia.zipt.R;
import com.draronia.zipt.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Live camera behind the chat. Small, it shows through the transparent CamHolderFragment panel;
 * big, the host slides the messages away. It takes photos and records videos and hands the files
 * to the host.
 */
public class CamFragment extends BaseFragment implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Asked for video sound; BaseActivity answers this code.
     */
    private static final int REQUEST_AUDIO_FOR_VIDEO = 8877;

    private SurfaceView svCamera;
    private ImageButton btnRecordVideo;

    private Camera camera;
    private MediaRecorder recorder;
    private File videoFile;
    /**
     * Set by the surface callbacks; together with isResumed it decides when startPreview may run.
     */
    private boolean isSurfaceReady = false;
    private boolean isRecording = false;
    /**
     * Blocks a second takePicture until the first callback arrives; releaseCamera also clears it
     * so a reopened camera isn't left blocked.
     */
    private boolean isTakingPicture = false;
    /**
     * Only this fragment's idea of the panel size; the host learns of changes through
     * onCameraBigClick and onCameraSmallClick, and resets it through switchBigCamToSmall.
     */
    private boolean isBigCam = false;

    private OnClickListener mListener;

    public static CamFragment newInstance() {
        return new CamFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The hosting activity is cast here, so a host without OnClickListener fails at attach
            // with the message below rather than at the first click.
            mListener = (OnClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a picture or upload callback that finishes after detach finds null and sends
        // nothing.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cam, container, false);
        svCamera = (SurfaceView) rootView.findViewById(R.id.sv_camera);
        svCamera.getHolder().addCallback(this);
        btnRecordVideo = (ImageButton) rootView.findViewById(R.id.btn_record_video);
        btnRecordVideo.setOnClickListener(this);
        rootView.findViewById(R.id.btn_cam_size).setOnClickListener(this);
        rootView.findViewById(R.id.btn_take_photo).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the surface may not exist yet; then surfaceCreated starts the
        // preview instead.
        if (isSurfaceReady) {
            startPreview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The video is stopped with send false, so an interrupted recording is deleted, and this
        // must happen before releaseCamera because the recorder is using that camera.
        if (isRecording) {
            stopVideo(false);
        }
        releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceReady = true;
        // When the surface appears while paused, onResume starts the preview later instead.
        if (isResumed()) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isSurfaceReady = false;
        releaseCamera();
    }

    private void startPreview() {
        // Makes startPreview a no-op on the second of the two triggers, so the camera is opened
        // once.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() with no argument opens the first back-facing camera and gives null
            // when there is none, leaving every button without effect.
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            // The chat is portrait only.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(svCamera.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // A half-configured camera is released so camera goes back to null and a later resume
            // can retry.
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            isTakingPicture = false;
        }
    }

    /**
     * Called by the host when back closes the big camera.
     */
    public void switchBigCamToSmall() {
        isBigCam = false;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_cam_size:
                if (isBigCam) {
                    isBigCam = false;
                    mListener.onCameraSmallClick();
                } else {
                    isBigCam = true;
                    mListener.onCameraBigClick();
                }
                break;
            case R.id.btn_take_photo:
                takePhoto();
                break;
            case R.id.btn_record_video:
                if (isRecording) {
                    stopVideo(true);
                } else {
                    startVideo();
                }
                break;
        }
    }

    private void takePhoto() {
        // Photos are refused while a video records, while a shot is pending and while no camera is
        // open.
        if (camera == null || isRecording || isTakingPicture) {
            return;
        }
        isTakingPicture = true;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                // Cleared first so a failed write doesn't keep blocking further photos.
                isTakingPicture = false;
                // Named by the current millis, e.g. 1234_image.jpg.
                File pictureFile = new File(LocalFilesManagement.getImageFolder(), System.currentTimeMillis() + "_image.jpg");
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(pictureFile);
                    fos.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Null marks the failed write, so the host is not given the file.
                    pictureFile = null;
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // takePicture stops the preview.
                cam.startPreview();
                if (pictureFile != null && mListener != null) {
                    mListener.onSendImageClick(pictureFile);
                }
            }
        });
    }

    private void startVideo() {
        if (camera == null) {
            return;
        }
        // Without microphone permission the request is sent and this press does nothing; recording
        // only starts on a later press after the grant.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO_FOR_VIDEO);
            return;
        }
        videoFile = new File(LocalFilesManagement.getVideoFolder(), System.currentTimeMillis() + "_video.mp4");
        recorder = new MediaRecorder();
        try {
            // The camera is unlocked so MediaRecorder can use it; the catch locks it again so this
            // fragment can keep using it for photos.
            camera.unlock();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // The profile sets output format, codecs and frame size, so it has to follow the two
            // setSource calls and precede setOutputFile.
            recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
            // 90 degrees matches the portrait preview set in startPreview, so the saved video
            // plays upright.
            recorder.setOrientationHint(90);
            recorder.setOutputFile(videoFile.getAbsolutePath());
            recorder.setPreviewDisplay(svCamera.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            camera.lock();
            videoFile = null;
            return;
        }
        // Set only after start succeeded, so after a failure the next press tries to start again
        // instead of stopping.
        isRecording = true;
        btnRecordVideo.setImageResource(android.R.drawable.ic_media_pause);
    }

    private void stopVideo(boolean send) {
        // Button and flag are reset first, so the UI shows not-recording even when stop fails
        // below.
        isRecording = false;
        btnRecordVideo.setImageResource(android.R.drawable.ic_media_play);
        boolean isOk = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopping right after the start leaves no valid file.
            e.printStackTrace();
            isOk = false;
        }
        recorder.release();
        recorder = null;
        // Locking hands the camera back from the recorder to this fragment.
        if (camera != null) {
            camera.lock();
        }
        // Sends only a properly stopped recording the user asked to send; a pause or a failed stop
        // deletes the file instead.
        if (isOk && send) {
            sendVideo(videoFile);
        } else if (videoFile != null) {
            videoFile.delete();
        }
        videoFile = null;
    }

    /**
     * The thumbnail is uploaded first; the video goes to the host with the returned thumb id, as
     * ChatActivity does for gallery videos. A failed thumbnail upload sends nothing.
     */
    private void sendVideo(final File video) {
        // A null thumbnail means the frame couldn't be read; nothing is sent and the video file
        // stays on disk.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(video.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumbnail == null) {
            return;
        }
        File pictureFile = new File(LocalFilesManagement.getImageFolder(), System.currentTimeMillis() + "_image.jpg");
        Tools.saveBitmapToFile(thumbnail, pictureFile.getAbsolutePath());

        String mimeType = Tools.getMimeType(pictureFile.getAbsolutePath());
        // Falls back to a generic binary type when Tools gives none for the thumbnail's path.
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "application/octet-stream";
        }

        // Only onResponse matters here; the start, size, progress and finish callbacks are left
        // empty, so no upload progress is shown.
        new UploadFileManagement.BackgroundUploader("https://chat.example/spika/v1/file/upload", pictureFile, mimeType,
                new UploadFileManagement.OnUploadResponse() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSetMax(int max) {
                    }

                    @Override
                    public void onProgress(int current) {
                    }

                    @Override
                    public void onFinishUpload() {
                    }

                    @Override
                    public void onResponse(boolean isSuccess, String result) {
                        // The video reaches the host only if the upload succeeded, the answer
                        // parses as UploadFileResult and the fragment is still attached; otherwise
                        // it is dropped without notice.
                        if (isSuccess && mListener != null) {
                            try {
                                UploadFileResult data = new ObjectMapper().readValue(result, UploadFileResult.class);
                                mListener.onSendVideoClick(video, data.result.thumb.id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).execute();
    }

    /**
     * Implemented by the host activity; the size callbacks move the panel and the send callbacks
     * receive the finished files.
     */
    public interface OnClickListener {
        void onCameraBigClick();

        void onCameraSmallClick();

        void onSendImageClick(File file);

        void onSendVideoClick(File fileVideo, String thumbId);
    }
}
