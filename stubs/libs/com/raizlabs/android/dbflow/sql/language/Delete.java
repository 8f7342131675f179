// Stand-in for DBFlow 2.2 (not served by any registry): DELETE FROM a table.
package com.raizlabs.android.dbflow.sql.language;

public class Delete {

    public <M> From<M> from(Class<M> table) {
        return new From<>("DELETE", table);
    }
}
