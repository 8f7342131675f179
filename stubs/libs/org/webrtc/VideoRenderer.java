// Stand-in for WebRTC (org.webrtc:google-webrtc, not served; this old VideoRenderer API is gone from it): only the
// renderer callback type that the app holds.
package org.webrtc;

public class VideoRenderer {
    public interface Callbacks {
        void renderFrame(I420Frame frame);
    }

    public static class I420Frame {
    }
}
