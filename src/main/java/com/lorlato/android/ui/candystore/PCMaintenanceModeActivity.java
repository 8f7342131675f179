/*
 * Shows a maintenance screen that stays up until its close button is pressed. onCreate inflates
 * the layout and wires the button to dispatchCloseMaintenanceModeActivity. That method broadcasts
 * MAINTENANCE_ACTION with MAINTENANCE_REQUEST_TYPE set to MAINTENANCE_CLOSE_REQUEST, then finishes
 * the activity, so any receiver registered for that action learns the screen was closed.
 */
package com.lorlato.android.ui.candystore;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lorlato.android.ui.R;

/*
 * This class is intended to be a container for MaintenanceMode. 
 */
public class PCMaintenanceModeActivity extends ActionBarActivity {
	// Broadcast action and extras sent when the maintenance screen is closed
		public static final String MAINTENANCE_ACTION = "com.lorlato.android.ui.candystore.PCMaintenanceModeActivity.MAINTENANCE_ACTION";
		public static final String MAINTENANCE_REQUEST_TYPE = "com.lorlato.android.ui.candystore.PCMaintenanceModeActivity.MAINTENANCE_REQUEST_TYPE";
		public static final String MAINTENANCE_CLOSE_REQUEST = "com.lorlato.android.ui.candystore.PCMaintenanceModeActivity.MAINTENANCE_CLOSE_REQUEST";
		private Button closeButton;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_pc_maintenancemode);
			// This lookup must come after setContentView; before it, the button would be null and
			// setOnClickListener would throw.
			closeButton = (Button)this.findViewById(R.id.maintenance_close_button);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dispatchCloseMaintenanceModeActivity();
				}
			});
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			
			Log.d("LorlaToAndroidSDK", "[PCMaintenanceModeActivity.onConfigurationChanged]");
			super.onConfigurationChanged(newConfig);
		}
		
		/**
		 * The broadcast is sent before finish(). The extra's value is the
		 * MAINTENANCE_CLOSE_REQUEST constant itself, so receivers compare the
		 * MAINTENANCE_REQUEST_TYPE extra against that string.
		 */
		final void dispatchCloseMaintenanceModeActivity(){
			Intent intent = new Intent(MAINTENANCE_ACTION);
			intent.putExtra(MAINTENANCE_REQUEST_TYPE, MAINTENANCE_CLOSE_REQUEST);
			this.sendBroadcast(intent);
			finish();
		}
}
