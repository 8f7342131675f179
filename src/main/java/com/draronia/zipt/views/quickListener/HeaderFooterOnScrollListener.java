/*
 * Hides a header and a footer as a RecyclerView scrolls down and brings them back as it scrolls
 * up, by moving each view by an offset built from the scroll distance. Each offset adds up the dy
 * values and is kept between 0 and that view's limit, which is given to the constructor. The
 * header moves up by its offset and the footer moves down by its own. Either view may be null, and
 * then only its offset is tracked.
 */
package com.draronia.zipt.views.quickListener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HeaderFooterOnScrollListener extends RecyclerView.OnScrollListener {
    private final View mHeader, mFooter;
    private final int mMinHeaderTranslation;
    private final int mMinFooterTranslation;
    private int toolbarOffset = 0;
    private int footerOffset =0;


    public HeaderFooterOnScrollListener(View header, int minHeaderHeight, View footer, int minFooterHeight) {
        this.mHeader = header;
        this.mMinHeaderTranslation = minHeaderHeight;
        this.mFooter = footer;
        this.mMinFooterTranslation = minFooterHeight;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Clamping runs before the translations are applied, so a view never moves past its limit
        // even though the additions below can overshoot; that overshoot is clipped on the next
        // callback.
        clipToolbarOffset();
        clipFooterOffset();
        if (mHeader !=null ) {
            mHeader.setTranslationY(-toolbarOffset);
        }
        if(mFooter!=null){
            mFooter.setTranslationY(footerOffset);
        }
        // An offset grows only while it is below its limit on a downward scroll, and shrinks only
        // while it is above zero on an upward scroll. Example: with limit 100, offset 90 and dy
        // 30, the offset becomes 120, and the next call applies it as 100.
        if ((toolbarOffset < mMinHeaderTranslation && dy > 0) || (toolbarOffset > 0 && dy < 0)) {
             toolbarOffset += dy;
        }
        if ((footerOffset < mMinFooterTranslation && dy > 0) || (footerOffset > 0 && dy < 0)) {
             footerOffset += dy;
        }
    }


    private void clipToolbarOffset() {
        if (toolbarOffset > mMinHeaderTranslation) {
            toolbarOffset = mMinHeaderTranslation;
        } else if (toolbarOffset < 0) {
            toolbarOffset = 0;
        }
    }

    private void clipFooterOffset(){
        if(footerOffset>mMinFooterTranslation){
            footerOffset= mMinFooterTranslation;
        }else if(footerOffset<0){
            footerOffset=0;
        }
    }
}
