// Stand-in for DBFlow 2.2 (not served by any registry): fills a query model from a custom select.
package com.raizlabs.android.dbflow.structure;

public abstract class QueryModelAdapter<Q> implements RetrievalAdapter<Q> {
}
