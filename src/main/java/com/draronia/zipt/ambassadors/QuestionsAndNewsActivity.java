/*
 * Opens a two-tab screen showing one ambassador's questions and news feed, after fetching the data
 * it needs in a chain of static calls. Either StartActivity variant shows a shared loading dialog.
 * The one given only an id first fetches the ambassador list. Both then request questions, then
 * news, and finally launch this activity for a result; a failed questions or news request does not
 * stop the chain, it only leaves that extra out. In onCreate the extras feed the two pager
 * fragments and the AskAmbassadorView. Asking an ambassador goes through a MoPub rewarded video
 * when one has loaded, and the MoPub lifecycle callbacks are forwarded alongside the activity's
 * own.
 */
package com.draronia.zipt.ambassadors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.draronia.zipt.R;
import com.draronia.zipt.ambassadors.api.AmbassadorApi;
import com.draronia.zipt.ambassadors.fragments.NewsFeedFragment;
import com.draronia.zipt.ambassadors.fragments.QuestionsFragment;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.ambassadors.models.data.AmbassadorListData;
import com.draronia.zipt.ambassadors.models.data.NewsData;
import com.draronia.zipt.ambassadors.models.data.QuestionsData;
import com.draronia.zipt.ambassadors.views.AskAmbassadorView;
import com.draronia.zipt.dialogs.ErrorDialog;
import com.draronia.zipt.dialogs.LoadingDialog;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.utils.Tools;
import com.draronia.zipt.views.fonts.TabLayoutHelveticaThin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuestionsAndNewsActivity extends BaseActivity {

	/**
	 * Extra keys for the questions and news payloads. Each is put only when its request reports
	 * success, so onCreate may read null for either.
	 */
	private static final String QUESTIONS_DATA = "QuestionsData";
	private static final String NEWS_DATA = "NewsData";

	/**
	 * Set only when the child started with request code 9898 comes back canceled, so that finish()
	 * keeps RESULT_CANCELED instead of overwriting it with RESULT_OK.
	 */
	private boolean isResultCanceled = false;
	/**
	 * Ambassador chosen when a rewarded video is shown; read again in onRewardedVideoClosed to
	 * open the ask screen for that same ambassador.
	 */
	private Ambassador ambassadorGlobal;

	/**
	 * Receivers added through addOnAmbassadorSelectedListener; each is told about a new selection
	 * after the name label has been updated.
	 */
	private ArrayList<AskAmbassadorView.OnAmbassadorSelectedListener> onAmbassadorSelectedListeners = new ArrayList<>();

	private AskAmbassadorView askAmbassadorView;
	private TextView tvAmbassadorName;

	

	/**
	 * Static so the static request callbacks can dismiss the same dialog they showed; each
	 * StartActivity call replaces the reference with a new dialog.
	 */
	private static LoadingDialog loadingDialog;
	/**
	 * For a caller that already holds the list: shows the loading dialog, packs the list and
	 * selected id, then starts the questions-then-news chain. This activity opens only once the
	 * news request has ended.
	 */
	public static void StartActivity(ArrayList<Ambassador> ambassadorsList, String selectedAmbassadorId, BaseActivity activity) {

		loadingDialog = LoadingDialog.getInstance(null, activity.getString(R.string.keyLoading), activity.getString(R.string.fetching_amb_q_a), null);
		loadingDialog.show(activity.getSupportFragmentManager(), LoadingDialog.getShowTag());

		Intent intent = new Intent(activity, QuestionsAndNewsActivity.class);
		intent.putExtra("AmbassadorsData", new AmbassadorListData(ambassadorsList));
		intent.putExtra("AmbassadorId", selectedAmbassadorId);
		getQuestions(intent, selectedAmbassadorId, activity);

	}

	/**
	 * Fetches the list first. A failed request, a null or unsuccessful response, or an empty list
	 * dismisses the dialog and shows the error dialog, and no activity is started.
	 */
	public static void StartActivity(final String selectedAmbassadorId, final BaseActivity activity) {

		loadingDialog = LoadingDialog.getInstance(null, activity.getString(R.string.keyLoading), activity.getString(R.string.fetching_amb_q_a), null);
		loadingDialog.show(activity.getSupportFragmentManager(), LoadingDialog.getShowTag());

		AmbassadorApi.GetMyAmbassadorList getAmbassadorList = new AmbassadorApi.GetMyAmbassadorList();
		activity.getSpiceManager().execute(getAmbassadorList, new CustomSpiceListener<AmbassadorListData>(activity, false) {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				super.onRequestFailure(spiceException);
				loadingDialog.dismiss();
				noAmbassadorsError(activity);

			}

			@Override
			public void onRequestSuccess(AmbassadorListData ambassadorListData) {
				super.onRequestSuccess(ambassadorListData);
				if (ambassadorListData != null && ambassadorListData.success ) {
					if(ambassadorListData.data != null && !ambassadorListData.data.isEmpty()) {

						// Marks only the first ambassador whose id equals the selected id; break
						// stops the scan there. If none matches, nothing is marked.
						for (Ambassador ambassador : ambassadorListData.data) {
							if(ambassador.getId().equals(selectedAmbassadorId)) {
								ambassador.isSelected = true;
								break;
							}
						}

						// Unlike the other variant, no "AmbassadorId" extra is put here, so
						// onCreate's getStringExtra for it returns null on this path.
						Intent intent = new Intent(activity, QuestionsAndNewsActivity.class);
						intent.putExtra("AmbassadorsData", ambassadorListData);

						getQuestions(intent, selectedAmbassadorId, activity);

					} else {
						loadingDialog.dismiss();
						noAmbassadorsError(activity);
					}
				} else {
					loadingDialog.dismiss();
					noAmbassadorsError(activity);
				}
			}
		});

	}

	/**
	 * One-button error dialog without a title image, whose close button only dismisses it.
	 */
	private static void noAmbassadorsError(BaseActivity activity) {
		final ErrorDialog dialog = ErrorDialog.getInstance(ErrorDialog.DialogMode.ONE_BTN, null, activity.getString(R.string.keyError), activity.getString(R.string.e_error_while_fetching_amb));

		dialog.setIsTitleImgHidden(true);
		dialog.setButtonRightText(activity.getString(R.string.keyClose));
		dialog.setButtonRightListener(new ErrorDialog.ButtonRightListener() {
			@Override
			public void onRightBtnClick() {
				dialog.dismiss();
			}
		});
		dialog.show(activity.getSupportFragmentManager(), ErrorDialog.TAG);
	}

	/**
	 * Both outcomes continue to getNews. For example, a response whose success flag is false still
	 * proceeds, just without the QUESTIONS_DATA extra.
	 */
	private static void getQuestions(final Intent intent, final String selectedAmbassadorId, final BaseActivity activity) {

		AmbassadorApi.GetQuestionList getQuestionList = new AmbassadorApi.GetQuestionList(selectedAmbassadorId);
		activity.getSpiceManager().execute(getQuestionList, new CustomSpiceListener<QuestionsData>(activity) {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				super.onRequestFailure(spiceException);
				getNews(intent, selectedAmbassadorId, activity);

			}

			@Override
			public void onRequestSuccess(QuestionsData questionsData) {
				super.onRequestSuccess(questionsData);
				if (questionsData != null && questionsData.success) {
					intent.putExtra(QUESTIONS_DATA, questionsData);
				}
				getNews(intent, selectedAmbassadorId, activity);
			}

		});

	}

	/**
	 * As with questions, success or failure both reach finalStartActivity; only a successful
	 * response adds NEWS_DATA.
	 */
	private static void getNews(final Intent intent, final String selectedAmbassadorId, final BaseActivity activity) {

		AmbassadorApi.GetNewsList getNewsList = new AmbassadorApi.GetNewsList(selectedAmbassadorId);
		activity.getSpiceManager().execute(getNewsList, new CustomSpiceListener<NewsData>(activity) {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				super.onRequestFailure(spiceException);
				finalStartActivity(intent, activity);
			}

			@Override
			public void onRequestSuccess(NewsData getNewsList) {
				super.onRequestSuccess(getNewsList);
				if (getNewsList != null && getNewsList.success) {
					intent.putExtra(NEWS_DATA, getNewsList);
				}
				finalStartActivity(intent, activity);
			}

		});
	}

	/**
	 * Dismisses the dialog only while it is still visible. Request code 9898 is the same value
	 * onActivityResult checks for.
	 */
	private static void finalStartActivity(Intent intent, BaseActivity activity) {
		if(loadingDialog != null && loadingDialog.isVisible()) {
			loadingDialog.dismiss();
		}
		activity.startActivityForResult(intent, 9898);
	}
	/*********************LIFECYLE*******************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ambassador_questions_and_news);

		// ---------------------------------MoPub---------------------------------
		MoPub.initializeRewardedVideo(this);
		MoPub.onCreate(this);
		MoPub.setRewardedVideoListener(rewardedVideoListener);
		MoPub.loadRewardedVideo("YOUR_MOPUB_AD_UNIT_ID");
		// ---------------------------------MoPub---------------------------------

		Tools.setStatusBarPadding(findViewById(R.id.ll_title), this);

		// Both StartActivity variants put "AmbassadorsData", so it is expected here; the list
		// later goes to askAmbassadorView.setData.
		AmbassadorListData tempData = getIntent().getParcelableExtra("AmbassadorsData");
		ArrayList<Ambassador> ambassadorsList = tempData.data;


		// The fragments receive whatever extras are present, so either data argument can be null
		// when its request failed.
		QuestionsFragment frQuestion = QuestionsFragment.newInstance((QuestionsData) getIntent().getParcelableExtra(QUESTIONS_DATA),getIntent().getStringExtra("AmbassadorId") , null);
		NewsFeedFragment frNews = NewsFeedFragment.newInstance((NewsData) getIntent().getParcelableExtra(NEWS_DATA),getIntent().getStringExtra("AmbassadorId") , null);



		// Positions 0 and 1 hold the questions and news fragments in that order, matching
		// getPageTitle and the tab names.
		AmbassadorsFragmentAdapter adapter = new AmbassadorsFragmentAdapter(getSupportFragmentManager());
		adapter.setData(frQuestion, frNews);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabLayoutHelveticaThin tabLayout = (TabLayoutHelveticaThin) findViewById(R.id.sliding_tabs);
		tabLayout.setupWithViewPager(pager);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				// Position 0 is the questions tab and any other position the news tab. The screen
				// name is built by putting the selected ambassador's name in place of %s.
				if (position == 0) {
					Tools.sendLocalyticsScreen("Zipt Ambassadors - Profile - %s - Questions".replace("%s", askAmbassadorView.getSelectedAmbassador().getName()));
				} else {
					Tools.sendLocalyticsScreen("Zipt Ambassadors - Profile - %s - News feed".replace("%s", askAmbassadorView.getSelectedAmbassador().getName()));
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		askAmbassadorView = (AskAmbassadorView) findViewById(R.id.ask_ambassador_view);
		tvAmbassadorName = (TextView) findViewById(R.id.tvAmbassadorName);

		// Falls back to empty text when the view has no selected ambassador yet, which this call
		// precedes setData.
		tvAmbassadorName.setText(askAmbassadorView.getSelectedAmbassador() != null ? askAmbassadorView.getSelectedAmbassador().getName() : "");

		askAmbassadorView.onAmbassadorSelectedListener = new AskAmbassadorView.OnAmbassadorSelectedListener() {
			@Override
			public void onAmbassadorSelected(final Ambassador ambassador) {
				// Updates the header label first, then forwards the same ambassador to every
				// registered listener in the order they were added.
				tvAmbassadorName.setText(ambassador.name);
				for (AskAmbassadorView.OnAmbassadorSelectedListener listener : onAmbassadorSelectedListeners) {
					listener.onAmbassadorSelected(ambassador);
				}
			}
		};

		askAmbassadorView.onAskAmbassadorListener = new AskAmbassadorView.OnAskAmbassadorClickListener() {
			@Override
			public void onAskAmbassadorClicked(final Ambassador ambassador) {

				// With a video available, the ambassador is stored and the video shown; the ask
				// screen opens later from onRewardedVideoClosed without an interstitial. Otherwise
				// it opens at once with showInterstitial true.
				if(askAmbassadorView.isRewardVideoAvailable) {
					ambassadorGlobal = ambassador;
					MoPub.showRewardedVideo("YOUR_MOPUB_AD_UNIT_ID");
				} else {
					startAskActivity(true, ambassador);
				}

			}
		};

		askAmbassadorView.onAmbassadorDetailsClickListener = new AskAmbassadorView.OnAmbassadorDetailsClickListener() {
			@Override
			public void onAmbassadorDetailsClicked(Ambassador ambassador) {
				ProfileActivity.StartActivity(ambassador, getActivity());
			}
		};

		askAmbassadorView.setData(ambassadorsList);

		// Two screen events fire at start, one for the profile and one for the questions tab,
		// since the pager begins at position 0.
		Tools.sendLocalyticsScreen("Zipt Ambassadors - Profile - " + askAmbassadorView.getSelectedAmbassador().getName());
		Tools.sendLocalyticsScreen("Zipt Ambassadors - Profile - %s - Questions".replace("%s", askAmbassadorView.getSelectedAmbassador().getName()));
		// -------------------------------------AdMob---------------------------------------------
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// -------------------------------------AdMob---------------------------------------------

	}

	private void startAskActivity(boolean showInterstitial, Ambassador ambassador) {
		AskActivity.StartActivity(ambassador, showInterstitial, QuestionsAndNewsActivity.this);
	}


	@Override
	public void onPause() {
		super.onPause();
		MoPub.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MoPub.onResume(this);

		// Runs on every resume, including a return from the ask or profile screens.
		askAmbassadorView.refreshData();
	}

	@Override
	public void onStart() {
		super.onStart();
		MoPub.onStart(this);
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
		MoPub.onRestart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		MoPub.onStop(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		MoPub.onDestroy(this);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		MoPub.onBackPressed(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a canceled result for request 9898 is passed up: the flag is set, the result
		// becomes RESULT_CANCELED, and this screen closes. Any other result leaves it open.
		if (requestCode == 9898) {

			if (resultCode == Activity.RESULT_CANCELED) {
				isResultCanceled = true;
				setResult(Activity.RESULT_CANCELED);
				finish();

			}

		}


	}

	@Override
	public void finish() {
		// Every other way of closing, such as the back arrow or back press, reports RESULT_OK.
		if (!isResultCanceled) {
			setResult(Activity.RESULT_OK);
		}

		super.finish();

	}

	public void addOnAmbassadorSelectedListener(AskAmbassadorView.OnAmbassadorSelectedListener listener) {
		onAmbassadorSelectedListeners.add(listener);
	}

	public void removeOnAmbassadorSelectedListener(AskAmbassadorView.OnAmbassadorSelectedListener listener) {
		onAmbassadorSelectedListeners.remove(listener);
	}

	/**
	 * Inner class so getPageTitle can use the activity's getString.
	 */
	public class AmbassadorsFragmentAdapter extends FragmentPagerAdapter {

		List<Fragment> data = new ArrayList<>();

		public AmbassadorsFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Must be called before the pager asks for pages, since getItem indexes this list directly
		 * and getCount is fixed at 2.
		 */
		public void setData(QuestionsFragment frQuestion, NewsFeedFragment frNews) {
			data.add(frQuestion);
			data.add(frNews);
			notifyDataSetChanged();
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return position == 0 ? getString(R.string.questions) : getString(R.string.news_feed);
		}

		@Override
		public Fragment getItem(int i) {
			return data.get(i);

		}

		@Override
		public int getCount() {

			return 2;
		}
	}

	/**
	 * Load success or failure toggles the ask button text through changeButtonText, with true for
	 * a loaded video and false for a failed load.
	 */
	MoPubRewardedVideoListener rewardedVideoListener = new MoPubRewardedVideoListener() {
		// ---------------------------------MoPub---------------------------------
		public void onRewardedVideoLoadSuccess(String adUnitId) {
			askAmbassadorView.changeButtonText(true);
		}

		public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
			askAmbassadorView.changeButtonText(false);
		}

		public void onRewardedVideoStarted(String adUnitId) {
			Map<String, String> eventArgs = new HashMap<String,String>();
			eventArgs.put("Type", "Reward Video");
			eventArgs.put("Interaction", "Ad showed");

		}

		public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {

		}

		// After the ad closes, continue to the ask screen without an interstitial.
		public void onRewardedVideoClosed(String adUnitId) {

			// ambassadorGlobal was set in onAskAmbassadorClicked just before the video was shown.
			startAskActivity(false, ambassadorGlobal);

			Map<String, String> eventArgs = new HashMap<String,String>();
			eventArgs.put("Type", "Reward Video");
			eventArgs.put("Interaction", "Ad closed");
		}

		public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
			Map<String, String> eventArgs = new HashMap<String,String>();
			eventArgs.put("Type", "Reward Video");
			eventArgs.put("Interaction", "Ad clicked");

		}

		// ---------------------------------MoPub---------------------------------
	};
}
