/*
 * Shows a three-tab pager of ambassadors, news and latest questions. StartActivity chains two
 * requests, news and then latest questions, which add their results to one intent. The screen
 * starts even if either request fails. onCreate builds the three fragments from those extras,
 * selects the requested tab and logs a screen name for each tab. It also loads a banner and an
 * interstitial ad. It shows a snackbar on resume and on the local "NEW_ON_ZIPT" broadcast. It
 * closes itself when DiscoverActivity returns cancelled.
 */
package com.draronia.zipt.ambassadors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.draronia.zipt.R;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.ambassadors.api.AmbassadorApi;
import com.draronia.zipt.ambassadors.fragments.AmbassadorsFragment;
import com.draronia.zipt.ambassadors.fragments.LatestQuestionsFragment;
import com.draronia.zipt.ambassadors.fragments.NewsFeedFragment;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.ambassadors.models.data.AmbassadorListData;
import com.draronia.zipt.ambassadors.models.data.NewsData;
import com.draronia.zipt.ambassadors.models.data.QuestionsData;
import com.draronia.zipt.ambassadors.views.CustomSnackbar;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.utils.Tools;
import com.draronia.zipt.views.fonts.TabLayoutHelveticaThin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowingListActivity extends BaseActivity implements MoPubInterstitial.InterstitialAdListener {
	AmbassadorsFragment frAmbassadors;
	AmbassadorsFragmentAdapter adapter;
	public static final String MY_NEWS_FEED_DATA = "MyNewsFeedData";
	NewsFeedFragment frNews;
	public static final String LAST_QUESTION_DATA = "LastQuestionData";
	LatestQuestionsFragment frLatestQuestions;
	ViewPager pager;
	private MoPubInterstitial mInterstitial;

	/**
	 * The intent is final so both request callbacks can add extras to it before it is finally
	 * started.
	 */
	public static void StartActivity(ArrayList<Ambassador> ambassadorsData, final BaseActivity activity, int ambassadorsTab) {
		final Intent intent = new Intent(activity, FollowingListActivity.class);
		intent.putExtra("AmbassadorsData", new AmbassadorListData(ambassadorsData));
		intent.putExtra("AmbassadorsTab", ambassadorsTab);

		AmbassadorApi.GetMyNewsList getMyNewsList = new AmbassadorApi.GetMyNewsList();
		activity.getSpiceManager().execute(getMyNewsList, new CustomSpiceListener<NewsData>(activity) {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				super.onRequestFailure(spiceException);
				getAmbassadorsLatestQuestions(intent, activity);
			}

			@Override
			public void onRequestSuccess(NewsData newsData) {
				super.onRequestSuccess(newsData);
				// News is attached only when the list is non-empty. Otherwise NewsFeedFragment
				// receives null from the missing extra.
				if (newsData != null && newsData.success && newsData.data != null && !newsData.data.isEmpty())
					intent.putExtra(MY_NEWS_FEED_DATA, newsData);
				getAmbassadorsLatestQuestions(intent, activity);
			}
		});
	}

	private static void getAmbassadorsLatestQuestions(final Intent intent, final BaseActivity activity) {
		AmbassadorApi.GetLatestQuestionList getQuestionList = new AmbassadorApi.GetLatestQuestionList();
		activity.getSpiceManager().execute(getQuestionList, new CustomSpiceListener<QuestionsData>(activity) {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				super.onRequestFailure(spiceException);
				// The screen still opens without question data, so LatestQuestionsFragment gets
				// null.
				activity.startActivity(intent);
			}

			@Override
			public void onRequestSuccess(QuestionsData questionsData) {
				super.onRequestSuccess(questionsData);
				// Unlike news, the questions reply is attached without checking success or
				// emptiness.
				intent.putExtra(LAST_QUESTION_DATA, questionsData);
				activity.startActivity(intent);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ambassador_list);
		Tools.setStatusBarPadding(findViewById(R.id.ll_title), this);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btn_all_ambassadors).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DiscoverActivity.StartActivity(BaseActivity) starts that screen for result with
				// code 9898, which onActivityResult below handles.
				DiscoverActivity.StartActivity(getActivity());
			}
		});

		adapter = new AmbassadorsFragmentAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		List<Fragment> frList = new ArrayList<>();

		AmbassadorListData ambassadorsData = getIntent().getExtras().getParcelable("AmbassadorsData");
		// A missing list extra passes null to the fragment rather than an empty list.
		frAmbassadors = AmbassadorsFragment.newInstance(ambassadorsData != null ? ambassadorsData.data : null);

		QuestionsData questionsData = getIntent().getExtras().getParcelable(LAST_QUESTION_DATA);
		frLatestQuestions = LatestQuestionsFragment.newInstance(questionsData);

		NewsData newsData = getIntent().getExtras().getParcelable(MY_NEWS_FEED_DATA);
		frNews = NewsFeedFragment.newInstance(newsData, null, null);

		// The order added must match the tab positions used by getPageTitle and onPageSelected: 0
		// ambassadors, 1 news, 2 questions.
		frList.add(frAmbassadors);
		frList.add(frNews);
		frList.add(frLatestQuestions);
		adapter.setFrList(frList);

		TabLayoutHelveticaThin tabLayout = (TabLayoutHelveticaThin) findViewById(R.id.sliding_tabs);
		tabLayout.setupWithViewPager(pager);
		if (getIntent().getExtras().containsKey("AmbassadorsTab")) {
			pager.setCurrentItem(getIntent().getIntExtra("AmbassadorsTab", 0));
		}

		int currentTab = pager.getCurrentItem();
		// The page listener is added after setCurrentItem, so the starting tab is logged here
		// instead of by onPageSelected.
		Tools.sendLocalyticsScreen(currentTab == 0 ? "Zipt Ambassadors - Ambassadors" : currentTab == 1 ? "Zipt Ambassadors - News" : "Zipt Ambassadors - Questions");
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					Tools.sendLocalyticsScreen("Zipt Ambassadors - Ambassadors");
				} else if (position == 1) {
					Tools.sendLocalyticsScreen("Zipt Ambassadors - News");
				} else {
					Tools.sendLocalyticsScreen("Zipt Ambassadors - Questions");
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		mInterstitial = new MoPubInterstitial(this, "YOUR_MOPUB_AD_UNIT_ID");
		mInterstitial.setInterstitialAdListener(this);
		mInterstitial.load();

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		// The interstitial is shown as soon as it finishes loading.
		if (interstitial.isReady()) {
			mInterstitial.show();
		}
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
		Map<String, String> values = new HashMap<>();
		values.put("Type", "Interstitial");
		values.put("Interaction", "Ad showed");
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
		Map<String, String> values = new HashMap<>();
		values.put("Type", "Interstitial");
		values.put("Interaction", "Ad clicked");
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		Map<String, String> values = new HashMap<>();
		values.put("Type", "Interstitial");
		values.put("Interaction", "Ad closed");
	}

	/**
	 * getItem indexes frList directly, so setFrList must supply at least three fragments before
	 * the pager asks for items.
	 */
	public class AmbassadorsFragmentAdapter extends FragmentPagerAdapter {
		private List<Fragment> frList = new ArrayList<>();

		public AmbassadorsFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setFrList(List<Fragment> frList) {
			this.frList = frList;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = "";
			switch (position) {
				case 0:
					title = getString(R.string.ambassadors);
					break;
				case 1:
					title = getString(R.string.news);
					break;
				case 2:
					title = getString(R.string.questions);
					break;
			}
			return title;
		}

		@Override
		public Fragment getItem(int position) {
			return frList.get(position);
		}

		@Override
		public int getCount() {
			// The count is fixed at 3 regardless of the list's size.
			return 3;
		}
	}

	BroadcastReceiver snackbarBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showSnack();
		}
	};

	private void showSnack() {
		// The snackbar appears only while the stored flag is true. Its click listener does
		// nothing.
		if (ZiptApp.getSharedPreferences().getCustomBoolean("NewambassadorShouldShow")) {
			CustomSnackbar.show(pager, getString(R.string.new_on_zipt), getString(R.string.connect_with_new_ambassador), new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered only between onResume and onPause, so broadcasts arriving
		// while paused are missed. The direct showSnack call covers a flag set during that time.
		LocalBroadcastManager.getInstance(this).registerReceiver((snackbarBroadcastReceiver), new IntentFilter("NEW_ON_ZIPT"));
		showSnack();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(snackbarBroadcastReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result from DiscoverActivity, returned when the user's ambassadors string is
		// empty, closes this screen as well.
		if (requestCode == 9898 && resultCode == RESULT_CANCELED)
			finish();
	}

	@Override
	protected void onDestroy() {
		// The interstitial is destroyed before super.onDestroy. The null check covers the case
		// where onCreate never reached its creation.
		if (mInterstitial != null) mInterstitial.destroy();
		super.onDestroy();
	}
}
