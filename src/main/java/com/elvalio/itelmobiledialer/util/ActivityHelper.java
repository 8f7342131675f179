package com.elvalio.itelmobiledialer.util;

/**
 * Whether a dialer screen is in the foreground (the service notifies only when none is) and
 * whether the DialerService is up.
 */
public class ActivityHelper {
	private static boolean visible = false;
	private static boolean dialerReady = false;

	public static void onActivityResumed() {
		visible = true;
	}

	public static void activityResumed() {
		onActivityResumed();
	}

	public static void notifyUserLeaving() {
		visible = false;
	}

	public static void onUserLeaving() {
		notifyUserLeaving();
	}

	public static void activityLeft() {
		notifyUserLeaving();
	}

	public static void activityPaused() {
		notifyUserLeaving();
	}

	public static boolean isAppVisible() {
		return visible;
	}

	public static boolean isDialerReady() {
		return dialerReady;
	}

	public static void setDialerReady(boolean ready) {
		dialerReady = ready;
	}
}
