// Stand-in for DBFlow 2.2 (not served by any registry): work run on the transaction queue.
package com.raizlabs.android.dbflow.runtime.transaction;

import android.os.Handler;
import android.os.Looper;

public abstract class BaseTransaction<R> {

    private final TransactionListener<R> listener;

    protected BaseTransaction(TransactionListener<R> listener) {
        this.listener = listener;
    }

    public abstract R onExecute();

    /** Called on the queue's thread; the listener hears on the main thread, as callers touch views. */
    public void run() {
        final R result = onExecute();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onResultReceived(result);
                }
            });
        }
    }
}
