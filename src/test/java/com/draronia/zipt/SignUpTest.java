package com.draronia.zipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.gcm.RegistrationIntentService;
import com.facebook.accountkit.ui.AccountKitActivity;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Sign-up from the launcher: the intro pages, the form, the Account Kit check of the number, the CRM
 * token and profile, the phone-book sync that finds the friends already on Zipt, and then Home.
 */
public class SignUpTest extends ZiptTestBase {

    /** The phone's contacts: Bo, who is on Zipt, and Cy, who is not. */
    public static class PhoneBook extends ContentProvider {
        /** Reading waits for this: a big phone book is slow to read. */
        static CountDownLatch read = new CountDownLatch(0);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (!uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) return null;
            try {
                read.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            MatrixCursor phones = new MatrixCursor(new String[] {Phone._ID, Phone.DATA1, Phone.DISPLAY_NAME, Phone.CONTACT_ID, Phone.PHOTO_URI,
                    ContactsContract.RawContacts.ACCOUNT_TYPE, Phone.TYPE});
            phones.addRow(new Object[] {11, "+1 (555) 0102", "Bo", 1, null, null, Phone.TYPE_MOBILE});
            phones.addRow(new Object[] {12, "+15550103", "Cy", 2, null, null, Phone.TYPE_MOBILE});
            return phones;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /** Opens the launcher as a new user and goes through the three intro pages to the sign-up form. */
    private SignUp3Activity openSignUp(CountDownLatch phoneBookRead) throws Exception {
        PhoneBook.read = phoneBookRead;
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Activity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        for (int i = 0; i < 3; i++) intro.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(SignUp3Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        final SignUp3Activity signUp = Robolectric.buildActivity(SignUp3Activity.class, next).setup().get();
        // the push registration that the screen starts, which hands it the push token
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        await(() -> !signUp.pushToken.isEmpty());
        return signUp;
    }

    /** Types the name and number and taps Continue; the country offered is the phone's own, the United States (+1). */
    private static void fill(Activity signUp, String name, String number) {
        ((EditText) signUp.findViewById(R.id.et_name)).setText(name);
        ((EditText) signUp.findViewById(R.id.et_phone_number)).setText(number);
        signUp.findViewById(R.id.btn_continue).performClick();
    }

    /** Account Kit takes the typed number as verified and hands its result back. */
    private static void verify(Activity signUp) {
        ShadowActivity.IntentForResult verify = shadowOf(signUp).getNextStartedActivityForResult();
        assertEquals(AccountKitActivity.class.getName(), verify.intent.getComponent().getClassName());
        Activity accountKit = Robolectric.buildActivity(AccountKitActivity.class, verify.intent).create().get();
        shadowOf(signUp).receiveResult(verify.intent, shadowOf(accountKit).getResultCode(), shadowOf(accountKit).getResultIntent());
    }

    /** Waits for the last sign-up page to offer Continue, once the phone book is synced. */
    private static void awaitSynced(final Activity signUp) throws Exception {
        await(() -> {
            View cont = signUp.findViewById(R.id.rl_btn_continue);
            return cont != null && cont.getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void newUserSignsUpWithNumberAndNameAndLandsOnHome() throws Exception {
        crm.addUser("+15550102", "Bo");
        final SignUp3Activity signUp = openSignUp(new CountDownLatch(0));
        await(() -> signUp.isSavingContactsToDBDone);
        fill(signUp, "Ada", "555 0101");
        verify(signUp);
        awaitSynced(signUp);
        assertTrue(crm.isUser("+15550101"));
        assertEquals("+15550101", ZiptApp.getSharedPreferences().getCustomString("my_phone_number"));
        assertEquals("Ada", GlobalMe.getMe().getName());
        assertTrue(GlobalMe.getMe().getChatToken() != null);
        assertTrue(StartZipt.texts(signUp.getWindow().getDecorView()).contains("Hello Ada"));
        // of the phone book, only Bo is on Zipt
        assertEquals(1, signUp.getPhoneBookZiptContacts().size());
        assertEquals("Bo", signUp.getPhoneBookZiptContacts().get(0).getName());

        signUp.findViewById(R.id.rl_btn_continue).performClick();
        Intent home = shadowOf(signUp).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(signUp.isFinishing());
        String room = chat.createRoom("Welcome", "+15550102", "+15550101");
        chat.sendMessage(room, "+15550102", "Hi Ada");
        final HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        await(() -> StartZipt.texts(homeActivity.getWindow().getDecorView()).contains("Welcome"));
    }

    @Test
    public void anExpiredCrmTokenIsRenewedWithTheRefreshTokenOfSignUp() throws Exception {
        final SignUp3Activity signUp = openSignUp(new CountDownLatch(0));
        fill(signUp, "Ada", "555 0101");
        verify(signUp);
        awaitSynced(signUp);
        final String first = ZiptApp.getSharedPreferences().getCustomString("crm_access_token");
        crm.expire("+15550101");

        // A new push token goes up with the profile, which meets the 401 and logs in again.
        Intent refreshed = new Intent(RegistrationIntentService.REG_INTENT_TAG).putExtra(RegistrationIntentService.REG_INTENT_TOKEN, "push-2");
        LocalBroadcastManager.getInstance(signUp).sendBroadcast(refreshed.putExtra(RegistrationIntentService.REG_INTENT_TOKEN_REFRESHED, true));
        await(() -> !first.equals(ZiptApp.getSharedPreferences().getCustomString("crm_access_token")));
    }

    @Test
    public void anEmptyNameIsPointedOutAndNothingIsVerified() throws Exception {
        SignUp3Activity signUp = openSignUp(new CountDownLatch(0));
        fill(signUp, " ", "555 0101");
        assertEquals("Name", String.valueOf(((EditText) signUp.findViewById(R.id.et_name)).getError()));
        assertNull(shadowOf(signUp).peekNextStartedActivity());
        assertTrue(!crm.isUser("+15550101"));
    }

    @Test
    public void aPhoneBookSavedWhileTheAccountIsMadeIsStillSynced() throws Exception {
        crm.addUser("+15550102", "Bo");
        CountDownLatch phoneBookRead = new CountDownLatch(1);
        final SignUp3Activity signUp = openSignUp(phoneBookRead);
        fill(signUp, "Ada", "555 0101");
        verify(signUp);
        await(() -> !ZiptApp.getSharedPreferences().getCustomString("crm_access_token").isEmpty());
        // the phone book is read and saved while the CRM is still busy making the account
        synchronized (crm) {
            phoneBookRead.countDown();
            await(() -> signUp.isSavingContactsToDBDone);
        }
        awaitSynced(signUp);
        assertEquals(1, signUp.getPhoneBookZiptContacts().size());
        assertEquals("Bo", signUp.getPhoneBookZiptContacts().get(0).getName());
    }
}
