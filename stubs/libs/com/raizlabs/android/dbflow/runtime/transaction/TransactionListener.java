// Stand-in for DBFlow 2.2 (not served by any registry): hears a transaction's result.
package com.raizlabs.android.dbflow.runtime.transaction;

public interface TransactionListener<R> {

    void onResultReceived(R result);
}
