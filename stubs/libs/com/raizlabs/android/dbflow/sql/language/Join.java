// Stand-in for DBFlow 2.2 (not served by any registry): one JOIN ... ON of a From.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.builder.SQLCondition;

import java.util.List;

public class Join<M> {

    public enum JoinType {
        LEFT, INNER, CROSS
    }

    private final From<M> from;
    private final Class<?> table;
    private final JoinType type;
    private String alias;
    private ConditionQueryBuilder<?> on;

    Join(From<M> from, Class<?> table, JoinType type) {
        this.from = from;
        this.table = table;
        this.type = type;
    }

    public Join<M> as(String alias) {
        this.alias = alias;
        return this;
    }

    public From<M> on(SQLCondition... conditions) {
        on = new ConditionQueryBuilder<>(Object.class, conditions);
        return from;
    }

    void appendTo(StringBuilder sql, List<Object> args) {
        sql.append(' ').append(type.name()).append(" JOIN `").append(FlowManager.getModelAdapter(table).getTableName()).append('`');
        if (alias != null) {
            sql.append(" AS `").append(alias).append('`');
        }
        if (on != null && !on.isEmpty()) {
            sql.append(" ON ");
            on.appendConditionToQuery(sql, args);
        }
    }
}
