/*
 * Holds three lists of Rate for mobile, landline and SMS, together with a flag that callers set
 * themselves. Each setter sorts the list it is given in place, by ascending numeric rpi value,
 * before storing it, so the getters return the cheapest entries first.
 */
package com.draronia.zipt.models;

import com.draronia.zipt.database.models.Rate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RatesHelper {

    /**
     * Only setIsChanged writes this flag. Replacing a list does not set it.
     */
    private boolean isChanged = false;
    private List<Rate> mobileLines;
    private List<Rate> landLines;
    private List<Rate> smsLines;

    /**
     * All three lists start empty rather than null, so the getters are safe to iterate before any
     * setter is called.
     */
    public RatesHelper() {
        mobileLines = new ArrayList<>();
        landLines = new ArrayList<>();
        smsLines = new ArrayList<>();
    }

    public boolean isChanged() {
        return isChanged;
    }

    public void setIsChanged(boolean isChanged) {
        this.isChanged = isChanged;
    }

    public List<Rate> getMobileLines() {
        return mobileLines;
    }

    public void setMobileLines(List<Rate> mobileLines) {
        // The caller's own list is sorted and then kept, so the caller sees the new order too. A
        // null list skips sorting and is stored as null, which replaces the empty list.
        if (mobileLines != null) {
            Collections.sort(mobileLines, new RatesComparator());
        }
        this.mobileLines = mobileLines;
    }

    public List<Rate> getLandLines() {
        return landLines;
    }

    public void setLandLines(List<Rate> landLines) {
        if (landLines != null) {
            Collections.sort(landLines, new RatesComparator());
        }
        this.landLines = landLines;
    }

    public List<Rate> getSmsLines() {
        return smsLines;
    }

    public void setSmsLines(List<Rate> smsLines) {
        if (smsLines != null) {
            Collections.sort(smsLines, new RatesComparator());
        }
        this.smsLines = smsLines;
    }

    @Override
    public String toString() {
        return "RatesHelper{" +
                "isChanged=" + isChanged +
                ", mobileLines=" + mobileLines +
                ", landLines=" + landLines +
                ", smsLines=" + smsLines +
                '}';
    }

    /**
     * This is a non-static inner class, so each instance holds a reference to its enclosing
     * RatesHelper, although compare does not use it.
     */
    public class RatesComparator implements Comparator<Rate> {

        @Override
        public int compare(Rate lhs, Rate rhs) {
            // Compares rpi as a float, not as text. For example, "9" and "10" give 9.0 and 10.0,
            // so the result is -1 and "9" comes first, whereas a string comparison would have put
            // "10" first.
            float rate1 = Float.parseFloat(lhs.getRpi());
            float rate2 = Float.parseFloat(rhs.getRpi());
            return rate1 > rate2 ? 1 : (rate2 > rate1 ? -1 : 0);
        }

    }
}
