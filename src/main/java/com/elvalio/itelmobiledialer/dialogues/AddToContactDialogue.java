/*
 * Shows a title-less add-to-contacts prompt for the "number" extra, handing its two buttons to
 * AddContactClickListener and AddContactCancelListener; closing skips the exit animation.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.draronia.zipt.R;

public class AddToContactDialogue extends Activity {
	String number;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_to_contacts);
        
        number = this.getIntent().getStringExtra("number");
        if(number == null) {
        	finish();
        }

        findViewById(R.id.buttonAddToContacts).setOnClickListener(new AddContactClickListener(this));
        findViewById(R.id.buttonCancel).setOnClickListener(new AddContactCancelListener(this));
    }
    
    @Override
    public void finish() {
    	super.finish();
    	// Must come after super.finish(); zero for both animations replaces the default exit
    	// transition.
    	overridePendingTransition(0, 0);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
