/*
 * Shows the call history and contact actions for one phone number passed in the intent, together
 * with an optional contact lookup result, a list of call entries and a colour index. With a lookup
 * result it shows the contact's name and either their photo or a coloured first-letter avatar.
 * Without one it shows the bare number, a "+" avatar and an add-to-contact row. In that case
 * onResume queries the contacts again on every resume, so a contact saved meanwhile shows up on
 * return. Call, message, invite or video buttons are attached depending on ContactDatabase, and a
 * menu action asks for confirmation before deleting.
 */
package com.elvalio.itelmobiledialer.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.image.ProfileImageHelper;
import com.elvalio.itelmobiledialer.databaseentry.ContactDatabase;
import com.elvalio.itelmobiledialer.databaseentry.PhoneLookupResult;
import com.elvalio.itelmobiledialer.databaseentry.TimeEntry;
import com.elvalio.itelmobiledialer.dialogues.AddToContactDialogue;
import com.elvalio.itelmobiledialer.contacts.photo.ContactPhotoLoader;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;
import com.elvalio.itelmobiledialer.video.VideoCallSupport;
import com.draronia.zipt.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CallLogDetailsActivity extends AppCompatActivity
{
	/**
	 * Stays null until onCreate reads the "number" extra; onResume does nothing while it is null
	 * or empty.
	 */
	String number = null;
	/**
	 * True when no lookup result came with the intent; onResume then searches the contacts each
	 * time and never resets this flag, even after a match.
	 */
	private boolean needsLookup = true;
	private ImageView portraitImage;
	private TextView portraitText, contactNameText;
	private LinearLayout addToContactLayout, callLayout, videoCallLayout, messageLayout, inviteLayout;
	private RecyclerView callListView;
	private CallLogAdapter adapter;
	private RecyclerView.LayoutManager layoutManager;
	ArrayList<TimeEntry> callLogs;
	private ActionBar actionBar;
	/**
	 * An index from 0 to 9 picks one of ten circle backgrounds, and any other value gives azure;
	 * it defaults to 0 when the extra is absent.
	 */
	int portraitColor;

	// Sends a single key/value command to the dialer
	static void sendDialerCommand(CallLogDetailsActivity activity, String key, String value) {
		// Goes out on the same local action as the other dialer requests, so only receivers
		// registered with LocalBroadcastManager in this process get it.
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}

	// Asks the dialer to open the SMS composer for the given number
	static void sendSms(CallLogDetailsActivity activity, String number, String message) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// The "sendsms" key, with an empty value, marks the request; the recipient travels as a
		// one-element array under "to1" and the text under "compose".
		intent.putExtra("sendsms", "");
		intent.putExtra("to1", new String[]{number});
		intent.putExtra("compose", message);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calllog_details);

		// Needs a theme that supplies an action bar, because getSupportActionBar returns null
		// otherwise.
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.call_details));

		portraitText = (TextView) findViewById(R.id.portraitTxt);
		portraitImage = (ImageView) findViewById(R.id.portrait);
		contactNameText = (TextView) findViewById(R.id.contactNameTxt);
		addToContactLayout = (LinearLayout) findViewById(R.id.add_to_contact);
		callLayout = (LinearLayout) findViewById(R.id.call_to_contact);
		videoCallLayout = (LinearLayout) findViewById(R.id.video_call_to_contact);
		messageLayout = (LinearLayout) findViewById(R.id.message_to_contact);
		inviteLayout = (LinearLayout) findViewById(R.id.invite_contact);

		callListView = (RecyclerView) findViewById(R.id.call_list);
		layoutManager = new LinearLayoutManager(this);
		callListView.setLayoutManager(layoutManager);
		// This empty list is overwritten by the "data" extra whenever the screen goes on to be
		// filled; without a "number" extra the activity finishes instead.
		callLogs = new ArrayList<>();

		// Views are filled from the intent extras, both on a fresh start and on recreation
		// from saved state.
		Intent intent = getIntent();

		// A "number" extra whose value is null passes this check but skips all binding below, so
		// the screen keeps its layout defaults and no adapter.
		if (intent.hasExtra("number"))
		{
			number = intent.getStringExtra("number");
			PhoneLookupResult res = intent.getParcelableExtra("lookup");
			callLogs = intent.getParcelableArrayListExtra("data");
			// The "Random number" extra is read as the avatar colour index for the switch further
			// down.
			portraitColor = intent.getIntExtra("Random number", 0);

			if(number != null)
			{
				// No lookup result means the number matched no contact, so the number is shown as
				// the name and needsLookup lets onResume retry.
				if (res == null)
				{
					needsLookup = true;
					portraitText.setText("+");
					portraitText.setOnClickListener(new PortraitAddClickListener(this));
					portraitText.setVisibility(View.VISIBLE);
					portraitImage.setVisibility(View.GONE);
					contactNameText.setText(number);
					addToContactLayout.setVisibility(View.VISIBLE);
					addToContactLayout.setOnClickListener(new AddToContactClickListener(this));
				} else {
					needsLookup = false;
					contactNameText.setText(res.displayName);
					addToContactLayout.setVisibility(View.GONE);

					// A null stream means the contact has no photo, so a letter avatar is drawn
					// instead.
					InputStream photo = ContactPhotoLoader.openPhotoStream(this, res.contactId);
					if (photo == null)
					{
						// A leading "+" is skipped, so "+4420" shows "4" and "anna" shows "A"; a
						// name of just "+" falls to the else branch and shows "+".
						if (res.displayName.startsWith("+") && res.displayName.length() > 1)
							portraitText.setText(String.valueOf(res.displayName.substring(1).charAt(0)).toUpperCase());
						else
							portraitText.setText(String.valueOf(res.displayName.charAt(0)).toUpperCase());
						portraitText.setVisibility(View.VISIBLE);
						portraitImage.setVisibility(View.GONE);
						portraitText.setOnClickListener(new PortraitLetterClickListener(this, res));
						// Example: index 3 gives cyan, and 12 or -1 falls through to azure.
						if (portraitColor == 0)
							portraitText.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_portrait_circle));
						else if (portraitColor == 1)
							portraitText.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_portrait_circle_blue));
						else if (portraitColor == 2)
							portraitText.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_portrait_circle_brightpink));
						else if (portraitColor == 3)
							portraitText.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_portrait_circle_cyan));
						else if (portraitColor == 4)
							portraitText.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_portrait_circle_megenta));
						else if (portraitColor == 5)
							portraitText.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_portrait_circle_orange));
						else if (portraitColor == 6)
							portraitText.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_portrait_circle_red));
						else if (portraitColor == 7)
							portraitText.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_portrait_circle_springgreen));
						else if (portraitColor == 8)
							portraitText.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_portrait_circle_violet));
						else if (portraitColor == 9)
							portraitText.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_portrait_circle_yellow));
						else
							portraitText.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_portrait_circle_azure));
					}
					else
					{
						try {
							// The image is decoded down toward 500 by 500; the finally block
							// closes the stream even if decoding throws, and an IOException from
							// close is ignored.
							portraitImage.setImageBitmap(ProfileImageHelper.decodeSampledBitmap(photo, 500, 500));
						} finally {
							try { photo.close(); } catch (IOException ignored) { }
						}
						portraitText.setVisibility(View.GONE);
						portraitImage.setVisibility(View.VISIBLE);
						portraitImage.setOnClickListener(new PortraitPhotoClickListener(this, res));
					}
				}
				//Attaching onclick listener with call button
				callLayout.setOnClickListener(new CallClickListener(this));
				//Attaching onclick listener with message button
				messageLayout.setOnClickListener(new MessageClickListener(this));
				// Invite and video call are exclusive: invite only for numbers ContactDatabase
				// lacks, otherwise the video listener is attached but the row is visible only when
				// VideoCallSupport.enabled is set.
				if (ContactDatabase.getInstance(this).hasNumber(number) == false)
				{
					inviteLayout.setVisibility(View.VISIBLE);
					inviteLayout.setOnClickListener(new InviteClickListener(this));
				}
				else
				{
					if(VideoCallSupport.enabled)
					{
						videoCallLayout.setVisibility(View.VISIBLE);
					}
					else
					{
						videoCallLayout.setVisibility(View.GONE);
					}
					videoCallLayout.setOnClickListener(new VideoCallClickListener(this));
				}
				adapter = new CallLogAdapter(this, callLogs);
				callListView.setAdapter(adapter);
			}
		}
		else
		{
			finish();
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Also runs right after onCreate and on each return to this screen, for example from
		// AddToContactDialogue, so a newly saved contact replaces the raw number.
		if (number != null && !number.equals(""))
		{
			if (needsLookup) {
				if (ContactDataHelper.findContact(this, number) != null)
				{
					String contactName = ContactDataHelper.getDisplayName(this, number);
					// A contact with no display name leaves the current name and avatar as they
					// were.
					if (contactName != null)
					{
						contactNameText.setText(contactName);
						addToContactLayout.setVisibility(View.GONE);
						Bitmap bitmap = ContactDataHelper.getPhoto(this, number);
						if (bitmap == null) {
							// Same first-letter rule as in onCreate, but the colour background and
							// avatar click listeners set in onCreate are not changed.
							if (contactName.startsWith("+") && contactName.length() > 1)
								portraitText.setText(String.valueOf(contactName.substring(1).charAt(0)).toUpperCase());
							else
								portraitText.setText(String.valueOf(contactName.charAt(0)).toUpperCase());
							portraitText.setVisibility(View.VISIBLE);
							portraitImage.setVisibility(View.GONE);
						} else {
							portraitImage.setImageBitmap(bitmap);
							portraitText.setVisibility(View.GONE);
							portraitImage.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * The parameter shadows the field; FLAG_ACTIVITY_NEW_TASK starts the dialogue in a new task,
	 * and the number goes in the "number" extra.
	 */
	public final void addToContact(String number)
	{
		Intent addIntent = new Intent(this, AddToContactDialogue.class);
		addIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		addIntent.putExtra("number", number);
		startActivity(addIntent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_call_log_details, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				// Returns to the parent activity declared in the manifest for this screen.
				NavUtils.navigateUpFromSameTask(this);
				return true;
			case R.id.action_delete:
				String message = getString(R.string.confirm_call_log_delete);
				// The local copy is what DeleteConfirmListener receives along with this activity;
				// Cancel only dismisses the dialog.
				String number = this.number;

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this, number));
				builder.setNegativeButton(android.R.string.cancel, null);
				AlertDialog dialog = builder.create();
				dialog.show();
				return true;
		}
		// Any other menu item is left to the superclass.
		return super.onOptionsItemSelected(item);
	}
}
