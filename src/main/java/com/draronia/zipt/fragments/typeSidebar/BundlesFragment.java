/*
 * Lists the bundles the server offers in a vertical list, fetched each time the view is created.
 * getAvailableBundles shows a loading image and runs a BundleApi request through the host's spice
 * manager. On success the response data goes to BundleAdapter. The loading image is dismissed on
 * both success and failure.
 */
package com.draronia.zipt.fragments.typeSidebar;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.draronia.zipt.R;
import com.draronia.zipt.adapters.BundleAdapter;
import com.draronia.zipt.extendables.BaseFragment;
import com.draronia.zipt.models.crm.AvailableBundlesResponse;
import com.draronia.zipt.networking.api.BundleApi;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.utils.Tools;

/**
 * The bundles the server offers, for BundlesActivity and the home side bar.
 */
public class BundlesFragment extends BaseFragment {

    private BundleAdapter bundleAdapter;

    private ImageView ivLoading;

    public static BundlesFragment newInstance() {
        return new BundlesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bundles, container, false);
        RecyclerView recyclerViewBundles = (RecyclerView) rootView.findViewById(R.id.recycler_view_bundles);
        recyclerViewBundles.setLayoutManager(new LinearLayoutManager(getActivity()));
        bundleAdapter = new BundleAdapter(getBaseActivity(), getFragmentManager(), getBaseActivity());
        // The adapter is in place before the request starts, so the success callback always has a
        // list to fill.
        recyclerViewBundles.setAdapter(bundleAdapter);
        ivLoading = (ImageView) rootView.findViewById(R.id.iv_loading);
        getAvailableBundles();
        return rootView;
    }

    private void getAvailableBundles() {
        Tools.showLoading(ivLoading, getActivity());
        BundleApi.GetAvailableBundles getAvailableBundles = new BundleApi.GetAvailableBundles();
        // Both callbacks first run the CustomSpiceListener versions, then update this view.
        getBaseActivity().getSpiceManager().execute(getAvailableBundles, new CustomSpiceListener<AvailableBundlesResponse>(getActivity()) {
            @Override
            public void onRequestSuccess(AvailableBundlesResponse availableBundlesResponse) {
                super.onRequestSuccess(availableBundlesResponse);
                bundleAdapter.setData(availableBundlesResponse.data);
                Tools.dismissLoading(ivLoading);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);
                // On failure the list keeps whatever it held, which is nothing on a freshly
                // created view.
                Tools.dismissLoading(ivLoading);
            }
        });
    }
}
