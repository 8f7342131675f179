// Stand-in for DBFlow 2.2 (not served by any registry): the FROM part with its joins.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.SQLCondition;
import com.raizlabs.android.dbflow.sql.queriable.ModelQueriable;

import java.util.ArrayList;
import java.util.List;

public class From<M> implements ModelQueriable<M> {

    private final String action;
    private final Class<M> table;
    private String alias;
    private final List<Join<M>> joins = new ArrayList<>();

    From(String action, Class<M> table) {
        this.action = action;
        this.table = table;
    }

    public From<M> as(String alias) {
        this.alias = alias;
        return this;
    }

    public Join<M> join(Class<?> table, Join.JoinType type) {
        Join<M> join = new Join<>(this, table, type);
        joins.add(join);
        return join;
    }

    public Where<M> where(SQLCondition... conditions) {
        Where<M> where = new Where<>(this);
        for (SQLCondition condition : conditions) {
            where.and(condition);
        }
        return where;
    }

    public Where<M> orderBy(boolean ascending, String... columns) {
        return where().orderBy(ascending, columns);
    }

    @Override
    public List<M> queryList() {
        return where().queryList();
    }

    @Override
    public M querySingle() {
        return where().querySingle();
    }

    Class<M> getTable() {
        return table;
    }

    boolean isDelete() {
        return action.equals("DELETE");
    }

    void appendTo(StringBuilder sql, List<Object> args) {
        sql.append(action).append(" FROM `").append(FlowManager.getModelAdapter(table).getTableName()).append('`');
        if (alias != null) {
            sql.append(" AS `").append(alias).append('`');
        }
        for (Join<M> join : joins) {
            join.appendTo(sql, args);
        }
    }
}
