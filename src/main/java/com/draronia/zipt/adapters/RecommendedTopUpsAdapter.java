package com.draronia.zipt.adapters;

import com.draronia.zipt.models.SpecialDeal;

import java.util.List;

/**
 * Recommended offers of the top-up screen (bundles, extra credit, offer wall), one page per deal:
 * the same pages as the Discover tab's special deals.
 */
public class RecommendedTopUpsAdapter extends SpecialDelasViewPagerAdapter {

    public RecommendedTopUpsAdapter(List<SpecialDeal> specialDeals) {
        super(specialDeals);
    }
}
