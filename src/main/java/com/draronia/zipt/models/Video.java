package com.draronia.zipt.models;

/**
 * Local video file from the device's media store. Duration is in milliseconds.
 */
public class Video {

    private String absolutePath;
    private long duration;

    public Video(String absolutePath, long duration) {
        this.absolutePath = absolutePath;
        this.duration = duration;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public long getDuration() {
        return duration;
    }
}
