// Stand-in for DBFlow 2.2 (not served by any registry): a column, maybe table-qualified, maybe
// renamed with AS.
package com.raizlabs.android.dbflow.sql.language;

public class ColumnAlias {

    private final String reference;
    private String alias;

    private ColumnAlias(String reference) {
        this.reference = reference;
    }

    public static ColumnAlias column(String columnName) {
        return new ColumnAlias("`" + columnName + "`");
    }

    public static ColumnAlias columnWithTable(String tableName, String columnName) {
        return new ColumnAlias("`" + tableName + "`.`" + columnName + "`");
    }

    public ColumnAlias as(String alias) {
        this.alias = alias;
        return this;
    }

    /** The column as conditions name it, without its alias. */
    public String getColumnReference() {
        return reference;
    }

    String getSelection() {
        return alias == null ? reference : reference + " AS `" + alias + "`";
    }
}
