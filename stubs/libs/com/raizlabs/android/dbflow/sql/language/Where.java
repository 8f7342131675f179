// Stand-in for DBFlow 2.2 (not served by any registry): WHERE, GROUP BY, ORDER BY and LIMIT of a
// From, and running it.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.SqlUtils;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.builder.SQLCondition;
import com.raizlabs.android.dbflow.sql.queriable.ModelQueriable;
import com.raizlabs.android.dbflow.structure.BaseQueryModel;
import com.raizlabs.android.dbflow.structure.RetrievalAdapter;

import java.util.ArrayList;
import java.util.List;

public class Where<M> implements ModelQueriable<M> {

    private final From<M> from;
    private final ConditionQueryBuilder<M> conditions;
    private String groupBy;
    private String orderBy;
    private Object limit;

    Where(From<M> from) {
        this.from = from;
        this.conditions = new ConditionQueryBuilder<>(from.getTable());
    }

    public Where<M> and(SQLCondition condition) {
        conditions.and(condition);
        return this;
    }

    public Where<M> or(SQLCondition condition) {
        conditions.or(condition);
        return this;
    }

    public Where<M> groupBy(String... columns) {
        groupBy = names(columns);
        return this;
    }

    public Where<M> orderBy(boolean ascending, String... columns) {
        orderBy = names(columns) + (ascending ? " ASC" : " DESC");
        return this;
    }

    public Where<M> limit(Object limit) {
        this.limit = limit;
        return this;
    }

    private static String names(String[] columns) {
        StringBuilder names = new StringBuilder();
        for (String column : columns) {
            names.append(names.length() > 0 ? ", `" : "`").append(column).append('`');
        }
        return names.toString();
    }

    /** Runs the statement; a delete gives no cursor. */
    public Cursor query() {
        StringBuilder sql = new StringBuilder();
        List<Object> args = new ArrayList<>();
        from.appendTo(sql, args);
        if (!conditions.isEmpty()) {
            sql.append(" WHERE ");
            conditions.appendConditionToQuery(sql, args);
        }
        if (groupBy != null) {
            sql.append(" GROUP BY ").append(groupBy);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ?");
            args.add(limit);
        }
        if (from.isDelete()) {
            SqlUtils.execute(sql.toString(), args);
            return null;
        }
        return SqlUtils.query(sql.toString(), args);
    }

    public void queryClose() {
        Cursor cursor = query();
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public List<M> queryList() {
        return load(FlowManager.getModelAdapter(from.getTable()), Integer.MAX_VALUE);
    }

    @Override
    public M querySingle() {
        List<M> list = load(FlowManager.getModelAdapter(from.getTable()), 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public <Q extends BaseQueryModel> List<Q> queryCustomList(Class<Q> queryModel) {
        return load(FlowManager.getQueryModelAdapter(queryModel), Integer.MAX_VALUE);
    }

    public <Q extends BaseQueryModel> Q queryCustomSingle(Class<Q> queryModel) {
        List<Q> list = load(FlowManager.getQueryModelAdapter(queryModel), 1);
        return list.isEmpty() ? null : list.get(0);
    }

    private <T> List<T> load(RetrievalAdapter<T> adapter, int max) {
        List<T> list = new ArrayList<>();
        Cursor cursor = query();
        try {
            while (list.size() < max && cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
