package com.draronia.zipt.database.dao;

import android.app.Activity;

import com.octo.android.robospice.request.listener.RequestListener;
import com.raizlabs.android.dbflow.runtime.TransactionManager;
import com.raizlabs.android.dbflow.runtime.transaction.SelectListTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListenerAdapter;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.queriable.ModelQueriable;
import com.draronia.zipt.database.models.Users;
import com.draronia.zipt.database.models.Users$Table;
import com.draronia.zipt.database.spice.UsersSpice;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.networking.spice.CustomSpiceManager;

import java.util.List;

/**
 * Reads the stored contacts for the contact lists and writes their favourite flag.
 */
public class FlowDBHandle {

    public interface OnUsersDataFetched {
        void onUsersDataFetched(List<Users> data);
    }

    private static FlowDBHandle instance;

    public static synchronized FlowDBHandle getInstance() {
        if (instance == null) {
            instance = new FlowDBHandle();
        }
        return instance;
    }

    /**
     * All stored contacts by name; the listener hears on the main thread.
     */
    public void getFlowUsers(OnUsersDataFetched listener) {
        fetchUsers(new Select().from(Users.class).orderBy(true, Users$Table.NAME), listener);
    }

    /**
     * Only the contacts that are Zipt users, by name.
     */
    public void getZiptFlowUsers(OnUsersDataFetched listener) {
        fetchUsers(new Select().from(Users.class).where(Condition.column(Users$Table.ZIPTTYPE).eq(1))
                .orderBy(true, Users$Table.NAME), listener);
    }

    /**
     * Runs on the offline spice manager. The user object shows the new flag at once; a null
     * listener leaves the result to the app's default handling.
     */
    public void setFavoredUser(Users user, boolean isFavored, RequestListener<Users> listener,
                               CustomSpiceManager spiceOfflineManager, Activity activity) {
        spiceOfflineManager.execute(new UsersSpice.SetIsUserFavored(user, isFavored),
                listener != null ? listener : new CustomSpiceListener<Users>(activity, false));
    }

    // The numbers are loaded on the transaction thread too, as the lists show them.
    private void fetchUsers(ModelQueriable<Users> query, final OnUsersDataFetched listener) {
        TransactionManager.getInstance().addTransaction(new SelectListTransaction<Users>(query,
                new TransactionListenerAdapter<List<Users>>() {
                    @Override
                    public void onResultReceived(List<Users> users) {
                        if (listener != null)
                            listener.onUsersDataFetched(users);
                    }
                }) {
            @Override
            public List<Users> onExecute() {
                List<Users> users = super.onExecute();
                for (Users user : users) {
                    user.getNumbers();
                }
                return users;
            }
        });
    }
}
