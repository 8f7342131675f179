// Stand-in for DBFlow 2.2 (not served by any registry): deletes the matching rows (all rows when
// no condition is given) off the main thread.
package com.raizlabs.android.dbflow.runtime.transaction;

import com.raizlabs.android.dbflow.runtime.DBTransactionInfo;
import com.raizlabs.android.dbflow.sql.builder.SQLCondition;
import com.raizlabs.android.dbflow.sql.language.Delete;

public class DeleteTransaction<M> extends BaseTransaction<Void> {

    private final Class<M> table;
    private final SQLCondition[] conditions;

    public DeleteTransaction(DBTransactionInfo info, Class<M> table, SQLCondition... conditions) {
        super(null);
        this.table = table;
        this.conditions = conditions;
    }

    @Override
    public Void onExecute() {
        new Delete().from(table).where(conditions).query();
        return null;
    }
}
