package com.draronia.zipt.database.dao;

import android.content.ContentResolver;
import android.support.v4.app.FragmentActivity;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.draronia.zipt.database.models.Users;
import com.draronia.zipt.database.spice.UsersSpice;
import com.draronia.zipt.models.DBUsersHelper;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.networking.spice.CustomSpiceManager;

import java.util.List;

/**
 * Brings the stored contacts in line with the phone's contacts provider.
 */
public class PhoneDBHandle {

    public interface OnPhoneFlowSync {
        /**
         * localUsersList is null when the sync failed (e.g. no READ_CONTACTS permission).
         */
        void onPhoneFlowSync(List<Users> localUsersList);
    }

    private static PhoneDBHandle instance;

    private ContentResolver contentResolver;

    private PhoneDBHandle(FragmentActivity activity) {
        contentResolver = activity.getApplicationContext().getContentResolver();
    }

    public static synchronized PhoneDBHandle getInstance(FragmentActivity activity) {
        if (instance == null) {
            instance = new PhoneDBHandle(activity);
        }
        return instance;
    }

    /**
     * Full sync of the phone book on the offline spice manager: contacts are written, the ones no
     * longer in the phone book are removed, and the listener gets the written contacts.
     */
    public void syncPhoneContacts(CustomSpiceManager spiceOfflineManager, final OnPhoneFlowSync listener, FragmentActivity activity) {
        spiceOfflineManager.execute(new UsersSpice.HandlePhoneDBSync(contentResolver), new CustomSpiceListener<DBUsersHelper>(activity, false) {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);
                if (listener != null)
                    listener.onPhoneFlowSync(null);
            }

            @Override
            public void onRequestSuccess(DBUsersHelper dbUsersHelper) {
                super.onRequestSuccess(dbUsersHelper);
                if (listener != null)
                    listener.onPhoneFlowSync(dbUsersHelper != null ? dbUsersHelper.getListOfUsers() : null);
            }
        });
    }
}
