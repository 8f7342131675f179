// Stand-in for DBFlow 2.2 (not served by any registry): loads one model (or null) off the main thread.
package com.raizlabs.android.dbflow.runtime.transaction;

import com.raizlabs.android.dbflow.sql.queriable.ModelQueriable;

public class SelectSingleModelTransaction<M> extends BaseTransaction<M> {

    private final ModelQueriable<M> queriable;

    public SelectSingleModelTransaction(ModelQueriable<M> queriable, TransactionListener<M> listener) {
        super(listener);
        this.queriable = queriable;
    }

    @Override
    public M onExecute() {
        return queriable.querySingle();
    }
}
