package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.databaseentry.ContactDatabase;
import com.elvalio.itelmobiledialer.dialogues.CallFinishedDialog;
import com.elvalio.itelmobiledialer.dialogues.UserOfflineDialog;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stub.SwitchServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The service against the switch stand-in: it registers, carries out the screens' commands and
 * tells the screens the state.
 */
@RunWith(RobolectricTestRunner.class)
// the dialer part does not use the Zipt application class
@Config(application = android.app.Application.class)
public class DialerServiceTest {
	private static final String OFFLINE_USER = "447700900123";

	private SwitchServer server;
	private ServiceController<DialerService> controller;
	private final List<Intent> dialpad = new ArrayList<>();
	private final List<Intent> messages = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = new SwitchServer();
		server.start();
		server.addUser("441234567890", "secret");
		// a known account that is not registered now
		server.addUser(OFFLINE_USER, "pin");
		DialerService.baseUrl = server.getBaseUrl();

		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
		app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("username", "441234567890")
				.putString("password", "secret").putString("switch_ip", "127.0.0.1")
				.putString("switch_port", String.valueOf(server.getSipPort())).commit();
		LocalBroadcastManager.getInstance(app).registerReceiver(collector(dialpad), new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		LocalBroadcastManager.getInstance(app).registerReceiver(collector(messages), new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));

		controller = Robolectric.buildService(DialerService.class).create();
		await(() -> SIPProvider.registered);
	}

	@After
	public void tearDown() {
		controller.destroy();
		server.stop();
	}

	private static BroadcastReceiver collector(final List<Intent> into) {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				into.add(intent);
			}
		};
	}

	private static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static void command(String key, Object value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		if (value instanceof String[]) {
			intent.putExtra(key, (String[]) value);
		} else {
			intent.putExtra(key, (String) value);
		}
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean dialpadSaid(String key, Object value) {
		for (Intent intent : new ArrayList<>(dialpad)) {
			if (intent.hasExtra(key) && String.valueOf(intent.getExtras().get(key)).startsWith(String.valueOf(value))) {
				return true;
			}
		}
		return false;
	}

	private int deliveryStatus(String text) {
		Cursor cursor = ContactDatabase.getInstance(RuntimeEnvironment.getApplication()).dbHelper.getReadableDatabase()
				.rawQuery("SELECT deliverystatus FROM messages WHERE messagecontent = ?", new String[] { text });
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : -1;
		} finally {
			cursor.close();
		}
	}

	@Test
	public void registersAndTellsTheDialpad() throws Exception {
		await(() -> dialpadSaid("registered", true));
		assertTrue(server.isRegistered("441234567890"));
		// the switch's feature flags arrived with the registration
		assertEquals("1200", SIPProvider.getStunInfo().IVR_EXTENSION);
	}

	@Test
	public void messageToOfflineUserIsKeptAndMarked() throws Exception {
		command("outgoingmessage", new String[] { OFFLINE_USER, "see you at 8" });
		await(() -> deliveryStatus("see you at 8") == 202);
		assertEquals(1, server.storedCount(OFFLINE_USER));
		await(() -> {
			for (Intent intent : new ArrayList<>(messages)) {
				if (intent.hasExtra("deliverystatus")) {
					return true;
				}
			}
			return false;
		});
		assertEquals(4, ContactDatabase.getInstance(RuntimeEnvironment.getApplication()).getPresence(OFFLINE_USER));
	}

	@Test
	public void callToOfflineUserOffersCallOutWithRate() throws Exception {
		command("startcall", OFFLINE_USER);
		Application app = RuntimeEnvironment.getApplication();
		Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(UserOfflineDialog.class.getName(), started[0].getComponent().getClassName());
		assertEquals("0.035", started[0].getStringExtra("rate"));
		assertEquals(OFFLINE_USER, started[0].getStringExtra("number"));
	}

	@Test
	public void callIsConnectedEndedAndLogged() throws Exception {
		command("startcall", "+1 555 0100");
		await(() -> dialpadSaid("status", "Connected 15550100"));
		command("endcall", "");
		Application app = RuntimeEnvironment.getApplication();
		Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(CallFinishedDialog.class.getName(), started[0].getComponent().getClassName());
		assertEquals("15550100", ContactDatabase.getInstance(app).getLastDialedNumber());
	}

	@Test
	public void incomingMessageIsStoredUnreadAndNotified() throws Exception {
		server.sendMessage(OFFLINE_USER, "441234567890", "are you there?");
		Application app = RuntimeEnvironment.getApplication();
		ContactDatabase db = ContactDatabase.getInstance(app);
		await(() -> db.getUnreadMessageCount() == 1);
		await(() -> {
			for (Intent intent : new ArrayList<>(messages)) {
				if (intent.hasExtra("newmessage")) {
					return true;
				}
			}
			return false;
		});
		android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> shadowOf(manager).size() == 1);
		// the sender is an app user and online now
		assertEquals(1, db.getOnlineStatus(OFFLINE_USER));
	}

	@Test
	public void groupIsCreatedWithUserAsAdmin() throws Exception {
		command("creategroup", new String[] { OFFLINE_USER + ";15550100", "Team" });
		final String[] groupId = new String[1];
		await(() -> {
			for (Intent intent : new ArrayList<>(messages)) {
				if (intent.hasExtra("groupcreated")) {
					groupId[0] = intent.getStringExtra("groupcreated");
					return true;
				}
			}
			return false;
		});
		ContactDatabase db = ContactDatabase.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("Team", db.getGroupName(groupId[0]));
		assertEquals(1, db.getGroupAdminFlag(groupId[0]));
		assertEquals(1, db.getSendPermission(groupId[0]));
		// the offline member hears of it when it registers
		await(() -> server.storedCount(OFFLINE_USER) == 1);
	}
}
