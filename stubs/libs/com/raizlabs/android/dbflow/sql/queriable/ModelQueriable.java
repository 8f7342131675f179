// Stand-in for DBFlow 2.2 (not served by any registry): a select that loads models.
package com.raizlabs.android.dbflow.sql.queriable;

import java.util.List;

public interface ModelQueriable<M> {

    List<M> queryList();

    M querySingle();
}
