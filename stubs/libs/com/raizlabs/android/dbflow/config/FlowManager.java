// Stand-in for DBFlow 2.2 (com.raizlabs.android:DBFlow), which no registry serves: one SQLite
// database; each table is made from its model's hand-written <Model>$Adapter on first use.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.QueryModelAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens one database per application and creates a model's table the first time its adapter is
 * fetched, not when the database opens as in DBFlow. Adapters are loaded by name, with a $Adapter
 * or $QueryModelAdapter suffix, and cached until the next init.
 */
public class FlowManager {

    static final String DATABASE_NAME = "dbflow.db";

    private static Context context;
    private static SQLiteDatabase database;
    private static final Map<Class<?>, Object> adapters = new HashMap<>();

    /**
     * Opens the database of the application that ctx belongs to; a new application (as each
     * Robolectric test has) gets its own database.
     */
    public static synchronized void init(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (app == context && database != null) {
            return;
        }
        if (database != null) {
            database.close();
        }
        context = app;
        database = app.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        adapters.clear();
    }

    public static synchronized SQLiteDatabase getWritableDatabase() {
        if (database == null) {
            throw new IllegalStateException("FlowManager.init(Context) was not called");
        }
        return database;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <M> ModelAdapter<M> getModelAdapter(Class<M> table) {
        ModelAdapter<M> adapter = (ModelAdapter<M>) adapters.get(table);
        if (adapter == null) {
            adapter = (ModelAdapter<M>) newAdapter(table, "$Adapter");
            getWritableDatabase().execSQL(adapter.getCreationQuery());
            adapters.put(table, adapter);
        }
        return adapter;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <Q> QueryModelAdapter<Q> getQueryModelAdapter(Class<Q> queryModel) {
        QueryModelAdapter<Q> adapter = (QueryModelAdapter<Q>) adapters.get(queryModel);
        if (adapter == null) {
            adapter = (QueryModelAdapter<Q>) newAdapter(queryModel, "$QueryModelAdapter");
            adapters.put(queryModel, adapter);
        }
        return adapter;
    }

    private static Object newAdapter(Class<?> model, String suffix) {
        try {
            return Class.forName(model.getName() + suffix, true, model.getClassLoader()).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No " + suffix + " for " + model.getName(), e);
        }
    }
}
