/*
 * Shows the list of bundles returned by the server. onCreate inflates the layout and pads the
 * title views below the status bar. It then attaches a vertical RecyclerView backed by a
 * BundleAdapter and wires the back button to finish. Its last step is getAvailableBundles, which
 * shows a loading indicator and runs the request through the activity's spice manager. On success
 * the response data goes to the adapter; on failure the indicator is only hidden. The adapter and
 * ivLoading are both created before that call, because the request and its callbacks use them.
 */
package com.draronia.zipt;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.draronia.zipt.adapters.BundleAdapter;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.models.crm.AvailableBundlesResponse;
import com.draronia.zipt.networking.api.BundleApi;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.utils.Tools;

public class BundleListActivity extends BaseActivity {

    /**
     * Starts empty and gets its rows only from the success callback in getAvailableBundles.
     */
    BundleAdapter bundleAdapter;

    RecyclerView recyclerViewBundles;

    ImageButton btnBack;

    ImageView ivLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bundle_list);
        Tools.setStatusBarPadding(findViewById(R.id.tvTitle), this);
        Tools.setStatusBarPadding(findViewById(R.id.ll_title), this);
        Tools.setStatusBarPadding(findViewById(R.id.btn_search), this);
        recyclerViewBundles = (RecyclerView) findViewById(R.id.recycler_view_bundles);
        recyclerViewBundles.setLayoutManager(new LinearLayoutManager(getActivity()));
        bundleAdapter = new BundleAdapter(this, getSupportFragmentManager(), this);
        recyclerViewBundles.setAdapter(bundleAdapter);

        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must be bound before the next line, because getAvailableBundles shows the loading
        // animation on this view straight away.
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        getAvailableBundles();
    }

    /**
     * Get available bundles from server
     */
    private void getAvailableBundles() {
        Tools.showLoading(ivLoading, this);
        BundleApi.GetAvailableBundles getAvailableBundles = new BundleApi.GetAvailableBundles();
        // The listener's super calls run the shared CustomSpiceListener handling before this
        // screen's own steps.
        getActivity().getSpiceManager().execute(getAvailableBundles, new CustomSpiceListener<AvailableBundlesResponse>(getActivity()) {
            @Override
            public void onRequestSuccess(AvailableBundlesResponse availableBundlesResponse) {
                super.onRequestSuccess(availableBundlesResponse);
                // Replaces the adapter's rows with the response's data list, then stops the
                // loading animation.
                bundleAdapter.setData(availableBundlesResponse.data);
                Tools.dismissLoading(ivLoading);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);
                // A failure only stops the animation, so the list stays as it was when the adapter
                // was built.
                Tools.dismissLoading(ivLoading);
            }
        });
    }
}
