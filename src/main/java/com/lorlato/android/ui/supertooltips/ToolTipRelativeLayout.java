/*
 * Overlay layout that builds a ToolTipView for a tooltip and its target and adds it as a
 * wrap-content child. The new view is returned so the caller can later remove it; positioning over
 * the target is left to the ToolTipView itself.
 */
package com.lorlato.android.ui.supertooltips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Overlay that tooltips are added to. It should cover the views they point at.
 */
public class ToolTipRelativeLayout extends RelativeLayout {

    public ToolTipRelativeLayout(Context context) {
        super(context);
    }

    public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolTipRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ToolTipView showToolTipForView(ToolTip toolTip, View view) {
        ToolTipView toolTipView = new ToolTipView(getContext(), toolTip, view);
        // Each call adds a new child, so showing twice for one target leaves two tooltips.
        addView(toolTipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return toolTipView;
    }
}
