/*
 * Shows one contact's details: name, photo, favourite star and phone numbers. It also sends call,
 * SMS and IMS requests to the dialer as local broadcasts. onCreateView takes the contact's data
 * from the fragment arguments, or from the saved state if there are none. It then wires the
 * buttons, registers a receiver and fills the views. The photo, favourite state and numbers come
 * from ContactDataHelper. The name comes from the contacts provider when the arguments have none.
 * Whether data was found is kept in the static noData flag, so every instance shares it.
 */
package com.elvalio.itelmobiledialer.phonebook.back;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.ParallaxScrollView;
import com.elvalio.itelmobiledialer.databaseentry.ContactEntry;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;
import com.elvalio.itelmobiledialer.util.ActivityHelper;
import com.draronia.zipt.R;

import java.util.ArrayList;

public class ShowDetailsFragment extends Fragment implements View.OnClickListener {

	ParallaxScrollView scrollView;
	TextView displayName;
    ListView phoneNumberList;
	/**
	 * Set in onCreateView and restyled by updateFavouriteState whenever the favourite state is
	 * reread.
	 */
	private ImageButton favButton = null;
	private ImageButton editButton = null;
	private  View rootView;
    Bundle arguments;
    String name = null;
	Long contactId = null;
	String number= "";
	LinearLayout optionsLayout = null;
	private Handler handler;
	/**
	 * Static, so it holds the result of the most recent onCreateView across all instances of this
	 * fragment.
	 */
	static public boolean noData;
    private ImageButton callButton = null;
    ImageButton smsButton = null, imsButton = null;

	private ImageView contactImage;
	private Bitmap photo = null;
	static public boolean detailsChanged = false;
    /**
     * Kept for the whole fragment lifetime so the same instance can be unregistered in
     * onCreateView and onDestroy.
     */
    private BroadcastReceiver receiver = new DetailsReceiver(this);

	/**
	 * Details of one contact, as ContactActivity shows them. The name is read from the contacts
	 * when the view is made.
	 */
	public static ShowDetailsFragment newInstance(String lookupKey, long contactId, int randomColor) {
		ShowDetailsFragment fragment = new ShowDetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("lookup", lookupKey);
		bundle.putLong("_id", contactId);
		bundle.putInt("Random number", randomColor);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@SuppressLint("NewApi") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.phonebook_show_details, container, false);
        Bundle data = null;

        // Arguments take priority; the "dataKey" bundle written by onSaveInstanceState is used
        // only when there are none.
        if (getArguments() != null) {
            data = getArguments();
        } else if (savedInstanceState != null) {
            data = savedInstanceState.getBundle("dataKey");
        }

        noData = (data ==null);

		if (!noData) {
            arguments = data;
            name = arguments.getString("name");
            // A missing id becomes -1, which later lookups pass on as the string "-1".
            contactId = arguments.getLong("_id", -1L);
            // newInstance puts no "name" key, so a fragment built that way always reads the name
            // from the contacts provider here.
            if (name == null) {
                name = loadDisplayName();
            }
            
		}
		handler= new Handler(getActivity().getMainLooper());
		optionsLayout = (LinearLayout) rootView.findViewById(R.id.show_options_layout);
		callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);
		imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);
		// The call/SMS/IMS options start hidden, and onClick hides them again after each request.
		optionsLayout.setVisibility(View.GONE);
        // Unregistering first keeps a recreated view from leaving the same receiver registered
        // twice.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

        displayName = (TextView) rootView.findViewById(R.id.display_name);
        phoneNumberList = (ListView) rootView.findViewById(R.id.phoneno);
		favButton = (ImageButton) rootView.findViewById(R.id.fav);
		editButton = (ImageButton) rootView.findViewById(R.id.edit);
		favButton.setOnClickListener(new FavouriteClickListener(this));
		editButton.setOnClickListener(new EditClickListener(this));
		contactImage = (ImageView) rootView.findViewById(R.id.contact_image);
		// The photo and list are filled only when data was found; otherwise the inflated layout is
		// shown unfilled.
		if (!noData) {
            scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);
            loadContactPhoto();
        }


		if (!noData) {
            updateFavouriteState();
            // The contact id is passed as a decimal string, e.g. 42L becomes "42".
            ArrayList<ContactEntry> entryList = ContactDataHelper.getPhoneNumbers(getActivity(), contactId+"");
            displayName.setText(name);
            PhoneNumberAdapter phoneNoAdapter = new PhoneNumberAdapter(this, getActivity(), entryList);
            phoneNumberList.setAdapter(phoneNoAdapter);
        }

		return rootView;
	}
	/**
	 * Any failure while reading the favourite flag is logged and shown as not favourite (star
	 * off).
	 */
	final void updateFavouriteState() {
		boolean isFavourite = false;
		try {
			isFavourite = ContactDataHelper.isFavourite(getActivity(), contactId+"");
		} catch (Exception e) {
			Log.e("ShowDetailsActivity", "Could not load favourite data. cause ("+e.getMessage()+")");
		}
		if (isFavourite) favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		else favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
	}


	@Override
	public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onDestroy();


	}

	@Override
	public void onResume(){
		super.onResume();
        ActivityHelper.onActivityResumed();
	}

	@Override
	public void onClick(View v) {
        // keep digits only
        number = number.replaceAll("\\D", "");
		
		// Each button sends the same digits-only number, e.g. "+1 (555) 010-0199" becomes
		// "15550100199", under a different extra key.
		switch(v.getId()){
		case R.id.call_button:
			sendDialerIntent("startcall",number);
			Log.d("Call", number);
			break;
			
		case R.id.sms_button:
			sendDialerIntent("startsms",number);
			Log.d("Call", number);
			break;
			
		case R.id.ims_button:
			sendDialerIntent("startims", number); 
			Log.d("Call", number);
			break;
		}
		optionsLayout.setVisibility(View.GONE);
	}


	/**
	 * The extra's key names the action ("startcall", "startsms" or "startims") and its value is
	 * the number; only in-process receivers registered for this action get it.
	 */
	private void sendDialerIntent(String param, String number) {
        Intent intent1 = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent1.putExtra(param, number);

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
	}
	
	/**
	 * Uses the newer photo lookup above API 14 and the legacy one otherwise; a null photo leaves
	 * the layout's default image in place.
	 */
	final void loadContactPhoto() {
		if(Build.VERSION.SDK_INT > 14){
			photo = ContactDataHelper.getContactPhoto(getActivity(), contactId);
		}else{
		 photo = ContactDataHelper.getContactPhotoLegacy(getActivity(), contactId);
			
		}
		if (photo!=null) {
			contactImage.setImageBitmap(photo);
			
		}
		// Looks the scroll view up if it is not yet set, so this method does not depend on
		// onCreateView having done it.
		if(scrollView==null)
			scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);
		scrollView.setImageViewToParallax(contactImage);

	}

	/**
	 * Returns null when the provider returns no cursor or no row matches the id; the cursor is
	 * always closed.
	 */
	private String loadDisplayName() {
		Cursor cursor = getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[]{ContactsContract.Contacts.DISPLAY_NAME}, ContactsContract.Contacts._ID + "=?",
				new String[]{contactId + ""}, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only when data was loaded; onCreateView reads it back under "dataKey" when the
		// fragment has no arguments.
		if (arguments!=null) outState.putBundle("dataKey", arguments);
	}

}
