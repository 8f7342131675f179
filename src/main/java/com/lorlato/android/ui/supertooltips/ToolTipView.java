package com.lorlato.android.ui.supertooltips;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.lorlato.android.ui.R;

/**
 * A bubble with the tooltip's content and a pointer, placed over its target once its size is known:
 * centred above the target, or below it when there is no room above.
 */
public class ToolTipView extends LinearLayout implements ViewTreeObserver.OnPreDrawListener {

    private final View target;
    private final View pointer;

    ToolTipView(Context context, ToolTip toolTip, View target) {
        super(context);
        this.target = target;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_pc_tooltip, this, true);
        ViewGroup contentHolder = (ViewGroup) findViewById(R.id.pc_tooltip_contentholder);
        contentHolder.setBackgroundColor(toolTip.getColor());
        if (toolTip.getContentView() != null) {
            contentHolder.addView(toolTip.getContentView());
        }
        pointer = findViewById(R.id.pc_tooltip_pointer);
        pointer.setBackgroundColor(toolTip.getColor());
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    public boolean onPreDraw() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        View parent = (View) getParent();
        int[] parentLocation = new int[2];
        int[] targetLocation = new int[2];
        parent.getLocationOnScreen(parentLocation);
        target.getLocationOnScreen(targetLocation);
        int targetCenterX = targetLocation[0] - parentLocation[0] + target.getWidth() / 2;
        int targetTop = targetLocation[1] - parentLocation[1];
        int x = Math.max(0, Math.min(targetCenterX - getWidth() / 2, parent.getWidth() - getWidth()));
        boolean above = targetTop >= getHeight();
        setX(x);
        setY(above ? targetTop - getHeight() : targetTop + target.getHeight());
        // The pointer sits under the bubble, so it only shows when the bubble is above the target.
        pointer.setVisibility(above ? VISIBLE : INVISIBLE);
        pointer.setTranslationX(targetCenterX - x - pointer.getWidth() / 2);
        return true;
    }

    public void remove() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }
}
