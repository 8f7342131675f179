// Stand-in for Smoothie (org.lucasr.smoothie): the library is on no registry, so this holds only
// what the SDK's sticker grids call. An ItemManager runs the loader for each row of an AsyncGridView.
package org.lucasr.smoothie;

import android.view.View;
import android.widget.Adapter;

public abstract class SimpleItemLoader<Params, Result> {

    public abstract Params getItemParams(Adapter adapter, int position);

    /** Runs on the main thread; null means the item is not at hand and loadItem must fetch it. */
    public abstract Result loadItemFromMemory(Params params);

    /** Runs on a worker thread. */
    public abstract Result loadItem(Params params);

    /** Runs on the main thread with the row view the item was asked for. */
    public abstract void displayItem(View itemView, Result result, boolean fromMemory);
}
