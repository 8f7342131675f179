/*
 * Reads and writes call history rows. Deletes are queued as DBFlow transactions and return before
 * rows are removed. `getCalls` and `getLastCall` query synchronously on the caller's thread.
 * `SetCallToDb` saves a call inside a `CustomSpiceRequest`, wrapping failures as
 * `DBWritingException`, and for calls of type 3 sets a shared preference flag.
 */
package com.draronia.zipt.database.spice;

import com.raizlabs.android.dbflow.runtime.DBTransactionInfo;
import com.raizlabs.android.dbflow.runtime.TransactionManager;
import com.raizlabs.android.dbflow.runtime.transaction.DeleteTransaction;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.ColumnAlias;
import com.raizlabs.android.dbflow.sql.language.Join;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.database.exception.DBWritingException;
import com.draronia.zipt.database.models.Call;
import com.draronia.zipt.database.models.Numbers;
import com.draronia.zipt.database.models.Users;
import com.draronia.zipt.models.UserCall;
import com.draronia.zipt.networking.spice.CustomSpiceRequest;

import java.util.List;

public class CallsSpice {

    public static void deleteCall(long id) {
        TransactionManager.getInstance().addTransaction(new DeleteTransaction<Call>(DBTransactionInfo.create(), Call.class, Condition.column("id").eq(id)));
    }

    public static void deleteAllCalls() {
        TransactionManager.getInstance().addTransaction(new DeleteTransaction<>(DBTransactionInfo.create(), Call.class));
    }

    /**
     * Left-joins each `Call` (C) to `Numbers` (N) where the call's `numberId` equals the number
     * text, then to `Users` (U) on `phoneContactId`. Left joins keep calls with no matching number
     * or user, and their contact columns come back null. The aliases name the result columns that
     * `queryCustomList` loads into `UserCall`. Results are sorted newest time first.
     */
    public static List<UserCall> getCalls() {

        List<UserCall> arrayList = new Select(/*Returned Column*/ColumnAlias.columnWithTable("C", "id").as("callId"),
                ColumnAlias.column("time").as("time"),
                ColumnAlias.column("name").as("contactName"),
                ColumnAlias.column("webPhotoUrl").as("contactWebImage"),
                ColumnAlias.column("userPhotoPath").as("contactLocalImage"),
                ColumnAlias.column("colorHex").as("contactColorHex"),
                ColumnAlias.columnWithTable("U", "phoneContactId").as("contactPhoneId"),
                ColumnAlias.column("typeCall").as("typeCall"),
                ColumnAlias.column("typeZipt").as("typeZipt"),
                ColumnAlias.column("numberId").as("numberId"))
                .from(Call.class).as("C") // firstly select from C
                .join(Numbers.class, Join.JoinType.LEFT).as("N")
                .on(Condition.column(ColumnAlias.columnWithTable("C", "numberId")).eq(ColumnAlias.columnWithTable("N", "number")))
                .join(Users.class, Join.JoinType.LEFT).as("U")
                .on(Condition.column(ColumnAlias.columnWithTable("N", "phoneContactId")).eq(ColumnAlias.columnWithTable("U", "phoneContactId")))
                .orderBy(false, "time")
                .queryCustomList(UserCall.class);

        return arrayList;
    }

    /**
     * Picks the row with the highest id among calls whose `typeCall` is 2 or 4.
     */
    public static Call getLastCall() {
        return new Select().from(Call.class).where(Condition.column("typeCall").eq(2))
                .or(Condition.column("typeCall").eq(4)).orderBy(false, "id").querySingle();
    }

    public static class SetCallToDb extends CustomSpiceRequest<Call> {

        Call call;

        public SetCallToDb(Call call) {
            super(Call.class);
            this.call = call;
        }

        /**
         * Despite the method name, no network is used; the request only saves the call. Any save
         * failure is rethrown as `DBWritingException`, in which case the preference flag is not
         * set.
         */
        @Override
        public Call loadDataFromNetwork() throws Exception {
            try {
                call.save();
            } catch (Exception e) {
                e.printStackTrace();
                throw new DBWritingException();
            }

            // Flag that the call list has something new for calls of type 3
            if (call.getTypeCall() == 3)
                ZiptApp.getSharedPreferences().setCustomBoolean("isSomethingNewOnCall", true);

            return call;
        }
    }
}
