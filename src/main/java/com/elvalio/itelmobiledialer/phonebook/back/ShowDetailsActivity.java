/*
 * Shows one contact, taken from the "name", "_id" and "lookup" extras, as a photo banner, name,
 * favourite star and list of numbers, with a hidden options bar of call, sms and ims buttons.
 * onCreate scales the photo to the screen width and crops equal bands from top and bottom for the
 * default view. A downward drag reveals more of the photo until the finger lifts. Option clicks
 * send the digits of numberDigits as a local broadcast and close the screen.
 */
package com.elvalio.itelmobiledialer.phonebook.back;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.databaseentry.ContactEntry;
import com.elvalio.itelmobiledialer.util.ActivityHelper;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;
import com.draronia.zipt.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows contact details. This includes - cantact photo, name, subscribed
 * numbers, favourite and options
 *
 */
public class ShowDetailsActivity extends Activity implements
		GestureDetector.OnGestureListener, View.OnClickListener {

	private ImageButton favButton = null;
	private String displayName = null;
	private String lookupKey = null;
	/**
	 * Boxed id, turned into text with contactId + "" for the ContactDataHelper lookups; -1 when
	 * the extra is missing.
	 */
	Long contactId = null;
	/**
	 * Starts empty; onClick strips it to digits before broadcasting.
	 */
	String numberDigits = "";

	/**
	 * Hidden after onCreate; onBackPressed hides it again before allowing the activity to close.
	 */
	LinearLayout optionsLayout = null;
	private LinearLayout detailsLayout = null;
	private ImageButton callButton = null;
	private ImageButton smsButton = null;
	private ImageButton imsButton = null;

	private float screenWidth;

    private float scaledImageHeight;
	private float screenHeight;
	private ImageView contactImage;
	/**
	 * Photo scaled to screen width; every crop, default or scrolled, is cut from it.
	 */
	private Bitmap fullBitmap = null;
	/**
	 * Default crop, restored whenever a drag ends.
	 */
	private Bitmap croppedBitmap = null;
	/**
	 * Pixels trimmed from both the top and the bottom of fullBitmap; never negative after
	 * onCreate.
	 */
	private int scrollOffset;
	private GestureDetector gestureDetector;
	/**
	 * Set by onScroll and cleared on ACTION_UP, so the image is reset only after an actual drag.
	 */
	private boolean scrolling = false;
	private Handler uiHandler;
    ListView phoneNumberList;
	/**
	 * Registered in onCreate and unregistered in onDestroy; both steps use the same
	 * LocalBroadcastManager.
	 */
	private BroadcastReceiver dialpadReceiver = new DialpadReceiver(this);

	@SuppressLint("NewApi")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebook_show_details);
		uiHandler = new Handler(getMainLooper());

		Intent extras = getIntent();
		displayName = extras.getStringExtra("name");
		// -1 when the "_id" extra is missing.
		contactId = extras.getLongExtra("_id", -1);
		lookupKey = extras.getStringExtra("lookup");

		optionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);

		callButton = (ImageButton) optionsLayout
				.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);

		smsButton = (ImageButton) optionsLayout
				.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);

		imsButton = (ImageButton) optionsLayout
				.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);

		// The options bar stays hidden until something outside onCreate shows it.
		optionsLayout.setVisibility(View.GONE);

		detailsLayout = (LinearLayout) findViewById(R.id.show_details);

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

		favButton = (ImageButton) findViewById(R.id.fav);
        favButton.setOnClickListener(new FavButtonListener(ShowDetailsActivity.this));
        updateFavButton();

        ArrayList<ContactEntry> entries = ContactDataHelper.loadEntries(this,
                contactId + "");
        // We get the screen size in the onCreate() method.
        Display display = getWindowManager().getDefaultDisplay();
        // Get the width
        Point size = new Point();
        // API 13 and later use getSize; older versions fall back to getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            screenWidth = (float) size.x;
            screenHeight = (float) size.y;
        } else {
            screenWidth = (float) display.getWidth();
            screenHeight = (float) display.getHeight();
        }

        gestureDetector = new GestureDetector(this, this);

        contactImage = (ImageView) findViewById(R.id.contact_image);
        // 160 dp is also the banner height used to work out scrollOffset below.
        contactImage.setMinimumHeight((int) dpToPx(160, this));

        // Load contacts photo
        Uri uri = ContactDataHelper.getPhotoUri(this, contactId);
        // Without a photo uri, the bundled no-image picture is used.
        if (uri == null) {
            fullBitmap = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.pic_phonebook_no_image);
        } else {
            // A failed open leaves stream null; a null decode result falls back to the placeholder
            // at the next check.
            BufferedInputStream stream = null;
            try {
                stream = new BufferedInputStream(getContentResolver()
                        .openInputStream(uri));
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            Bitmap tempFullBitmap = BitmapFactory.decodeStream(stream);
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (tempFullBitmap != null) {
                fullBitmap = tempFullBitmap;
            } else {
                fullBitmap = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.pic_phonebook_no_image);
            }
        }

        // Calculate the aspect ratio between image and screen width
        float scale = 1;
        // Scaling is only upward. An image wider than the screen keeps scale 1, so it is squeezed
        // to screen width at its own height.
        if (fullBitmap.getWidth() < screenWidth) {
            // The image width is lesser than screen width, so we will need to
            // scale the image.
            scale = screenWidth / (float) fullBitmap.getWidth();
        }
        // Now the height of the image
        scaledImageHeight = scale * (float) fullBitmap.getHeight();
        // Scale up the bitmap
        fullBitmap = Bitmap.createScaledBitmap(fullBitmap,
                (int) screenWidth, (int) scaledImageHeight, false);
        // Find the scroll offset. the offset is half the difference between
        // scaled height and contact image height
        scrollOffset = (int) ((scaledImageHeight - dpToPx(160, this)) / 2f);
        // A photo shorter than the banner would give a negative offset; 0 keeps the whole image.
        if (scrollOffset <= 0) {
            scrollOffset = 0;
        }
        // The cropped image, which will be used as the default
        croppedBitmap = Bitmap.createBitmap(fullBitmap, 0, scrollOffset,
                fullBitmap.getWidth(), fullBitmap.getHeight() - scrollOffset
                        * 2);
        contactImage.setImageBitmap(croppedBitmap);

		TextView displayName = (TextView) findViewById(R.id.display_name);
		phoneNumberList = (ListView) findViewById(R.id.phoneno);
		displayName.setText(this.displayName);

		PhoneNumberAdapter2 test2 = new PhoneNumberAdapter2(this, this, entries);
		phoneNumberList.setAdapter(test2);

	}

	/**
	 * Paired with onResume: leaving via a user action reports a pause to ActivityHelper, and
	 * returning reports a resume.
	 */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		ActivityHelper.activityPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityHelper.activityResumed();
	}

	/**
	 * If the favourite lookup throws, the contact is treated as not favourite and the star is
	 * shown off.
	 */
	final void updateFavButton() {
		boolean favourite = false;
		try {
			favourite = ContactDataHelper.isFavourite(this, contactId + "");
		} catch (Exception e) {
			Log.e("ShowDetailsActivity", "Could not load favourite data. cause (" + e.getMessage() + ")");
		}
		if (favourite) {
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		} else {
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
		}
	}

	@Override
	protected void onDestroy() {
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(dialpadReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes the options bar and makes the number list clickable
		// again; a later press leaves.
		if (optionsLayout.getVisibility() == View.VISIBLE) {
			optionsLayout.setVisibility(View.GONE);
			phoneNumberList.setClickable(true);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Handles click events of the three option buttons (call_button,
	 * sms_button and ims_button)
	 */
	@Override
	public void onClick(final View v) {
		// Removes every non-digit, e.g. "+1 (23) 45-6" becomes "123456".
		numberDigits = numberDigits.replaceAll("\\D", "");
		// Each button sends its own action key with the digits, then closes this screen.
		switch (v.getId()) {
		case R.id.call_button:
			broadcastDialerAction("startcall", numberDigits);
			finish();
			Log.d("Call", "" + numberDigits);
			break;
		case R.id.sms_button:
			broadcastDialerAction("startsms", numberDigits);
			finish();
			Log.d("Call", "" + numberDigits);
			break;
		case R.id.ims_button:
            broadcastDialerAction("startims", numberDigits);
			finish();
			Log.d("Call", "" + numberDigits);
			break;
		default:
			break;
		}
	}

    /**
     * Sends an intent with action com.elvalio.itelmobiledialer.dialerguiintent and a single extra
     * named by key.
     */
    private void broadcastDialerAction(String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the finger lifts after a drag, the offset is recomputed from the scaled height and
		// the default crop is shown again.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Log.d("Debug", "on Up");
			if (scrolling) {
				scrolling = false;
				// Reset to original image
				scrollOffset = (int) ((scaledImageHeight - dpToPx(160, this)) / 2f);
				contactImage.setImageBitmap(croppedBitmap);
			}
		}
		// Every event, including the ACTION_UP handled above, is still passed to the gesture
		// detector.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Converts the px argument from dp using densityDpi / 160, e.g. 160 at 480 dpi gives 480; any
	 * result below 1 becomes 1.
	 */
	private static float dpToPx(float px, Context context) {
		float score = context.getResources().getDisplayMetrics().densityDpi
				/ 160f * px;
		if (score < 1) {
			return 1;
		} else {
			return score;
		}
	}

	/**
	 * Returning true reports the down event as handled to the detector.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * A negative distanceY means the finger moved down. Each such event lowers the offset by 5 dp,
	 * widening the visible band by twice that. Example: at 480 dpi the step is 15, so an offset of
	 * 360 reaches 0 after 24 events.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		scrolling = true;
		int newScrollOffset = (int) dpToPx(5, this);
		// Stops once the offset is smaller than one step, so the crop never starts above the top
		// of the image.
		if (distanceY < 0 && scrollOffset >= newScrollOffset) {
			// Scrolling down
			scrollOffset = scrollOffset - newScrollOffset;
			Bitmap scrolledBitmap = Bitmap.createBitmap(fullBitmap, 0,
					scrollOffset, fullBitmap.getWidth(),
					fullBitmap.getHeight() - scrollOffset * 2);
			contactImage.setImageBitmap(scrolledBitmap);
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
}
