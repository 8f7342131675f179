/*
 * Builds a top-up screen with two parts: a list of top-up bonus offers, and a paged carousel of
 * three special-deal banners with dot indicators that advances every four seconds. The list is
 * filled from two sources. A server request supplies the offers, and a Google Play inventory query
 * for five SKUs then updates the same adapter. onCreate picks the adapter's tier from the user's
 * phone code, sets the Branch identity, prepares a Tapjoy offerwall placement and starts PayPal.
 * onCreateView builds the carousel and starts both loads, onAttach starts the banner timer and
 * onDetach stops it. The timer's runnable reads topUpBonuses and specialAdapter, which only
 * onCreateView assigns, so the view must exist before the first four-second tick.
 */
package com.draronia.zipt.fragments.typeSidebar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;
import com.draronia.zipt.BundlesActivity;
import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.adapters.RecommendedTopUpsAdapter;
import com.draronia.zipt.adapters.TopUpBonusAdapter;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.extendables.BaseFragment;
import com.draronia.zipt.models.Country;
import com.draronia.zipt.models.SpecialDeal;
import com.draronia.zipt.models.crm.data.TopUpResponseData;
import com.draronia.zipt.networking.api.TopUpApi;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.utils.Const;
import com.draronia.zipt.utils.CustomAnimationUtils;
import com.draronia.zipt.utils.PayPalUtils;
import com.draronia.zipt.utils.Tools;
import com.draronia.zipt.utils.inappbilling.GoogleBuy;
import com.lorlato.android.billing.google.IabException;
import com.draronia.zipt.utils.inappbilling.IabHelper;
import com.lorlato.android.billing.google.IabResult;
import com.lorlato.android.billing.google.Inventory;

import io.branch.referral.Branch;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Displays Top-up offers.
 */
public class TopUp2Fragment extends BaseFragment {

    /**
     * The list adapter is created in onCreate rather than in onCreateView, so it outlives a
     * recreated view along with whatever data it already holds.
     */
    RecyclerView rvTopUpBonus;
    TopUpBonusAdapter topUpBonusesAdapter;
    RelativeLayout rlLoadingError;
    ProgressBar pbLoadingTopUpValues;
    TextView tvLoadingError;

    LinearLayout navigationDotsDeals;
    ViewPager topUpBonuses;
    RecommendedTopUpsAdapter specialAdapter;
    Handler bannersHandler;
    Runnable animateBannersRunnable;

    /**
     * Placement for the "Offerwall" content, shown either directly from the third banner or later
     * from onContentReady.
     */
    private TJPlacement tapJoyPlacement;
    /**
     * Set when the offerwall banner is tapped before content is ready, so onContentReady knows to
     * show the content once it arrives; cleared on dismissal and on detach.
     */
    private boolean isOfferwallCLicked = false;

    public static TopUp2Fragment newInstance() {
        return new TopUp2Fragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays null when no entry matches the user's phone code, and then the third-tier flag is
        // never set.
        String countryIso = null;
        final String[] countriesISOArray = this.getResources().getStringArray(R.array.countries_phone_iso);

        // Each array entry is split on commas and its first three fields build a Country; the loop
        // stops at the first entry whose phone code equals the user's digits-only code.
        for (String element : countriesISOArray) {
            String[] str_data_pairs = element.split(",");
            Country ctry = new Country(str_data_pairs[0], str_data_pairs[1], str_data_pairs[2]);

            if (ctry.getCountryPhoneCode().equals(GlobalMe.getMe().getMyCountryPhoneCodeDigitsOnly())) {
                countryIso = ctry.getCountryIsoCode();
                break;
            }
        }

        topUpBonusesAdapter = new TopUpBonusAdapter(getBaseActivity());

        // TextUtils.isEmpty covers both null and "", so a missing match skips the map lookup.
        if (!TextUtils.isEmpty(countryIso) && Const.TIER_3_COUNTRIES.containsKey(countryIso))
            topUpBonusesAdapter.setThirdTier(true);

        final Branch branch = Branch.getInstance(getContext());
        branch.setIdentity(GlobalMe.getMe().getMyPhoneNumber());

        tapJoyPlacement = new TJPlacement(getBaseActivity(), "Offerwall", new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement tjPlacement) {

            }

            @Override
            public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {

            }

            @Override
            public void onContentReady(TJPlacement tjPlacement) {
                // Content that arrives without a prior tap is only cached; it is shown here only
                // if the user already tapped the banner.
                if (isOfferwallCLicked)
                    tapJoyPlacement.showContent();
            }

            @Override
            public void onContentShow(TJPlacement tjPlacement) {
                Map<String, String> localyticsAttrs = new HashMap<>();
                localyticsAttrs.put("Type", "Offerwall");
                localyticsAttrs.put("Interaction", "Ad showed");

            }

            @Override
            public void onContentDismiss(TJPlacement tjPlacement) {

                // Requests fresh content after a dismissal so the next tap can show it at once,
                // and clears the flag first so the new content is not shown automatically when it
                // arrives.
                if (Tapjoy.isConnected()) {
                    isOfferwallCLicked = false;
                    tapJoyPlacement.requestContent();
                }
                Map<String, String> localyticsAttrs = new HashMap<>();
                localyticsAttrs.put("Type", "Offerwall");
                localyticsAttrs.put("Interaction", "Ad closed");

            }

            @Override
            public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {

            }

            @Override
            public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {

            }
        });

        // Without a Tapjoy connection no content is requested, so isContentReady stays false and
        // banner taps only set the pending flag.
        if (Tapjoy.isConnected())
            tapJoyPlacement.requestContent();


        // Paired with PayPalUtils.onDestroy in onDestroy, so PayPal setup spans the fragment's
        // whole lifetime rather than the life of its view.
        PayPalUtils.onCreate(getActivity());
    }

    @Override
    public void onDestroy() {
        PayPalUtils.onDestroy(getActivity());
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_top_up2, container, false);

        rvTopUpBonus = (RecyclerView) rootView.findViewById(R.id.recycler_view_top_up_bonuses);
        rvTopUpBonus.setLayoutManager(new LinearLayoutManager(getActivity()));

        rvTopUpBonus.setAdapter(topUpBonusesAdapter);

        rlLoadingError = (RelativeLayout) rootView.findViewById(R.id.rl_loading_error_layout);
        pbLoadingTopUpValues = (ProgressBar) rootView.findViewById(R.id.pb_load_image);
        tvLoadingError = (TextView) rootView.findViewById(R.id.tv_error_in_top_ups);

        navigationDotsDeals = (LinearLayout) rootView.findViewById(R.id.navigationDots);

        topUpBonuses = (ViewPager) rootView.findViewById(R.id.bundleViewPager);
        // Converts 5dp to pixels for the gap between pages; for example, at a display density of
        // 2.0 the margin is 10 pixels.
        topUpBonuses.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        List<SpecialDeal> dataSet = new ArrayList<>();

        SpecialDeal specialDeal = new SpecialDeal(getString(R.string.get500Minutes), null, R.color.blue_offer, R.drawable.ic_bundle_package_);

        // The span starts at the text length minus the suffix length, so only the resource suffix
        // shrinks to 60%. For example, "500" plus a four-character suffix gives length 7, and
        // characters 3 to 7 are shrunk.
        String tempMinutes = String.format("500%s", getString(R.string.keyMinutes));
        Spannable minutes = new SpannableString(tempMinutes);
        minutes.setSpan((new RelativeSizeSpan(0.6f)), tempMinutes.length() - getString(R.string.keyMinutes).length(), tempMinutes.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        specialDeal.txt1 = minutes;

        String tempPrice = String.format("$5%s", getString(R.string.keyPrice));
        Spannable price = new SpannableString(tempPrice);
        price.setSpan((new RelativeSizeSpan(0.6f)), tempPrice.length() - getString(R.string.keyPrice).length(), tempPrice.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        specialDeal.txt2 = price;

        // With the pattern "#.000" the optional integer digit is dropped for zero, so a rate of 0
        // formats as ".000" before the suffix is appended.
        double minRate = 0;
        String pattern = "#.000";
        DecimalFormat myFormatter = new DecimalFormat(pattern);

        String tempRate = String.format("%s%s", myFormatter.format(minRate), getString(R.string.keyRatemin));
        Spannable rate = new SpannableString(tempRate);
        rate.setSpan((new RelativeSizeSpan(0.6f)), tempRate.length() - getString(R.string.keyRatemin).length(), tempRate.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);

        specialDeal.txt3 = rate;

        // Inside HomeActivity, tapping the first banner switches the home screen to its bundles
        // section; in any other host activity it opens BundlesActivity instead.
        specialDeal.listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).setAllInactive();
                    ((HomeActivity) getActivity()).setBundlesActive();
                }
                else
                    startActivity(new Intent(getContext(), BundlesActivity.class));
            }
        };
        dataSet.add(specialDeal);
        // No click listener is assigned to the second banner here.
        dataSet.add(new SpecialDeal(getString(R.string.get20extra), getString(R.string.get20extra_desc), R.color.green_offer, R.drawable.img_rate_special_deal));

        SpecialDeal bonus3 = new SpecialDeal(getString(R.string.earn_zipt_credits), getString(R.string.offerwallBannerDescription), R.color.offerwall_bg, R.drawable.ic_supersonic_package);
        bonus3.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the offerwall at once when content is cached; otherwise it records the tap
                // and leaves the display to onContentReady.
                if (tapJoyPlacement.isContentReady())
                    tapJoyPlacement.showContent();
                else
                    isOfferwallCLicked = true;
            }
        };
        dataSet.add(bonus3);

        specialAdapter = new RecommendedTopUpsAdapter(dataSet);
        final List<ImageView> dotsDeals = new ArrayList<>();

        // Creates one dot per banner before the pager gets its adapter, and the dotsDeals list is
        // captured by the page listener below.
        for (int i = 0; i < specialAdapter.getCount(); i++)
            addDot(navigationDotsDeals, dotsDeals);

        // Highlights the first dot to match the pager's initial page 0.
        setDots(0, specialAdapter.getCount(), dotsDeals);

        topUpBonuses.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setDots(position, specialAdapter.getCount(), dotsDeals);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        topUpBonuses.setAdapter(specialAdapter);

        TopUpApi.GetTopUps topUps = new TopUpApi.GetTopUps();
        // Both outcomes fade out the spinner over 250 ms; on failure the error text fades in, and
        // on success the list fades in.
        getBaseActivity().getSpiceManager().execute(topUps, new CustomSpiceListener<TopUpResponseData>(getActivity(), false) {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);
                spiceException.printStackTrace();
                CustomAnimationUtils.fadeOut(pbLoadingTopUpValues, 250, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        pbLoadingTopUpValues.setVisibility(View.INVISIBLE);
                    }
                });

                // The view is made VISIBLE when the animation starts, so it is shown while its
                // alpha rises rather than after the fade.
                CustomAnimationUtils.fadeIn(tvLoadingError, 250, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        tvLoadingError.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onRequestSuccess(TopUpResponseData topUpResponseData) {
                super.onRequestSuccess(topUpResponseData);
                // Data is set before the list fades in, so the list is populated by the time it
                // becomes visible.
                topUpBonusesAdapter.setData(topUpResponseData);

                CustomAnimationUtils.fadeOut(pbLoadingTopUpValues, 250, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        pbLoadingTopUpValues.setVisibility(View.INVISIBLE);
                    }
                });
                CustomAnimationUtils.fadeIn(rvTopUpBonus, 250, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        rvTopUpBonus.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        // The inventory query is started from the init callback, after GoogleBuy reports its setup
        // result.
        GoogleBuy.initBuy(new GoogleBuy.IabHelperInitListener() {
            @Override
            public void iabIsSetResponse(boolean isSet) {
                try {
                    // Only these five product IDs are queried, and with the first argument true
                    // the query also requests product details for each of them.
                    List<String> moreSkus = new ArrayList<>();
                    moreSkus.add("top_up_1");
                    moreSkus.add("top_up_2");
                    moreSkus.add("top_up_3");
                    moreSkus.add("top_up_4");
                    moreSkus.add("top_up_5");

                    GoogleBuy.getBuyHelper().queryInventoryAsync(true, moreSkus,
                            new IabHelper.QueryInventoryFinishedListener() {
                                @Override
                                public void onQueryInventoryFinished(IabResult iabResult, Inventory inv) {
                                    // Play inventory updates the same adapter that the server data
                                    // filled, whichever of the two results arrives first.
                                    topUpBonusesAdapter.updateFromGoogle(inv);
                                }
                            });

                } catch (IabException e) {
                    // A failed query start is only printed to the log, and the list keeps whatever
                    // the server request supplied.
                    e.printStackTrace();
                }
            }
        }, getActivity());

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The screen view and "Topup - Opened" events are sent on every attach, to Localytics,
        // Google Analytics and Tools.trackEvent.
        Tools.sendLocalyticsScreen("Top Up");
        ZiptApp.tracker().send(new HitBuilders.EventBuilder("TopUp", "Topup - Opened").build());
        Tools.trackEvent(getContext(), "Topup - Opened", null);
        // The Handler binds to the looper of the thread calling onAttach, which is the main
        // thread, so the pager is changed on the UI thread.
        bannersHandler = new Handler();
        animateBannersRunnable = new Runnable() {
            @Override
            public void run() {
                // Wraps back to the first page after the last one; with three banners the sequence
                // runs 0, 1, 2, 0 and so on.
                if (topUpBonuses.getCurrentItem() < specialAdapter.getCount() - 1) {
                    topUpBonuses.setCurrentItem(topUpBonuses.getCurrentItem() + 1, true);
                } else {
                    topUpBonuses.setCurrentItem(0, true);
                }
                // Posts itself again, so the pages keep cycling every four seconds until onDetach
                // removes the pending callback.
                animateBanners();
            }
        };
        animateBanners();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removing the pending runnable ends the self-reposting chain, so no tick touches the
        // pager after detach.
        bannersHandler.removeCallbacks(animateBannersRunnable);
        isOfferwallCLicked = false;
    }

    private void animateBanners() {
        // Posts the next tick 4000 ms from now; every call to this method adds one more pending
        // tick.
        bannersHandler.postDelayed(animateBannersRunnable, 4000);
    }

    /**
     * Gives the selected dot the "a" drawable and every other dot the "b" drawable; count must not
     * exceed the number of dots in the list, or get throws.
     */
    private void setDots(int x, int count, List<ImageView> dots) {
        for (int i = 0; i < count; i++) {
            int id = R.drawable.ic_discover_dot_b;
            if (i == x)
                id = R.drawable.ic_discover_dot_a;
            dots.get(i).setImageDrawable(ContextCompat.getDrawable(getContext(), id));
        }
    }

    private void addDot(LinearLayout container, List<ImageView> dots) {
        ImageView dot = new ImageView(getActivity());
        // The dot is added to the container first so that it has layout params, which the
        // LinearLayout.LayoutParams copy below reads.
        container.addView(dot);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dot.getLayoutParams());

        // The size and margin are raw pixels, not dp, so the dots look smaller on denser screens.
        lp.height = 15;
        lp.width = 15;
        lp.setMargins(0, 0, 5, 0);

        dot.setLayoutParams(lp);
        dot.setImageResource(R.drawable.ic_discover_dot_b);
        dots.add(dot);
    }
}
