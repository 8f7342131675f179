/*
 * Drives ITelMobileDialerGUI through a whole call against the switch. Key presses build the
 * number, the rate appears, the call connects, and a hang-up broadcast ends it and opens
 * CallFinishedDialog. It then checks redial from an empty field and the timed hint for a number
 * that is too long.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.draronia.zipt.R;
import com.elvalio.itelmobiledialer.DialerTestBase;
import com.elvalio.itelmobiledialer.databaseentry.ContactDatabase;
import com.elvalio.itelmobiledialer.dialogues.CallFinishedDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A number typed on the dialpad is called through the switch; the call-finished popup follows. */
public class DialpadCallTest extends DialerTestBase {

	@Test
	public void typedNumberIsCalledAndTheCallFinishedPopupShows() throws Exception {
		signedIn();
		final ITelMobileDialerGUI dialpad = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get();
		idle();
		// The eight keys 1,5,5,5,0,1,0,0 make the number 15550100.
		for (int id : new int[] { R.id.button_1, R.id.button_5, R.id.button_5, R.id.button_5, R.id.button_0, R.id.button_1,
				R.id.button_0, R.id.button_0 }) {
			dialpad.findViewById(id).performClick();
		}
		assertEquals("15550100", dialpad.getNumber2());
		final TextView rate = (TextView) dialpad.findViewById(R.id.third_text);
		// The rate text is filled in asynchronously, so the test waits for the exact line instead
		// of reading it once.
		await(() -> rate.getText().toString().equals("United States: 1.00 cents"));
		dialpad.findViewById(R.id.call).performClick();
		final TextView status = (TextView) dialpad.findViewById(R.id.first_text);
		await(() -> status.getText().toString().equals("Connected 15550100"));

		// the call screen's hang-up
		Intent hangUp = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// The "endcall" extra carries an empty value; the hang-up command is the key itself.
		hangUp.putExtra("endcall", "");
		LocalBroadcastManager.getInstance(app).sendBroadcast(hangUp);
		// Ending the call starts CallFinishedDialog with an explicit component.
		Intent finished = nextStarted();
		assertEquals(CallFinishedDialog.class.getName(), finished.getComponent().getClassName());
		CallFinishedDialog popup = Robolectric.buildActivity(CallFinishedDialog.class, finished).setup().get();
		assertEquals("Call ended", ((TextView) popup.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, popup.findViewById(R.id.call_duration).getVisibility());
		// The popup for this call shows the duration but hides the call-back button.
		assertEquals(View.GONE, popup.findViewById(R.id.buttonCallBack).getVisibility());

		// the dialpad was cleared; the call button on an empty field brings back the last number
		await(() -> dialpad.getNumber2().isEmpty());
		assertEquals("15550100", ContactDatabase.getInstance(app).getLastDialedNumber());
		// With the field empty, pressing call fills in the last dialed number instead of calling.
		dialpad.findViewById(R.id.call).performClick();
		assertEquals("15550100", dialpad.getNumber2());

		// a number too long: the hint shows on the next refresh and clears 3 seconds later
		dialpad.setNumber("123456789012345678901234");
		dialpad.findViewById(R.id.call).performClick();
		TextView hint = (TextView) dialpad.findViewById(R.id.hint);
		// idleFor moves the main looper clock forward; after 1 second the hint is showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(app.getString(R.string.dialed_number_too_long), hint.getText().toString());
		// Three more seconds, 4 after the click, and the hint is cleared again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("", hint.getText().toString());
	}
}
