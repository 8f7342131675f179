/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite), whose storage needs a native SQLite
 * library not served for the JVM. Part of a small document store that really keeps the
 * documents: in memory, saved as one JSON file per database.
 */
package com.couchbase.lite;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Rows a view's map function emits, ordered by key and limited to the inclusive key range.
 * Keys compare as in CouchDB: null < false < true < numbers < strings < arrays < objects.
 */
public class Query {

    private static final Collator collator = Collator.getInstance(Locale.ROOT);

    private final Database database;
    private final View view;
    private Object startKey;
    private Object endKey;

    Query(Database database, View view) {
        this.database = database;
        this.view = view;
    }

    public void setStartKey(Object startKey) {
        this.startKey = startKey;
    }

    public void setEndKey(Object endKey) {
        this.endKey = endKey;
    }

    public Iterator<QueryRow> run() throws CouchbaseLiteException {
        final Mapper mapper = view.getMapper();
        if (mapper == null) {
            throw new CouchbaseLiteException("View has no map function");
        }
        final List<QueryRow> rows = new ArrayList<QueryRow>();
        for (final Map.Entry<String, Map<String, Object>> document : database.allDocuments().entrySet()) {
            mapper.map(document.getValue(), new Emitter() {
                @Override
                public void emit(Object key, Object value) {
                    if ((startKey == null || compareKeys(key, startKey) >= 0)
                            && (endKey == null || compareKeys(key, endKey) <= 0)) {
                        rows.add(new QueryRow(key, value, document.getKey()));
                    }
                }
            });
        }
        Collections.sort(rows, new Comparator<QueryRow>() {
            @Override
            public int compare(QueryRow lhs, QueryRow rhs) {
                int order = compareKeys(lhs.getKey(), rhs.getKey());
                return order != 0 ? order : lhs.getDocumentId().compareTo(rhs.getDocumentId());
            }
        });
        return rows.iterator();
    }

    private static int rank(Object key) {
        if (key == null) return 0;
        if (key instanceof Boolean) return ((Boolean) key) ? 2 : 1;
        if (key instanceof Number) return 3;
        if (key instanceof String) return 4;
        if (key instanceof List) return 5;
        return 6;
    }

    static int compareKeys(Object a, Object b) {
        int order = rank(a) - rank(b);
        if (order != 0 || a == null || a instanceof Boolean) {
            return order;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            order = collator.compare(a, b);
            return order != 0 ? order : ((String) a).compareTo((String) b);
        }
        if (a instanceof List) {
            return compareLists((List<?>) a, (List<?>) b);
        }
        return compareLists(entries((Map<?, ?>) a), entries((Map<?, ?>) b));
    }

    private static int compareLists(List<?> a, List<?> b) {
        for (int i = 0; i < a.size() && i < b.size(); i++) {
            int order = compareKeys(a.get(i), b.get(i));
            if (order != 0) {
                return order;
            }
        }
        return a.size() - b.size();
    }

    /** An object as the list [key1, value1, key2, value2, ...]. */
    private static List<Object> entries(Map<?, ?> map) {
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            list.add(String.valueOf(entry.getKey()));
            list.add(entry.getValue());
        }
        return list;
    }
}
