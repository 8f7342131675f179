/*
 * Lazily created singleton that holds the local and remote WebRTC render callbacks, so that
 * separate parts of the app share one pair. Both callbacks stay null until they are set.
 */
package com.draronia.zipt.rtc;

import org.webrtc.VideoRenderer;

public class RTCVideoRenderer {

    private static RTCVideoRenderer instance;

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized RTCVideoRenderer getInstance(){
        if(instance == null){
            instance = new RTCVideoRenderer();
        }
        return instance;
    }

    private VideoRenderer.Callbacks localRender;
    private VideoRenderer.Callbacks remoteRender;

    public VideoRenderer.Callbacks getLocalRender() {
        return localRender;
    }

    public void setLocalRender(VideoRenderer.Callbacks localRender) {
        this.localRender = localRender;
    }

    public VideoRenderer.Callbacks getRemoteRender() {
        return remoteRender;
    }

    public void setRemoteRender(VideoRenderer.Callbacks remoteRender) {
        this.remoteRender = remoteRender;
    }
}
