/*
 * Holds a list of BundleRecommended items behind a public field with a getter and a setter. The
 * constructor and the setter store the reference they are given, without copying it.
 */
package com.draronia.zipt.models;

import java.util.List;

public class BundleRecommendedList {

    public List<BundleRecommended> bundleRecommendedList;

    public BundleRecommendedList(List<BundleRecommended> bundleRecommendedList) {
        this.bundleRecommendedList = bundleRecommendedList;
    }

    public List<BundleRecommended> getBundleRecommendedList() {
        return bundleRecommendedList;
    }

    public void setBundleRecommendedList(List<BundleRecommended> bundleRecommendedList) {
        this.bundleRecommendedList = bundleRecommendedList;
    }
}
