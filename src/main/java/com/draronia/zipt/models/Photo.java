package com.draronia.zipt.models;

/**
 * Local photo file: a gallery item or a location snapshot.
 */
public class Photo {

    private String absolutePath;

    public Photo(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }
}
