package com.draronia.zipt.adapters;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronia.zipt.R;
import com.draronia.zipt.models.SpecialDeal;

import java.util.List;

/**
 * Recommended offers of the top-up screen (bundles, extra credit, offer wall), one page per deal.
 */
public class RecommendedTopUpsAdapter extends PagerAdapter {

    private List<SpecialDeal> specialDeals;

    public RecommendedTopUpsAdapter(List<SpecialDeal> specialDeals) {
        this.specialDeals = specialDeals;
    }

    @Override
    public int getCount() {
        return specialDeals.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * A deal without a colour (-1) gets the app colour, without an icon none; texts that are not
     * set are hidden. A deal with a listener reacts to taps on its page.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SpecialDeal deal = specialDeals.get(position);
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_special_deal, container, false);

        page.setBackgroundColor(ContextCompat.getColor(container.getContext(), deal.color != -1 ? deal.color : R.color.zipt));

        ImageView ivIcon = (ImageView) page.findViewById(R.id.iv_deal_icon);
        if (deal.specialIcon != -1)
            ivIcon.setImageResource(deal.specialIcon);
        else
            ivIcon.setVisibility(View.GONE);

        setText((TextView) page.findViewById(R.id.tv_deal_title), deal.title);
        setText((TextView) page.findViewById(R.id.tv_deal_text), deal.text);
        setText((TextView) page.findViewById(R.id.tv_deal_txt1), deal.txt1);
        setText((TextView) page.findViewById(R.id.tv_deal_txt2), deal.txt2);
        setText((TextView) page.findViewById(R.id.tv_deal_txt3), deal.txt3);

        if (deal.listener != null)
            page.setOnClickListener(deal.listener);

        container.addView(page);
        return page;
    }

    private void setText(TextView textView, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
