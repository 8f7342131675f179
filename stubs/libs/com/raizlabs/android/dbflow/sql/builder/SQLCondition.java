// Stand-in for DBFlow 2.2 (not served by any registry): a piece of a WHERE or ON clause.
package com.raizlabs.android.dbflow.sql.builder;

import java.util.List;

public interface SQLCondition {

    /** Appends SQL with a "?" for each value, and adds the values to args in order. */
    void appendConditionToQuery(StringBuilder sql, List<Object> args);
}
