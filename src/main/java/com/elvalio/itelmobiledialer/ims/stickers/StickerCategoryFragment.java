/*
 * Shows one store category as a plain text list. newInstance stores the category number in the
 * arguments, and onCreateView starts the matching fetch. The result fills two lists in the same
 * order: the groups and the adapter's label strings. A tap then finds its group by position and
 * opens StickerGroupDetailsActivity with that group's fields as extras.
 */
package com.elvalio.itelmobiledialer.ims.stickers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorlato.android.candystore.PCContentHelper;
import com.lorlato.android.data.PCContentGroup;
import com.lorlato.android.data.PCContentSearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * One category page of the sticker store: the packs the store lists for it. A tap opens the pack.
 */
public class StickerCategoryFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Kept parallel to the adapter's rows, so row i always belongs to groups.get(i).
	 */
	private final List<PCContentGroup> groups = new ArrayList<PCContentGroup>();
	private ArrayAdapter<String> adapter;

	/**
	 * The category travels in the fragment's arguments, so it is still there when the platform
	 * recreates the fragment.
	 */
	static StickerCategoryFragment newInstance(int category) {
		StickerCategoryFragment fragment = new StickerCategoryFragment();
		Bundle args = new Bundle();
		args.putInt("category", category);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		load(getArguments().getInt("category", 0));
		return list;
	}

	private void load(int category) {
		PCContentHelper helper = new PCContentHelper();
		// Category 1 is popular and category 2 is featured; any other value, 0 included, loads the
		// newest groups. Pager positions 0, 1 and 2 therefore match New, Popular and Featured.
		switch (category) {
			case 1:
				helper.fetchPopularContentGroups(new PCContentHelper.FetchPopularContentGroupsListener() {
					@Override
					public void onSuccess(PCContentSearchResult result, int page, int per_page) {
						show(result);
					}

					// A failed fetch leaves the list as it was, which is empty on the first load.
					@Override
					public void onFail(int page, int per_page) {
					}
				});
				break;
			case 2:
				helper.fetchFeaturedContentGroups(new PCContentHelper.FetchFeaturedContentGroupsListener() {
					@Override
					public void onSuccess(PCContentSearchResult result, int page, int per_page) {
						show(result);
					}

					@Override
					public void onFail(int page, int per_page) {
					}
				});
				break;
			default:
				helper.fetchNewestContentGroups(new PCContentHelper.FetchNewestContentGroupsListener() {
					@Override
					public void onSuccess(PCContentSearchResult result, int page, int per_page) {
						show(result);
					}

					@Override
					public void onFail(int page, int per_page) {
					}
				});
		}
	}

	private void show(PCContentSearchResult result) {
		// The callback can arrive after the fragment has left its activity. getActivity is then
		// null and the result is dropped.
		if (getActivity() == null || result.getContentGroups() == null) {
			return;
		}
		// Both lists are cleared and refilled in one pass, so any earlier result is replaced
		// rather than appended.
		groups.clear();
		groups.addAll(result.getContentGroups());
		adapter.clear();
		for (PCContentGroup group : groups) {
			// A price of 0 shows as FREE, for example "Cats  FREE"; any other price shows its
			// number, for example "Cats  50".
			adapter.add(group.getName() + (group.getPrice() == 0 ? "  FREE" : "  " + group.getPrice()));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PCContentGroup group = groups.get(position);
		Intent intent = new Intent(getActivity(), StickerGroupDetailsActivity.class);
		intent.putExtra("groupID", group.getContent_group_id());
		intent.putExtra("groupName", group.getName());
		intent.putExtra("groupPrice", group.getPrice());
		// A group without a contents list is sent with an item count of 0.
		intent.putExtra("groupItemCount", group.getContents() == null ? 0 : group.getContents().size());
		intent.putExtra("groupDescription", group.getDesc());
		startActivity(intent);
	}
}
