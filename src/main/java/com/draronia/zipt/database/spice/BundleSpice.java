/*
 * Stores and reads `ZiptBundle` rows. `setBundle` merges an incoming bundle into the row with the
 * same id synchronously and reports whether anything changed. `isUpdated` decides, field by field,
 * whether an incoming string should replace the stored one. The two fetch methods queue
 * asynchronous DBFlow selects ordered by descending id and hand the result to a caller-supplied
 * listener.
 */
package com.draronia.zipt.database.spice;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.runtime.TransactionManager;
import com.raizlabs.android.dbflow.runtime.transaction.SelectListTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.SelectSingleModelTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListenerAdapter;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.draronia.zipt.database.exception.DBWritingException;
import com.draronia.zipt.database.models.ZiptBundle;

import java.util.List;

public class BundleSpice {

    public interface OnBundleListFetched {
        void onBundleListFetched(List<ZiptBundle> ziptBundleList);
    }

    public interface OnBundleFetched {
        void onBundleFetched(ZiptBundle ziptBundle);
    }

    /**
     * When no row has this id, every field is copied into a new object and it is saved, returning
     * true. For an existing row, only name, activation date, expiration date, balance and
     * createdOn are compared and replaced. Minutes, period, price, active and countryCount are
     * therefore set only on first insert. The row is written with `update()` even when nothing
     * changed, and the return value reports whether any compared field differed.
     */
    public static boolean setBundle(ZiptBundle ziptBundle) throws DBWritingException {
        ZiptBundle dbZiptBundle = new Select().from(ZiptBundle.class).where(Condition.column("id").eq(ziptBundle.getId())).querySingle();
        boolean isSomethingUpdated = false;
        boolean dbExists = false;
        if (dbZiptBundle != null)
            dbExists = true;
        else
            dbZiptBundle = new ZiptBundle();


        if (!dbExists) {
            isSomethingUpdated = true;
            dbZiptBundle.setId(ziptBundle.getId());
            dbZiptBundle.setName(ziptBundle.getName());
            dbZiptBundle.setCreatedOn(ziptBundle.getCreatedOn());
            dbZiptBundle.setBalance(ziptBundle.getBalance());
            dbZiptBundle.setActivationDate(ziptBundle.getActivationDate());
            dbZiptBundle.setExpirationDate(ziptBundle.getExpirationDate());
            dbZiptBundle.setMinutes(ziptBundle.getMinutes());
            dbZiptBundle.setPeriod(ziptBundle.getPeriod());
            dbZiptBundle.setPrice(ziptBundle.getPrice());
            dbZiptBundle.setActive(ziptBundle.getActive());
            dbZiptBundle.setCountryCount(ziptBundle.getCountryCount());
        }


        // For an existing row, a field is replaced only when `isUpdated` says so. An empty
        // incoming value never overwrites a stored non-empty one.
        if(isUpdated(dbZiptBundle.getName(),ziptBundle.getName()) || !dbExists) {
            isSomethingUpdated = true;
            dbZiptBundle.setName(ziptBundle.getName());
        }

        if(isUpdated(dbZiptBundle.getActivationDate(),ziptBundle.getActivationDate()) || !dbExists) {
            isSomethingUpdated = true;
            dbZiptBundle.setActivationDate(ziptBundle.getActivationDate());
        }

        if(isUpdated(dbZiptBundle.getExpirationDate(),ziptBundle.getExpirationDate()) || !dbExists) {
            isSomethingUpdated = true;
            dbZiptBundle.setExpirationDate(ziptBundle.getExpirationDate());
        }

        if(isUpdated(dbZiptBundle.getBalance(),ziptBundle.getBalance()) || !dbExists) {
            isSomethingUpdated = true;
            dbZiptBundle.setBalance(ziptBundle.getBalance());
        }

        if(isUpdated(dbZiptBundle.getCreatedOn(),ziptBundle.getCreatedOn()) || !dbExists) {
            isSomethingUpdated = true;
            dbZiptBundle.setCreatedOn(ziptBundle.getCreatedOn());
        }

        // The original exception is only printed, and callers see a plain `DBWritingException`.
        try
        {
            if (dbExists)
                dbZiptBundle.update();
            else
                dbZiptBundle.save();
        }catch (Exception e){
            e.printStackTrace();
           throw  new DBWritingException();
        }
        return isSomethingUpdated;
    }

    /**
     * `TextUtils.isEmpty` treats null and `""` alike, and the four branches cover every case.
     * Examples: (`""`, `"b"`) gives true, (`"a"`, `""`) gives false, (`"a"`, `"a"`) gives false,
     * (`"a"`, `"b"`) gives true, and (null, `""`) gives false.
     */
    public static boolean isUpdated(String olds, String news) {
        boolean updated = true;
        if (TextUtils.isEmpty(olds) && !TextUtils.isEmpty(news)) {
            updated = true;
        } else if (!TextUtils.isEmpty(olds) && TextUtils.isEmpty(news)) {
            updated = false;
        } else if (!TextUtils.isEmpty(olds) && !TextUtils.isEmpty(news)) {
            updated = !olds.equals(news);
        } else if (TextUtils.isEmpty(olds) && TextUtils.isEmpty(news)) {
            updated = false;
        }
        return updated;
    }

    /**
     * Queued on DBFlow's `TransactionManager`, so this returns before the query runs. Ordering by
     * id descending with limit 3 yields the three highest ids. A null listener simply drops the
     * result.
     */
    public static void getMyLastThreeBundles(final OnBundleListFetched listener) {
        TransactionManager.getInstance().addTransaction(new SelectListTransaction<ZiptBundle>(
                new Select().from(ZiptBundle.class).orderBy(false, "id").limit(3), new TransactionListenerAdapter<List<ZiptBundle>>() {
            @Override
            public void onResultReceived(List<ZiptBundle> ziptBundleList) {
                if (listener != null)
                    listener.onBundleListFetched(ziptBundleList);
            }
        }));
    }

    /**
     * Same as `getMyLastThreeBundles`, but fetches only the single row with the highest id.
     */
    public static void getMyCurrentBundle(final OnBundleFetched listener) {
        TransactionManager.getInstance().addTransaction(new SelectSingleModelTransaction<ZiptBundle>(
                new Select().from(ZiptBundle.class).orderBy(false, "id").limit(1), new TransactionListenerAdapter<ZiptBundle>() {
            @Override
            public void onResultReceived(ZiptBundle ziptBundle) {
                if (listener != null)
                    listener.onBundleFetched(ziptBundle);
            }
        }){});
    }
}
