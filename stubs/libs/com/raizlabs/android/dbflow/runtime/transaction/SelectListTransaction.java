// Stand-in for DBFlow 2.2 (not served by any registry): loads a list off the main thread.
package com.raizlabs.android.dbflow.runtime.transaction;

import com.raizlabs.android.dbflow.sql.queriable.ModelQueriable;

import java.util.List;

public class SelectListTransaction<M> extends BaseTransaction<List<M>> {

    private final ModelQueriable<M> queriable;

    public SelectListTransaction(ModelQueriable<M> queriable, TransactionListener<List<M>> listener) {
        super(listener);
        this.queriable = queriable;
    }

    @Override
    public List<M> onExecute() {
        return queriable.queryList();
    }
}
