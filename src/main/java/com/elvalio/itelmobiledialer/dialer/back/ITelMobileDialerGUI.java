/*
 * Runs the dialpad: on-screen keys and hardware keys play a tone and edit the number shown in
 * numberView. Call requests go through dial, which checks the number's length and the SIP
 * registration state, and may ask how to route the call. Work for the UI thread is packaged as
 * task objects, each holding this activity, and posted to a main-looper Handler. Numbered dialogs
 * are built lazily in onCreateDialog. Activity results feed picked contact numbers back into the
 * number field. The public static fields carry the last dialed number and status so other screens
 * can seed their own views from them.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.DynamicTextView;
import com.elvalio.itelmobiledialer.customview.LoaderHelper;
import com.elvalio.itelmobiledialer.customview.NumberView;
import com.elvalio.itelmobiledialer.customview.TwoTextButton;
import com.elvalio.itelmobiledialer.databaseentry.ContactDatabase;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityHelper;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.TonePlayer;
import com.draronia.zipt.R;

import java.util.List;

/**
 * The main activity, which is basically the dialpad.
 *
 */
public class ITelMobileDialerGUI extends FragmentActivity implements View.OnLongClickListener {

    /**
     * Holds this activity; registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver callReceiver = new DialpadReceiver(this);

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper, so every task posted here runs on the UI thread, whichever
        // thread posts it.
        handler = new Handler(getMainLooper());

        tonePlayer = new TonePlayer();

        final LoaderManager m = getSupportLoaderManager();
        LoaderHelper.init(this, m);

        getSystemService(Context.KEYGUARD_SERVICE);

        // Names the thread onCreate runs on, which is the main thread.
        Thread.currentThread().setName("GUI Thread");

        // The private "MobileDialer" preferences are read for "alwaysask", "username" and
        // "password".
        preferences = getApplicationContext().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

        // Each task is built once and reused, so posting it again schedules the same object
        // instead of allocating a new one.
        startupTask = new StartupTask(this);
        updateTask = new UpdateTask(this);
        resetTask = new ResetTask(this);
        clearTask = new ClearTask(this);
        contactTask = new ContactTask(this);
        focusTask = new FocusTask(this);
        refreshTask = new RefreshTask(this);
        lookupTask = new LookupTask(this);
        // Both tasks go to the same handler queue, so startupTask runs before lookupTask.
        handler.post(startupTask);
        handler.post(lookupTask);
    }

    final synchronized void refresh() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a lookupTask that is still queued, so it cannot run after the activity is
        // destroyed.
        handler.removeCallbacks(lookupTask);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);
    }

    /**
     * Can be called from any thread; the refresh itself runs on the main thread through the
     * handler.
     */
    public final void postRefresh() {
        handler.post(refreshTask);
    }

    /**
     * getNumber2, setNumber, appendDigit and deleteDigit all synchronize on the activity, so
     * number edits and reads are serialized.
     */
    public final synchronized String getNumber2() {
        return numberView.getText().toString();
    }

    public final synchronized void setNumber(String number) {
        numberView.setText(number);
        // Moves the cursor to the end of the new text; number must not be null, since its length
        // is read.
        numberView.setSelection(number.length());
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.onActivityResumed();
        // needsRefresh is a one-shot flag; it is cleared after use, so a later resume does not
        // refresh again.
        if(needsRefresh) {
			refresh();
			needsRefresh = false;
		}
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_0:
                // Tone indices are 0 to 9 for the digits, 10 for star and 11 for hash; the text
                // appended is the button's label, not the index.
                playTone(0);
                appendDigit(((TwoTextButton) view).getLabel());
                break;
            case R.id.button_1:
                playTone(1);
                appendDigit(((TwoTextButton) view).getLabel());
                break;
            case R.id.button_2:
                playTone(2);
                appendDigit(((TwoTextButton) view).getLabel());
                break;
            case R.id.button_3:
                playTone(3);
                appendDigit(((TwoTextButton) view).getLabel());
                break;
            case R.id.button_4:
                playTone(4);
                appendDigit(((TwoTextButton) view).getLabel());
                break;
            case R.id.button_5:
                playTone(5);
                appendDigit(((TwoTextButton) view).getLabel());
                break;
            case R.id.button_6:
                playTone(6);
                appendDigit(((TwoTextButton) view).getLabel());
                break;
            case R.id.button_7:
                playTone(7);
                appendDigit(((TwoTextButton) view).getLabel());
                break;
            case R.id.button_8:
                playTone(8);
                appendDigit(((TwoTextButton) view).getLabel());
                break;
            case R.id.button_9:
                playTone(9);
                appendDigit(((TwoTextButton) view).getLabel());
                break;
            case R.id.button_star:
                playTone(10);
                appendDigit(((TwoTextButton) view).getLabel());
                break;
            case R.id.button_hash:
                playTone(11);
                appendDigit(((TwoTextButton) view).getLabel());
                break;
            case R.id.contact: {
                // SDK levels above 7 use the insert-or-edit contact intent with a "phone" extra;
                // older levels insert through Contacts.People with a "number" extra.
                if (Build.VERSION.SDK_INT > 7) {
                    final Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    intent.setType("vnd.android.cursor.item/contact");
                    intent.putExtra("phone", getNumber2());
                    startActivity(intent);
                } else {
                    final Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setData(Contacts.People.CONTENT_URI);
                    intent.putExtra("number", getNumber2());
                    startActivity(intent);
                }
                break;
            }
            case R.id.call:
                dial(getNumber2());
                break;
            case R.id.delete:
                deleteDigit();
        }
        // Every click, including call and contact, returns focus to the number field.
        numberView.requestFocus();
    }


    /**
     * Plays tones.
     *
     * @param tone the tone to play
     */
    private void playTone(int tone) {
            tonePlayer.play(tone);
    }

    /**
     * Checks the length of the number. An empty number is replaced by the last dialed one;
     * otherwise the call routing dialog may be shown.
     *
     * @param numberToDial the number to dial
     */
    final void dial(String numberToDial) {

        // A number longer than 22 characters only sets errorMessage; no call is placed. For
        // example, a 23-digit entry stops here.
        if (numberToDial.length() > 22) {
            errorMessage = getString(R.string.dialed_number_too_long);
        } else if (numberToDial.length() == 0) {
            String number1 = ContactDatabase.getInstance(this).getLastDialedNumber();
            if (number1.length() != 0) {
                setNumber(number1);
            }
        } else {
            if ((SIPProvider.registered)) {
                // The preference stores a radio-button id. If the preference is missing, the
                // default always_ask_no sends the call straight to VoIP routing without dialog 14.
                if (preferences.getInt("alwaysask", R.id.always_ask_no) == R.id.always_ask_yes) {
                    showDialog(14);
                } else {
                    // no routing question: the call goes over VoIP
                    new VoipRoutingClickListener(this).onClick(null, 0);
                }
            } else {
                Toast.makeText(this, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private synchronized void deleteDigit() {
        numberView.deleteDigit();
    }

    private synchronized void appendDigit(final String digit) {
        numberView.appendDigit(digit);
    }

    @Override
    public boolean onLongClick(View view) {
        // A long click on any view this listener is attached to clears the whole number.
        setNumber("");
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The switch is on resultCode first and requestCode second. The RESULT_OK branch has no
        // break, so an unmatched request code falls through to the RESULT_CANCELED switch.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 0:
                        Uri resultUri = intent.getData();
                        List<String> numbers = ContactHelper.getInstance().getNumbers(this, resultUri);
                        matchedNumbers = numbers;
                        int resultSize = numbers.size();
                        // The list's first entry is the title that dialog 4 removes, so size 2
                        // means exactly one number. For example, a second entry "+1 (555) 010"
                        // becomes "1555010" once non-digits are stripped.
                        if (resultSize >= 2) {
                            if (resultSize == 2) {
                                String number = numbers.get(1).replaceAll("\\D",  "");
                                setNumber(number);
                            } else {
                                // Removing dialog 4 forces onCreateDialog to rebuild it from the
                                // new matchedNumbers, instead of reusing a cached dialog with
                                // stale items.
                                removeDialog(4);
                                showDialog(4);
                            }
                            ;
                        } else {
                            // A duration of 1 is the value of Toast.LENGTH_LONG.
                            Toast.makeText(this, R.string.no_number_found, 1).show();
                        }
                        ;
                        return;
                    case 1:
                        return;
                    case 2:
                        Bundle extras = intent.getExtras();
                        // The "number" extra can be of any type; toString turns it into the text
                        // that is set.
                        Object uri = extras.get("number");
                        if (uri != null) {
                            String number = uri.toString();
                            setNumber(number);
                        }
                        ;
                        return;
                    case 15:
                        closeActivity();
                        return;
                }
            case RESULT_CANCELED:
                switch (requestCode) {
                    case 1:
                        // When request 1 is cancelled and either stored credential is empty,
                        // dialog 13 asks about the missing credentials.
                        if (preferences.getString("username", "").length() == 0 || preferences
                                .getString("password", "").length() == 0) {
                            showDialog(13);
                        }
                        ;
                }
            default:
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog caches what this returns per id, so each dialog is built once unless
        // removeDialog is called for that id. An unknown id returns null.
        AlertDialog dialog = null;
        switch (id) {
            case 3:
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.mipmap.icon).setTitle(R.string.operator_code);
                final EditText editText = new EditText(this);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint(R.string.operator_code_hint);
                builder.setPositiveButton(android.R.string.ok, new OperatorCodeClickListener(this, editText));

                builder.setOnCancelListener(new OperatorCodeCancelListener(this));
                dialog = builder.create();
                // The EditText is attached with 10-pixel spacing on each side, after create,
                // through AlertDialog.setView.
                dialog.setView(editText, 10, 10, 10, 10);
                break;
            case 4:
                // Takes the first entry out of matchedNumbers as the title, which changes the
                // shared list; the remaining entries become the choices.
                final String title = matchedNumbers.remove(0);
                dialog = new AlertDialog.Builder(this).setTitle(title).setIcon(R.mipmap.icon).setItems(matchedNumbers
                        .toArray(new String[0]), new NumberChoiceClickListener(this)).create();
                break;
            case 7:
                dialog = new AlertDialog.Builder(this).setIcon(R.mipmap.icon).setMessage(
                        R.string.exit_confirmation).setTitle(R.string.exit_title).setPositiveButton(
                        R.string.yes_button, new ExitConfirmClickListener(this)).setNegativeButton(R.string.no_button, null)
                        .create();
                break;
            case 12:
                dialog = new AlertDialog.Builder(this).setIcon(R.mipmap.icon).setMessage(R.string.no_network_alert)
                        .setTitle(R.string.no_network_title).setCancelable(false).setPositiveButton(
                        R.string.connect_button, new ConnectClickListener(this)).setNegativeButton(R.string.exit_button,
                        new NoNetworkExitClickListener(this)).create();
                break;
            case 13:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.empty_credential_title).setIcon(
                        R.mipmap.icon).setMessage(R.string.empty_credential_alert).setPositiveButton(
                        R.string.yes_button, new CredentialYesClickListener(this)).setNegativeButton(R.string.no_button,
                        new CredentialNoClickListener(this)).setOnCancelListener(new CredentialCancelListener(this)).create();
                break;
            case 14:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.call_routing_title).setIcon(R.mipmap.icon)
                        .setMessage(R.string.call_routing_message).setPositiveButton(R.string.call_routing_voip,
                        new VoipRoutingClickListener(this)).setNegativeButton(R.string.call_routing_callthrough,
                        new CallthroughRoutingClickListener(this))
                        .setOnCancelListener(new CallRoutingCancelListener(this)).create();
                break;
        }
        return dialog;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // getNumber maps the key to its number character, or returns 0 when the key has none,
        // which falls through to the keyCode checks.
        final KeyCharacterMap m = KeyCharacterMap.load(event.getDeviceId());
        char digit = m.getNumber(keyCode);
        if (digit >= '0' && digit <= '9') {
            // Subtracting '0' turns the character into its tone index; for example, '7' plays tone
            // 7.
            playTone(digit - '0');
            appendDigit(Character.toString(digit));
        } else if (digit == '*') {
            playTone(10);
            appendDigit(Character.toString(digit));
        } else if (digit == '#') {
            playTone(11);
            appendDigit(Character.toString(digit));
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteDigit();
        } else if (keyCode == android.view.KeyEvent.KEYCODE_CALL) {
            dial(getNumber2());
        } else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
            // The end-call key is consumed without any action.
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back does not finish the activity directly; it asks through exit dialog 7, and
            // returning true consumes the key.
            showDialog(7);
        } else {
            // Keys not handled above return false, so the system processes them as usual.
            return false;
        }
        return true;
    }

    final void closeActivity() {
        // The finishing flag is set before finish().
        finishing = true;
        finish();
    }

    StringBuilder numberBuffer;
    /**
     * Filled by contact-pick result 0 and emptied of its title entry when dialog 4 is built.
     */
    List<String> matchedNumbers;
    boolean finishing;
    String currentText;
    TextView labelView;
    TextView hintView;
    public SharedPreferences preferences;
    String pendingNumber;
    String pendingText;
    String errorMessage;
    boolean needsRefresh = false;

    UpdateTask updateTask;
    /**
     * This is a predefined handler to handle activity updates.
     */
    public Handler handler;
    FocusTask focusTask;
    ClearTask clearTask;
    ResetTask resetTask;
    private ContactTask contactTask;
    private StartupTask startupTask;
    private RefreshTask refreshTask;
    private LookupTask lookupTask;
    TonePlayer tonePlayer;
    public NumberView numberView;

    /**
     * Static, so other activities can show the current number when they start.
     */
    public static String dialedNumber;

    /**
     * The service's last registration state, status text and rate text from the dialpad broadcast.
     */
    public static boolean active;
    public static String currentStatus;
    public static String outputText;

    DynamicTextView firstText;
    DynamicTextView secondText;
    DynamicTextView thirdText;
    View contentView;

    /**
     * Created at field initialization and holds this activity.
     */
    Runnable pollTask = new PollTask(this);

}
