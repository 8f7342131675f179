/*
 * Keeps the local database of phone contacts (Users rows with their Numbers rows) and the
 * own-profile Me row in step with the Android contacts provider and with profile values. Static
 * helpers do direct reads and writes, and the nested CustomSpiceRequest subclasses run the same
 * kind of work inside loadDataFromNetwork. The provider syncs (saveNewContactToDb,
 * LastModifiedContact, HandlePhoneDBSync) share one pattern: find the stored row by phoneContactId
 * or phoneNumberId, copy over local-only fields, and stamp every written row with one
 * currentTimeMillis value. The two request syncs then delete rows left with an older timestamp.
 * The preference ContactLastUpdatedTimestamp links them: HandlePhoneDBSync sets it when a full
 * pass starts, and LastModifiedContact only revisits contacts changed since then and moves it
 * forward.
 */
package com.draronia.zipt.database.spice;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.SQLCondition;
import com.raizlabs.android.dbflow.sql.language.ColumnAlias;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Join;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.draronia.zipt.R;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.database.exception.DBDeleteException;
import com.draronia.zipt.database.exception.DBWritingException;
import com.draronia.zipt.database.models.ChatMember;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.database.models.Me;
import com.draronia.zipt.database.models.Numbers;
import com.draronia.zipt.database.models.Users;
import com.draronia.zipt.files.LocalFilesManagement;
import com.draronia.zipt.files.ProfilePhotoHandle;
import com.draronia.zipt.files.QModel;
import com.draronia.zipt.models.BundleRecommended;
import com.draronia.zipt.models.BundleRecommendedList;
import com.draronia.zipt.models.ChatMemberUser;
import com.draronia.zipt.models.Country;
import com.draronia.zipt.models.DBUsersHelper;
import com.draronia.zipt.networking.spice.CustomSpiceRequest;
import com.draronia.zipt.utils.Tools;
import com.draronia.zipt.utils.UserHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Has no instance state; every member is static, either a helper method or a nested request class.
 */
public class UsersSpice {

    /**
     * Inserts or updates one contact from a cursor positioned on a ContactsContract.Contacts row,
     * together with its phone numbers, and returns the built Users object. The cursor must expose
     * _ID, DISPLAY_NAME and HAS_PHONE_NUMBER; it is read here but neither moved nor closed. Rows
     * are written only when HAS_PHONE_NUMBER is above zero and the phone query returns a cursor;
     * otherwise nothing is stored and the returned object has no numbers list.
     */
    public static Users saveNewContactToDb(Cursor cursor,
                                                Context context) throws DBWritingException {

        // The contact and all of its numbers get this one value, so every row written by this call
        // shares the same timeStamp.
        long currentTimeStamp = System.currentTimeMillis();

        // Me is read once up front; when it has a country phone code, numbers below are normalised
        // and tagged with a country code, otherwise they only pass through
        // UserHelper.prepareNumber.
        Me meModel = new Select().from(Me.class)
                .querySingle();

        long phoneContactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

        Users contact = new Users();
        contact.setPhoneContactId(phoneContactId);
        contact.setName(name);
        contact.setTimeStamp(currentTimeStamp);

        // A match on phoneContactId decides between save (insert) and update; when a row exists
        // its id is copied so the update targets that row.
        Users existingUser = new Select().from(Users.class)
                .where(Condition.column("phoneContactId").eq(phoneContactId))
                .querySingle();

        boolean isSaveContact = true;
        boolean isColorSet = false;
        boolean isExistingWebImg = false;
        long oldTimeStamp = 0;

        if (existingUser != null) {
            isSaveContact = false;

            contact.setId(existingUser.getId());

            // A stored web photo URL is kept, and it also stops the contact from being queued for
            // a photo fetch further down.
            if (!TextUtils.isEmpty(existingUser.getWebPhotoUrl())) {
                isExistingWebImg = true;
                contact.setWebPhotoUrl(existingUser.getWebPhotoUrl());
            }

            // Fields the contacts provider does not supply (favourite flag, ziptType, stored photo
            // path) are copied from the existing row so the update does not reset them.
            contact.setFavored(existingUser.isFavored());
            contact.setZiptType(existingUser.getZiptType());
            contact.setUserPhotoRawPath(existingUser.getUserPhotoRawPath());

            if (!TextUtils.isEmpty(existingUser.getColorHex())) {
                isColorSet = true;
                contact.setColorHex(existingUser.getColorHex());
            }

            oldTimeStamp = existingUser.getTimeStamp();
        }

        // The colour stays stable across re-syncs: a random one is drawn only for a new contact or
        // for a stored row whose colorHex is empty.
        if (!isColorSet) {
            contact.setColorHex(Tools.getRandomColor());
        }

        // HAS_PHONE_NUMBER is read as text and parsed; a value of 0 skips the whole write, so this
        // method stores no contact that has no number.
        if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

            // Fetches every phone row of this contact; the contact id is bound as a selection
            // argument for the "= ?" placeholder.
            Cursor numbersCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[] {String.valueOf(phoneContactId)},
                    null);

            if (numbersCursor != null) {
                List<Numbers> finalListOfNumbers = new ArrayList<>();
                while (numbersCursor.moveToNext()) {

                    long phoneNumberId = numbersCursor.getLong(numbersCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                    String number = numbersCursor.getString(numbersCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                    // DATA2 of a phone row is its type column, stored here as numberType.
                    int numberMimeType = numbersCursor.getInt(numbersCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA2));

                    Numbers contactNumber = new Numbers();
                    contactNumber.setPhoneContactId(phoneContactId);
                    contactNumber.setPhoneNumberId(phoneNumberId);
                    contactNumber.setNumberType(numberMimeType);
                    contactNumber.setTimeStamp(currentTimeStamp);

                    if (meModel != null && !TextUtils.isEmpty(meModel.getMyCountryPhoneCode())) {
                        // The country code is taken from the formatted string, which then still
                        // passes through UserHelper.prepareNumber before it is stored as the
                        // number.
                        number = Tools.customNumberHandling(Tools.dbFormatPhoneNumber(number));
                        contactNumber.setCountryPhoneCode("+" + Tools.getPhoneCountryCode(number));
                        contactNumber.setCountryCode(Tools.getPhoneCountryCode(number));
                    }

                    number = UserHelper.prepareNumber(number);
                    contactNumber.setNumber(number);

                    // Numbers are matched by the provider's phoneNumberId, not by their text, so
                    // an edited number updates its existing row instead of adding one.
                    Numbers existingNumber = new Select().from(Numbers.class)
                            .where(Condition.column("phoneNumberId").eq(phoneNumberId))
                            .querySingle();

                    boolean isSaveNumber = true;

                    if (existingNumber != null) {
                        isSaveNumber = false;
                        contactNumber.setId(existingNumber.getId());
                    }

                    // A number that fails to save or update is left out of finalListOfNumbers and
                    // does not stop the loop; the contact is still written afterwards.
                    try {
                        if (isSaveNumber)
                            contactNumber.save();
                        else
                            contactNumber.update();

                        finalListOfNumbers.add(contactNumber);
                    } catch (Exception ignored) {
                    }
                }

                // The contact row is written after its numbers. A failure here closes
                // numbersCursor and surfaces as DBWritingException, while the caller's cursor
                // stays open.
                try {
                    if (isSaveContact)
                        contact.save();
                    else
                        contact.update();

                    contact.setNumbers(finalListOfNumbers);

                    // Only contacts without a stored web photo URL are queued; the QModel carries
                    // the new timestamp and the previous one as strings, with "0" for a contact
                    // that was not stored before.
                    if (!isExistingWebImg) {
                        QModel model = new QModel();
                        model.setPhoneContactId(phoneContactId);
                        model.setTimestamp(String.valueOf(currentTimeStamp));
                        model.setOldTimeStamp(String.valueOf(oldTimeStamp));

                        ProfilePhotoHandle.addToQueue(model);
                    }

                } catch (Exception e) {
                    numbersCursor.close();
                    throw new DBWritingException();
                }

                numbersCursor.close();
            }
        }

        // Returned whether or not anything was written; setNumbers was only called when the
        // contact save succeeded.
        return contact;
    }

    /**
     * Same as the full overload, with registrationTimestamp null. With a null list and a non-empty
     * name, the stored ambassadors are cleared to "".
     */
    public static Me saveMeDataToLocalDB(Context context,
                                         String name,
                                         String email,
                                         String phoneCountryCode,
                                         String myPhoneNumber,
                                         String nationality,
                                         Uri avatarUri,
                                         String avatarPath,
                                         String isAutoTopUp,
                                         String myAutoTopUpValue,
                                         String dateOfBirth,
                                         String avatarUrl,
                                         String pushToken,
                                         String balance,
                                         String chatToken,
                                         List<String> ambassadorsList,
                                         String gender) throws DBWritingException {
        return saveMeDataToLocalDB(context,
                name,
                email,
                phoneCountryCode,
                myPhoneNumber,
                nationality,
                avatarUri,
                avatarPath,
                isAutoTopUp,
                myAutoTopUpValue,
                dateOfBirth,
                avatarUrl,
                pushToken,
                balance,
                chatToken,
                ambassadorsList,
                gender,
                null);
    }

    /**
     * Merges the given profile values into the newest Me row and stores it. Apart from the name,
     * ambassador and avatar rules below, a null or empty argument leaves the stored value
     * untouched, so callers can pass only what changed. A failed save or update throws
     * DBWritingException; after success GlobalMe.setMe() runs and the method returns what
     * GlobalMe.getMe() then gives.
     */
    public static Me saveMeDataToLocalDB(Context context,
                                         String name,
                                         String email,
                                         String phoneCountryCode,
                                         String myPhoneNumber,
                                         String nationality,
                                         Uri avatarUri,
                                         String avatarPath,
                                         String isAutoTopUp,
                                         String myAutoTopUpValue,
                                         String dateOfBirth,
                                         String avatarUrl,
                                         String pushToken,
                                         String balance,
                                         String chatToken,
                                         List<String> ambassadorsList,
                                         String gender,
                                         String registrationTimestamp) throws DBWritingException {

        boolean isSaveContact = true;
        // orderBy(false, "timeStamp") sorts descending and limit(1) keeps one row, so with several
        // Me rows the one with the largest timeStamp is updated.
        Me meModel = new Select().from(Me.class)
                .orderBy(false, "timeStamp")
                .limit(1)
                .querySingle();

        long newTimeStamp = System.currentTimeMillis();
        String oldTimeStamp = null;

        // With no stored row the method starts from the in-memory GlobalMe value if there is one,
        // else from a blank Me, and inserts it; oldTimeStamp stays null for the avatar step.
        if (meModel == null) {

            meModel = GlobalMe.getMe();
            if (meModel == null) {
                meModel = new Me();
            }

        } else {
            // An existing row is updated in place, and its previous timeStamp goes to the avatar
            // step as oldTimeStamp.
            isSaveContact = false;
            oldTimeStamp = String.valueOf(meModel.getTimeStamp());
        }

        // An empty name keeps the stored one and falls back to "User" only when nothing is stored,
        // so after this step the name is never empty.
        if (!TextUtils.isEmpty(name))
            meModel.setName(name);
        else {
            if (TextUtils.isEmpty(meModel.getName()))
                meModel.setName("User");
        }

        if (!TextUtils.isEmpty(email))
            meModel.setEmail(email);

        if (!TextUtils.isEmpty(phoneCountryCode))
            meModel.setMyCountryPhoneCode(phoneCountryCode);

        if (!TextUtils.isEmpty(myPhoneNumber)) {

            // Keeps one leading plus when the input contains '+' anywhere and strips every
            // non-digit. Example: "+44 (20) 7946-0000" becomes "+442079460000", while "0044 20"
            // becomes "004420".
            boolean containsPlus = myPhoneNumber.contains("+");
            String finalMyNumber = String.format(Locale.getDefault(), "%s%s", containsPlus ? "+" : "", myPhoneNumber.replaceAll("\\D+", ""));

            meModel.setMyPhoneNumber(finalMyNumber);
        }

        if (!TextUtils.isEmpty(nationality))
            meModel.setNationality(nationality);

        // The numeric fields (top-up flag, alert amount, birth date timestamp) are parsed; text
        // that is not a number is logged and the old value kept, without failing the save.
        if (!TextUtils.isEmpty(isAutoTopUp)) {
            try {
                meModel.setIsTopUpOn(Integer.valueOf(isAutoTopUp));
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(myAutoTopUpValue)) {
            try {
                meModel.setTopUpAlertAmount(Integer.valueOf(myAutoTopUpValue));
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(dateOfBirth)) {
            try {
                meModel.setDateOfBirthTimestamp(Long.valueOf(dateOfBirth));
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(pushToken))
            meModel.setPushToken(pushToken);

        if (!TextUtils.isEmpty(avatarUrl))
            meModel.setWebPhotoUrl(avatarUrl);

        if (!TextUtils.isEmpty(balance))
            meModel.setBalance(balance);

        // Ambassadors are stored as one string: an empty list gives "", and a list ["a", "b"]
        // gives "[a, b]" through Arrays.toString. A null list with an empty name leaves the stored
        // value as it is.
        if (ambassadorsList != null) {
            if (ambassadorsList.isEmpty()) {
                meModel.setAmbassadors("");
            } else {
                meModel.setAmbassadors(Arrays.toString(ambassadorsList.toArray(new String[ambassadorsList.size()])));
            }
        } else if (!TextUtils.isEmpty(name)) {
            meModel.setAmbassadors("");
        }

        if (!TextUtils.isEmpty(chatToken))
            meModel.setChatToken(chatToken);

        if (!TextUtils.isEmpty(gender))
            meModel.setMyGender(gender);

        if (!TextUtils.isEmpty(registrationTimestamp))
            meModel.setRegistrationTimestamp(registrationTimestamp);

        // The avatar source is handed to LocalFilesManagement with the new and old timestamps;
        // only a non-empty returned path replaces userPhotoRawPath.
        String avatarFilePath = LocalFilesManagement.saveMeAvatar(avatarUri, avatarPath, newTimeStamp, oldTimeStamp, context);

        if (!TextUtils.isEmpty(avatarFilePath)) {
            meModel.setUserPhotoRawPath(avatarFilePath);
        }

        // timeStamp is set after all fields, so the row written now becomes the newest by the
        // ordering used when reading Me above.
        meModel.setTimeStamp(newTimeStamp);

        try {
            if (isSaveContact)
                meModel.save();
            else
                meModel.update();

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new DBWritingException();
        }

        // Refreshes the in-memory copy after the write, so the caller receives the value
        // GlobalMe.getMe() returns after that refresh.
        GlobalMe.setMe();

        return GlobalMe.getMe();
    }

    /**
     * Reads the provider's phone table and builds an in-memory list of Users, one per phone row,
     * without touching the database. A contact with two numbers therefore appears twice, each time
     * with a single-entry numbers list, and the list follows display name order.
     */
    public static class GetAllContacts extends CustomSpiceRequest<DBUsersHelper> {

        private ContentResolver contentResolver;

        public GetAllContacts(ContentResolver cr) {
            super(DBUsersHelper.class);

            this.contentResolver = cr;
        }

        @Override
        public DBUsersHelper loadDataFromNetwork() throws Exception {
            DBUsersHelper returnObject = new DBUsersHelper();

            long currentTimeStamp = System.currentTimeMillis();

            long now = SystemClock.uptimeMillis();

            // The selection is the bare HAS_PHONE_NUMBER column, so SQLite returns only rows where
            // that column is non-zero.
            Uri CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String SELECTION = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER;

            String[] PROJECTION =
                    {ContactsContract.CommonDataKinds.Phone._ID,
                            ContactsContract.CommonDataKinds.Phone.DATA1,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                            ContactsContract.RawContacts.ACCOUNT_TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE};

            String ORDER = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC";

            // The projection also requests RawContacts.ACCOUNT_TYPE and Phone.TYPE, and rows are
            // sorted by display name ascending.
            Cursor cursor = contentResolver.query(CONTENT_URI, PROJECTION, SELECTION, null, ORDER);

            // Manual cursor walk: moveToNext is called only inside the if below, whose condition
            // compares SELECTION with the same constant it was assigned, so each pass advances one
            // row.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                if (SELECTION.equals(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER)) {

                    List<String> phoneNumbers = new ArrayList<>();
                    List<Integer> phoneNumbersType = new ArrayList<>();
                    List<Long> phoneNumbersId = new ArrayList<>();
                    List<String> phoneNumbersCountry = new ArrayList<>();

                    long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

                    // Both id and phoneNumberId come from Phone._ID, the id of this phone row;
                    // contactId comes from CONTACT_ID and is shared by all rows of one contact.
                    long phoneNumberId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String imageUri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String accountType = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));

                    Users contact = new Users();
                    contact.setPhoneContactId(contactId);
                    contact.setName(name);
                    contact.setTimeStamp(currentTimeStamp);

                    // Each run draws a fresh random colour because no stored row is consulted
                    // here.
                    contact.setColorHex(Tools.getRandomColor());

                    phoneNumbers.add(number);

                    List<Numbers> finalListOfNumbers = new ArrayList<>();

                    for (String phoneNum : phoneNumbers) {
                        // Cleans the number by removing parentheses, dashes and spaces, then turns
                        // a leading "00" into "+". Example: "0044 (20) 1234" becomes "0044201234"
                        // and then "+44201234".
                        phoneNum = phoneNum.replace("(", "").replace(")", "").replace("-", "").replace(" ", "");


                        if (phoneNum != null) {
                            if (phoneNum.startsWith("00")) {
                                phoneNum = phoneNum.replaceFirst("00", "+");
                            }

                            // dbFormatPhoneNumber is applied to the cleaned text and once more
                            // before the country code is read; that code is stored bare as
                            // countryCode and with a "+" prefix as countryPhoneCode.
                            number = Tools.dbFormatPhoneNumber(phoneNum);

                            Numbers contactPhonebookNumber = new Numbers();
                            contactPhonebookNumber.setPhoneContactId(contactId);
                            contactPhonebookNumber.setPhoneNumberId(phoneNumberId);
                            contactPhonebookNumber.setTimeStamp(currentTimeStamp);
                            number = Tools.dbFormatPhoneNumber(number);

                            String countryCode = Tools.getPhoneCountryCode(number);

                            contactPhonebookNumber.setCountryPhoneCode("+" + countryCode);
                            contactPhonebookNumber.setCountryCode(countryCode);
                            contactPhonebookNumber.setNumber(number);

                            finalListOfNumbers.add(contactPhonebookNumber);
                        }
                    }

                    contact.setNumbers(finalListOfNumbers);

                    returnObject.addToList(contact);

                    cursor.moveToNext();

                }
            }

            // The cursor is closed only after the full walk; the returned helper holds every
            // contact built.
            cursor.close();

            long then = SystemClock.uptimeMillis();

            return returnObject;
        }
    }

    /**
     * Incremental sync: writes only contacts whose provider last-updated time is at or after the
     * stored ContactLastUpdatedTimestamp, then moves that preference to this run's start time. It
     * returns null when the preference reads -1, when the query gives no cursor or when no row
     * passes the time check; otherwise it returns a helper listing the contacts written.
     */
    public static class LastModifiedContact extends CustomSpiceRequest<DBUsersHelper> {

        private ContentResolver contentResolver;

        public LastModifiedContact(Context mContext) {
            super(DBUsersHelper.class);
            contentResolver = mContext.getContentResolver();
        }

        @Override
        public DBUsersHelper loadDataFromNetwork() throws Exception {
            DBUsersHelper dbUsersHelper = null;

            long currentTimeStamp = System.currentTimeMillis();

            //get last contact check up

            long lastCheckup = ZiptApp.getSharedPreferences().getCustomLong("ContactLastUpdatedTimestamp");

            // HandlePhoneDBSync writes this preference when it starts, after which this check
            // passes.
            if (lastCheckup == -1)
                return dbUsersHelper;

            Cursor contactCursor = null;
            // CONTACT_LAST_UPDATED_TIMESTAMP is used only on builds for which
            // Tools.isBuildOver(JELLY_BEAN_MR1) is true; other builds get all contacts with
            // numbers in no requested order.
            if (Tools.isBuildOver(Build.VERSION_CODES.JELLY_BEAN_MR1)) {

                contactCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                        null,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER + "<> '0'",
                        null,
                        ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " DESC");

            } else {

                contactCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                        null,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER + "<> '0'",
                        null,
                        null);
            }

            if (contactCursor != null) {

                List<Long> listOfUsersForPurge = new ArrayList<>();
                List<Long> listOfNumbersForPurge = new ArrayList<>();

                while (contactCursor.moveToNext()) {

                    // Rows come newest first, so the first row older than lastCheckup ends the
                    // loop because every later row is older too. On the other builds there is no
                    // break, and every contact is processed.
                    if (Tools.isBuildOver(Build.VERSION_CODES.JELLY_BEAN_MR1)) {

                        long lastModifiedTimestamp = contactCursor.getLong(contactCursor.getColumnIndex(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP));

                        if (lastModifiedTimestamp < lastCheckup) {
                            break;
                        }
                    }

                    // Created lazily, so the method returns null when the very first row is
                    // already older than the last check.
                    if (dbUsersHelper == null)
                        dbUsersHelper = new DBUsersHelper();

                    // Duplicate detection is per contact: the set is fresh for each contact row,
                    // so the same number on two different contacts is written for both.
                    HashSet<String> addedNumbers = new HashSet<>();

                    long phoneContactId = contactCursor.getLong(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    Users contact = new Users();
                    contact.setPhoneContactId(phoneContactId);
                    contact.setName(name);
                    contact.setTimeStamp(currentTimeStamp);

                    // Same copy-over as in saveNewContactToDb: the stored row's id, web photo URL,
                    // favourite flag, ziptType, photo path and colour survive the update.
                    Users existingUser = new Select().from(Users.class)
                            .where(Condition.column("phoneContactId").eq(phoneContactId))
                            .querySingle();

                    boolean isSaveContact = true;
                    boolean isColorSet = false;
                    boolean isExistingWebImg = false;
                    long oldTimeStamp = 0;

                    if (existingUser != null) {
                        isSaveContact = false;

                        contact.setId(existingUser.getId());

                        if (!TextUtils.isEmpty(existingUser.getWebPhotoUrl())) {
                            isExistingWebImg = true;
                            contact.setWebPhotoUrl(existingUser.getWebPhotoUrl());
                        }

                        contact.setFavored(existingUser.isFavored());
                        contact.setZiptType(existingUser.getZiptType());
                        contact.setUserPhotoRawPath(existingUser.getUserPhotoRawPath());

                        if (!TextUtils.isEmpty(existingUser.getColorHex())) {
                            isColorSet = true;
                            contact.setColorHex(existingUser.getColorHex());
                        }

                        oldTimeStamp = existingUser.getTimeStamp();
                    }

                    if (!isColorSet) {
                        contact.setColorHex(Tools.getRandomColor());
                    }

                    // Only contacts with a positive HAS_PHONE_NUMBER value get their phone rows
                    // fetched and written.
                    if (Integer.parseInt(contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        Cursor numbersCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{String.valueOf(phoneContactId)},
                                null);

                        if (numbersCursor != null) {

                            boolean isGoodToWrite = true;

                            List<Numbers> finalListOfNumbers = new ArrayList<>();
                            int addedCount = 0;

                            // The contact's stored numbers are read before the new ones are
                            // written; after the loop, any of them whose number text is not among
                            // the written ones is deleted.
                            List<Numbers> existingNumbersInDB = new Select().from(Numbers.class)
                                    .where(Condition.column("phoneContactId").eq(phoneContactId))
                                    .queryList();

                            while (numbersCursor.moveToNext()) {

                                long phoneNumberId = numbersCursor.getLong(numbersCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                                String number = numbersCursor.getString(numbersCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                                int numberMimeType = numbersCursor.getInt(numbersCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA2));

                                Numbers contactNumber = new Numbers();
                                contactNumber.setPhoneContactId(phoneContactId);
                                contactNumber.setPhoneNumberId(phoneNumberId);
                                contactNumber.setNumberType(numberMimeType);
                                contactNumber.setTimeStamp(currentTimeStamp);

                                // Normalisation here depends on the in-memory GlobalMe having a
                                // country phone code, while saveNewContactToDb reads Me from the
                                // database.
                                if (GlobalMe.getMe() != null && !TextUtils.isEmpty(GlobalMe.getMe().getMyCountryPhoneCode())) {
                                    number = Tools.customNumberHandling(Tools.dbFormatPhoneNumber(number));
                                    contactNumber.setCountryPhoneCode("+" + Tools.getPhoneCountryCode(number));
                                    contactNumber.setCountryCode(Tools.getPhoneCountryCode(number));
                                }

                                number = UserHelper.prepareNumber(number);
                                contactNumber.setNumber(number);

                                Numbers existingNumber = new Select().from(Numbers.class)
                                        .where(Condition.column("phoneNumberId").eq(phoneNumberId))
                                        .querySingle();

                                boolean isSaveNumber = true;

                                if (existingNumber != null) {
                                    isSaveNumber = false;
                                    contactNumber.setId(existingNumber.getId());
                                }

                                try {

                                    // The number enters the set before it is saved, so a save that
                                    // throws still marks it as seen. isGoodToWrite goes false only
                                    // for a duplicate met while nothing has been written yet: with
                                    // numbers A, A where the first A fails, addedCount is 0 at the
                                    // second A and the contact is skipped; if the first A
                                    // succeeds, it stays true.
                                    if (addedNumbers.contains(number)) {
                                        if (addedCount == 0)
                                            isGoodToWrite = false;
                                        continue;
                                    } else {
                                        addedNumbers.add(number);
                                    }

                                    if (isSaveNumber)
                                        contactNumber.save();
                                    else
                                        contactNumber.update();

                                    finalListOfNumbers.add(contactNumber);
                                    // This collects the written numbers' ids for the purge loop
                                    // after the contact loop.
                                    listOfNumbersForPurge.add(contactNumber.getId());
                                    // Any later successful write restores isGoodToWrite, so one
                                    // early duplicate does not block the contact once a number is
                                    // stored.
                                    isGoodToWrite = true;
                                    ++addedCount;
                                } catch (Exception ignored) {
                                }
                            }

                            // When every number failed to save without meeting a duplicate,
                            // isGoodToWrite is still true and the contact is written with an empty
                            // numbers list.
                            if (isGoodToWrite) {
                                try {
                                    if (isSaveContact)
                                        contact.save();
                                    else
                                        contact.update();

                                    contact.setNumbers(finalListOfNumbers);

                                    if (!isExistingWebImg) {
                                        QModel model = new QModel();
                                        model.setPhoneContactId(phoneContactId);
                                        model.setTimestamp(String.valueOf(currentTimeStamp));
                                        model.setOldTimeStamp(String.valueOf(oldTimeStamp));

                                        ProfilePhotoHandle.addToQueue(model);
                                    }

                                    // Only contacts that were actually written go into the purge
                                    // list and into the returned helper.
                                    listOfUsersForPurge.add(phoneContactId);
                                    dbUsersHelper.addToList(contact);
                                } catch (Exception e) {
                                    // Both cursors are closed before DBWritingException leaves the
                                    // method, and the preference is not advanced, so the next run
                                    // checks again from the old timestamp.
                                    numbersCursor.close();
                                    contactCursor.close();
                                    throw new DBWritingException();
                                }
                            }

                            numbersCursor.close();

                            // This cleanup also runs when the contact itself was skipped. It
                            // compares by number text, so any stored number of this contact that
                            // matches nothing in finalListOfNumbers is deleted; delete failures
                            // are ignored.
                            for (Numbers numberFromDB : existingNumbersInDB) {
                                boolean isFound = false;

                                for (Numbers finalNumber : finalListOfNumbers) {
                                    if (numberFromDB.getNumber().equals(finalNumber.getNumber())) {
                                        isFound = true;
                                        break;
                                    }
                                }

                                if (!isFound) {
                                    try {
                                        new Delete().from(Numbers.class)
                                                .where(Condition.column("id").eq(numberFromDB.getId()))
                                                .queryClose();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                    }
                }

                // Rows written in this run carry currentTimeStamp, so these deletes leave them in
                // place and remove only rows with the same phoneContactId or id and an older
                // timeStamp.
                for (Long phoneContactId : listOfUsersForPurge) {

                    try {
                        new Delete().from(Users.class)
                                .where(Condition.column("phoneContactId").eq(phoneContactId), Condition.column("timeStamp").lessThan(currentTimeStamp))
                                .query();
                    } catch (Exception ignored) {
                    }
                }

                for (Long numberId : listOfNumbersForPurge) {

                    try {
                        new Delete().from(Numbers.class)
                                .where(Condition.column("id").eq(numberId), Condition.column("timeStamp").lessThan(currentTimeStamp))
                                .queryClose();
                    } catch (Exception ignored) {
                    }
                }

                contactCursor.close();
            }

            // Reached only when no exception escaped; the next run then looks at contacts updated
            // from this run's start onwards.
            ZiptApp.getSharedPreferences().setCustomLong("ContactLastUpdatedTimestamp", currentTimeStamp);

            return dbUsersHelper;
        }
    }

    /**
     * Writes an avatar, given as a stream or a Bitmap, to me_temp.jpg in the profile images folder
     * as a quality-100 JPEG and returns that path. It returns null when both inputs are null or
     * encoding fails. The stream takes precedence: when it is set, the bitmap is ignored even if
     * the stream branch fails.
     */
    public static class HandleOuterAvatar extends CustomSpiceRequest<String> {

        private InputStream is;
        private Bitmap bitmap;

        /**
         * The path is fixed when the request is built, so every avatar written through this class
         * goes to the same temp file.
         */
        private String fileName = LocalFilesManagement.getProfileImagesFolder() + "/me_temp.jpg";

        public HandleOuterAvatar(InputStream is, Bitmap bitmap) {
            super(String.class);
            this.is = is;
            this.bitmap = bitmap;
        }

        @Override
        public String loadDataFromNetwork() throws Exception {

            Bitmap bitmap;

            if (is != null) {
                try {

                    // reset rewinds the stream to its mark, so data already read elsewhere is
                    // decoded from the start; a stream without mark support throws IOException
                    // here, which is caught and ends in the null return.
                    is.reset();
                    // decodeStream returns null for data it cannot decode; the compress call then
                    // throws and the catch leads to the null return.
                    bitmap = BitmapFactory.decodeStream(is);

                    FileOutputStream out = new FileOutputStream(fileName);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();

                    return fileName;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (this.bitmap != null) {
                try {

                    // The Bitmap is compressed to JPEG bytes and decoded again, so the file is
                    // written from a freshly decoded copy rather than from the caller's Bitmap.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    this.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] bitmapdata = bos.toByteArray();

                    ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
                    bitmap = BitmapFactory.decodeStream(bs);

                    FileOutputStream out = new FileOutputStream(fileName);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();

                    return fileName;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

    /**
     * Returns the first Me row from the database, or null when there is none; unlike
     * saveMeDataToLocalDB it applies no ordering.
     */
    public static class GetMe extends CustomSpiceRequest<Me> {

        public GetMe() {
            super(Me.class);
        }

        @Override
        public Me loadDataFromNetwork() throws Exception {
            final Me me = new Select().from(Me.class).querySingle();
            return me;
        }
    }

    /**
     * Request wrapper around saveMeDataToLocalDB that also derives nationality from the phone
     * country code. Ambassadors are always passed as null, so they are cleared only when a name is
     * supplied.
     */
    public static class SetMeToDB extends CustomSpiceRequest<Me> {

        private Context context;

        private String name;
        private String email;
        private Uri avatarUri;
        private String avatarPath;
        private String phoneCountryCode;
        private String myPhoneNumber;
        private String pushToken;
        private String isAutoTopUp;
        private String myAutoTopUpValue;
        private String dateOfBirth;
        private String avatarUrl;
        private String balance;
        private String chatToken;
        private String gender;
        private String registrationTimestamp;

        /**
         * The parameter order differs from saveMeDataToLocalDB: the avatar arguments come before
         * the phone fields, and context comes last.
         */
        public SetMeToDB(String name,
                         String email,
                         Uri avatarUri,
                         String avatarPath,
                         String phoneCountryCode,
                         String myPhoneNumber,
                         String isAutoTopUp,
                         String myAutoTopUpValue,
                         String dateOfBirth,
                         String avatarUrl,
                         String pushToken,
                         String balance,
                         String chatToken,
                         String registrationTimestamp,
                         Context context) {
            super(Me.class);

            this.context = context;
            this.name = name;
            this.email = email;
            this.avatarUri = avatarUri;
            this.avatarPath = avatarPath;
            this.phoneCountryCode = phoneCountryCode;
            this.myPhoneNumber = myPhoneNumber;
            this.pushToken = pushToken;
            this.isAutoTopUp = isAutoTopUp;
            this.myAutoTopUpValue = myAutoTopUpValue;
            this.dateOfBirth = dateOfBirth;
            this.avatarUrl = avatarUrl;
            this.balance = balance;
            this.chatToken = chatToken;
            this.registrationTimestamp = registrationTimestamp;
        }

        /**
         * Balance-only form: every other field stays null, so saveMeDataToLocalDB changes just the
         * balance, apart from its name default, avatar step and new timeStamp.
         */
        public SetMeToDB(String balance,
                         Context context) {
            super(Me.class);

            this.context = context;
            this.balance = balance;
        }

        @Override
        public Me loadDataFromNetwork() throws Exception {

            String nationality = null;

            // Nationality is looked up in the countries_phone_iso resource, each entry split on
            // commas into three parts for Country. The code is compared without its "+", so "+44"
            // is matched as "44"; with no match, or no country code given, nationality stays null
            // and the stored one is kept.
            if (!TextUtils.isEmpty(phoneCountryCode)) {
                String formattedPhoneCountryCode = phoneCountryCode.replace("+", "");

                String[] countries = context.getResources().getStringArray(R.array.countries_phone_iso);

                for (String countryData : countries) {

                    String[] parts = countryData.split(",");

                    Country country = new Country(parts[0], parts[1], parts[2]);

                    if (country.getCountryPhoneCode().equals(formattedPhoneCountryCode)) {
                        nationality = country.getCountryIsoCode();
                        break;
                    }
                }
            }

            return UsersSpice.saveMeDataToLocalDB(context,
                    name,
                    email,
                    phoneCountryCode,
                    myPhoneNumber,
                    nationality,
                    avatarUri,
                    avatarPath,
                    isAutoTopUp,
                    myAutoTopUpValue,
                    dateOfBirth,
                    avatarUrl,
                    pushToken,
                    balance,
                    chatToken,
                    null,
                    gender,
                    registrationTimestamp);
        }
    }

    /**
     * Loads one Users row by the kind of id chosen in GetType. A null byType returns null without
     * querying, and no match also gives null.
     */
    public static class GetUser extends CustomSpiceRequest<Users> {

        /**
         * Selects which column the id is matched against: id, phoneContactId or userWebId, in that
         * order.
         */
        public enum GetType {BY_ID, BY_PHONE_ID, BY_WEB_ID}

        private long id;
        private GetType byType;

        public GetUser(long id, GetType byType) {
            super(Users.class);

            this.id = id;
            this.byType = byType;
        }

        @Override
        public Users loadDataFromNetwork() throws Exception {
            final SQLCondition condition;

            if (byType == GetType.BY_ID)
                condition = Condition.column("id").eq(id);
            else if (byType == GetType.BY_PHONE_ID)
                condition = Condition.column("phoneContactId").eq(id);
            else if (byType == GetType.BY_WEB_ID)
                condition = Condition.column("userWebId").eq(id);
            else
                return null;

            final Users user = new Select()
                    .from(Users.class)
                    .where(condition)
                    .querySingle();

            return user;
        }
    }

    /**
     * Stores the favourite flag of an existing Users row through update and returns the same
     * object.
     */
    public static class SetIsUserFavored extends CustomSpiceRequest<Users> {

        private Users user;

        /**
         * The flag is set on the caller's object in the constructor, before the request runs, so
         * it stays changed in memory even if the later update fails with DBWritingException.
         */
        public SetIsUserFavored(Users user, boolean isUserFavored) {
            super(Users.class);
            this.user = user;
            this.user.setFavored(isUserFavored);
        }

        @Override
        public Users loadDataFromNetwork() throws Exception {

            try {
                user.update();
            } catch (Exception e) {
                throw new DBWritingException();
            }

            return user;
        }
    }

    /**
     * Full sync of every provider contact with a phone number into Users and Numbers. Every row it
     * writes carries this run's timestamp, and afterwards all Users and Numbers rows with an older
     * timestamp are deleted, so rows not rewritten in this pass disappear. It returns the contacts
     * written, or null when the contacts query gives no cursor or any exception occurs.
     */
    public static class HandlePhoneDBSync extends CustomSpiceRequest<DBUsersHelper> {

        private ContentResolver contentResolver;

        public HandlePhoneDBSync(ContentResolver cr) {
            super(DBUsersHelper.class);

            this.contentResolver = cr;
        }

        @Override
        public DBUsersHelper loadDataFromNetwork() throws Exception {

            long currentTimeStamp = System.currentTimeMillis();

            // Written before any work, so LastModifiedContact takes changes from this moment on
            // even if this run later fails.
            ZiptApp.getSharedPreferences().setCustomLong("ContactLastUpdatedTimestamp", currentTimeStamp);

            DBUsersHelper returnObject = new DBUsersHelper();

            boolean isAddToQ = false;
            // Photo queueing is limited by the SyncContactPhotos preference: isAddToQ is true when
            // it reads -1 or when currentTimeMillis minus it exceeds 86400L. Example: stored
            // 1000000 and now 1100000 gives 100000, which is above 86400. This method only reads
            // the preference.
            long savedPhotoSyncTime = ZiptApp.getSharedPreferences().getCustomLong("SyncContactPhotos");

            if (savedPhotoSyncTime == -1 || (currentTimeStamp - savedPhotoSyncTime) > 86400L)
                isAddToQ = true;

            // Me is read once; as in saveNewContactToDb, numbers are normalised only when it has a
            // country phone code.
            Me meModel = new Select().from(Me.class).querySingle();

            try {

                Cursor cursor = null;

                // Same contacts query as in LastModifiedContact, newest-updated first on the
                // builds that pass the version check.
                if (Tools.isBuildOver(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                    cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                        null,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER + "<> '0'", null,
                        ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP +" DESC");
                } else {
                    cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                            null,
                            ContactsContract.Contacts.HAS_PHONE_NUMBER + "<> '0'", null,
                            null);
                }   

                if (cursor != null) {

                    // An empty cursor skips the loop and the purge, so stored contacts are kept
                    // when the provider returns none, and an empty helper is returned.
                    if (cursor.getCount() > 0) {
                        // The set of seen numbers is shared by all contacts in this pass, so a
                        // number already written for an earlier contact is skipped for later ones;
                        // on the sorted query the most recently updated contact comes first.
                        HashSet<String> addedNumbers = new HashSet<>();

                        while (cursor.moveToNext()) {

                            long phoneContactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                            // Name fallback: DISPLAY_NAME, then DISPLAY_NAME_ALTERNATIVE, then the
                            // literal "n/n", so the stored name is never empty.
                            if (TextUtils.isEmpty(name))
                                name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                            if (TextUtils.isEmpty(name))
                                name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE));

                            if (TextUtils.isEmpty(name))
                                name = "n/n";

                            Users contact = new Users();
                            contact.setPhoneContactId(phoneContactId);
                            contact.setName(name);
                            contact.setTimeStamp(currentTimeStamp);

                            // Same copy-over of id, web photo URL, favourite flag, ziptType, photo
                            // path and colour as in the other syncs.
                            Users existingUser = new Select().from(Users.class)
                                    .where(Condition.column("phoneContactId").eq(phoneContactId))
                                    .querySingle();

                            boolean isSaveContact = true;
                            boolean isColorSet = false;
                            boolean isExistingWebImg = false;
                            long oldTimeStamp = 0;

                            if (existingUser != null) {
                                isSaveContact = false;

                                contact.setId(existingUser.getId());

                                if (!TextUtils.isEmpty(existingUser.getWebPhotoUrl())) {
                                    isExistingWebImg = true;
                                    contact.setWebPhotoUrl(existingUser.getWebPhotoUrl());
                                }

                                contact.setFavored(existingUser.isFavored());
                                contact.setZiptType(existingUser.getZiptType());
                                contact.setUserPhotoRawPath(existingUser.getUserPhotoRawPath());

                                if (!TextUtils.isEmpty(existingUser.getColorHex())) {
                                    isColorSet = true;
                                    contact.setColorHex(existingUser.getColorHex());
                                }

                                oldTimeStamp = existingUser.getTimeStamp();
                            }

                            if (!isColorSet) {
                                contact.setColorHex(Tools.getRandomColor());
                            }

                            if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

                                Cursor numbersCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                        new String[] {String.valueOf(phoneContactId)},
                                        null);

                                if (numbersCursor != null) {

                                    boolean isGoodToWrite = true;
                                    List<Numbers> finalListOfNumbers = new ArrayList<>();
                                    int addedCount = 0;

                                    while (numbersCursor.moveToNext()) {

                                        long phoneNumberId = numbersCursor.getLong(numbersCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                                        String number = numbersCursor.getString(numbersCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                                        int numberMimeType = numbersCursor.getInt(numbersCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA2));

                                        Numbers contactNumber = new Numbers();
                                        contactNumber.setPhoneContactId(phoneContactId);
                                        contactNumber.setPhoneNumberId(phoneNumberId);
                                        contactNumber.setNumberType(numberMimeType);
                                        contactNumber.setTimeStamp(currentTimeStamp);

                                        // Here spaces are also removed after dbFormatPhoneNumber
                                        // and before customNumberHandling, and the country code is
                                        // read from the result.
                                        if (meModel != null && !TextUtils.isEmpty(meModel.getMyCountryPhoneCode())) {
                                            number = Tools.dbFormatPhoneNumber(number);
                                            number = number.replace(" ", "");

                                            number = Tools.customNumberHandling(number);

                                            contactNumber.setCountryPhoneCode("+" + Tools.getPhoneCountryCode(number));
                                            contactNumber.setCountryCode(Tools.getPhoneCountryCode(number));
                                        }

                                        number = UserHelper.prepareNumber(number);
                                        contactNumber.setNumber(number);

                                        Numbers existingNumber = new Select().from(Numbers.class)
                                                .where(Condition.column("phoneNumberId").eq(phoneNumberId))
                                                .querySingle();

                                        boolean isSaveNumber = true;

                                        if (existingNumber != null) {
                                            isSaveNumber = false;
                                            contactNumber.setId(existingNumber.getId());
                                        }

                                        try {

                                            // Same duplicate rule as in LastModifiedContact, but
                                            // with the pass-wide set. For a contact whose only
                                            // number was already written for an earlier contact,
                                            // addedCount stays 0 and the contact itself is not
                                            // written, so the purge below removes its old row.
                                            if (addedNumbers.contains(number)) {
                                                if (addedCount == 0)
                                                    isGoodToWrite = false;
                                                continue;
                                            } else {
                                                addedNumbers.add(number);
                                            }

                                            if (isSaveNumber)
                                                contactNumber.save();
                                            else
                                                contactNumber.update();

                                            finalListOfNumbers.add(contactNumber);
                                            isGoodToWrite = true;
                                            ++addedCount;
                                        } catch (Exception ignored) {
                                        }
                                    }

                                    // The contact is written after its numbers, and setNumbers
                                    // holds only the numbers written for it in this pass.
                                    if (isGoodToWrite) {
                                        try {
                                            if (isSaveContact)
                                                contact.save();
                                            else
                                                contact.update();

                                            contact.setNumbers(finalListOfNumbers);

                                            returnObject.addToList(contact);

                                            // Photos are queued only for contacts without a web
                                            // photo URL, and only when the SyncContactPhotos check
                                            // above allows it.
                                            if (!isExistingWebImg && isAddToQ) {
                                                QModel model = new QModel();
                                                model.setPhoneContactId(phoneContactId);
                                                model.setTimestamp(String.valueOf(currentTimeStamp));
                                                model.setOldTimeStamp(String.valueOf(oldTimeStamp));

                                                ProfilePhotoHandle.addToQueue(model);
                                            }
                                        } catch (Exception e) {
                                            // Both cursors are closed before throwing; the outer
                                            // catch then swallows the DBWritingException and the
                                            // method returns null.
                                            numbersCursor.close();
                                            cursor.close();
                                            throw new DBWritingException();
                                        }
                                    }

                                    numbersCursor.close();
                                }
                            }
                        }

                        // Purge: every Users and Numbers row not rewritten in this pass has an
                        // older timeStamp and is deleted. A failing delete closes the cursor and
                        // throws DBDeleteException, which the outer catch also turns into a null
                        // result.
                        try {
                            new Delete()
                                    .from(Users.class)
                                    .where(Condition.column("timeStamp").lessThan(currentTimeStamp))
                                    .query();
                        } catch (Exception e) {
                            cursor.close();
                            throw new DBDeleteException();
                        }

                        try {
                            new Delete().from(Numbers.class)
                                    .where(Condition.column("timeStamp").lessThan(currentTimeStamp))
                                    .queryClose();
                        } catch (Exception e) {
                            cursor.close();
                            throw new DBDeleteException();
                        }
                    }

                    // Closed on the normal path; the helper holds every contact written in this
                    // pass.
                    cursor.close();
                    return returnObject;
                }

            } catch (Exception ex) {
            }

            return null;
        }
    }

    /**
     * Builds a ChatMemberUser for a chat member by combining its chat-server name and avatar with
     * the local contact's name, photos and colour. The argument is the number without "+": "123"
     * becomes "+123", which must equal ChatMember.phoneNumberId. Both joins are LEFT joins, so a
     * member with no matching local number or contact still yields a row, with the local columns
     * null.
     */
    public static ChatMemberUser getChatMemberUserByChatPhoneNumber(final String userChatPhoneId) {

        final String userId = String.format("+%s", userChatPhoneId);

        // Join path: ChatMember.phoneNumberId equals Numbers.number, and Numbers.phoneContactId
        // equals Users.phoneContactId; each selected column is given the alias written after it.
        final ChatMemberUser chatMemberUser =
                new Select(
                        ColumnAlias.columnWithTable("U", "name").as("localName"),
                        ColumnAlias.column("webPhotoUrl").as("localWebImage"),
                        ColumnAlias.column("userPhotoPath").as("localImage"),
                        ColumnAlias.column("colorHex").as("localHexColor"),
                        ColumnAlias.columnWithTable("CM", "phoneNumberId").as("phoneNumberId"),
                        ColumnAlias.columnWithTable("CM", "name").as("chatServerName"),
                        ColumnAlias.column("avatar").as("chatServerImage")
                ).from(ChatMember.class).as("CM")
                        .join(Numbers.class, Join.JoinType.LEFT).as("N")
                        .on(Condition.column(ColumnAlias.columnWithTable("CM", "phoneNumberId")).eq(ColumnAlias.columnWithTable("N", "number")))
                        .join(Users.class, Join.JoinType.LEFT).as("U")
                        .on(Condition.column(ColumnAlias.columnWithTable("N", "phoneContactId")).eq(ColumnAlias.columnWithTable("U", "phoneContactId")))
                        .where(Condition.column(ColumnAlias.columnWithTable("CM", "phoneNumberId")).eq(userId))
                        .queryCustomSingle(ChatMemberUser.class);

        return chatMemberUser;
    }

    /**
     * Finds the local contact that owns an exact stored number, so the argument must match
     * Numbers.number as stored, including any "+". A phoneContactId of 0 counts as no contact; the
     * result is null when either lookup finds nothing.
     */
    public static Users getUserByChatPhoneNumber(String chatPhoneNumber) {

        final Numbers number = new Select().from(Numbers.class)
                .where(Condition.column("number").is(chatPhoneNumber))
                .querySingle();

        final Users user;
        if (number != null && number.getPhoneContactId() != 0) {
            user = new Select().from(Users.class)
                    .where(Condition.column("phoneContactId").is(number.getPhoneContactId()))
                    .querySingle();

            return user;
        }

        return null;
    }

    /**
     * Marks a contact as joined the first time its number is checked here and builds the notice
     * text. It returns null when the number is unknown or has phoneContactId 0, and "" when the
     * contact's ziptType is already non-zero.
     */
    public static String checkNewContact(String phoneNumber) {

        String newContactString = null;

        Numbers number = new Select().from(Numbers.class)
                .where(Condition.column("number").is(phoneNumber))
                .querySingle();

        if (number != null && number.getPhoneContactId() != 0) {
            Users user = new Select().from(Users.class)
                    .where(Condition.column("phoneContactId").is(number.getPhoneContactId()))
                    .querySingle();

            newContactString = "";

            // When ziptType was 0 it is set to 1 and the row updated, and the result is the
            // contact's name, a space and the has_joined_convo string; a second call for the same
            // contact then returns "".
            if (user.getZiptType() == 0) {
                user.setZiptType(1);
                user.update();

                newContactString = String.format("%s %s", user.getName(), ZiptApp.getAppContext().getResources().getString(R.string.has_joined_convo));
            }
        }

        return newContactString;
    }

    /**
     * Builds up to three recommendation bundles, one for each of the country phone codes that
     * occur most among the stored numbers, each with a Country and up to five contacts with that
     * code. Contacts with a web photo URL starting with "http" or a photo path starting with "/"
     * are preferred, and others fill the remaining places.
     */
    public static class GetRecommendedBundles extends CustomSpiceRequest<BundleRecommendedList> {

        private Context context;
        private List<BundleRecommended> bundleRecommendedList;

        public GetRecommendedBundles(Context context) {
            super(BundleRecommendedList.class);

            this.bundleRecommendedList = new ArrayList<>();

            this.context = context;
        }

        @Override
        public BundleRecommendedList loadDataFromNetwork() throws Exception {

            // Maximum number of contacts in one bundle.
            int numberOfFinalUsers = 5;

            Map<String, Integer> map = new HashMap<>();

            // Counts stored numbers per countryPhoneCode, e.g. codes +44, +44, +1 give {+44=2,
            // +1=1}; a null code is counted under its own key, since HashMap accepts null.
            List<Numbers> numbersList = new Select().from(Numbers.class).queryList();

            for (Numbers number : numbersList) {
                if (map.containsKey(number.getCountryPhoneCode())) {
                    int counter = map.get(number.getCountryPhoneCode());
                    ++counter;
                    map.put(number.getCountryPhoneCode(), counter);
                } else {
                    map.put(number.getCountryPhoneCode(), 1);
                }
            }

            // Counts are sorted ascending and walked from the end, so the first pass uses the
            // highest count. Example: counts [1, 2, 5] visit 5, 2 and 1; with only two codes the i
            // >= 0 check ends the loop after two passes.
            List<Integer> values = new ArrayList<>(map.values());
            Collections.sort(values);

            // the three most frequent country phone codes
            for (int i = values.size() - 1; i >= values.size() - 3 && i >= 0; i--) {

                // For each count, the first entry with that count is used and then removed from
                // the map just before the break, so iteration does not continue over the changed
                // map. A tie such as two codes with 2 each yields two different codes on
                // consecutive passes, in HashMap iteration order.
                for (Map.Entry<String, Integer> entry : map.entrySet()) {
                    if (entry.getValue() == values.get(i)) {

                        BundleRecommended bundleRecommended = new BundleRecommended();

                        // The country resource is read again for each bundle; the third
                        // comma-separated part, prefixed with "+", is compared with the map key,
                        // and with no match the bundle's country stays unset.
                        String[] countries = context.getResources().getStringArray(R.array.countries_phone_iso);

                        for (String countryData : countries) {

                            String[] parts = countryData.split(",");
                            String code = "+" + parts[2];

                            if (code.equals(entry.getKey())) {
                                Country country = new Country(parts[0], parts[1], parts[2]);

                                bundleRecommended.setCountry(country);
                                break;
                            }
                        }

                        // Candidates with a photo: Users LEFT joined to Numbers on phoneContactId,
                        // filtered by countryPhoneCode LIKE the key and by either photo condition.
                        List<Users> userListWithImage =
                                new Select().from(Users.class).as("U")
                                        .join(Numbers.class, Join.JoinType.LEFT).as("N")
                                        .on(Condition.column(ColumnAlias.columnWithTable("U", "phoneContactId")).eq(ColumnAlias.columnWithTable("N", "phoneContactId")))
                                        .where(Condition.column("countryPhoneCode").like(entry.getKey()))
                                        .and(Condition.CombinedCondition.begin(
                                                Condition.column("webPhotoUrl").like("http%"))
                                                .or(Condition.column("userPhotoPath").like("/%")))
                                        .queryList();


                        List<Users> finalUserList = new ArrayList<Users>();

                        Random random = new Random();

                        // Picks five list positions at random, removing each chosen element so
                        // that none is drawn twice.
                        if (userListWithImage.size() >= numberOfFinalUsers) {
                            for (int j = 0; j < numberOfFinalUsers; j++) {
                                int randomNumber = random.nextInt(userListWithImage.size());

                                finalUserList.add(userListWithImage.get(randomNumber));
                                userListWithImage.remove(randomNumber);
                            }

                        } else {

                            // With too few photo candidates, all of them are kept and the diff
                            // places left, e.g. 5 - 2 = 3, are filled at random from every contact
                            // of that code, photo or not; the loop stops early if that list runs
                            // out.
                            int diff = numberOfFinalUsers - userListWithImage.size();

                            finalUserList.addAll(userListWithImage);

                            List<Users> userListWithoutImage =
                                    new Select().from(Users.class).as("U")
                                            .join(Numbers.class, Join.JoinType.LEFT).as("N")
                                            .on(Condition.column(ColumnAlias.columnWithTable("U", "phoneContactId")).eq(ColumnAlias.columnWithTable("N", "phoneContactId")))
                                            .where(Condition.column("countryPhoneCode").like(entry.getKey()))
                                            .queryList();

                            if (diff > 0 && userListWithoutImage.size() > 0) {
                                for (int j = 0; j < diff && userListWithoutImage.size() > 0; j++) {
                                    int randomNumber = random.nextInt(userListWithoutImage.size());

                                    finalUserList.add(userListWithoutImage.get(randomNumber));
                                    userListWithoutImage.remove(randomNumber);
                                }
                            }
                        }

                        bundleRecommended.setUsersList(finalUserList);

                        bundleRecommendedList.add(bundleRecommended);

                        map.remove(entry.getKey());

                        break;
                    }
                }
            }

            // The list is a field created in the constructor, so bundles from every run of this
            // request object collect in it before being wrapped.
            return new BundleRecommendedList(bundleRecommendedList);
        }
    }

    /**
     * Inserts a batch of already built Users with their Numbers and queues a photo fetch for each
     * user; it returns true whenever no other exception escapes.
     */
    public static class SaveContactsToDB extends CustomSpiceRequest<Boolean> {

        private List<Users> users;

        public SaveContactsToDB(List<Users> users) {
            super(Boolean.class);

            this.users = users;
        }

        @Override
        public Boolean loadDataFromNetwork() throws Exception {

            long sTime = System.currentTimeMillis();

            long now = SystemClock.uptimeMillis();

            for (Users user : users) {
                // Every user is queued for a photo before any save and whatever its web photo URL;
                // the timestamp and the old timestamp are both the current time, read in two
                // separate calls.
                final QModel model = new QModel();
                model.setPhoneContactId(user.getPhoneContactId());
                model.setTimestamp(String.valueOf(System.currentTimeMillis()));
                model.setOldTimeStamp(String.valueOf(System.currentTimeMillis()));
                ProfilePhotoHandle.addToQueue(model);

                List<Numbers> finalList = new ArrayList<>();
                for (Numbers number : user.getNumbers()) {

                    // Only SQLiteConstraintException is ignored, so a number that breaks a table
                    // constraint is skipped, while any other exception ends the request.
                    try {
                        number.save();
                        finalList.add(number);
                    } catch (SQLiteConstraintException ignored) {
                    }
                }

                // A user is inserted only when at least one of its numbers was inserted, and a
                // constraint failure on the user row is likewise ignored.
                if (finalList.size() > 0) {
                    try {
                        user.save();
                    } catch (SQLiteConstraintException ignored) {
                    }
                }
            }

            long then = SystemClock.uptimeMillis();

            return true;
        }
    }
}
