// Stand-in for DBFlow 2.2 (not served by any registry): what reads a row into an object.
package com.raizlabs.android.dbflow.structure;

import android.database.Cursor;

public interface RetrievalAdapter<M> {

    void loadFromCursor(Cursor cursor, M model);

    M newInstance();
}
