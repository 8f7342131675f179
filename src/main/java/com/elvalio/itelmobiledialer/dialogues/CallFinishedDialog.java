/*
 * Shows a post-call summary without a title bar: the optional title, message and duration extras
 * fill the dialog, and the call-back button is hidden. A Timer runs CloseTimerTask after three
 * seconds, and DialerGuiReceiver listens on the local dialer GUI action meanwhile. onDestroy
 * unregisters the receiver and cancels the timer, which drops a task that has not yet run.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.draronia.zipt.R;

import java.util.Timer;

public class CallFinishedDialog extends Activity {
	private String phoneNumber;
	private String title;
    private String message;
    private String showDuration;
    private SharedPreferences preferences;
    private BroadcastReceiver dialerReceiver = new DialerGuiReceiver(this);
    private Timer quitTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_call_finished_dialog);
        LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        preferences = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        
        this.phoneNumber = this.getIntent().getStringExtra("number");
        if(phoneNumber == null) {
        	// "Unknown" replaces a missing number extra, so the field is non-null once onCreate
        	// has passed here.
        	this.phoneNumber = "Unknown";
        }
        this.title = this.getIntent().getStringExtra("title");
        if(this.title != null) {
        	((TextView)findViewById(R.id.title)).setText(this.title);
        }
        
        this.message = this.getIntent().getStringExtra("message");
        // Each optional extra toggles its own view: present means VISIBLE with its text, absent
        // means GONE, so the layout closes up around it.
        if(this.message != null) {
        	findViewById(R.id.confirmation_message).setVisibility(View.VISIBLE);
        	((TextView)findViewById(R.id.confirmation_message)).setText(this.message);
        }
        else {
        	findViewById(R.id.confirmation_message).setVisibility(View.GONE);
        }
        
        this.showDuration = this.getIntent().getStringExtra("show_duration");
        if(this.showDuration != null) {
        	findViewById(R.id.call_duration).setVisibility(View.VISIBLE);
        	((TextView)findViewById(R.id.call_duration)).setText( getString(R.string.call_duration)+showDuration);
        }
        else {
        	findViewById(R.id.call_duration).setVisibility(View.GONE);
        }
        

        findViewById(R.id.buttonCancel).setOnClickListener(new CancelListener(this));
        
        findViewById(R.id.buttonCallBack).setVisibility(View.GONE);

        quitTimer = new Timer();
        // 3000 ms delay; java.util.Timer runs the task on its own background thread, not the UI
        // thread.
        quitTimer.schedule(new CloseTimerTask(this), 3000);
    }
    
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);
        quitTimer.cancel();
        super.onDestroy();
    }
    
    @Override
    public void finish() {
    	super.finish();
    	overridePendingTransition(0, 0);
    }
}
