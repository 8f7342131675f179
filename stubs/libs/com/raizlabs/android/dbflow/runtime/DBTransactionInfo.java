// Stand-in for DBFlow 2.2 (not served by any registry): describes a queued transaction; the queue
// here runs them in order, so it carries nothing.
package com.raizlabs.android.dbflow.runtime;

public class DBTransactionInfo {

    public static DBTransactionInfo create() {
        return new DBTransactionInfo();
    }
}
