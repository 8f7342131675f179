/*
 * Builds the home Discover screen: a bar and number for the current bundle's remaining minutes, a
 * pager of recent bundles with dot indicators, a horizontal list of reward progress read from
 * shared preferences, an invite-bonus bar, a one-item deals pager, a rate button, an offerwall
 * button backed by a Tapjoy placement, and an ambassadors panel. onCreate prepares the placement,
 * and onCreateView wires the views and starts the bundle and ambassador requests, whose callbacks
 * fill those views later. Ambassadors load in stages: the user's own list first, then the general
 * list as a fallback, then an error message if that also fails. The last list shown is kept in
 * ambassadorsData so it survives state saving. A request from a push to open a tab waits in two
 * fields until the list fades in.
 */
package com.draronia.zipt.fragments.typeHome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;
import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.adapters.BundleViewPagerAdapter;
import com.draronia.zipt.adapters.LifeProgressAdapter;
import com.draronia.zipt.adapters.SpecialDelasViewPagerAdapter;
import com.draronia.zipt.ambassadors.api.AmbassadorApi;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.ambassadors.models.data.AmbassadorListData;
import com.draronia.zipt.ambassadors.views.AmbassadorView;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.database.models.ZiptBundle;
import com.draronia.zipt.database.spice.BundleSpice;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.extendables.BaseFragment;
import com.draronia.zipt.models.LifeProgress;
import com.draronia.zipt.models.SpecialDeal;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.utils.CustomAnimationUtils;
import com.draronia.zipt.views.fonts.ButtonHelveticaThin;
import com.draronia.zipt.views.fonts.TextViewHelveticaBold;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DiscoverFragment extends BaseFragment {
    private TextView tvRemainingMinutes;
    private ImageView bundleProgress;
    private ImageView inviteProgress;
    private TextViewHelveticaBold totalProgress;
    private ViewPager bundleVP;
    private BundleViewPagerAdapter bundleAdapter;
    private LifeProgressAdapter lifeProgressAdapter;
    private SpecialDelasViewPagerAdapter specialAdapter;
    private LinearLayout navigationDots;
    /**
     * Indicator dots for the recent-bundles pager; the list is only created once the bundle list
     * callback reports at least one bundle.
     */
    private List<ImageView> dots;
    private TJPlacement tapJoyPlacement;
    /**
     * Records an offerwall tap made before the placement had content, so onContentReady can show
     * the offerwall as soon as it arrives.
     */
    private boolean isOfferwallCLicked = false;

    /**
     * Bundle key under which onSaveInstanceState stores the ambassador list and onActivityCreated
     * reads it back.
     */
    private static final String AMBASSADORS_DATA = "AmbassadorsDataDiscoverFragment";
    private RelativeLayout rlAmbassadorsLoading;
    private ImageView ivLoading;
    private ImageView ivChecked;
    private RelativeLayout rlLatestBundles;
    private TextView tvAmbassadorsError;
    private AmbassadorView ambassadorView;
    private RelativeLayout rlInnerLayoutAmbassadors;
    private Button btnLowBandwidth;
    /**
     * Last ambassador list given to ambassadorView, or an empty list after a failed or empty
     * fetch; this is what gets saved with the instance state.
     */
    private ArrayList<Ambassador> ambassadorsData;
    /**
     * Set by openAmbassadorsFromPush and cleared once the ambassador view fades in and the
     * requested tab has been opened.
     */
    private boolean isFromLocalyticsPush = false;
    /**
     * Tab index handed to startNextActivityFromLocalyticsPush while the push flag is set.
     */
    private int ambassadorsTab = 0;

    public static DiscoverFragment newInstance() {
        return new DiscoverFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The placement lives for the whole fragment, and the listener reads and writes
        // isOfferwallCLicked. Content is fetched here and again after each dismiss, so a tap
        // usually finds it ready.
        tapJoyPlacement = new TJPlacement(getBaseActivity(), "Offerwall", new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement tjPlacement) {
            }


            @Override
            public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {

            }

            @Override
            public void onContentReady(TJPlacement tjPlacement) {
                // Shows content only when the user already tapped the offerwall button while
                // nothing was loaded; otherwise the loaded content waits for the next tap.
                if (isOfferwallCLicked) {
                    tapJoyPlacement.showContent();
                }
            }

            @Override
            public void onContentShow(TJPlacement tjPlacement) {
                Map<String, String> values = new HashMap<>();
                values.put("Type", "Offerwall");
                values.put("Interaction", "Ad showed");
            }

            @Override
            public void onContentDismiss(TJPlacement tjPlacement) {
                // Resets the pending-tap flag and preloads fresh content, so the next tap can show
                // it at once instead of waiting. Nothing is requested while Tapjoy is not
                // connected.
                if (Tapjoy.isConnected()) {
                    isOfferwallCLicked = false;
                    tapJoyPlacement.requestContent();
                }
                Map<String, String> values = new HashMap<>();
                values.put("Type", "Offerwall");
                values.put("Interaction", "Ad closed");
            }

            @Override
            public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {

            }

            @Override
            public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {

            }
        });

        // Only a connected Tapjoy session gets a content request; without one, isContentReady
        // stays false and taps just set the pending flag.
        if (Tapjoy.isConnected()) {
            tapJoyPlacement.requestContent();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_life, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        tvRemainingMinutes = (TextView) rootView.findViewById(R.id.tv_bundle_minutes_value);

        bundleProgress = (ImageView) rootView.findViewById(R.id.bundle_progress);
        inviteProgress = (ImageView) rootView.findViewById(R.id.inviteProgress);
        LinearLayout navigationDotsDeals = (LinearLayout) rootView.findViewById(R.id.navigationDotsDeals);


        totalProgress = (TextViewHelveticaBold) rootView.findViewById(R.id.totalProgress);
        ButtonHelveticaThin btnRate = (ButtonHelveticaThin) rootView.findViewById(R.id.btnRate);


        rlLatestBundles = (RelativeLayout) rootView.findViewById(R.id.latestBundles);

        // Fetches the current bundle asynchronously; the callback fills tvRemainingMinutes and
        // sizes bundleProgress, both assigned just above so they exist when it runs.
        BundleSpice.getMyCurrentBundle(new BundleSpice.OnBundleFetched() {
            @Override
            public void onBundleFetched(final ZiptBundle ziptBundle) {
                // A null bundle falls to the else branch, which shows 0 and an empty bar. A bundle
                // missing either its balance or its minutes changes nothing.
                if (ziptBundle != null) {
                    // Balance and minutes arrive as strings and must parse as floats; the balance
                    // text is shown as the parsed float, so "25" appears as "25.0".
                    if (ziptBundle.getBalance() != null && ziptBundle.getMinutes() != null) {

                        final float progress = Float.parseFloat(ziptBundle.getBalance());
                        tvRemainingMinutes.setText(String.valueOf(progress));
                        // The bar's width is 0 until layout, so the sizing waits for the first
                        // global layout. The listener removes itself so it runs once.
                        bundleProgress.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // removeOnGlobalLayoutListener exists only from API 16 (one above
                                // ICE_CREAM_SANDWICH_MR1), so older devices use the deprecated
                                // removeGlobalOnLayoutListener.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                    bundleProgress.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    bundleProgress.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                                int contentWidth = bundleProgress.getWidth();
                                float minutes = Float.parseFloat(ziptBundle.getMinutes());
                                // Fills the bar from the left by shrinking it with right padding.
                                // For example, width 300, balance 25 and minutes 100 give 300 * 25
                                // / 100 = 75 filled pixels and a right padding of 225.
                                float paddingValue = contentWidth * progress / minutes;
                                bundleProgress.setPadding(0, 0, (int) (contentWidth - paddingValue), 0);
                            }
                        });

                    }
                } else {
                    // With no bundle, the figure shows 0 and the right padding equals the full
                    // width, so no part of the bar is filled.
                    tvRemainingMinutes.setText(String.valueOf(0));
                    bundleProgress.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                bundleProgress.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                bundleProgress.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            int contentWidth = bundleProgress.getWidth();
                            float paddingValue = 0;
                            bundleProgress.setPadding(0, 0, (int) (contentWidth - paddingValue), 0);
                        }
                    });

                }
            }
        });

        // Runs after inviteProgress and totalProgress are assigned, so both of its null checks
        // pass here.
        setInviteBonusProgress();
        navigationDots = (LinearLayout) rootView.findViewById(R.id.navigationDots);
        bundleVP = (ViewPager) rootView.findViewById(R.id.bundleViewPager);

        bundleAdapter = new BundleViewPagerAdapter(getContext());
        bundleVP.setAdapter(bundleAdapter);

        // Fetches up to three recent bundles. Visibility of the section and the pager, the adapter
        // data and the dot indicators are all set inside this callback.
        BundleSpice.getMyLastThreeBundles(new BundleSpice.OnBundleListFetched() {

            @Override
            public void onBundleListFetched(List<ZiptBundle> ziptBundleList) {
                // An empty list hides both the section and the pager instead of showing an empty
                // pager.
                if (ziptBundleList.size() > 0) {
                    rlLatestBundles.setVisibility(View.VISIBLE);
                    bundleVP.setVisibility(View.VISIBLE);
                    bundleAdapter.setZiptBundles(ziptBundleList);
                    // Builds one dot per adapter page; setDots then indexes this list by page, so
                    // its size must match getCount.
                    dots = new ArrayList<>();
                    for (int i = 0; i < bundleAdapter.getCount(); i++) {
                        addDot(navigationDots, dots);
                    }
                    // A single page needs no indicator, so the dots are hidden but still keep
                    // their space because INVISIBLE is used.
                    if (bundleAdapter.getCount() <= 1) {
                        navigationDots.setVisibility(View.INVISIBLE);
                    }
                    setDots(0, bundleAdapter.getCount(), dots);
                } else {
                    rlLatestBundles.setVisibility(View.GONE);
                    bundleVP.setVisibility(View.GONE);
                }
            }
        });

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(llm);

        // The adapter is assigned before setProgress runs, because setProgress ends by calling
        // into it.
        lifeProgressAdapter = new LifeProgressAdapter(getContext(), getFragmentManager());
        recyclerView.setAdapter(lifeProgressAdapter);
        setProgress();

        // Each page change repaints the dots so only the selected page's dot uses the active
        // drawable. This relies on dots having been built by the bundle list callback.
        bundleVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setDots(position, bundleAdapter.getCount(), dots);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        ViewPager specailVP = (ViewPager) rootView.findViewById(R.id.dealsViewPager);
        List<SpecialDeal> specialDeals = new ArrayList<>();
        // Only this one deal is added, so the deals count is 1 and the dots below are hidden.
        specialDeals.add(new SpecialDeal(getContext().getString(R.string.get20extra), getContext().getString(R.string.get20extra_desc)));

        specialAdapter = new SpecialDelasViewPagerAdapter(specialDeals);
        final List<ImageView> dotsDeals = new ArrayList<>();
        for (int i = 0; i < specialAdapter.getCount(); i++) {
            addDot(navigationDotsDeals, dotsDeals);
        }
        if (specialAdapter.getCount() <= 1) {
            navigationDotsDeals.setVisibility(View.INVISIBLE);
        }

        // Marks the first deal as selected before any page change has happened.
        setDots(0, specialAdapter.getCount(), dotsDeals);

        specailVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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

        // The adapter is attached after the dots and listener are ready.
        specailVP.setAdapter(specialAdapter);


        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.draronia.zipt"));
                startActivity(intent);
            }
        });


        rlAmbassadorsLoading = (RelativeLayout) rootView.findViewById(R.id.rl_ambassadors_loading_layout);
        ivLoading = (ImageView) rootView.findViewById(R.id.img_loading);
        ivChecked = (ImageView) rootView.findViewById(R.id.img_check);
        tvAmbassadorsError = (TextView) rootView.findViewById(R.id.tv_fetcing_ambassadors_error);
        ambassadorView = (AmbassadorView) rootView.findViewById(R.id.ambassador_view);
        // The ambassador view gets the hosting activity before getAmbassadorList at the end of
        // this method can give it data.
        ambassadorView.setActivity(getBaseActivity());
        rlInnerLayoutAmbassadors = (RelativeLayout) rootView.findViewById(R.id.rl_ambassadors_layout_inner);
        btnLowBandwidth = (Button) rootView.findViewById(R.id.button_ambassador_settings);

        Button btnOfferWall = (Button) rootView.findViewById(R.id.btn_whole_item);
        btnOfferWall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the offerwall at once when content is loaded; otherwise the tap is
                // remembered and onContentReady shows it later.
                if (tapJoyPlacement.isContentReady()) {
                    tapJoyPlacement.showContent();
                } else {
                    isOfferwallCLicked = true;
                }
            }
        });

        // Starts the ambassador load after all ambassador views are assigned, since that load and
        // its callbacks use every one of them.
        getAmbassadorList();

        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clears any pending offerwall tap, so content that arrives after the fragment leaves its
        // activity is not shown on its own.
        isOfferwallCLicked = false;
    }

    /**
     * Gives the dot at position the active drawable and the rest the inactive one. For example,
     * position 1 and size 3 give inactive, active, inactive. list must hold at least size dots.
     */
    public void setDots(int position, int size, List<ImageView> list) {
        final Resources res = getResources();

        for (int i = 0; i < size; i++) {
            final Drawable drawable = res.getDrawable(i == position ? R.drawable.ic_discover_dot_a : R.drawable.ic_discover_dot_b);
            list.get(i).setImageDrawable(drawable);
        }
    }

    /**
     * Appends one inactive 15 by 15 pixel dot with a 7 pixel right gap to the layout, and adds it
     * to list in the same order as the layout.
     */
    public void addDot(LinearLayout linearLayout, List<ImageView> list) {
        ImageView dot = new ImageView(getActivity());
        // Added to the parent first so that getLayoutParams returns the parent's default params,
        // which the next line copies; before addView there are none to copy.
        linearLayout.addView(dot);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dot.getLayoutParams());
        lp.height = 15;
        lp.width = 15;
        lp.setMargins(0, 0, 7, 0);

        dot.setLayoutParams(lp);
        dot.setImageResource(R.drawable.ic_discover_dot_b);
        list.add(dot);
    }


    /**
     * Builds the five reward progress entries from shared preferences and hands them to the
     * horizontal list. Each entry gets the stored sum as text, a string-resource title, and a
     * progress number computed per entry.
     */
    public void setProgress() {
        // Any exception, for example one from getBaseActivity or getContext returning null when
        // the fragment is detached, drops the whole update silently and leaves the list unchanged.
        try {
            List<LifeProgress> progress = new ArrayList<>();

            // Invite progress is ten points per unit of registered sum, capped at 100: a sum of
            // 4.5 gives 45, and 10 or more gives 100.
            progress.add(new LifeProgress(
                    String.valueOf(ZiptApp.getSharedPreferences().getCustomFloat("Custom register sum")),
                    getBaseActivity().getString(R.string.invite_friends),
                    ZiptApp.getSharedPreferences().getCustomFloat("Custom register sum") >= 10 ?
                            100 : (int) (ZiptApp.getSharedPreferences().getCustomFloat("Custom register sum") * 10)));

            // Login loyalty is 100 once its flag is set, otherwise three points per app open with
            // no cap: 20 opens give 60 and 40 opens give 120.
            progress.add(new LifeProgress(
                    String.valueOf(ZiptApp.getSharedPreferences().getCustomFloat("Login Loyalty sum")),
                    getContext().getString(R.string.login_loyalty),
                    ZiptApp.getSharedPreferences().getCustomBoolean("Login Loyalty") ? 100 : ZiptApp.getSharedPreferences().getCustomInt("Open counter") * 3));

            // First top up and first bundle are all-or-nothing: 100 when their flag is set,
            // otherwise 0.
            progress.add(new LifeProgress(
                    String.valueOf(ZiptApp.getSharedPreferences().getCustomFloat("First top up sum")),
                    getContext().getString(R.string.first_topup),
                    ZiptApp.getSharedPreferences().getCustomBoolean("First top up") ? 100 : 0));

            progress.add(new LifeProgress(String.valueOf(
                    ZiptApp.getSharedPreferences().getCustomFloat("First bundle sum")),
                    getContext().getString(R.string.keyBuybundle),
                    ZiptApp.getSharedPreferences().getCustomBoolean("First bundle") ? 100 : 0));

            // This entry counts as complete as soon as its stored sum is above zero.
            progress.add(new LifeProgress(String.valueOf(
                    ZiptApp.getSharedPreferences().getCustomFloat("Supersonic bonus sum")),
                    getContext().getString(R.string.earn_zipt_credits),
                    ZiptApp.getSharedPreferences().getCustomFloat("Supersonic bonus sum") > 0 ? 100 : 0));


            // The list is replaced whole and the adapter told to redraw all items.
            lifeProgressAdapter.setProgress(progress);
            lifeProgressAdapter.notifyDataSetChanged();

        } catch (Exception ignored) {
        }
    }

    /**
     * Sizes the invite bar in proportion to total invite earnings against the maximum bonus, and
     * shows the total as a dollar amount. Calling it before onCreateView does nothing, because
     * both views are still null.
     */
    public void setInviteBonusProgress() {
        final float maxBonusValue = ZiptApp.getSharedPreferences().getCustomFloat("Max bonus available");
        // The maximum is read once when this method runs, but the total is read again inside the
        // listener when layout finishes.
        if (inviteProgress != null) {
            inviteProgress.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        inviteProgress.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        inviteProgress.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    int contentWidth = inviteProgress.getWidth();
                    // Filled width is width / max * total. For example, width 400, max 50 and
                    // total 10 give 80 filled pixels and a right padding of 320.
                    int paddingValue = (int) (contentWidth / maxBonusValue * ZiptApp.getSharedPreferences().getCustomFloat("Total invite and earn"));
                    inviteProgress.setPadding(0, 0, contentWidth - paddingValue, 0);
                }
            });
        }
        if (totalProgress != null) {
            // Formats the total with two decimals in the device locale, so 12.5 shows as "$12.50",
            // and the decimal separator follows the locale.
            totalProgress.setText(String.format(Locale.getDefault(), "$%.2f", ZiptApp.getSharedPreferences().getCustomFloat("Total invite and earn")));
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whatever list was shown last, including the empty list stored after a failed
        // fetch.
        outState.putParcelableArrayList(AMBASSADORS_DATA, ambassadorsData);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already started a new ambassador request by now; the restored list
        // fills the view at once without waiting for it.
        if (savedInstanceState != null) {
            ambassadorsData = savedInstanceState.getParcelableArrayList(AMBASSADORS_DATA);
            // Only a non-empty restored list replaces the loading layout; an empty or missing one
            // leaves the loading state from getAmbassadorList in place.
            if (ambassadorsData != null && !ambassadorsData.isEmpty()) {
                ambassadorView.setData(ambassadorsData);
                ambassadorView.setVisibility(View.VISIBLE);
                rlAmbassadorsLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called from outside to reload ambassadors each time the home screen is shown; the spinner
     * appears only if the view has no data yet.
     */
    public void onShowHome() {
        getAmbassadorList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Chooses between the low-bandwidth placeholder and the ambassador list. When showing the
     * list, it starts the personal request, which falls back to getAllAmbassadors on failure, an
     * unsuccessful response or an empty list. Does nothing when detached, since every branch needs
     * the activity.
     */
    public void getAmbassadorList() {
        if (getActivity() != null) {
            // With the low-bandwidth preference on, no request is made at all; the panel is
            // replaced by a button that leads to settings.
            if (ZiptApp.getSharedPreferences().getCustomBoolean("lowBandwidthCalls")) {
                rlInnerLayoutAmbassadors.setVisibility(View.GONE);
                btnLowBandwidth.setVisibility(View.VISIBLE);

                // The cast assumes the host is HomeActivity; the three calls switch its navigation
                // to the settings section and hide the home layout.
                btnLowBandwidth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((HomeActivity) getActivity()).setAllInactive();
                        ((HomeActivity) getActivity()).setSettingsActive();
                        ((HomeActivity) getActivity()).hideHomeLayout();
                    }
                });
            } else {
                rlInnerLayoutAmbassadors.setVisibility(View.VISIBLE);
                btnLowBandwidth.setVisibility(View.GONE);
                // Loading visuals only appear when the view holds no ambassadors, so a refresh
                // over existing data stays silent.
                if (!ambassadorView.hasData()) {
                    // clearAnimation drops any running fade before fading in, and visibility is
                    // set when the fade starts, so the layout never becomes visible twice.
                    if (rlAmbassadorsLoading.getVisibility() != View.VISIBLE) {
                        rlAmbassadorsLoading.clearAnimation();
                        CustomAnimationUtils.fadeIn(rlAmbassadorsLoading, 200, new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                rlAmbassadorsLoading.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    // The spinner keeps rotating until a success callback clears it when the
                    // loading layout fades out.
                    Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_infinite);
                    ivLoading.startAnimation(rotate);
                }
                // The personal list is requested only when the current user exists and has a
                // non-empty ambassadors value; otherwise the general list is loaded directly.
                if (GlobalMe.getMe() != null && !TextUtils.isEmpty(GlobalMe.getMe().getAmbassadors())) {
                    AmbassadorApi.GetMyAmbassadorList getAmbassadorList = new AmbassadorApi.GetMyAmbassadorList();
                    ((BaseActivity) getActivity()).getSpiceManager().execute(getAmbassadorList, new CustomSpiceListener<AmbassadorListData>(getActivity()) {

                        // A network or parsing failure of the personal request goes straight to
                        // the general list instead of showing an error.
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            super.onRequestFailure(spiceException);
                            getAllAmbassadors();
                        }

                        @Override
                        public void onRequestSuccess(AmbassadorListData ambassadorListData) {
                            super.onRequestSuccess(ambassadorListData);
                            // A null response does nothing: the loading state stays as it is and
                            // no fallback runs.
                            if (ambassadorListData != null) {
                                if (ambassadorListData.success) {
                                    // A non-empty personal list marks the view as the user's own
                                    // data and records the list for state saving before any
                                    // animation starts.
                                    if (ambassadorListData.data != null && !ambassadorListData.data.isEmpty()) {
                                        ambassadorView.setIsMyData(true);
                                        ambassadorView.setData(ambassadorListData.data);
                                        ambassadorsData = ambassadorListData.data;
                                        // The swap from loading layout to list is animated only
                                        // when the loading layout is showing; if it is already
                                        // hidden, the push flag is not acted on here.
                                        if (rlAmbassadorsLoading.getVisibility() == View.VISIBLE) {
                                            CustomAnimationUtils.fadeOut(rlAmbassadorsLoading, 200, new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    super.onAnimationEnd(animation);
                                                    rlAmbassadorsLoading.setVisibility(View.GONE);
                                                    ivLoading.clearAnimation();
                                                }
                                            });
                                            // Becomes visible when the fade starts, and any
                                            // pending push tab is opened then and the flag
                                            // cleared, so the tab opens once.
                                            CustomAnimationUtils.fadeIn(ambassadorView, 200, new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {
                                                    super.onAnimationStart(animation);
                                                    ambassadorView.setVisibility(View.VISIBLE);
                                                    // The flag comes from openAmbassadorsFromPush; it
                                                    // can be set before the list arrives and waits here
                                                    // until this fade-in.
                                                    if (isFromLocalyticsPush) {
                                                        ambassadorView.startNextActivityFromLocalyticsPush(ambassadorsTab);
                                                        isFromLocalyticsPush = false;
                                                    }
                                                }
                                            });
                                        }
                                        if (tvAmbassadorsError.getVisibility() == View.VISIBLE) {
                                            CustomAnimationUtils.fadeOut(tvAmbassadorsError, 200, new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    super.onAnimationEnd(animation);
                                                    tvAmbassadorsError.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    } else {
                                        // Reached only with null or empty data. The view and saved
                                        // list are set to empty lists so they match what is shown,
                                        // and then the general list is tried.
                                        if (!ambassadorView.hasData() || ambassadorListData.data == null || ambassadorListData.data.isEmpty()) {
                                            ambassadorView.setData(new ArrayList<Ambassador>());
                                            ambassadorsData = new ArrayList<>();
                                            getAllAmbassadors();
                                        }
                                    }
                                } else {
                                    // An unsuccessful response is handled like a failure and falls
                                    // back to the general list.
                                    getAllAmbassadors();
                                }
                            }
                        }
                    });
                } else {
                    // Users with no ambassadors value skip the personal request.
                    getAllAmbassadors();
                }

            }
        }
    }


    /**
     * Loads the general ambassador list, the last stage of the fallback. Success with data shows
     * it the same way as the personal path but marks it as not the user's own; a failure, an
     * unsuccessful response or an empty list ends in showAmbassadorsMsg.
     */
    private void getAllAmbassadors() {
        AmbassadorApi.GetAmbassadorList getAllAmbassadors = new AmbassadorApi.GetAmbassadorList();
        getBaseActivity().getSpiceManager().execute(getAllAmbassadors, new CustomSpiceListener<AmbassadorListData>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // No further fallback exists at this stage, so a failed request shows the error
                // message.
                super.onRequestFailure(spiceException);
                showAmbassadorsMsg();
            }

            @Override
            public void onRequestSuccess(AmbassadorListData ambassadorListData) {
                super.onRequestSuccess(ambassadorListData);
                if (ambassadorListData != null) {
                    if (ambassadorListData.success) {
                        if (ambassadorListData.data != null && !ambassadorListData.data.isEmpty()) {
                            // Flags the data as general so the view can treat it differently from
                            // the user's own list.
                            ambassadorView.setIsMyData(false);
                            ambassadorView.setData(ambassadorListData.data);
                            ambassadorsData = ambassadorListData.data;
                            // The same loading-to-list swap as the personal path, including
                            // consuming any pending push tab once.
                            if (rlAmbassadorsLoading.getVisibility() == View.VISIBLE) {
                                CustomAnimationUtils.fadeOut(rlAmbassadorsLoading, 200, new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        rlAmbassadorsLoading.setVisibility(View.GONE);
                                        ivLoading.clearAnimation();
                                    }
                                });
                                CustomAnimationUtils.fadeIn(ambassadorView, 200, new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        super.onAnimationStart(animation);
                                        ambassadorView.setVisibility(View.VISIBLE);
                                        if (isFromLocalyticsPush) {
                                            ambassadorView.startNextActivityFromLocalyticsPush(ambassadorsTab);
                                            isFromLocalyticsPush = false;
                                        }
                                    }
                                });
                            }
                            if (tvAmbassadorsError.getVisibility() == View.VISIBLE) {
                                CustomAnimationUtils.fadeOut(tvAmbassadorsError, 200, new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        tvAmbassadorsError.setVisibility(View.GONE);
                                    }
                                });
                            }
                        } else {
                            // Empty results clear the view and the saved list so a later state
                            // save does not restore stale data, then show the error.
                            if (!ambassadorView.hasData() || ambassadorListData.data == null || ambassadorListData.data.isEmpty()) {
                                ambassadorView.setData(new ArrayList<Ambassador>());
                                ambassadorsData = new ArrayList<>();
                                showAmbassadorsMsg();
                            }
                        }
                    } else {
                        // An unsuccessful response shows the same error as a network failure; a
                        // null response changes nothing.
                        showAmbassadorsMsg();
                    }
                }
            }
        });
    }

    /**
     * Switches the panel to its error state: the spinner and check icon fade out if the spinner is
     * visible, the error text fades in unless already shown, and the ambassador view always fades
     * out to INVISIBLE.
     */
    private void showAmbassadorsMsg() {
        // The check icon fades out together with the spinner only when the spinner is still
        // visible.
        if (ivLoading.getVisibility() == View.VISIBLE) {
            CustomAnimationUtils.fadeOut(ivLoading, 200, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ivLoading.setVisibility(View.INVISIBLE);
                }
            });
            CustomAnimationUtils.fadeOut(ivChecked, 200, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ivChecked.setVisibility(View.INVISIBLE);
                }
            });
        }
        // Fading in only when not already visible means repeated failures do not restart the
        // animation.
        if (tvAmbassadorsError.getVisibility() != View.VISIBLE) {
            CustomAnimationUtils.fadeIn(tvAmbassadorsError, 200, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    tvAmbassadorsError.setVisibility(View.VISIBLE);
                }
            });
        }
        // INVISIBLE rather than GONE keeps the view's space in the layout while it is hidden.
        CustomAnimationUtils.fadeOut(ambassadorView, 200, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ambassadorView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Only records the request: the tab opens when a later ambassador load fades the list in,
     * which happens on the next getAmbassadorList call, for example through onShowHome.
     */
    public void openAmbassadorsFromPush(int ambassadorsTab) {
        isFromLocalyticsPush = true;
        this.ambassadorsTab = ambassadorsTab;
    }
}
