package com.elvalio.itelmobiledialer.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.draronia.zipt.R;
import com.elvalio.itelmobiledialer.dialogues.InternationalCallInterceptDialog;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signup.OpenOPCodeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The system's outgoing-call broadcast (as the manifest routes it to InternationalCallReceiver): an
 * international call is stopped once and offered through the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InternationalCallReceiverTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// signs in on the start screens' operator code screen, a UK number; the screen binds a
		// service that is not started, so the commands below reach only this test
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DialerService.class),
				Robolectric.buildService(DialerService.class).get().onBind(null));
		OpenOPCodeActivity signIn = Robolectric.buildActivity(OpenOPCodeActivity.class).setup().get();
		((EditText) signIn.findViewById(R.id.username)).setText("441234567890");
		((EditText) signIn.findViewById(R.id.password)).setText("secret");
		((EditText) signIn.findViewById(R.id.opcode)).setText("77");
		signIn.onOk(null);
		shadowOf(app).clearNextStartedActivities();
		DialerService.allowCallIntercept = true;
	}

	/** Dials as the phone app does; returns the number the system would call (null: cancelled). */
	private String dial(String number) {
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
		call.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		final String[] placed = { "none" };
		app.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				placed[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		shadowOf(Looper.getMainLooper()).idle();
		return placed[0];
	}

	@Test
	public void internationalCallIsStoppedOnceAndPlacedThroughTheApp() {
		final List<Intent> commands = new ArrayList<>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				commands.add(intent);
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));

		assertNull(dial("+880 1711-234567"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(InternationalCallInterceptDialog.class.getName(), started.getComponent().getClassName());
		assertEquals("8801711234567", started.getStringExtra("number"));
		assertEquals(DialerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		Robolectric.buildActivity(InternationalCallInterceptDialog.class, started).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, commands.size());
		assertEquals("8801711234567", commands.get(0).getStringExtra("startcall"));

		// the next call goes through the phone
		assertEquals("00880 1711 234567", dial("00880 1711 234567"));
	}

	@Test
	public void homeCallsAndCallsWithoutAccountPass() {
		assertEquals("07700 900123", dial("07700 900123"));
		assertEquals("+44 7700 900123", dial("+44 7700 900123"));
		app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().remove("password").commit();
		assertEquals("+880 1711-234567", dial("+880 1711-234567"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
