// Stand-in for DBFlow 2.2 (not served by any registry): a row held as column name -> value.
package com.raizlabs.android.dbflow.structure.container;

public interface ModelContainer<M, D> {

    Object getValue(String columnName);

    void put(String columnName, Object value);
}
