/*
 * Main tabbed host with five tabs: call history, contacts, keypad, messages or OP code settings,
 * and the More page, with the keypad selected first. On creation it binds the dialer service and
 * listens for a local "splash_intent" broadcast, and releases both in onDestroy. If the stored
 * credentials fail the provisioning and call-through rules in StunInfo, it opens the OP code
 * screen for a result. A success sends a login message to the service, and a cancel shows a dialog
 * about empty credentials. onNewIntent turns contact view intents into local call or IM broadcasts
 * and switches tabs based on extras.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.calllog.back.CallLogActivity;
import com.elvalio.itelmobiledialer.databaseentry.ContactDatabase;
import com.elvalio.itelmobiledialer.ims.back.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.phonebook.back.PhoneBookContainerActivity;
import com.elvalio.itelmobiledialer.service.DialerServiceConnection;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.itelmobiledialer.signup.OpenOPCodeActivity;
import com.elvalio.itelmobiledialer.util.ActivityHelper;
import com.elvalio.itelmobiledialer.util.ContactData;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;
import com.draronia.zipt.R;

@SuppressWarnings("deprecation")
public class RootActivityBack1 extends TabActivity {
	/**
	 * Static, so it is shared by all instances; setupTabs refreshes it from the provider.
	 */
	static StunInfo stunInfo;
	boolean firstRun = true;
	Handler handler = new Handler();
	/**
	 * Unread badge on the IM tab; it is set only when that tab is added, so it stays null when IM
	 * is off.
	 */
	TextView notificationView;
	DialerServiceConnection service = null;
	TabHost tabHost;
	private TabSwitchListener tabListener = new TabSwitchListener(this);
	private ImageView registrationStatus;
	private SharedPreferences prefs;
	int defaultTab = 2;
	private TextView infoView;
	BroadcastReceiver splashReceiver = new SplashReceiver(this);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.prefs = getSharedPreferences("MobileDialer", 0);
		// Bound here and unbound in onDestroy; onActivityResult reaches the dialer service through
		// it.
		this.service = new DialerServiceConnection(this).bind();
		LocalBroadcastManager.getInstance(this).registerReceiver(this.splashReceiver, new IntentFilter("splash_intent"));
		setupTabs();
	}

	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.splashReceiver);
		this.service.unbind();
		super.onDestroy();
	}

	final void setupTabs() {
		setContentView(R.layout.root);
		this.registrationStatus = (ImageView) findViewById(R.id.registration_status);
		this.infoView = (TextView) findViewById(R.id.info);

		stunInfo = SIPProvider.getStunInfo();
		this.tabHost = (TabHost) findViewById(android.R.id.tabhost);
		this.tabHost.setup();



		TabHost.TabSpec history = this.tabHost.newTabSpec("tide1");
		TabHost.TabSpec contact = this.tabHost.newTabSpec("tid2");
		TabHost.TabSpec keypad = this.tabHost.newTabSpec("tid3");
		TabHost.TabSpec settings = this.tabHost.newTabSpec("tid4");
		TabHost.TabSpec more = this.tabHost.newTabSpec("tid5");
		addTab(history, "", getResources().getDrawable(R.drawable.history), new Intent(this, CallLogActivity.class));
		addTab(contact, "", getResources().getDrawable(R.drawable.contacts), new Intent(this, PhoneBookContainerActivity.class));
		addTab(keypad, "", getResources().getDrawable(R.drawable.dialpad), new Intent(this, ITelMobileDialerGUI.class));
		// The tab at index 3 shows messages when IM is enabled and the OP code screen otherwise;
		// the "im" text marks the tab whose badge view addTab keeps.
		if (stunInfo.IM) {
			addTab(settings, "im", getResources().getDrawable(R.drawable.messages), new Intent(this, IMSFragmentActivity.class));
		} else {
			addTab(settings, "", getResources().getDrawable(R.drawable.settings_tab), new Intent(this, OpenOPCodeActivity.class));
		}
		addTab(more, "", getResources().getDrawable(R.drawable.more), new Intent(this, MorePageActivity.class));
		// Index 2 is the keypad tab.
		this.tabHost.setCurrentTab(2);
		this.tabHost.setOnTabChangedListener(this.tabListener);
		String settingUserNameString = this.prefs.getString("username", "");
		String settingPasswordString = this.prefs.getString("password", "");
		String pin = this.prefs.getString("PIN", "");
		String pass = this.prefs.getString("pass", "");
		boolean shouldCallSettings = false;
		// Settings are forced when auto-provisioning is off and the username or password is empty.
		// Under call-through, authentication type 1 needs a PIN and type 2 needs both PIN and
		// pass; e.g. type 2 with PIN "1234" and an empty pass still opens settings.
		if (!stunInfo.AUTO_PROVISION && (settingUserNameString.length() == 0 || settingPasswordString.length() == 0)) {
			shouldCallSettings = true;
		}
		if (stunInfo.CALLTHROUGH) {
			if (stunInfo.DID_AUTHENTICATION_TYPE == 1 && pin.length() == 0) {
				shouldCallSettings = true;
			} else if (stunInfo.DID_AUTHENTICATION_TYPE == 2 && (pin.length() == 0 || pass.length() == 0)) {
				shouldCallSettings = true;
			}
		}
		if (shouldCallSettings) {
			// Request code 100010 is matched in onActivityResult.
			startActivityForResult(new Intent(this, OpenOPCodeActivity.class), 100010);
		}
		updateNotificationBadge();
		// Child 1 of the tab widget is the contacts tab's indicator.
		this.tabHost.getTabWidget().getChildAt(1).setOnTouchListener(new TabTouchListener(this));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100010:
			if (resultCode == RESULT_OK) {
				// On RESULT_OK, a message is taken from the dialer service's own handler, given
				// what 11, and sent back through the service.
				Message login = this.service.getDialerService().handler.obtainMessage();
				login.what = 11;
				this.service.getDialerService().sendMessage(login);
				return;
			} else if (resultCode == 0) {
				showDialog(100011);
				return;
			} else {
				return;
			}
		default:
			return;
		}
	}

	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		ActivityHelper.notifyUserLeaving();
	}

	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		if (action != null && action.equals(Intent.ACTION_VIEW)) {
			Log.d("DATA", intent.getDataString());
			// The VIEW data URI is resolved to contact data, and its MIME type picks a call start
			// or an IM start, broadcast with the contact's number.
			ContactData contactData = ContactDataHelper.fromUri(this, intent.getData());
			if (contactData != null) {
				Log.d("DATA", "name: " + contactData.name + "number: " + contactData.number + "mimetype: " + contactData.mimeType + "summery: " + contactData.summary + "details: " + contactData.details);
				if (contactData.mimeType != null) {
					if (contactData.mimeType.equalsIgnoreCase("vnd.android.cursor.item/com.elvalio.itelmobiledialer.mimetype_call")) {
						sendDialerBroadcast("startcall", contactData.number);
					} else if (contactData.mimeType.equalsIgnoreCase("vnd.android.cursor.item/com.elvalio.itelmobiledialer.mimetype_im")) {
						sendDialerBroadcast("startims", contactData.number);
					}
				}
			}
		}
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// The extras are checked in order and only the first match applies: "hi" selects index
			// 3 (messages or settings), and "missed" selects the history tab at index 0.
			if (extras.containsKey("hi")) {
				this.tabHost.setCurrentTab(3);
			} else if (extras.containsKey("missed")) { this.tabHost.setCurrentTab(0);
			} else if (extras.containsKey("show_topup")) {
				// top-up sits on the More page
				this.tabHost.setCurrentTab(4);
			}
		}
	}

	private void addTab(TabHost.TabSpec tabspec, String tabText, Drawable src, Intent intent) {

		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
		ImageView imgView=(ImageView)tabIndicator.findViewById(R.id.icon);
		imgView.setImageDrawable(src);
		imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// tabText is never shown as a label; it only marks which tab's notification view to keep.
		if(tabText.equals("im"))
		notificationView=(TextView) tabIndicator.findViewById(R.id.notification);
		 tabspec.setIndicator(tabIndicator);
		tabspec.setContent(intent);
		this.tabHost.addTab(tabspec);
	}

	/**
	 * Reads the unread count on every call and hides the badge at zero, otherwise showing the
	 * number, e.g. 3 unread shows "3"; without an IM tab nothing changes.
	 */
	public final void updateNotificationBadge() {
		int unreadMessages = ContactDatabase.getInstance(this).getUnreadMessageCount();
		if (notificationView == null || unreadMessages == 0) {
			if (notificationView != null) {
				notificationView.setVisibility(View.GONE);
			}
		} else {
			notificationView.setVisibility(View.VISIBLE);
			notificationView.setText(String.valueOf(unreadMessages));
		}
	}

	/**
	 * Local broadcast on the dialer GUI action with a single extra whose key names the request,
	 * "startcall" or "startims", and whose value is the number.
	 */
	private void sendDialerBroadcast(String key, String num) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, num);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 100011:
                // Dialog 100011 offers yes and no buttons, plus a separate listener for when the
                // dialog is cancelled without either.
                return new AlertDialog.Builder(this).setTitle(R.string.empty_credential_title).setIcon(R.mipmap.icon).setMessage(R.string.empty_credential_alert).setPositiveButton(R.string.yes_button, new CredentialsOkListener(this)).setNegativeButton(R.string.no_button, new CredentialsCancelListener(this)).setOnCancelListener(new CredentialsDismissListener(this)).create();
            default:
                return null;
        }
    }

}
