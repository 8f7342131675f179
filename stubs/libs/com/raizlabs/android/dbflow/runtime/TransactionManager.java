// Stand-in for DBFlow 2.2 (not served by any registry): runs transactions one after the other on a
// background thread.
package com.raizlabs.android.dbflow.runtime;

import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TransactionManager {

    private static TransactionManager instance;

    private final ExecutorService queue = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "DBFlow Transaction Queue");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static synchronized TransactionManager getInstance() {
        if (instance == null) {
            instance = new TransactionManager();
        }
        return instance;
    }

    /**
     * Transactions run strictly in the order they are added, one at a time on the single queue
     * thread. DBFlow's own queue instead orders waiting transactions by the priority in their
     * DBTransactionInfo.
     */
    public void addTransaction(final BaseTransaction<?> transaction) {
        queue.execute(new Runnable() {
            @Override
            public void run() {
                transaction.run();
            }
        });
    }
}
