/*
 * Shows ambassadors in a horizontal list backed by an AmbassadorAdapter, and opens a fuller screen
 * when any list item or the dedicated button is tapped. The isMyData flag picks the destination:
 * the following list with the adapter's data, or the discover screen with that data wrapped in
 * AmbassadorListData. setActivity must be called before a tap, since the activity is passed to the
 * screen starters.
 */
package com.draronia.zipt.ambassadors.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.draronia.zipt.R;
import com.draronia.zipt.ambassadors.DiscoverActivity;
import com.draronia.zipt.ambassadors.FollowingListActivity;
import com.draronia.zipt.ambassadors.adapters.AmbassadorAdapter;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.ambassadors.models.data.AmbassadorListData;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.utils.SmartLinearLayoutManager;

import java.util.ArrayList;

public class AmbassadorView extends RelativeLayout implements AmbassadorAdapter.OnAmbassadorClickListener {
    private AmbassadorAdapter adapter;
    private BaseActivity activity;
    private boolean isMyData = false;

    public AmbassadorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_ambassadors, this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view_ambassador);
        SmartLinearLayoutManager layoutManager = new SmartLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AmbassadorAdapter(this);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.button_ambassador).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startNextActivity();
            }
        });
    }

    public void setData(ArrayList<Ambassador> ambassadors) {
        adapter.setData(ambassadors);
    }

    /**
     * The null check covers calls made before the adapter exists; an empty list counts as no data.
     */
    public boolean hasData() {
        return adapter != null && adapter.getItemCount() > 0;
    }

    public ArrayList<Ambassador> getData(){
        return adapter.getData();
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setIsMyData(boolean isMyData) {
        this.isMyData = isMyData;
    }

    /**
     * Which ambassador was tapped is ignored; every item tap opens the same screen as the button.
     */
    @Override
    public void onClick(Ambassador ambassador) {
        startNextActivity();
    }

    public void startNextActivity() {
        if (isMyData) {
            // The tab is fixed to 1 for taps; startNextActivityFromLocalyticsPush is the variant
            // that lets the caller choose it.
            FollowingListActivity.StartActivity(adapter.getData(), activity, 1);
        } else {
            DiscoverActivity.StartActivity(new AmbassadorListData(adapter.getData()), activity);
        }
    }

    /**
     * Same routing as startNextActivity, except that the following list opens on the given tab;
     * the discover branch does not use the tab.
     */
    public void startNextActivityFromLocalyticsPush(int tab) {
        if (isMyData) {
            FollowingListActivity.StartActivity(adapter.getData(), activity, tab);
        } else {
            DiscoverActivity.StartActivity(new AmbassadorListData(adapter.getData()), activity);
        }
    }
}
