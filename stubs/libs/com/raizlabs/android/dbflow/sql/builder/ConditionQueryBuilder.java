// Stand-in for DBFlow 2.2 (not served by any registry): conditions joined by AND / OR.
package com.raizlabs.android.dbflow.sql.builder;

import java.util.ArrayList;
import java.util.List;

public class ConditionQueryBuilder<M> implements SQLCondition {

    private final List<SQLCondition> conditions = new ArrayList<>();
    private final List<String> separators = new ArrayList<>();

    public ConditionQueryBuilder(Class<M> table, SQLCondition... conditions) {
        for (SQLCondition condition : conditions) {
            and(condition);
        }
    }

    public ConditionQueryBuilder<M> and(SQLCondition condition) {
        return add(" AND ", condition);
    }

    public ConditionQueryBuilder<M> or(SQLCondition condition) {
        return add(" OR ", condition);
    }

    private ConditionQueryBuilder<M> add(String separator, SQLCondition condition) {
        separators.add(separator);
        conditions.add(condition);
        return this;
    }

    public boolean isEmpty() {
        return conditions.isEmpty();
    }

    @Override
    public void appendConditionToQuery(StringBuilder sql, List<Object> args) {
        for (int i = 0; i < conditions.size(); i++) {
            if (i > 0) {
                sql.append(separators.get(i));
            }
            conditions.get(i).appendConditionToQuery(sql, args);
        }
    }
}
