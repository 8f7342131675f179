// Stand-in for DBFlow 2.2 (not served by any registry): a listener to override as needed.
package com.raizlabs.android.dbflow.runtime.transaction;

public class TransactionListenerAdapter<R> implements TransactionListener<R> {

    @Override
    public void onResultReceived(R result) {
    }
}
