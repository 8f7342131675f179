package com.elvalio.itelmobiledialer.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SubscriptionManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.draronia.zipt.R;
import com.elvalio.itelmobiledialer.DialerTestBase;
import com.elvalio.itelmobiledialer.RealTabHost;
import com.elvalio.itelmobiledialer.dialer.back.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.back.RootActivityBack1;
import com.elvalio.itelmobiledialer.dialer.back.SignupActivityback;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

/** From the onboarding screen to the dashboard: operator code and credentials, or sign-up by SMS. */
// the dashboard is a TabActivity
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.TabActivities.class })
public class SignupFlowTest extends DialerTestBase {

	private OnboardingActivity onboarding() {
		OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
		idle();
		return activity;
	}

	private static void clickButton(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void operatorCodeAndCredentialsOpenTheDashboard() throws Exception {
		startService();
		OnboardingActivity onboarding = onboarding();
		clickButton(onboarding.getWindow().getDecorView(), "Sign up");
		Intent next = nextStarted();
		assertEquals(OpenOPCodeActivity.class.getName(), next.getComponent().getClassName());

		OpenOPCodeActivity opCode = Robolectric.buildActivity(OpenOPCodeActivity.class, next).setup().get();
		((EditText) opCode.findViewById(R.id.username)).setText(USER);
		((EditText) opCode.findViewById(R.id.password)).setText(PASSWORD);
		((EditText) opCode.findViewById(R.id.opcode)).setText("77");
		clickButton(opCode.getWindow().getDecorView(), "OK");

		assertEquals("77", prefs().getString("op_code", ""));
		assertEquals(USER, prefs().getString("phone", ""));
		assertTrue(opCode.isFinishing());
		assertTrue(onboarding.isFinishing());
		// the restart request reached the service, which signed in at the switch
		await(() -> SIPProvider.registered && server.isRegistered(USER));

		Intent dashboard = nextStarted();
		assertEquals(RootActivityBack1.class.getName(), dashboard.getComponent().getClassName());
		RootActivityBack1 root = Robolectric.buildActivity(RootActivityBack1.class, dashboard).setup().get();
		idle();
		TabHost tabs = (TabHost) root.findViewById(android.R.id.tabhost);
		assertEquals(5, tabs.getTabWidget().getTabCount());
		// the keypad is the first tab shown, and no credentials are asked for again
		assertEquals("tid3", tabs.getCurrentTabTag());
		assertTrue(root.getLocalActivityManager().getActivity("tid3") instanceof ITelMobileDialerGUI);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void signUpBySmsActivatesWithThePin() throws Exception {
		prefs().edit().putString("op_code", "77").commit();
		startService();
		clickButton(onboarding().getWindow().getDecorView(), "Sign up");
		Intent next = nextStarted();
		assertEquals(SignupActivityback.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("signup_type", 0));

		SignupActivityback signup = Robolectric.buildActivity(SignupActivityback.class, next).setup().get();
		((TextView) signup.findViewById(R.id.text_country_code)).setText("44");
		((EditText) signup.findViewById(R.id.numberfield)).setText("7700900123");
		signup.onSignUp(null);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the switch takes the number and sends a PIN; the screen asks for it
		final Button activate = (Button) signup.findViewById(R.id.signup2);
		await(() -> activate.getVisibility() == View.VISIBLE);
		String pin = server.pinFor("447700900123");
		((EditText) signup.findViewById(R.id.numberfield)).setText(pin);
		signup.onActivate(activate);
		idle();

		assertEquals("447700900123", prefs().getString("username", ""));
		assertEquals(pin, prefs().getString("password", ""));
		assertEquals("44", prefs().getString("user_country_code", ""));
		await(() -> server.isRegistered("447700900123"));
		Intent dashboard = nextStarted();
		assertEquals(RootActivityBack1.class.getName(), dashboard.getComponent().getClassName());
		assertTrue(signup.isFinishing());
	}

	@Test
	public void signedUpUserGoesStraightToTheDashboard() throws Exception {
		signedIn();
		OnboardingActivity onboarding = onboarding();
		assertEquals(RootActivityBack1.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(onboarding.isFinishing());
	}

	@Test
	public void emptyOperatorCodeIsRefused() throws Exception {
		startService();
		OpenOPCodeActivity opCode = Robolectric.buildActivity(OpenOPCodeActivity.class).setup().get();
		((EditText) opCode.findViewById(R.id.username)).setText(USER);
		((EditText) opCode.findViewById(R.id.password)).setText(PASSWORD);
		clickButton(opCode.getWindow().getDecorView(), "OK");

		assertEquals("Please enter OPCode, Username and password and continue", ShadowToast.getTextOfLatestToast());
		assertFalse(opCode.isFinishing());
		assertEquals("", prefs().getString("username", ""));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void numberPickedFromSeveralSimLinesLetsThePinBeTyped() throws Exception {
		prefs().edit().putString("op_code", "77").commit();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
				SubscriptionInfoBuilder.newBuilder().setId(1).setNumber("7700900123").buildSubscriptionInfo(),
				SubscriptionInfoBuilder.newBuilder().setId(2).setNumber("7700900456").buildSubscriptionInfo());
		startService();
		SignupActivityback signup = Robolectric.buildActivity(SignupActivityback.class).setup().get();
		// the user picks the first line
		Intent pick = nextStarted();
		ConfirmDialogue lines = Robolectric.buildActivity(ConfirmDialogue.class, pick).setup().get();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		shadowOf(signup).receiveResult(pick, shadowOf(lines).getResultCode(), shadowOf(lines).getResultIntent());
		EditText field = (EditText) signup.findViewById(R.id.numberfield);
		assertEquals("7700900123", field.getText().toString());

		((TextView) signup.findViewById(R.id.text_country_code)).setText("44");
		signup.onSignUp(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Button activate = (Button) signup.findViewById(R.id.signup2);
		await(() -> activate.getVisibility() == View.VISIBLE);
		// the PIN is typed into the same field
		String pin = server.pinFor("447700900123");
		field.requestFocus();
		for (char digit : pin.toCharArray()) {
			signup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + digit - '0'));
			signup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0 + digit - '0'));
		}
		signup.onActivate(activate);
		assertEquals(pin, prefs().getString("TEMP_PIN", ""));
	}
}
