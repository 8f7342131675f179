// Stand-in for DBFlow 2.2 (not served by any registry): column-operator-value; a ColumnAlias value
// names a column, any other value is a bind argument.
package com.raizlabs.android.dbflow.sql.builder;

import com.raizlabs.android.dbflow.sql.language.ColumnAlias;

import java.util.List;

public class Condition implements SQLCondition {

    private final String column;
    private String operation = " = ";
    private Object value;

    private Condition(String column) {
        this.column = column;
    }

    public static Condition column(String columnName) {
        return new Condition("`" + columnName + "`");
    }

    public static Condition column(ColumnAlias column) {
        return new Condition(column.getColumnReference());
    }

    public Condition is(Object value) {
        return operation(" = ", value);
    }

    public Condition eq(Object value) {
        return operation(" = ", value);
    }

    public Condition lessThan(Object value) {
        return operation(" < ", value);
    }

    public Condition like(String pattern) {
        return operation(" LIKE ", pattern);
    }

    private Condition operation(String operation, Object value) {
        this.operation = operation;
        this.value = value;
        return this;
    }

    @Override
    public void appendConditionToQuery(StringBuilder sql, List<Object> args) {
        sql.append(column).append(operation);
        if (value instanceof ColumnAlias) {
            sql.append(((ColumnAlias) value).getColumnReference());
        } else {
            sql.append('?');
            args.add(value);
        }
    }

    /** Conditions in parentheses, so that an OR among them stays inside. */
    public static class CombinedCondition implements SQLCondition {

        private final ConditionQueryBuilder<?> conditions = new ConditionQueryBuilder<>(Object.class);

        public static CombinedCondition begin(SQLCondition condition) {
            CombinedCondition combined = new CombinedCondition();
            combined.conditions.and(condition);
            return combined;
        }

        public CombinedCondition or(SQLCondition condition) {
            conditions.or(condition);
            return this;
        }

        @Override
        public void appendConditionToQuery(StringBuilder sql, List<Object> args) {
            sql.append('(');
            conditions.appendConditionToQuery(sql, args);
            sql.append(')');
        }
    }
}
