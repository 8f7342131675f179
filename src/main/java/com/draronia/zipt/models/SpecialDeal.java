/*
 * Holds the display data for one deal: a title and text, three optional Spannable parts, an
 * optional color and icon, and a click listener. The two-argument constructor leaves the color and
 * the icon at -1.
 */
package com.draronia.zipt.models;

import android.text.Spannable;
import android.view.View;

public class SpecialDeal {

    public String title;
    public String text;
    public Spannable txt1;
    public Spannable txt2;
    public Spannable txt3;
    /**
     * -1 means that no color or icon was given. Callers should check for it before using either
     * value as a real color or resource.
     */
    public int color = -1;
    public int specialIcon = -1;
    public View.OnClickListener listener;

    public SpecialDeal(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public SpecialDeal(String title, String text, int color, int specialIcon) {
        this.title = title;
        this.text = text;
        this.color = color;
        this.specialIcon = specialIcon;
    }
}
