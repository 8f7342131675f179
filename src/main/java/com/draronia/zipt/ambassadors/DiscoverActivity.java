/*
 * Shows a searchable list of ambassadors and a switch for ambassador notifications. One static
 * entry takes a ready list and marks the entries the user follows, using the ambassador ids stored
 * on the current user. The other entry fetches the list first, keeps only active entries with
 * followed ones first, and starts this screen for a result with request code 9898. onCreate reads
 * the list from the "AmbassadorsData" extra and hands it to the adapter. Each change to the search
 * text fetches a filtered list again. finish returns RESULT_OK only when the user's stored
 * ambassadors string is non-empty.
 */
package com.draronia.zipt.ambassadors;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.draronia.zipt.R;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.ambassadors.adapters.DiscoverAdapter;
import com.draronia.zipt.ambassadors.api.AmbassadorApi;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.ambassadors.models.data.AmbassadorListData;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.dialogs.ErrorDialog;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.models.crm.MeApiResponse;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiscoverActivity extends BaseActivity implements View.OnClickListener {
	private ArrayList<Ambassador> screenData = new ArrayList<>();
	private RecyclerView recyclerView;
	private DiscoverAdapter discoverAdapter;
	private ImageButton btnCloseSearch;
	private EditText searchText;
	private SwitchCompat settingsSwitch;


	/**
	 * This entry neither filters nor reorders the list. It calls startActivity rather than
	 * startActivityForResult, so the caller gets no result from finish.
	 */
	public static void StartActivity(AmbassadorListData ambassadorListData, BaseActivity activity) {
		Intent intent = new Intent(activity, DiscoverActivity.class);
		if (!TextUtils.isEmpty(GlobalMe.getMe().getAmbassadors())) {
			// Strips the brackets and splits on commas, trimming the spaces around them. For
			// example "[12, 7]" becomes ["12", "7"]. Ids are then matched by list membership.
			List<String> items = Arrays.asList(GlobalMe.getMe().getAmbassadors().replace("[", "").replace("]", "").split("\\s*,\\s*"));
			for (int i = 0; i < ambassadorListData.data.size(); i++) {
				if (items.contains(ambassadorListData.data.get(i).getId()))
					ambassadorListData.data.get(i).setIsFollowing(true);
			}
		}
		intent.putExtra("AmbassadorsData", ambassadorListData);
		activity.startActivity(intent);

	}

	public static void StartActivity(final BaseActivity activity) {
		AmbassadorApi.GetAmbassadorList getAmbassadorList = new AmbassadorApi.GetAmbassadorList();
		activity.getSpiceManager().execute(getAmbassadorList, new CustomSpiceListener<AmbassadorListData>(activity, true) {
			@Override
			public void onRequestSuccess(AmbassadorListData ambassadorListData) {
				super.onRequestSuccess(ambassadorListData);
				if (ambassadorListData != null && ambassadorListData.success && ambassadorListData.data != null) {
					Intent intent = new Intent(activity, DiscoverActivity.class);
					// The active, follow-first list from sortAmbassadors is wrapped in a new data
					// object so it can travel as the same parcelable extra.
					AmbassadorListData temp = new AmbassadorListData(sortAmbassadors(ambassadorListData));
					intent.putExtra("AmbassadorsData", temp);
					activity.startActivityForResult(intent, 9898);
				} else {
					// The one-button error dialog is shown when the response is null, marked
					// unsuccessful, or has no data.
					final ErrorDialog dialog = ErrorDialog.getInstance(ErrorDialog.DialogMode.ONE_BTN, null, activity.getString(R.string.e_error), activity.getString(R.string.title_something_went_wrong));
					dialog.setButtonRightText(activity.getString(R.string.dismiss));
					dialog.setButtonRightListener(new ErrorDialog.ButtonRightListener() {
						@Override
						public void onRightBtnClick() {
							dialog.dismiss();
						}
					});
					dialog.show(activity.getSupportFragmentManager(), ErrorDialog.TAG);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_ambassadors);
		Tools.sendLocalyticsScreen("Zipt Ambassadors - Settings");
		Tools.setStatusBarPadding(findViewById(R.id.ll_title), this);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// This assumes the launching intent carries extras. If the list extra is absent,
		// screenData stays the empty list set at its declaration.
		AmbassadorListData tmpScreenData = getIntent().getExtras().getParcelable("AmbassadorsData");
		if (tmpScreenData != null)
			screenData = tmpScreenData.data;

		settingsSwitch = (SwitchCompat) findViewById(R.id.switch_setting);
		Tools.customizeSwitch(settingsSwitch, getResources());
		settingsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				// The listener keeps a reference to itself so the failure handler can attach it
				// again after reverting the switch.
				final CompoundButton.OnCheckedChangeListener self = this;
				Tools.customizeSwitch(settingsSwitch, getResources());
				AmbassadorApi.SetNotificationForAmbassador setNotificationForAmbassador = new AmbassadorApi.SetNotificationForAmbassador(isChecked);
				getSpiceManager().execute(setNotificationForAmbassador, new CustomSpiceListener<MeApiResponse>(DiscoverActivity.this) {

					@Override
					public void onRequestSuccess(MeApiResponse meApiResponse) {
						super.onRequestSuccess(meApiResponse);
						// The preference becomes true only when the server returns the string "1".
						ZiptApp.getSharedPreferences().setCustomBoolean("AmbassadorNotification", meApiResponse.data.ambassadorsNotifications.equals("1"));
					}

					@Override
					public void onRequestFailure(SpiceException spiceException) {
						super.onRequestFailure(spiceException);
						// Detaching the listener first stops the programmatic revert from firing
						// onCheckedChanged, which would send the opposite request again.
						settingsSwitch.setOnCheckedChangeListener(null);
						settingsSwitch.setChecked(!isChecked);
						settingsSwitch.setOnCheckedChangeListener(self);
						Tools.customizeSwitch(settingsSwitch, getResources());
					}
				});
			}
		});

		// The listener is already attached here. A stored true therefore changes the switch from
		// unchecked and sends a request with true as the screen opens.
		settingsSwitch.setChecked(ZiptApp.getSharedPreferences().getCustomBoolean("AmbassadorNotification"));

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		discoverAdapter = new DiscoverAdapter(this);
		discoverAdapter.setData(screenData);
		recyclerView.setAdapter(discoverAdapter);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		btnCloseSearch = (ImageButton) findViewById(R.id.btn_close_search);
		btnCloseSearch.setOnClickListener(this);

		searchText = (EditText) findViewById(R.id.et_ambassador_search);
		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				// The close button is shown when the field gains focus. Only the close button's
				// click hides it again.
				if (b)
					btnCloseSearch.setVisibility(View.VISIBLE);
			}
		});
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each text change starts its own request. The list shows only a successful
				// response whose filter still matches the search text.
				final String searchFilter = s.toString();
				final AmbassadorApi.GetAmbassadorList getAmbassadorList = new AmbassadorApi.GetAmbassadorList();
				getAmbassadorList.setFilter(searchFilter);
				getActivity().getSpiceManager().execute(getAmbassadorList, new CustomSpiceListener<AmbassadorListData>(getActivity(), true) {
					@Override
					public void onRequestSuccess(AmbassadorListData ambassadorListData) {
						super.onRequestSuccess(ambassadorListData);
						if (ambassadorListData != null && ambassadorListData.success && ambassadorListData.data != null
								&& searchFilter.equals(searchText.getText().toString())) {
							// The filter check drops stale replies. For example, typing "ab" sends
							// requests for "a" and "ab". If the "a" reply arrives last, it no
							// longer matches the text and is ignored.
							discoverAdapter.setData(sortAmbassadors(ambassadorListData));
							// The adapter is set again on the RecyclerView after its data is
							// replaced.
							recyclerView.setAdapter(discoverAdapter);
						}
					}
				});
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		searchText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Only the key-down of Enter is consumed, and it hides the keyboard. Other keys
				// fall through to the default handling.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					Tools.hideKeyboard(getActivity());
					handled = true;
				}
				return handled;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Following flags are refreshed on every resume, not only on the first display.
		discoverAdapter.refreshFallowingStatus();
	}

	@Override
	public void finish() {
		// A cancelled result makes FollowingListActivity close itself when it launched this screen
		// with request code 9898.
		if (TextUtils.isEmpty(GlobalMe.getMe().getAmbassadors()))
			setResult(RESULT_CANCELED);
		else
			setResult(RESULT_OK);
		super.finish();
	}

	/**
	 * Inactive ambassadors are dropped. Followed ones come first, and each group keeps its
	 * original order. For example, [A followed, B inactive, C not followed, D followed] becomes
	 * [A, D, C].
	 */
	private static ArrayList<Ambassador> sortAmbassadors(AmbassadorListData ambassadorListData) {
		ArrayList<Ambassador> following = new ArrayList<>();
		ArrayList<Ambassador> notFollowing = new ArrayList<>();

		for (int i = 0; i < ambassadorListData.data.size(); i++) {
			if (ambassadorListData.data.get(i).isActive()) {
				if (ambassadorListData.data.get(i).isFollowing()) {
					following.add(ambassadorListData.data.get(i));
				} else
					notFollowing.add(ambassadorListData.data.get(i));
			}
		}

		ArrayList<Ambassador> sortedAmbassadors = new ArrayList<>(following);
		sortedAmbassadors.addAll(notFollowing);

		return sortedAmbassadors;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_close_search:
				// Clearing the text fires onTextChanged with an empty string, so an unfiltered
				// list is fetched again.
				searchText.setText("");
				btnCloseSearch.setVisibility(View.GONE);
				Tools.hideKeyboard(getActivity());
				getActivity().getWindow().getDecorView().clearFocus();
				break;
		}
	}
}
