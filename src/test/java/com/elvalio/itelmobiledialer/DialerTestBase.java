/*
 * Base for the dialer's Robolectric tests. Before each test it starts a SwitchServer with one
 * known user and points DialerService.baseUrl and the saved switch_ip and switch_port preferences
 * at it. It also grants the microphone and contacts permissions. After each test it destroys the
 * service, if one was started, and stops the server. startService registers the new service's
 * binder with the shadow application, so a screen's bindService connects to that same instance.
 * signedIn stores credentials, starts the service and waits for SIPProvider.registered, and
 * listen, nextStarted and await follow results that arrive on the main looper.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stub.SwitchServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The dialer's screens against the switch stand-in. The screens bind DialerService
 * (BIND_AUTO_CREATE); Robolectric binds them to the service that startService made.
 */
@RunWith(RobolectricTestRunner.class)
// the dialer part does not use the Zipt application class
@Config(application = android.app.Application.class)
public abstract class DialerTestBase {
	protected static final String USER = "441234567890";
	protected static final String PASSWORD = "secret";

	protected SwitchServer server;
	protected Application app;
	protected DialerService service;
	private ServiceController<DialerService> controller;

	@Before
	public void startSwitch() throws Exception {
		server = new SwitchServer();
		server.start();
		server.addUser(USER, PASSWORD);
		// baseUrl is static, so it is set before any service is created and holds for the whole
		// test.
		DialerService.baseUrl = server.getBaseUrl();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
		// commit writes synchronously, unlike apply, so the values are stored before the service
		// starts.
		prefs().edit().putString("switch_ip", "127.0.0.1").putString("switch_port", String.valueOf(server.getSipPort())).commit();
	}

	@After
	public void stopSwitch() {
		// controller stays null if the test never called startService, and then there is nothing
		// to destroy.
		if (controller != null) {
			controller.destroy();
		}
		server.stop();
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
	}

	/** A user who has signed in before: the service registers with the saved credentials. */
	protected void signedIn() throws Exception {
		// The credentials must be saved before startService, which reads them on creation.
		prefs().edit().putString("op_code", "77").putString("username", USER).putString("password", PASSWORD).commit();
		startService();
		// Waits up to 20 seconds for the static SIPProvider.registered flag.
		await(() -> SIPProvider.registered);
	}

	protected void startService() {
		controller = Robolectric.buildService(DialerService.class).create();
		service = controller.get();
		// onBind(null) yields the service's binder. With it registered for DialerService's
		// component, a bindService from a screen is answered with this instance instead of a new
		// one.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DialerService.class), service.onBind(null));
	}

	/** Collects the local broadcasts of one action. */
	protected List<Intent> listen(String action) {
		final List<Intent> into = new ArrayList<>();
		// The receiver stays registered for the rest of the test. The returned list grows as
		// broadcasts arrive, so read it after idling.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				into.add(intent);
			}
		}, new IntentFilter(action));
		return into;
	}

	protected Intent nextStarted() throws Exception {
		final Intent[] started = new Intent[1];
		// Each poll removes the next started activity from the application's shadow, so the first
		// one started is returned.
		await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; the service answers on it. */
	protected static void await(Callable<Boolean> done) throws Exception {
		// Allows 20 seconds of wall-clock time. Each round idles the main looper and sleeps 20 ms,
		// giving background threads time to post their answers.
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				// fail throws AssertionError, which ends the loop.
				fail("timed out");
			}
			idle();
			Thread.sleep(20);
		}
	}
}
