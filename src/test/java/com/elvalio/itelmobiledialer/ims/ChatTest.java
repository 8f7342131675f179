/*
 * Starts a SwitchServer with two users, points DialerService at it through its static baseUrl and
 * the "MobileDialer" preferences, and waits for SIP registration before each test. tearDown
 * destroys the service and then stops the server. Tests push messages from the friend through the
 * server, drive the chat screens, and check both the rows shown and the SIP MESSAGE requests the
 * server received. Each wait polls while running the main looper, so callbacks posted from the
 * signalling threads reach the UI.
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.draronia.zipt.R;
import com.elvalio.itelmobiledialer.FakeContacts;
import com.elvalio.itelmobiledialer.databaseentry.ContactDatabase;
import com.elvalio.itelmobiledialer.ims.back.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.ims.back.MessageListFragment;
import com.elvalio.itelmobiledialer.ims.back.SendMessageActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stub.SwitchServer;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.sip.message.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Chats on the chat screens with a second user of the switch stand-in: the list of chats, the
 * one-to-one chat (MessageActivity + MessageFragment), a new group (MessageFragmentGroup) and the
 * older chat screen (SendMessageActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatTest {
	/**
	 * ME signs in with the same password it was registered with on the server, and FRIEND is the
	 * other party; both are stored without a "+".
	 */
	private static final String ME = "441234567890";
	private static final String FRIEND = "447700900123";

	private SwitchServer server;
	private ServiceController<DialerService> service;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = new SwitchServer();
		server.start();
		server.addUser(ME, "secret");
		server.addUser(FRIEND, "pin");
		// The static URL is set before the service is created below, so the service talks to this
		// server.
		DialerService.baseUrl = server.getBaseUrl();
		app = RuntimeEnvironment.getApplication();
		// the manifest names it as @string/facebook_app_id, which Robolectric leaves out of the meta-data
		FacebookSdk.setApplicationId(app.getString(R.string.facebook_app_id));
		// Both permissions are granted up front, so the screens and the service do not stop to ask
		// for them.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
		// commit writes synchronously, so the service reads these preferences on create.
		app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("username", ME).putString("password", "secret")
				.putString("switch_ip", "127.0.0.1").putString("switch_port", String.valueOf(server.getSipPort())).commit();
		service = Robolectric.buildService(DialerService.class).create();
		// Registration is a static flag; sending and receiving messages only work after it turns
		// true.
		await(() -> SIPProvider.registered);
	}

	@After
	public void tearDown() {
		service.destroy();
		server.stop();
	}

	/**
	 * Polls every 20 ms for up to 15000 ms and runs pending main looper tasks between checks; fail
	 * throws, which ends the loop. If the condition already holds, the looper is not run at all.
	 */
	private static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The switch took a MESSAGE for the friend with this text. */
	private boolean switchGot(String text) throws Exception {
		// Matches any received request whose URI contains FRIEND's digits and whose UTF-8 body
		// equals the text exactly; a request with no body is skipped.
		for (Request request : server.getReceivedMessages()) {
			if (request.getRequestURI().toString().contains(FRIEND) && request.getRawContent() != null
					&& new String(request.getRawContent(), "UTF-8").equals(text)) {
				return true;
			}
		}
		return false;
	}

	private static ArrayList<String> texts(ListView list) {
		ArrayList<String> texts = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The adapter's items must be cursors with a "messagecontent" column; getItem moves
			// the adapter's own cursor, which is not closed here.
			Cursor row = (Cursor) adapter.getItem(i);
			texts.add(row.getString(row.getColumnIndex("messagecontent")));
		}
		return texts;
	}

	/** The one-to-one chats page's list, picked by the page's exact class. */
	private static ListView conversationList(IMSFragmentActivity chats) {
		// Exact class equality skips subclasses of MessageListFragment. The list is the second
		// child of the page's root, and null comes back when no such page exists.
		for (Fragment page : chats.getSupportFragmentManager().getFragments()) {
			if (page.getClass() == MessageListFragment.class) {
				return (ListView) ((ViewGroup) page.getView()).getChildAt(1);
			}
		}
		return null;
	}

	private static int count(Cursor cursor) {
		// The cursor is closed even if getCount throws.
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	private static View chatView(Intent intent) {
		MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
		// The chat's fragment sits in R.id.container after setup; its root view is what the other
		// helpers search.
		Fragment fragment = chat.getSupportFragmentManager().findFragmentById(R.id.container);
		return fragment.getView();
	}

	private static void type(View chat, String text) {
		((EditText) chat.findViewById(R.id.message_out)).setText(text);
		// The text is set first, then send is clicked, which reads the input.
		chat.findViewById(R.id.button_send).performClick();
	}

	@Test
	public void oneToOneChatIsListedSentAndAnswered() throws Exception {
		// The message is sent before the chats screen opens, so the list must load it from storage
		// as a single row whose number has no "+".
		server.sendMessage(FRIEND, ME, "are you there?");
		IMSFragmentActivity chats = Robolectric.buildActivity(IMSFragmentActivity.class).setup().get();
		final ListView conversations = conversationList(chats);
		await(() -> conversations.getAdapter().getCount() == 1);
		Cursor row = (Cursor) conversations.getAdapter().getItem(0);
		assertEquals(FRIEND, row.getString(row.getColumnIndex("number")));

		Intent open = new Intent(app, MessageActivity.class);
		// The number is passed with a "+" while messages are stored without one; the chat must
		// still find the one received message.
		open.putExtra("com.elvalio.itelmobiledialer.ims.MessageActivity.PhoneNumber", "+" + FRIEND);
		View chat = chatView(open);
		ListView messages = (ListView) chat.findViewById(R.id.message_list);
		await(() -> messages.getAdapter().getCount() == 1);

		type(chat, "on my way");
		await(() -> switchGot("on my way"));
		server.sendMessage(FRIEND, ME, "great");
		// Three rows: received, sent, then answered, in that order.
		await(() -> messages.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("are you there?", "on my way", "great"), texts(messages));
	}

	@Test
	public void newGroupIsCreatedSentToAndAnswered() throws Exception {
		// the friend picked among the phone's contacts: Alice, the first
		Robolectric.setupContentProvider(FakeContacts.class, "com.android.contacts");
		IMSPeopleSelectionActivity picker = Robolectric.buildActivity(IMSPeopleSelectionActivity.class).setup().get();
		((ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).setItemChecked(0, true);
		// onClick with a null view finishes the picker with its result; the result extras become
		// the chat's extras along with the group name.
		picker.onClick(null);
		Intent open = new Intent(app, MessageActivity.class).putExtras(shadowOf(picker).getResultIntent());
		open.putExtra("groupname", "Team");
		View chat = chatView(open);
		EditText input = (EditText) chat.findViewById(R.id.message_out);
		// The input turns on once the group exists, so the groups table is read only after this.
		await(() -> input.isEnabled());
		// The test takes the first row of the groups table as the new group.
		Cursor group = ContactDatabase.getInstance(app).dbHelper.getReadableDatabase().rawQuery("SELECT groupid, name FROM groups", null);
		group.moveToFirst();
		String groupId = group.getString(0);
		assertEquals("Team", group.getString(1));
		group.close();

		type(chat, "hello team");
		await(() -> switchGot("hello team"));
		// The reply is addressed to the group id read from the database, so it lands in the same
		// chat.
		server.sendGroupMessage(FRIEND, ME, groupId, "hi all");
		ListView messages = (ListView) chat.findViewById(R.id.message_list);
		await(() -> messages.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("hello team", "hi all"), texts(messages));
	}

	@Test
	public void deletingAChatKeepsThatFriendsGroupMessages() throws Exception {
		// The friend sends both a one-to-one message and a message in group "team".
		server.sendMessage(FRIEND, ME, "are you there?");
		server.sendGroupMessage(FRIEND, ME, "team", "hi all");
		IMSFragmentActivity chats = Robolectric.buildActivity(IMSFragmentActivity.class).setup().get();
		final ListView conversations = conversationList(chats);
		ContactDatabase db = ContactDatabase.getInstance(app);
		// Waits for both: the one conversation row and the one message stored for group "team".
		await(() -> conversations.getAdapter().getCount() == 1 && count(db.getMessages(null, "team")) == 1);

		// delete mode, the chat checked, delete
		View delete = chats.findViewById(R.id.delete_ims_log);
		// The first click only enters delete mode; the click after a row is checked deletes.
		delete.performClick();
		// the rows become checkable when they are drawn again
		shadowOf(Looper.getMainLooper()).idle();
		conversations.setItemChecked(0, true);
		delete.performClick();
		await(() -> conversations.getAdapter().getCount() == 0);
		// Only the friend's one-to-one messages are gone; the group message is kept.
		assertEquals(0, count(db.getMessages(FRIEND, null)));
		assertEquals(1, count(db.getMessages(null, "team")));
	}

	@Test
	public void aContactPickedInAChatSwitchesTheChatToItsNumber() throws Exception {
		Robolectric.setupContentProvider(FakeContacts.class, "com.android.contacts");
		ActivityController<SendMessageActivity> chat = Robolectric.buildActivity(SendMessageActivity.class,
				new Intent(app, SendMessageActivity.class).putExtra("number", FRIEND)).setup();

		// "Pick contact" in the emoticon popup opens the phone book; Bob has one number.
		SendMessageActivity.pickContactPending = true;
		// With pickContactPending set, dismissing the popup starts the phone book pick for a
		// result.
		chat.get().onDismiss();
		ShadowActivity.IntentForResult pick = shadowOf(chat.get()).getNextStartedActivityForResult();
		// Contact 2 is returned as the picked contact.
		shadowOf(chat.get()).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 2)));
		// REORDER_TO_FRONT hands the chat's intent back to this running chat, which is built again
		// from it. Android rebuilds from the intent that the chat keeps; Robolectric, from the first.
		SendMessageActivity first = chat.get();
		// The intent the chat started is fed back to the same controller as a new intent.
		chat.newIntent(shadowOf(first).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		// The chat is rebuilt as a new instance.
		assertNotSame(first, chat.get());
		// The first instance's own intent now holds Bob's number, 15550100.
		assertEquals("15550100", first.getIntent().getStringExtra("number"));
	}

	@Test
	public void recreatingANewGroupChatCreatesNoSecondGroup() throws Exception {
		Intent open = new Intent(app, MessageActivity.class);
		// Members come as "selectednumbers", so the group is created during the first setup.
		open.putStringArrayListExtra("selectednumbers", new ArrayList<>(Arrays.asList(FRIEND)));
		open.putExtra("groupname", "Team");
		ActivityController<MessageActivity> chat = Robolectric.buildActivity(MessageActivity.class, open).setup();
		EditText input = (EditText) chat.get().findViewById(R.id.message_out);
		await(() -> input.isEnabled());

		// After recreate the groups table must still hold one row, so the group is not created
		// again.
		chat.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count(ContactDatabase.getInstance(app).dbHelper.getReadableDatabase().rawQuery("SELECT * FROM groups", null)));
	}

	@Test
	public void emoticonPickedAfterRecreationGoesIntoTheInput() throws Exception {
		Intent open = new Intent(app, MessageActivity.class);
		open.putExtra("com.elvalio.itelmobiledialer.ims.MessageActivity.PhoneNumber", "+" + FRIEND);
		ActivityController<MessageActivity> chat = Robolectric.buildActivity(MessageActivity.class, open).setup();
		// Recreated before any tap, so the emoticon button and the pad must work in the new
		// instance.
		chat.recreate();
		View screen = chat.get().getWindow().getDecorView();
		screen.findViewById(R.id.button_emoticon).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView panel = (GridView) screen.findViewById(R.id.emo_pad);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Position 3 of the pad is expected to put ":D" into the input.
		panel.performItemClick(null, 3, 3);
		assertEquals(":D", ((EditText) screen.findViewById(R.id.message_out)).getText().toString());
	}
}
