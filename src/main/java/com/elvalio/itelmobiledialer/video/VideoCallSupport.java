package com.elvalio.itelmobiledialer.video;

/**
 * Whether video calls are offered. The dialer places signalling-only calls, so video is off.
 */
public class VideoCallSupport {
	public static boolean enabled = false;
}
