/*
 * Sets every tab title in this TabLayout to the thin typeface from FontsHolder as each tab is
 * added. The override lets the base class add the tab first, then finds the new tab's view by its
 * position and restyles the text inside it.
 */
package com.draronia.zipt.views.fonts;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * TabLayout whose tab titles use the thin Helvetica typeface.
 */
public class TabLayoutHelveticaThin extends TabLayout {

    public TabLayoutHelveticaThin(Context context) {
        super(context);
    }

    public TabLayoutHelveticaThin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayoutHelveticaThin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        // In the layout editor's preview, the typeface lookup is skipped and tabs keep the default
        // font.
        if (isInEditMode())
            return;
        // The first child is the strip holding one view per tab; its TextView shows the title.
        ViewGroup strip = (ViewGroup) getChildAt(0);
        // After super.addTab the tab knows its final index, so the strip child at that index is
        // the tab's view, even when the tab was inserted mid-row.
        View tabView = strip.getChildAt(tab.getPosition());
        if (tabView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) tabView;
            // Only the tab view's direct children are checked; a TextView nested deeper keeps its
            // font.
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView) {
                    ((TextView) child).setTypeface(FontsHolder.getInstance(getContext()).getTypefaceThin());
                }
            }
        }
    }
}
