/*
 * Lets the user pick contacts from a paged list and invite them by SMS or e-mail, or type a number
 * or address by hand. The pager's fragments come from InviteFriendsPagerAdapter. Chosen ids are
 * kept in selectedContactIds, and dialogs 101 and 102 confirm the invitation. The static send
 * helpers resolve each id to a phone number or e-mail address, skip ids that have none, and do
 * nothing if none are left. SMS goes out as a local broadcast; e-mail opens an ACTION_SEND intent.
 * A receiver and the handler keep the status text and registration icon in step with the dialpad.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.draronia.zipt.R;

import java.util.ArrayList;

public class InviteFriendsActivity extends FragmentActivity {

    /**
     * Looks up a phone number for each contact id and broadcasts an SMS invitation to them.
     */
    static void sendSmsInvitation(InviteFriendsActivity activity, ArrayList<Long> contactIds) {
        // Each contact id gets its own query; the query's order decides which of a contact's
        // numbers is used.
        ArrayList<String> numbers = new ArrayList<String>();
        for (int i = 0; i < contactIds.size(); i++) {
            long contactId = contactIds.get(i);
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            // In the Phone table, data1 holds the number and data2 its type.
            String[] projection = {"_id", "contact_id", "data1", "data2"};
            String selection = "contact_id = '" + contactId + "'";
            Cursor cursor = activity.getContentResolver().query(uri, projection, selection, null,
                    "data1 COLLATE LOCALIZED ASC");
            String number;
            // Only the first row, the lowest number in ascending order, is used; a contact with no
            // phone row adds nothing.
            if (cursor != null && cursor.moveToNext()) {
                number = cursor.getString(cursor.getColumnIndex("data1"));
            } else {
                number = null;
            }
            if (cursor != null) {
                cursor.close();
            }
            if (number != null) {
                numbers.add(number);
            }
        }
        if (numbers.size() != 0) {
            String[] recipients = numbers.toArray(new String[numbers.size()]);
            Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
            // "sendsms" has an empty value; to1 carries the recipients and compose carries the
            // message text.
            intent.putExtra("sendsms", "");
            intent.putExtra("to1", recipients);
            intent.putExtra("compose",
                    activity.getString(R.string.sms_content).replaceAll("name", activity.getString(R.string.app_name)));
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    /**
     * Looks up an e-mail address for each contact id and opens an e-mail invitation to them.
     */
    static void sendEmailInvitation(InviteFriendsActivity activity, ArrayList<Long> contactIds) {
        ArrayList<String> addresses = new ArrayList<String>();
        for (int i = 0; i < contactIds.size(); i++) {
            String address = ContactDataHelper.getEmailAddress(activity, contactIds.get(i).longValue());
            // Contacts without an address are skipped, so the recipient list can be shorter than
            // contactIds.
            if (address != null) {
                addresses.add(address);
            }
        }
        if (addresses.size() != 0) {
            String[] recipients = addresses.toArray(new String[addresses.size()]);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.email_subject));
            intent.putExtra(Intent.EXTRA_TEXT,
                    activity.getString(R.string.sms_content).replaceAll("name", activity.getString(R.string.app_name)));
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
            // Opens the send intent directly, without a chooser.
            activity.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friends_main_layout);

        pager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new InviteFriendsPagerAdapter(this, getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);

        // The handler must be created before showText and setIconState below, because both post
        // through it.
        handler = new Handler();

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

        // Seeds the status text and icon from the dialpad's static state before any broadcast
        // arrives.
        showText(ITelMobileDialerGUI.dialedNumber);
        setIconState(SIPProvider.registered);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        // Null listeners on the "No" buttons mean a press only dismisses the dialog.
        final android.content.DialogInterface.OnClickListener noClickListener = null;
        switch (id) {
            case 101:
                dialog = new AlertDialog.Builder(this).setIcon(R.mipmap.icon).
                        setMessage(getString(R.string.send_sms_confirmation)).
                        setTitle(getString(R.string.send_sms_title)).setPositiveButton
                        (getString(R.string.yes_button), new SendSmsClickListener(this)).
                        setNegativeButton(getString(R.string.no_button), noClickListener).
                        create();
                return dialog;
            case 102:
                // Checks for addresses before building the dialog. Returning null shows nothing,
                // and the same helper runs again when the invitation is actually sent.
                ArrayList<String> addresses = new ArrayList<String>();
                for (int i = 0; i < selectedContactIds.size(); i++) {
                    String address = ContactDataHelper.getEmailAddress(InviteFriendsActivity.this,
                            selectedContactIds.get(i));
                    if (address != null) {
                        addresses.add(address);
                    }
                }
                // Because showDialog caches the built dialog, this check runs only when dialog 102
                // is first created or after removeDialog(102).
                if (addresses.size() == 0) {
                    Toast.makeText(this, getString(R.string.no_email_alert), 2000).show();
                    return dialog;
                }
                dialog = new AlertDialog.Builder(this).setIcon(R.mipmap.icon).
                        setMessage(getString(R.string.send_email_confirmation)).
                        setTitle(getString(R.string.send_email_title)).setPositiveButton
                        (getString(R.string.yes_button), new SendEmailClickListener(this)).
                        setNegativeButton(getString(R.string.no_button), noClickListener).
                        create();
                break;
            case 103:
                final String smsTitle = getString(R.string.enter_number_title);
                final String smsContent = getString(R.string.enter_number_content);
                final AlertDialog.Builder smsBuilder = new AlertDialog.Builder(this);
                smsBuilder.setIcon(R.mipmap.icon).setTitle(smsTitle);
                final EditText editText = new EditText(this);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint(smsContent);
                smsBuilder.setPositiveButton(android.R.string.ok, new ManualSmsClickListener(this,
                        editText));

                smsBuilder.setOnCancelListener(new ManualSmsCancelListener(this));
                dialog = smsBuilder.create();
                // The EditText is attached after create, with 10-pixel spacing on each side.
                dialog.setView(editText, 10, 10, 10, 10);
                break;
            case 104:
                final String emailTitle = getString(R.string.enter_email_title);
                final String emailContent = getString(R.string.enter_email_content);
                final AlertDialog.Builder emailBuilder = new AlertDialog.Builder(this);
                emailBuilder.setIcon(R.mipmap.icon).setTitle(emailTitle);
                final EditText email_editText = new EditText(this);
                email_editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                email_editText.setHint(emailContent);

                emailBuilder.setPositiveButton(android.R.string.ok, new ManualEmailClickListener(this,
                        email_editText));
                emailBuilder.setNegativeButton(R.string.cancel, new ManualEmailNegativeListener(this));
                emailBuilder.setOnCancelListener(new ManualEmailCancelListener(this));
                dialog = emailBuilder.create();
                dialog.setView(email_editText, 10, 10, 10, 10);
                break;
        }
        return dialog;
    }

    static ContactUtil contactUtil;
    private Handler handler;
    private BroadcastReceiver receiver = new InviteFriendsReceiver(this);
    /**
     * Read by dialog 102, so it must be non-null before that dialog is shown.
     */
    ArrayList<Long> selectedContactIds;
    static Context appContext;

    private ViewPager pager;
    private FragmentPagerAdapter pagerAdapter;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.send_sms:
                // Removing first forces the dialog to be rebuilt, so each time it opens with a
                // new, empty input field.
                removeDialog(103);
                showDialog(103);
                break;
            case R.id.send_email:
                removeDialog(104);
                showDialog(104);
                break;
            default:
                break;
        }
        // Returns the superclass result even for handled items.
        return super.onOptionsItemSelected(item);
    }

    public final void showText(final String text) {
        // Posting through the handler makes this safe to call from the broadcast receiver, because
        // the text update runs on the main thread.
        handler.post(new InviteShowTextRunnable(this, text));
    }

    public final void setIconState(boolean state) {
        // true selects the active drawable and false the inactive one; the runnable then applies
        // it on the main thread.
        final int iconId = (state) ? R.drawable.active : R.drawable.inactive;
        handler.post(new InviteIconStateRunnable(this, iconId));
    }
}
