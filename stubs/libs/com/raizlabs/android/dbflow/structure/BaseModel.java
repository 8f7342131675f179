// Stand-in for DBFlow 2.2 (not served by any registry): an active-record row written through its
// <Model>$Adapter, values always as bind arguments.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.SqlUtils;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseModel {

    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> adapter() {
        return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
    }

    /** Updates the row when the adapter says it exists and it is still there, else inserts. */
    public void save() {
        ModelAdapter<BaseModel> adapter = adapter();
        if (!adapter.exists(this) || updateRow(adapter) == 0) {
            insertRow(adapter);
        }
    }

    public void insert() {
        insertRow(adapter());
    }

    public void update() {
        updateRow(adapter());
    }

    public void delete() {
        ModelAdapter<BaseModel> adapter = adapter();
        StringBuilder sql = new StringBuilder("DELETE FROM `").append(adapter.getTableName()).append("` WHERE ");
        List<Object> args = new ArrayList<>();
        adapter.getPrimaryModelWhere(this).appendConditionToQuery(sql, args);
        SqlUtils.execute(sql.toString(), args);
    }

    // A unique column's conflict throws SQLiteConstraintException, which callers catch.
    private void insertRow(ModelAdapter<BaseModel> adapter) {
        SQLiteStatement statement = FlowManager.getWritableDatabase().compileStatement(adapter.getInsertStatementQuery());
        try {
            adapter.bindToStatement(statement, this);
            adapter.updateAutoIncrement(this, statement.executeInsert());
        } finally {
            statement.close();
        }
    }

    private int updateRow(ModelAdapter<BaseModel> adapter) {
        ContentValues values = new ContentValues();
        adapter.bindToContentValues(values, this);
        StringBuilder sql = new StringBuilder("UPDATE `").append(adapter.getTableName()).append("` SET ");
        List<Object> args = new ArrayList<>();
        for (String column : values.keySet()) {
            sql.append(args.isEmpty() ? "`" : ", `").append(column).append("` = ?");
            args.add(values.get(column));
        }
        sql.append(" WHERE ");
        ConditionQueryBuilder<BaseModel> where = adapter.getPrimaryModelWhere(this);
        where.appendConditionToQuery(sql, args);
        return SqlUtils.execute(sql.toString(), args);
    }
}
