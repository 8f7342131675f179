/*
 * Builds the "more" menu as a grid of icon items chosen from the feature flags in the SIP
 * provider's StunInfo. It then sizes the grid's columns from the screen dimensions and the number
 * of items. Each MenuItem2 carries a numeric action id, and handleMenuAction maps those ids to
 * screens, toasts or a local broadcast. Actions that need a live registration check
 * SIPProvider.registered first. handleMenuAction reads the stunInfo field that onCreate fills in,
 * so it relies on onCreate having run for that activity.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.itelmobiledialer.signup.OpenOPCodeActivity;
import com.elvalio.itelmobiledialer.sms.back.SMSHistoryFragmentActivity;
import com.elvalio.itelmobiledialer.topup.back.TopupState;
import com.draronia.zipt.R;

import java.util.ArrayList;

public class MorePageActivity extends Activity {
	int columnWidth;
	/**
	 * Snapshot of the provider's feature flags taken in onCreate; both the menu contents and the
	 * SMS and top-up checks in handleMenuAction read it.
	 */
	StunInfo stunInfo;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.morepage_layout);
		this.stunInfo = SIPProvider.getStunInfo();
		// Insertion order is the order shown in the grid; invite and about are added
		// unconditionally, so the list holds between two and eight items.
		ArrayList<MenuItem2> items = new ArrayList<>();
		if (this.stunInfo.SMS) {
			items.add(new MenuItem2(this, R.string.menu_sms, R.drawable.send_sms, 1));
		}
		items.add(new MenuItem2(this, R.string.menu_invite, R.drawable.send_invite, 2));
		if (this.stunInfo.TOPUP) {
			items.add(new MenuItem2(this, R.string.menu_topup, R.drawable.topup, 3));
		}
		if (this.stunInfo.VAS) {
			items.add(new MenuItem2(this, R.string.menu_vas, R.drawable.vas, 4));
		}
		// The IVR entry depends on a configured extension string rather than a boolean flag, and
		// IVR_EXTENSION must be non-null here.
		if (!this.stunInfo.IVR_EXTENSION.isEmpty()) {
			items.add(new MenuItem2(this, R.string.menu_ivr, R.drawable.ivr, 6));
		}
		if (this.stunInfo.RATE) {
			items.add(new MenuItem2(this, R.string.menu_rates, R.drawable.rates, 7));
		}
		if (this.stunInfo.IM) {
			// The settings item is gated by the IM flag and uses action id 900, which opens the OP
			// code screen.
			items.add(new MenuItem2(this, R.string.menu_settings, R.drawable.settings, 900));
		}
		items.add(new MenuItem2(this, R.string.menu_about, R.drawable.about, 10));
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidthPixels;
		int screenHightPixels;
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			display.getSize(size);
			screenWidthPixels = size.x;
			screenHightPixels = size.y;
		} else {
			screenWidthPixels = display.getWidth();
			screenHightPixels = display.getHeight();
		}
		// Subtracts 55 dp, converted to pixels with the display density, from the usable height;
		// at density 3 that is 165 px.
		screenHightPixels -= (int) (55.0f * getResources().getDisplayMetrics().density);
		// numColumns ends up as the shorter of width and reduced height, and numRow as the longer,
		// so in portrait numColumns equals the width; e.g. 1080x1920 at density 3 gives height
		// 1755, numColumns 1080, numRow 1755.
		float numColumns = (float) screenWidthPixels;
		if (((float) screenWidthPixels) > ((float) screenHightPixels)) {
			numColumns = (float) screenHightPixels;
		}
		float numRow = (float) screenWidthPixels;
		if (((float) screenWidthPixels) < ((float) screenHightPixels)) {
			numRow = (float) screenHightPixels;
		}
		// 20 dp of padding is taken off each column width, which is 60 px at density 3.
		int oneiconPaddingPixels = (int) (20.0f * getResources().getDisplayMetrics().density);
		GridView list = (GridView) findViewById(R.id.more_menu_list);
		// The column count grows with the item count. In the 5 to 6 and 10 to 12 ranges, portrait
		// (numColumns equal to the width) keeps fewer columns, while landscape spreads one more
		// column across the long side. E.g. with 5 items, portrait 1080x1920 at density 3 gives 2
		// columns of 1080/2-60=480 px; landscape 1920x1080 gives numColumns 915, so 3 columns of
		// 1920/3-60=580 px.
		if (items.size() <= 4) {
			this.columnWidth = (int) ((numColumns / 2.0f) - ((float) oneiconPaddingPixels));
			list.setNumColumns(2);
			list.setColumnWidth(this.columnWidth);
		} else if (items.size() > 4 && items.size() <= 6) {
			if (numColumns == ((float) screenWidthPixels)) {
				this.columnWidth = (int) ((numColumns / 2.0f) - ((float) oneiconPaddingPixels));
				list.setNumColumns(2);
				list.setColumnWidth(this.columnWidth);
			} else {
				this.columnWidth = (int) ((numRow / 3.0f) - ((float) oneiconPaddingPixels));
				list.setNumColumns(3);
				list.setColumnWidth(this.columnWidth);
			}
		} else if (items.size() > 6 && items.size() <= 9) {
			this.columnWidth = (int) ((numColumns / 3.0f) - ((float) oneiconPaddingPixels));
			list.setNumColumns(3);
			list.setColumnWidth(this.columnWidth);
		} else if (items.size() > 9 && items.size() <= 12) {
			if (numColumns == ((float) screenWidthPixels)) {
				this.columnWidth = (int) ((numColumns / 3.0f) - ((float) oneiconPaddingPixels));
				list.setNumColumns(3);
				list.setColumnWidth(this.columnWidth);
			} else {
				this.columnWidth = (int) ((numRow / 4.0f) - ((float) oneiconPaddingPixels));
				list.setNumColumns(4);
				list.setColumnWidth(this.columnWidth);
			}
		}
		list.setVerticalSpacing(0);
		list.setHorizontalSpacing(0);
		list.setAdapter(new MenuAdapter(this, items));
	}

	/**
	 * Key code 4 is KEYCODE_BACK; returning true consumes it, so the back key has no effect on
	 * this page, while every other key is reported as unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != 4) {
			return false;
		}
		return true;
	}

	// Runs the action that belongs to a menu item id.
	static void handleMenuAction(MorePageActivity activity, int action) {
		// The cases match the ids given to MenuItem2 in onCreate; toast durations 0 and 1 are
		// LENGTH_SHORT and LENGTH_LONG.
		switch (action) {
			case 1:
				// The SMS flag is checked before registration, so a disabled feature gets its own
				// message even while unregistered.
				if (!activity.stunInfo.SMS) {
					Toast.makeText(activity, R.string.sms_not_available, 0).show();
					break;
				}
				if (!SIPProvider.registered) {
					Toast.makeText(activity, R.string.dialer_not_registered, 0).show();
					break;
				}
				activity.startActivity(new Intent(activity, SMSHistoryFragmentActivity.class));
				break;
			case 2:
				activity.startActivity(new Intent(activity, InviteFriendsActivity.class));
				break;
			case 3:
				if (!SIPProvider.registered) {
					Toast.makeText(activity, R.string.dialer_not_registered, 1).show();
					break;
				}
				// When top-up is both available and enabled, the case ends without a toast; any
				// other state after registration shows the not-available message.
				if (TopupState.available && activity.stunInfo.TOPUP) {
					break;
				}
				Toast.makeText(activity, R.string.topup_not_available, 1).show();
				break;
			case 4:
				Toast.makeText(activity, "VAS_ACTION", 1).show();
				break;
			case 5: {
				if (!SIPProvider.registered) {
					Toast.makeText(activity, R.string.dialer_not_registered, 0).show();
					break;
				}
				// Builds a login URL from the server base in DialerService and the stored username
				// and password (empty when absent), then opens it in whatever app handles
				// ACTION_VIEW for that URI.
				SharedPreferences sharedPreferences = activity.getSharedPreferences("MobileDialer", 0);
				String url = DialerService.serverUrl + "Login.do?username=" + sharedPreferences.getString("username", "")
						+ "&password=" + sharedPreferences.getString("password", "");
				activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
				break;
			}
			case 6: {
				if (!SIPProvider.registered) {
					Toast.makeText(activity, R.string.dialer_not_registered, 0).show();
					break;
				}
				// Opens no screen; it sends a local broadcast on the dialer GUI action with an
				// empty "callivr" extra and leaves the IVR action to a receiver registered for
				// that action.
				Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
				intent.putExtra("callivr", "");
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
				break;
			}
			case 7:
				if (!SIPProvider.registered) {
					Toast.makeText(activity, R.string.dialer_not_registered, 1).show();
					break;
				}
				activity.startActivity(new Intent(activity, RateActivity.class));
				break;
			case 8:
				Toast.makeText(activity, "SUPPORT_ACTION", 1).show();
				break;
			case 10:
				activity.startActivity(new Intent(activity, AboutActivity.class));
				break;
			case 900:
				activity.startActivity(new Intent(activity, OpenOPCodeActivity.class));
				break;
			default:
				break;
		}
	}
}
