// Stand-in for DBFlow 2.2 (not served by any registry): SELECT * or the given columns.
package com.raizlabs.android.dbflow.sql.language;

public class Select {

    private final ColumnAlias[] columns;

    public Select(ColumnAlias... columns) {
        this.columns = columns;
    }

    public <M> From<M> from(Class<M> table) {
        StringBuilder select = new StringBuilder("SELECT ");
        for (int i = 0; i < columns.length; i++) {
            select.append(i > 0 ? ", " : "").append(columns[i].getSelection());
        }
        return new From<>(columns.length == 0 ? "SELECT *" : select.toString(), table);
    }
}
