package com.lorlato.android.ui.supertooltips;

import android.view.View;

/**
 * What a tooltip shows: a content view on a bubble of one color.
 */
public class ToolTip {

    public enum AnimationType {
        NONE
    }

    private View contentView;
    private int color;

    public ToolTip withContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public ToolTip withColor(int color) {
        this.color = color;
        return this;
    }

    /** Tooltips appear without animation, the only type there is. */
    public ToolTip withAnimationType(AnimationType animationType) {
        return this;
    }

    View getContentView() {
        return contentView;
    }

    int getColor() {
        return color;
    }
}
