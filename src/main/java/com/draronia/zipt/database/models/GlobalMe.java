package com.draronia.zipt.database.models;

import com.raizlabs.android.dbflow.sql.language.Select;

/**
 * In-memory copy of the single Me row, so screens do not query the database for it.
 */
public class GlobalMe {

    private static Me me;

    /**
     * Loads the row on first use (after a restart); null while no Me row is stored.
     */
    public static Me getMe() {
        if (me == null) {
            setMe();
        }
        return me;
    }

    /**
     * Reloads the cached Me from the database; the newest row wins if there are several.
     */
    public static void setMe() {
        me = new Select().from(Me.class).orderBy(false, Me$Table.TIMESTAMP).querySingle();
    }
}
