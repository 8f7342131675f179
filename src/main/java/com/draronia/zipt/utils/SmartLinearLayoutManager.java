package com.draronia.zipt.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The layout manager of the horizontal ambassador bars.
 */
public class SmartLinearLayoutManager extends LinearLayoutManager {

    public SmartLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
