// Stand-in for DBFlow 2.2 (not served by any registry): the per-table binding that each
// <Model>$Adapter file writes by hand.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;

public abstract class ModelAdapter<M> implements RetrievalAdapter<M> {

    public abstract Class<M> getModelClass();

    public abstract String getTableName();

    /** Positional insert that bindToStatement fills. */
    protected abstract String getInsertStatementQuery();

    public abstract void bindToStatement(SQLiteStatement statement, M model);

    /** All columns, for updates. */
    public abstract void bindToContentValues(ContentValues values, M model);

    public abstract void bindToInsertValues(ContentValues values, M model);

    public abstract boolean exists(M model);

    public abstract ConditionQueryBuilder<M> getPrimaryModelWhere(M model);

    protected abstract ConditionQueryBuilder<M> createPrimaryModelWhere();

    public abstract String getCreationQuery();

    /** Tables without an autoincrement key keep these defaults. */
    public void updateAutoIncrement(M model, long id) {
    }

    public long getAutoIncrementingId(M model) {
        return 0;
    }

    public String getAutoIncrementingColumnName() {
        return null;
    }
}
