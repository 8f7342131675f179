/*
 * Runs as a sticky service that builds a SIPProvider from stored credentials and switch settings
 * and restarts it on request. It receives the screens' commands as local broadcasts on
 * DIALER_ACTION and dispatches each by its extra key. It answers the provider's call, registration
 * and message callbacks by writing to ContactDatabase and broadcasting state back. When SIP is not
 * registered, calls can fall back to call-through via the phone's own dialer. Groups live in the
 * database and every change is fanned out as one MESSAGE per member. Web requests run on their own
 * threads.
 */
package com.elvalio.itelmobiledialer.service;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.draronia.zipt.R;
import com.elvalio.itelmobiledialer.databaseentry.ContactDatabase;
import com.elvalio.itelmobiledialer.dialogues.AlertDialogActivity;
import com.elvalio.itelmobiledialer.dialogues.CallFinishedDialog;
import com.elvalio.itelmobiledialer.dialogues.CallFinishedDialogLowBalance;
import com.elvalio.itelmobiledialer.dialogues.UserOfflineDialog;
import com.elvalio.itelmobiledialer.ims.back.SendMessageActivity;
import com.elvalio.itelmobiledialer.permissions.StartupPermissionsActivity;
import com.elvalio.itelmobiledialer.permissions.VideoPermissionRequestActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.itelmobiledialer.sms.back.SMSHistoryFragmentActivity;
import com.elvalio.itelmobiledialer.util.ActivityHelper;
import com.elvalio.itelmobiledialer.util.NotificationCounter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.UUID;

/**
 * The hub of the dialer: owns the SIP user agent, carries out the screens' commands from the dialer
 * action, keeps calls and messages in ContactDatabase and tells the screens the state through the
 * dialpad, message, dashboard and sign-up actions.
 * The operator's web server is baseUrl (JVM property "itelmobiledialer.baseUrl"); the switch is
 * the "switch_ip"/"switch_port" setting, or baseUrl's host on port 5060.
 */
public class DialerService extends Service {
	private static final String TAG = "DialerService";
	/**
	 * Commands come in on this action, and the other four actions carry state out. All of them go
	 * through LocalBroadcastManager, so they stay inside this process.
	 */
	static final String DIALER_ACTION = "com.elvalio.itelmobiledialer.dialerguiintent";
	static final String DIALPAD_ACTION = "com.elvalio.dialer.dialpad_intent_filter";
	static final String MESSAGE_ACTION = "com.elvalio.itelmobiledialer.messageintent";
	static final String DASHBOARD_ACTION = "com.elvalio.itelmobiledialer.dashboardintent";
	static final String SIGNUP_ACTION = "com.elvalio.itelmobiledialer.signupintent";

	/**
	 * Both fields are read once at class load, and serverUrl is derived from baseUrl at that
	 * moment, so assigning baseUrl later does not change serverUrl.
	 */
	public static String baseUrl = System.getProperty("itelmobiledialer.baseUrl", "http://switch.example");
	public static String serverUrl = baseUrl + "/";
	/**
	 * This static flag is set back to true by the startcall and startcallthrough commands. When
	 * onStartCommand finds it false, it is also reset one minute later.
	 */
	public static boolean allowCallIntercept = true;

	/**
	 * Created in onCreate on the main looper; sendMessage and onStartCommand rely on it existing.
	 */
	public Handler handler;
	/**
	 * Null until credentials exist, and briefly null during a restart. Every use in this class
	 * checks for null or for the registered flag first.
	 */
	SIPProvider sipProvider;
	ContactDatabase database;
	SharedPreferences preferences;
	private final IBinder binder = new LocalBinder();
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver commandReceiver = new CommandReceiver();

	/** Lets bound screens reach the service. */
	public class LocalBinder extends Binder {
		public DialerService getService() {
			return DialerService.this;
		}
	}

	/** The screens' commands: the extra's key names the command, its value the argument. */
	class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Local broadcasts are delivered on the main thread, so handleCommand must not block;
			// commands that do network work start their own threads.
			handleCommand(intent);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// These preferences hold username, password, switch_ip, switch_port, ivr, PIN and pass,
		// all read throughout this class.
		preferences = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		database = ContactDatabase.getInstance(this);
		handler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// 11: the credentials were entered, log in again
				if (msg.what == 11) {
					restartSipProvider();
				}
			}
		};
		// The receiver is registered before the permission check, so commands are heard even while
		// no SIP provider runs.
		LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, new IntentFilter(DIALER_ACTION));
		// The ready flag is set even when the permission screen opens instead of SIP.
		ActivityHelper.setDialerReady(true);
		// Without microphone and contacts permission, neither the contact sync nor SIP starts. The
		// permission screen opens instead, and a later onStartCommand can start SIP once both
		// permissions are granted.
		if (hasPermissions()) {
			// The contact sync runs on its own thread alongside SIP start. A failure there is only
			// logged and does not stop the service.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						database.syncContacts();
					} catch (Exception e) {
						Log.e(TAG, "contacts not read", e);
					}
				}
			}).start();
			startSipProvider();
		} else {
			Intent permissions = new Intent(this, StartupPermissionsActivity.class);
			permissions.putExtra("activity_opened_from", DialerService.class.getCanonicalName());
			// NEW_TASK is required to start an activity from a service context; the same applies
			// to every startActivity below.
			permissions.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(permissions);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start while no provider exists tries again. For example, after permissions are granted
		// or credentials are entered, a plain start brings SIP up. The got_push path only applies
		// when a provider already runs.
		if (sipProvider == null && hasPermissions()) {
			startSipProvider();
		} else if (intent != null && intent.hasExtra("got_push") && sipProvider != null) {
			// a push for a call or message waits on the switch: register again now
			sipProvider.register();
		}
		// Each start made while the flag is false schedules another reset, so several starts
		// within the minute queue several timers. The first timer to fire restores the flag.
		if (!allowCallIntercept) {
			// the receiver let one system call pass; intercept again after that
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					allowCallIntercept = true;
				}
			}, 60000);
		}
		// START_STICKY asks the system to recreate the service after it is killed. The intent may
		// then be null, which the checks above allow.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered first, so no command reaches a provider that is being
		// stopped.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
		if (sipProvider != null) {
			sipProvider.stop();
			sipProvider = null;
		}
		ActivityHelper.setDialerReady(false);
		super.onDestroy();
	}

	public void sendMessage(Message message) {
		handler.sendMessage(message);
	}

	/**
	 * Only RECORD_AUDIO and READ_CONTACTS gate startup. CAMERA and CALL_PHONE are checked only
	 * where they are needed.
	 */
	private boolean hasPermissions() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
	}

	/** The user's address on the switch, as group members name each other. */
	private String ownNumber() {
		// The number is formatted the same way as every stored number, so it compares equal to
		// entries in group member lists.
		return database.formatNumber(preferences.getString("username", ""));
	}

	/** Reads the credentials and the switch address and registers. Without credentials nothing starts. */
	void startSipProvider() {
		String username = preferences.getString("username", "");
		String password = preferences.getString("password", "");
		// An empty username sends a not-registered state to the dialpad and a logout to the
		// dashboard, leaving sipProvider null. The password is not checked here.
		if (username.length() == 0) {
			sendDialpadState(getString(R.string.dialer_not_registered), false);
			Intent logout = new Intent(DASHBOARD_ACTION);
			logout.putExtra("logout", true);
			LocalBroadcastManager.getInstance(this).sendBroadcast(logout);
			return;
		}
		String host = preferences.getString("switch_ip", "");
		if (host.length() == 0 || host.equals("0.0.0.0")) {
			host = Uri.parse(baseUrl).getHost();
		}
		// Example: switch_port "5080" gives port 5080, while "0", "-5" or "abc" keep the standard
		// SIP port 5060.
		int port = 5060;
		try {
			int configured = Integer.parseInt(preferences.getString("switch_port", "0"));
			if (configured > 0) {
				port = configured;
			}
		} catch (NumberFormatException e) {
			// keeps the default port
		}
		sipProvider = new SIPProvider(this, username, password, host, port);
		sipProvider.start();
	}

	/**
	 * The old provider is stopped and dropped before a new one is built, so fresh credentials or
	 * switch settings take effect. It is reached through handler message 11 and the
	 * restart_sip_provider command.
	 */
	void restartSipProvider() {
		if (sipProvider != null) {
			sipProvider.stop();
			sipProvider = null;
		}
		startSipProvider();
	}

	/**
	 * Only the first matching key in this chain is handled. An intent carrying several command
	 * keys runs just the earliest one.
	 */
	void handleCommand(Intent intent) {
		if (intent.hasExtra("startcall")) {
			// A call placed from the app turns interception back on before dialing.
			allowCallIntercept = true;
			startCall(intent.getStringExtra("startcall"), false, true);
		} else if (intent.hasExtra("startvoipcalltonumber")) {
			// Calls to a number go out with callOut true; the push flag comes from the intent and
			// defaults to false.
			startCall(intent.getStringExtra("startvoipcalltonumber"), true, intent.getBooleanExtra("pushcall", false));
		} else if (intent.hasExtra("startvideocall")) {
			// Without camera permission the call is not placed. The permission screen opens, and
			// nothing here retries the call afterwards.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				Intent permissions = new Intent(this, VideoPermissionRequestActivity.class);
				permissions.putExtra("activity_opened_from", DialerService.class.getCanonicalName());
				permissions.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(permissions);
			} else {
				startCall(intent.getStringExtra("startvideocall"), false, true);
			}
		} else if (intent.hasExtra("endcall")) {
			if (sipProvider != null) {
				sipProvider.hangup();
			}
		} else if (intent.hasExtra("startcallthrough")) {
			allowCallIntercept = true;
			startCallThrough(intent.getStringExtra("startcallthrough"));
		} else if (intent.hasExtra("callivr")) {
			// An empty IVR number shows an alert. When registered, the IVR is called over SIP;
			// otherwise it is dialed through the phone.
			String ivr = ivrExtension();
			if (ivr.length() == 0) {
				showAlert(getString(R.string.dialer_not_ready));
			} else if (SIPProvider.registered) {
				startCall(ivr, false, false);
			} else {
				placePhoneCall(ivr);
			}
		} else if (intent.hasExtra("startsms")) {
			Intent sms = new Intent(this, SMSHistoryFragmentActivity.class);
			sms.putExtra("number", intent.getStringExtra("startsms"));
			sms.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(sms);
		} else if (intent.hasExtra("startims")) {
			Intent chat = new Intent(this, SendMessageActivity.class);
			chat.putExtra("number", database.formatNumber(intent.getStringExtra("startims")));
			chat.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(chat);
		} else if (intent.hasExtra("sendsms")) {
			// The recipients come from the to1 extra and the text from the compose extra.
			sendSms(intent.getStringArrayExtra("to1"), intent.getStringExtra("compose"));
		} else if (intent.hasExtra("outgoingmessage")) {
			String[] args = intent.getStringArrayExtra("outgoingmessage");
			// args[0] is the recipient number and args[1] is the text.
			sendChatMessage(args[0], args[1]);
		} else if (intent.hasExtra("outgoingfile")) {
			// args[1] is a local file path. The upload blocks, so it runs on a new thread, and the
			// returned link is sent to args[0] as an ordinary chat message.
			final String[] args = intent.getStringArrayExtra("outgoingfile");
			new Thread(new Runnable() {
				@Override
				public void run() {
					String link = upload(args[1]);
					if (link == null) {
						showAlert(getString(R.string.sms_not_available));
					} else {
						sendChatMessage(args[0], link);
					}
				}
			}).start();
		} else if (intent.hasExtra("outgoinggroupmessage")) {
			String[] args = intent.getStringArrayExtra("outgoinggroupmessage");
			sendGroupMessage(args[0], args[1]);
		} else if (intent.hasExtra("creategroup")) {
			String[] args = intent.getStringArrayExtra("creategroup");
			createGroup(args[0], args[1]);
		} else if (intent.hasExtra("addgroupmember")) {
			String[] args = intent.getStringArrayExtra("addgroupmember");
			changeGroupMembers(args[0], args[1], true);
		} else if (intent.hasExtra("removegroupmember")) {
			String[] args = intent.getStringArrayExtra("removegroupmember");
			changeGroupMembers(args[0], args[1], false);
		} else if (intent.hasExtra("changegroupname")) {
			String[] args = intent.getStringArrayExtra("changegroupname");
			// The new name is stored before members are told, so the rename event, which reads the
			// name from the database, carries the new name.
			database.setGroupName(args[0], args[1]);
			sendGroupEvent(args[0], "rename", "");
		} else if (intent.hasExtra("leavegroup")) {
			String groupId = intent.getStringExtra("leavegroup");
			// The leave event is sent before the group is marked inactive. The stored member list
			// is left as it was, and sendGroupEvent skips the user's own number.
			sendGroupEvent(groupId, "leave", "");
			database.setGroupActive(groupId, false);
		} else if (intent.hasExtra("changepresence")) {
			String[] args = intent.getStringArrayExtra("changepresence");
			// args[0] is the presence value and args[1] is the accompanying text.
			sendPresence(args[0], args[1]);
		} else if (intent.hasExtra("getrate")) {
			lookupRate(intent.getStringExtra("getrate"));
		} else if (intent.hasExtra("signupbysms")) {
			signup(intent.getStringExtra("signupbysms"), "sms");
		} else if (intent.hasExtra("signupbyivr")) {
			signup(intent.getStringExtra("signupbyivr"), "ivr");
		} else if (intent.hasExtra("activatebundle")) {
			bundleRequest("activate", intent.getStringExtra("activatebundle"));
		} else if (intent.hasExtra("startautorenew")) {
			bundleRequest("startautorenew", intent.getStringExtra("startautorenew"));
		} else if (intent.hasExtra("stopautorenew")) {
			bundleRequest("stopautorenew", intent.getStringExtra("stopautorenew"));
		} else if (intent.hasExtra("restart_sip_provider")) {
			restartSipProvider();
		}
	}

	// calls

	private String ivrExtension() {
		// A stored ivr setting wins; otherwise the switch's STUN info supplies IVR_EXTENSION.
		String ivr = preferences.getString("ivr", "");
		return ivr.length() > 0 ? ivr : SIPProvider.getStunInfo().IVR_EXTENSION;
	}

	void startCall(String number, boolean callOut, boolean push) {
		// The number is normalized first. An empty result aborts silently, without any state
		// broadcast.
		number = database.formatNumber(number);
		if (number.length() == 0) {
			return;
		}
		// When SIP is not registered or no provider exists, the call uses call-through if the
		// switch enables it, or else sends an error state to the dialpad. Nothing is queued.
		if (!SIPProvider.registered || sipProvider == null) {
			if (SIPProvider.getStunInfo().CALLTHROUGH) {
				startCallThrough(number);
			} else {
				Intent state = new Intent(DIALPAD_ACTION);
				state.putExtra("error", getString(R.string.dialer_not_registered));
				state.putExtra("registered", false);
				LocalBroadcastManager.getInstance(this).sendBroadcast(state);
			}
			return;
		}
		Intent state = new Intent(DIALPAD_ACTION);
		// The dialpad learns the dialed number and a Calling status before the provider is asked
		// to place the call.
		state.putExtra("dialednumber", number);
		state.putExtra("status", "Calling " + number);
		LocalBroadcastManager.getInstance(this).sendBroadcast(state);
		sipProvider.call(number, callOut, push);
	}

	/**
	 * Call-through: the phone calls the operator's access number and dials the PIN (and password)
	 * and the destination as tones.
	 */
	void startCallThrough(String number) {
		String access = ivrExtension();
		if (access.length() == 0) {
			showAlert(getString(R.string.dialer_not_ready));
			return;
		}
		StringBuilder dial = new StringBuilder(access);
		StunInfo stunInfo = SIPProvider.getStunInfo();
		// Example: with access number A, PIN 1234, password 99 and destination 4412345, type 2
		// dials A,1234#,99#,4412345#. Type 1 gives A,1234#,4412345#, and any other type gives
		// A,4412345#.
		if (stunInfo.DID_AUTHENTICATION_TYPE == 1 || stunInfo.DID_AUTHENTICATION_TYPE == 2) {
			dial.append(',').append(preferences.getString("PIN", "")).append('#');
		}
		if (stunInfo.DID_AUTHENTICATION_TYPE == 2) {
			dial.append(',').append(preferences.getString("pass", "")).append('#');
		}
		dial.append(',').append(database.formatNumber(number)).append('#');
		// The call is logged with duration 0 before dialing, under the number as passed in, while
		// the dial string uses the formatted number.
		database.addCall(number, System.currentTimeMillis(), 0, ContactDatabase.CALL_OUT);
		placePhoneCall(dial.toString());
	}

	private void placePhoneCall(String dial) {
		// Uri.encode escapes the commas and '#', so '#' is not read as the start of a URI
		// fragment.
		Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(dial)));
		// Without CALL_PHONE the dialer opens pre-filled, and the user must press call themselves.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			call.setAction(Intent.ACTION_DIAL);
		}
		call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(call);
	}

	public void onCallRinging(String number) {
		Intent state = new Intent(DIALPAD_ACTION);
		state.putExtra("status", "Ringing " + number);
		LocalBroadcastManager.getInstance(this).sendBroadcast(state);
	}

	public void onCallConnected(String number) {
		Intent state = new Intent(DIALPAD_ACTION);
		state.putExtra("status", "Connected " + number);
		LocalBroadcastManager.getInstance(this).sendBroadcast(state);
	}

	/**
	 * A call ended with the switch's status: 480 = the app user is offline (offer a paid call-out
	 * with the rate the switch named), 402 = no balance left.
	 */
	public void onCallEnded(String number, long durationMs, int status, String rate) {
		// Example: 65,400 ms gives 65 seconds, and the log's start time is the current time minus
		// 65.4 seconds.
		long seconds = durationMs / 1000;
		database.addCall(number, System.currentTimeMillis() - durationMs, seconds, ContactDatabase.CALL_OUT);
		// A 480 stores the same presence value that onMessageStatus stores for a 202 reply.
		if (status == 480) {
			database.setPresence(number, 4);
		}
		// The ended state, with its reset and refresh flags, goes out for every status before the
		// dialog opens.
		Intent state = new Intent(DIALPAD_ACTION);
		state.putExtra("status", "Call ended");
		state.putExtra("reset", true);
		state.putExtra("refresh", true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(state);

		Intent dialog;
		if (status == 480) {
			dialog = new Intent(this, UserOfflineDialog.class);
			dialog.putExtra("rate", rate == null ? "" : rate);
		} else if (status == 402) {
			dialog = new Intent(this, CallFinishedDialogLowBalance.class);
			dialog.putExtra("title", "Call ended");
			dialog.putExtra("message", "Your balance is too low for this call.");
		} else {
			dialog = new Intent(this, CallFinishedDialog.class);
			dialog.putExtra("title", "Call ended");
			// Any other status of 300 or more shows the code, for example "The call failed (486)."
			// Below 300 the dialog gets the elapsed time instead, so 65 seconds becomes 01:05.
			if (status >= 300) {
				dialog.putExtra("message", "The call failed (" + status + ").");
			} else {
				dialog.putExtra("show_duration", DateUtils.formatElapsedTime(seconds));
			}
		}
		dialog.putExtra("number", number);
		dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(dialog);
	}

	public void onMissedCall(String number) {
		// Missed calls are logged with duration 0, and the caller gets presence 1, the value also
		// stored when a message is delivered.
		database.addCall(number, System.currentTimeMillis(), 0, ContactDatabase.CALL_MISSED);
		database.setPresence(number, 1);
		Intent state = new Intent(DIALPAD_ACTION);
		state.putExtra("status", "Missed call " + number);
		state.putExtra("refresh", true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(state);
	}

	// registration

	public void onRegistrationChanged(boolean registered) {
		// The registered status text includes the stored username. The chat screens get
		// changestatus on every change, whether the service registered or lost registration.
		sendDialpadState(registered ? "Registered " + preferences.getString("username", "") : getString(R.string.dialer_not_registered),
				registered);
		Intent chats = new Intent(MESSAGE_ACTION);
		chats.putExtra("changestatus", true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(chats);
	}

	private void sendDialpadState(String status, boolean registered) {
		Intent state = new Intent(DIALPAD_ACTION);
		state.putExtra("status", status);
		state.putExtra("registered", registered);
		LocalBroadcastManager.getInstance(this).sendBroadcast(state);
	}

	// messages

	void sendChatMessage(String number, String text) {
		number = database.formatNumber(number);
		// A fresh UUID names the message both in the database and in the provider call, and
		// onMessageStatus updates the message by this id.
		String id = UUID.randomUUID().toString();
		// The message is stored with status 0 and announced before sending, so it appears at once.
		// Without a provider it is marked 503 immediately.
		database.addMessage(id, number, null, text, ContactDatabase.MESSAGE_OUT, 0);
		sendMessageBroadcast("newmessage", id);
		if (sipProvider == null) {
			onMessageStatus(id, number, 503);
			return;
		}
		sipProvider.sendMessage(number, text, "im", null, null, null, null, id);
	}

	/** Sends an SMS through the switch; without the switch's SMS service the phone's composer opens. */
	void sendSms(String[] recipients, String text) {
		if (recipients == null || recipients.length == 0) {
			return;
		}
		// The phone's SMS composer opens instead when the text is empty, SIP is down, or the
		// switch offers no SMS. Recipients are joined with ';', for example smsto:111;222.
		if (text == null || text.length() == 0 || sipProvider == null || !SIPProvider.registered || !SIPProvider.getStunInfo().SMS) {
			Intent compose = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtils.join(";", recipients)));
			compose.putExtra("sms_body", text == null ? "" : text);
			compose.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(compose);
			return;
		}
		for (String recipient : recipients) {
			String number = database.formatNumber(recipient);
			// Recipients that format to an empty string are skipped. Each remaining recipient gets
			// its own id, stored row and MESSAGE.
			if (number.length() == 0) {
				continue;
			}
			String id = UUID.randomUUID().toString();
			database.addMessage(id, number, null, text, ContactDatabase.SMS_OUT, 0);
			sipProvider.sendMessage(number, text, "sms", null, null, null, null, id);
		}
		// One broadcast with an empty id follows the whole batch, rather than one broadcast per
		// recipient.
		sendMessageBroadcast("newmessage", "");
	}

	private void sendPresence(String presence, String text) {
		if (sipProvider == null) {
			return;
		}
		// Every number in the appusers table gets a presence MESSAGE whose body is the presence
		// value, a ';', and the text.
		android.database.Cursor users = database.dbHelper.getReadableDatabase().rawQuery("SELECT number FROM appusers", null);
		try {
			while (users.moveToNext()) {
				sipProvider.sendMessage(users.getString(0), presence + ";" + text, "presence", null, null, null, null,
						UUID.randomUUID().toString());
			}
		} finally {
			users.close();
		}
	}

	/**
	 * The switch's answer to a MESSAGE: 200 delivered, 202 kept for the offline user, 404 no such
	 * app user; others failed.
	 */
	public void onMessageStatus(String id, String to, int status) {
		// Only 200 and 202 change presence, storing 1 and 4, the same values that onMissedCall and
		// a 480 store. Every status is recorded as the delivery status.
		if (status == 200) {
			database.setPresence(to, 1);
		} else if (status == 202) {
			database.setPresence(to, 4);
		}
		database.setDeliveryStatus(id, status);
		sendMessageBroadcast("deliverystatus", id);
	}

	/** An incoming MESSAGE: a chat or switch SMS, a group event or message, or a presence change. */
	public void onMessageReceived(String id, String from, String body, String kind, String groupId, String groupName, String groupAction,
			String members) {
		from = database.formatNumber(from);
		if ("presence".equals(kind)) {
			// Example: a body of "3;busy" or just "3" stores presence 3, while an unparsable head
			// such as "x;busy" stores 1. Presence messages are never stored as chat.
			int split = body.indexOf(';');
			try {
				database.setPresence(from, Integer.parseInt(split < 0 ? body : body.substring(0, split)));
			} catch (NumberFormatException e) {
				database.setPresence(from, 1);
			}
			sendMessageBroadcast("changestatus", true);
			return;
		}
		// Any non-presence message marks the sender with presence 1 before it is handled.
		database.setPresence(from, 1);
		// A non-null groupId routes the message to group handling, which covers group chat text as
		// well as membership events.
		if (groupId != null) {
			receiveGroupEvent(id, from, body, groupId, groupName, groupAction, members);
			return;
		}
		// Received messages are stored with status 200. Kind "sms" is stored as SMS_IN; any other
		// kind is stored as MESSAGE_IN.
		database.addMessage(id, from, null, body, "sms".equals(kind) ? ContactDatabase.SMS_IN : ContactDatabase.MESSAGE_IN, 200);
		sendMessageBroadcast("newmessage", id);
		notifyIfAway(from, body);
	}

	private void notifyIfAway(String from, String body) {
		// The notification is skipped only when the app is visible, the chat screen is shown, and
		// that screen's peer is this sender.
		boolean chatOpen = ActivityHelper.isAppVisible() && SendMessageActivity.isVisible && from.equals(SendMessageActivity.peerNumber);
		if (!chatOpen) {
			NotificationCounter.getInstance(this).add(from, body);
		}
	}

	private void sendMessageBroadcast(String key, String value) {
		Intent intent = new Intent(MESSAGE_ACTION);
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void sendMessageBroadcast(String key, boolean value) {
		Intent intent = new Intent(MESSAGE_ACTION);
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	// groups: the creator is the admin; every change goes to each member as a group MESSAGE

	private static ArrayList<String> split(String members) {
		// Example: " 111; ;222;" gives [111, 222], and null gives an empty list.
		ArrayList<String> list = new ArrayList<>();
		if (members != null) {
			for (String member : members.split(";")) {
				if (member.trim().length() > 0) {
					list.add(member.trim());
				}
			}
		}
		return list;
	}

	void createGroup(String members, String name) {
		// LinkedHashSet keeps insertion order and drops duplicates after formatting. The creator
		// is therefore first, and a member listed twice, or the creator listed again, is stored
		// once.
		LinkedHashSet<String> numbers = new LinkedHashSet<>();
		numbers.add(ownNumber());
		for (String member : split(members)) {
			numbers.add(database.formatNumber(member));
		}
		// The id joins the creator's number and the creation time in milliseconds with a dash.
		String groupId = ownNumber() + "-" + System.currentTimeMillis();
		database.saveGroup(groupId, name, TextUtils.join(";", numbers), true, true);
		// The group is saved before the event, because sendGroupEvent reads the members and name
		// back from the database.
		sendGroupEvent(groupId, "create", "");
		sendMessageBroadcast("groupcreated", groupId);
	}

	void changeGroupMembers(String groupId, String changed, boolean add) {
		String stored = database.getGroupMembers(groupId);
		// For an unknown group, nothing changes and nobody is told.
		if (stored == null) {
			return;
		}
		// Example: before is {A,B,C} and removing C gives after {A,B}. The stored list becomes
		// A;B, and told is {A,B,C}, so C also receives the event carrying the list A;B.
		LinkedHashSet<String> before = new LinkedHashSet<>(split(stored));
		LinkedHashSet<String> after = new LinkedHashSet<>(before);
		for (String member : split(changed)) {
			if (add) {
				after.add(database.formatNumber(member));
			} else {
				after.remove(database.formatNumber(member));
			}
		}
		// The list is saved before sending, so the members field of the event, read from the
		// database, already holds the new list.
		database.setGroupMembers(groupId, TextUtils.join(";", after));
		// removed members still hear of their removal
		LinkedHashSet<String> told = new LinkedHashSet<>(after);
		told.addAll(before);
		sendGroupEvent(groupId, add ? "add" : "remove", "", told);
		sendMessageBroadcast("groupactive", groupId);
	}

	void sendGroupMessage(String groupId, String text) {
		String id = UUID.randomUUID().toString();
		// The user's own group message is stored under its own number with the group id and status
		// 0. It goes to every other member as a "message" event.
		database.addMessage(id, ownNumber(), groupId, text, ContactDatabase.MESSAGE_OUT, 0);
		sendMessageBroadcast("newmessage", id);
		sendGroupEvent(groupId, "message", text);
	}

	private void sendGroupEvent(String groupId, String action, String text) {
		// A missing group means nothing is sent.
		String members = database.getGroupMembers(groupId);
		if (members == null) {
			return;
		}
		sendGroupEvent(groupId, action, text, new LinkedHashSet<>(split(members)));
	}

	/**
	 * Each recipient other than the user gets its own MESSAGE carrying the action, the group id,
	 * the name (empty if unset) and the full stored member list. Nothing is sent, or queued,
	 * without a provider.
	 */
	private void sendGroupEvent(String groupId, String action, String text, java.util.Collection<String> recipients) {
		if (sipProvider == null) {
			return;
		}
		String members = database.getGroupMembers(groupId);
		String name = database.getGroupName(groupId);
		String own = ownNumber();
		for (String member : recipients) {
			if (!member.equals(own)) {
				sipProvider.sendMessage(member, text, "group", groupId, name == null ? "" : name, action, members,
						UUID.randomUUID().toString());
			}
		}
	}

	private void receiveGroupEvent(String id, String from, String body, String groupId, String groupName, String action, String members) {
		// Membership is judged from the member list in the event, not from the stored one.
		boolean member = split(members).contains(ownNumber());
		// Any event for an unknown group id creates the group, so a first chat message also
		// creates it. A create event for a known group overwrites the stored group.
		if ("create".equals(action) || database.getGroupMembers(groupId) == null) {
			database.saveGroup(groupId, groupName, members, false, member);
		} else if ("rename".equals(action)) {
			database.setGroupName(groupId, groupName);
		} else if ("add".equals(action) || "remove".equals(action)) {
			database.setGroupMembers(groupId, members);
			// After an add or remove, the group stays active only if the user is still in the
			// event's list, so a removed member's copy becomes inactive.
			database.setGroupActive(groupId, member);
		} else if ("leave".equals(action)) {
			// The group is known here, since an unknown group takes the first branch. The sender
			// is dropped from the stored list, and the list in the event is not used.
			ArrayList<String> left = split(database.getGroupMembers(groupId));
			left.remove(from);
			database.setGroupMembers(groupId, TextUtils.join(";", left));
		}
		// Only message events store chat text; every other action just tells the screens through
		// groupactive.
		if ("message".equals(action)) {
			database.addMessage(id, from, groupId, body, ContactDatabase.MESSAGE_IN, 200);
			sendMessageBroadcast("newmessage", id);
			notifyIfAway(from, body);
		} else {
			sendMessageBroadcast("groupactive", groupId);
		}
	}

	// the operator's web server

	private static String httpGet(String url) throws Exception {
		// getInputStream throws on network errors and on HTTP error statuses, so the callers turn
		// both cases into an empty reply or an error message.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			return read(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		// The body is decoded as UTF-8 and trimmed, so a reply of "OK" followed by a newline
		// compares as "OK".
		return out.toString("UTF-8").trim();
	}

	private String username() {
		return preferences.getString("username", "");
	}

	/**
	 * The dialpad's rate: the number's country (libphonenumber) is looked up with checkRate.jsp and
	 * the lowest rate goes out as "output".
	 */
	void lookupRate(final String digits) {
		// The lookup does network I/O, so it runs on its own thread, and the result goes back to
		// the dialpad as the output extra.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String output = "";
				try {
					PhoneNumberUtil util = PhoneNumberUtil.getInstance();
					// Example: digits 447911123456 parse as +447911123456 with country code 44,
					// which gives region GB and the English name United Kingdom. Digits that
					// cannot be parsed throw, which leaves the output empty.
					String region = util.getRegionCodeForCountryCode(util.parse("+" + digits, null).getCountryCode());
					String country = new Locale("", region).getDisplayCountry(Locale.ENGLISH);
					String reply = httpGet(baseUrl + "/zipt/api/checkRate.jsp?username=" + URLEncoder.encode(username(), "UTF-8")
							+ "&country=" + URLEncoder.encode(country, "UTF-8"));
					double lowest = Double.MAX_VALUE;
					// The reply holds records separated by "</br>". A record counts only if it has
					// exactly three comma-separated fields and its third field parses as a number;
					// the lowest such number wins.
					for (String line : reply.split("</br>")) {
						String[] parts = line.split(",");
						if (parts.length == 3) {
							try {
								lowest = Math.min(lowest, Double.parseDouble(parts[2].trim()));
							} catch (NumberFormatException e) {
								// skips this record
							}
						}
					}
					if (lowest != Double.MAX_VALUE) {
						// Example: a lowest rate of 0.035 gives "United Kingdom: 3.50 cents", and
						// 1.2 gives "United Kingdom: 1.20 dollar".
						boolean inDollars = lowest >= 1.0;
						output = country + ": " + new Formatter().format("%.2f ", inDollars ? lowest : lowest * 100).toString()
								+ (inDollars ? "dollar" : "cents");
					} else {
						output = country + ": no service";
					}
				} catch (Exception e) {
					// After a failure the output stays empty, and that empty output is still
					// broadcast.
					Log.e(TAG, "rate lookup failed", e);
				}
				Intent state = new Intent(DIALPAD_ACTION);
				state.putExtra("output", output);
				LocalBroadcastManager.getInstance(DialerService.this).sendBroadcast(state);
			}
		}).start();
	}

	/** Asks the server to send the account PIN to the number by SMS or by an IVR call. */
	void signup(final String number, final String type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Intent result = new Intent(SIGNUP_ACTION);
				try {
					// The type is appended unencoded; in this class it is always "sms" or "ivr".
					String reply = httpGet(baseUrl + "/zipt/api/signup.jsp?number=" + URLEncoder.encode(database.formatNumber(number), "UTF-8")
							+ "&type=" + type);
					// Any trimmed reply that starts with OK counts as accepted. Any other reply
					// text is passed on as the error.
					if (reply.startsWith("OK")) {
						result.putExtra("accepted", true);
					} else {
						result.putExtra("error", reply);
					}
				} catch (Exception e) {
					// Network failures and HTTP error statuses both map to the generic no-network
					// text.
					result.putExtra("error", getString(R.string.no_network_alert));
				}
				LocalBroadcastManager.getInstance(DialerService.this).sendBroadcast(result);
			}
		}).start();
	}

	/** A call bundle request; the server's reply is shown. */
	void bundleRequest(final String action, final String packageId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String message;
				try {
					// The action is always activate, startautorenew or stopautorenew and is
					// appended unencoded. The raw reply becomes the alert text.
					message = httpGet(baseUrl + "/zipt/api/bundle.jsp?username=" + URLEncoder.encode(username(), "UTF-8") + "&action="
							+ action + "&package=" + URLEncoder.encode(packageId, "UTF-8"));
				} catch (Exception e) {
					message = getString(R.string.no_network_alert);
				}
				showAlert(message);
			}
		}).start();
	}

	/** Uploads a file to the server; the reply is the link to it, or null on failure. */
	private String upload(String path) {
		HttpURLConnection connection = null;
		try {
			File file = new File(path);
			// The file's bytes are POSTed raw as application/octet-stream, with the username and
			// file name in the query string. The trimmed body of a 200 reply is the link.
			connection = (HttpURLConnection) new URL(baseUrl + "/zipt/api/upload.jsp?username=" + URLEncoder.encode(username(), "UTF-8")
					+ "&name=" + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			out.close();
			// A status other than 200, an empty body, or any exception gives null, which the
			// outgoingfile command reports as an alert.
			if (connection.getResponseCode() != 200) {
				return null;
			}
			String link = read(connection.getInputStream());
			return link.length() == 0 ? null : link;
		} catch (Exception e) {
			Log.e(TAG, "upload failed", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void showAlert(String message) {
		// Each alert is its own activity in a new task, so it can be started both from worker
		// threads and from the service itself.
		Intent alert = new Intent(this, AlertDialogActivity.class);
		alert.putExtra("message", message);
		alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(alert);
	}
}
