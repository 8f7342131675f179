package com.draronia.zipt.ambassadors.models;

import android.graphics.Bitmap;

/**
 * One attachment picked for a question: its local file, its preview and whether it is a video.
 */
public class AskMediaHelper {

    private String filePath;
    private Bitmap bitmap;
    private boolean isVideo;

    public AskMediaHelper() {
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setIsVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }
}
