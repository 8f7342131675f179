/*
 * Shows one bundle package's details from intent extras. Non-subscribers get activate/close
 * buttons; subscribers get OK plus an auto-renew toggle. onCreate reads the extras, hides the
 * expiry and remaining-minutes rows when their strings are null or empty, and picks the button
 * labels from isSubscribed and auto_renew_status. It then tints the window from randomColor.
 * Clicks go to ActivateClickListener and CancelClickListener, which receive this activity; the
 * package-private fields stay readable within the package.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronia.zipt.R;

public class BundlePackageDetailsDialogue extends Activity {
	String packageName;
	String packagePrice;
	private String minutesAvailable;
	private String ratePerMinute;
	private String expiryDate;
	private String packageInfo;
	private String availableMinutesInfo;
	/**
	 * Defaults to 0 when the "packageID" extra is absent; the key's capitalisation must match the
	 * sender's.
	 */
	int packageId;
	/**
	 * -1, the default when absent, keeps the layout's background; 0 to 9 pick fixed colours and
	 * any other value gives azure.
	 */
	private int randomColor;
	/**
	 * 0, also the default, means not subscribed. Exactly 1 also enables the minutes summary, while
	 * any other non-zero value gets the subscribed buttons without it.
	 */
	int subscribedStatus;
	/**
	 * 1 is on and 2 is off, per the inline comments; any other value, including the default 0,
	 * hides the cancel button for subscribers.
	 */
	private int autoRenewStatus;
	private TextView bundleTitleText;
	private TextView remainingMinutesText;
	private TextView priceText;
	private TextView ratePerMinuteText;
	private TextView expireDateText;
	private TextView bundleInfoText;
	private Button activateButton;
	private Button cancelButton;
	private RelativeLayout remainingMinutesLayout;
	private RelativeLayout expireDateLayout;
	private LinearLayout mainWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_package_bundle_details);
		
		packageName = this.getIntent().getStringExtra("packageName");
		minutesAvailable = this.getIntent().getStringExtra("minutesAvailable");
		packagePrice = this.getIntent().getStringExtra("packagePrice");
		ratePerMinute = this.getIntent().getStringExtra("ratePerMinute");
		expiryDate = this.getIntent().getStringExtra("expiryDate");
		packageInfo = this.getIntent().getStringExtra("packageInfo");
		packageId = this.getIntent().getIntExtra("packageID", 0);
		randomColor = this.getIntent().getIntExtra("randomColor", -1);
		autoRenewStatus = this.getIntent().getIntExtra("auto_renew_status", 0);
		subscribedStatus = this.getIntent().getIntExtra("isSubscribed", 0);
		availableMinutesInfo = this.getIntent().getStringExtra("get_avaiable_mins");
		
		if(packageName == null || packagePrice == null || ratePerMinute == null) {
			finish();
		}
		bundleTitleText = (TextView)findViewById(R.id.package_bundle_title);
		remainingMinutesText = (TextView)findViewById(R.id.remaining_minutes);
		priceText = (TextView)findViewById(R.id.package_price);
		ratePerMinuteText = (TextView)findViewById(R.id.rate_per_minute);
		expireDateText = (TextView)findViewById(R.id.expire_date);
		bundleInfoText = (TextView)findViewById(R.id.package_bundle_info);
		
		remainingMinutesLayout = (RelativeLayout)findViewById(R.id.remaining_minutes_layout);
		expireDateLayout = (RelativeLayout)findViewById(R.id.expire_date_layout);
		mainWindow = (LinearLayout)findViewById(R.id.main_window);
		activateButton = (Button)findViewById(R.id.buttonActivate);
		cancelButton = (Button)findViewById(R.id.buttonCancel);
		
		if(expiryDate == null || expiryDate.length() == 0) {
			expireDateLayout.setVisibility(View.GONE);
		}
		else {
			expireDateText.setText(expiryDate);
		}
		if(minutesAvailable == null || minutesAvailable.length() == 0) {
			remainingMinutesLayout.setVisibility(View.GONE);
		}
		else {
			remainingMinutesText.setText(minutesAvailable);
		}
		// Only subscribed packages with a non-empty minutes summary replace the layout's info
		// text, capped at three lines.
		if(subscribedStatus == 1 && availableMinutesInfo != null && availableMinutesInfo.length() > 0) {
			bundleInfoText.setText(availableMinutesInfo);
			bundleInfoText.setMaxLines(3);
		}
		bundleTitleText.setText(packageName);
		ratePerMinuteText.setText(ratePerMinute);
		// Shown with a literal dollar prefix, e.g. "9.99" becomes "$9.99".
		priceText.setText("$"+packagePrice);
		
		// Non-subscribers get Activate and Close, with the selected marker hidden. For
		// subscribers, the Unsubscribe label is replaced by start or stop auto-renew, or the
		// button is hidden.
		if(subscribedStatus == 0) {
			activateButton.setText( getString(R.string.button_activate) );
			cancelButton.setText( getString(R.string.button_close) );
			findViewById(R.id.package_selected).setVisibility(View.GONE);
		}
		else {
			activateButton.setText( getString(R.string.button_ok) );
			cancelButton.setText( getString(R.string.unsubscribe) );
			if(autoRenewStatus == 2) { // off
				cancelButton.setVisibility(View.VISIBLE);
				cancelButton.setText( R.string.start_auto_renew );
			}
			else if(autoRenewStatus == 1) { // on
				cancelButton.setVisibility(View.VISIBLE);
				cancelButton.setText( R.string.stop_auto_renew );
			}
			else {
				cancelButton.setVisibility(View.GONE);
			}
			
		}
		activateButton.setOnClickListener(new ActivateClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));
        
        // Maps the index to a palette resource, e.g. 3 gives background_cyan and 12 falls through
        // to background_azure.
        if(randomColor != -1) {
        	if(randomColor == 0) {
        		mainWindow.setBackgroundColor(getResources().getColor(R.color.background_default));
        	}
        	else if(randomColor == 1) {
        		mainWindow.setBackgroundColor(getResources().getColor(R.color.background_spring_green));
        	}
        	else if(randomColor == 2) {
        		mainWindow.setBackgroundColor(getResources().getColor(R.color.background_bright_pink));
        	}
        	else if(randomColor == 3) {
        		mainWindow.setBackgroundColor(getResources().getColor(R.color.background_cyan));
        	}
        	else if(randomColor == 4) {
        		mainWindow.setBackgroundColor(getResources().getColor(R.color.background_magenta));
        	}
        	else if(randomColor == 5) {
        		mainWindow.setBackgroundColor(getResources().getColor(R.color.background_orange));
        	}
        	else if(randomColor == 6) {
        		mainWindow.setBackgroundColor(getResources().getColor(R.color.background_red));
        	}
        	else if(randomColor == 7) {
        		mainWindow.setBackgroundColor(getResources().getColor(R.color.background_blue));
        	}
        	else if(randomColor == 8) {
        		mainWindow.setBackgroundColor(getResources().getColor(R.color.background_violet));
        	}
        	else if(randomColor == 9) {
        		mainWindow.setBackgroundColor(getResources().getColor(R.color.background_yellow));
        	}
        	else{
        		mainWindow.setBackgroundColor(getResources().getColor(R.color.background_azure));
        	}
        }
	}
	
	@Override
	public void finish() {
    	super.finish();
    	overridePendingTransition(0, 0);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
