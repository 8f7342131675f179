/*
 * Shows the ambassadors as a three-column grid, starting from the list passed to newInstance.
 * Tapping a cell opens QuestionsAndNewsActivity with the adapter's current list and the tapped
 * ambassador's id. The isFirst flag skips the server refresh on the first onResume only when a
 * non-empty starting list was given. Every later resume fetches the list again through the base
 * activity's spice manager and replaces the grid's data.
 */
package com.draronia.zipt.ambassadors.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draronia.zipt.R;
import com.draronia.zipt.ambassadors.QuestionsAndNewsActivity;
import com.draronia.zipt.ambassadors.adapters.AmbassadorGridAdapter;
import com.draronia.zipt.ambassadors.api.AmbassadorApi;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.ambassadors.models.data.AmbassadorListData;
import com.draronia.zipt.extendables.BaseFragment;
import com.draronia.zipt.networking.spice.CustomSpiceListener;

import java.util.ArrayList;

public class AmbassadorsFragment extends BaseFragment {

    private ArrayList<Ambassador> screenData;

    public static AmbassadorsFragment newInstance(ArrayList<Ambassador> screenData){
        AmbassadorsFragment screen = new AmbassadorsFragment();
        screen.setScreenData(screenData);
        return screen;
    }

    public void setScreenData(ArrayList<Ambassador> screenData) {
        this.screenData = screenData;
    }

    private AmbassadorGridAdapter adapter;

    /**
     * True only until the first onResume, and only when onCreate found a non-empty starting list.
     * Example: if screenData is null, onCreate sets this to false, so the very first onResume
     * already fetches from the server.
     */
    private boolean isFirst = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new AmbassadorGridAdapter(new AmbassadorGridAdapter.OnAmbassadorClickListener() {
            @Override
            public void onClick(Ambassador ambassador) {
                // Passes adapter.getData() rather than screenData, so the activity receives the
                // list as it was last refreshed.
                QuestionsAndNewsActivity.StartActivity(adapter.getData(), ambassador.getId(), getBaseActivity());
            }
        });
        adapter.setData(screenData);
        // With no starting list there is nothing to show, so the fetch must not be skipped on the
        // first resume.
        if (screenData == null || screenData.isEmpty()){
            isFirst = false;
        }
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rtn = inflater.inflate(R.layout.fragment_ambassadors, container, false);
        RecyclerView recyclerView = (RecyclerView) rtn.findViewById(R.id.recycler_view_ambassador);
        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return rtn;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFirst){
            getAmbassadorList();
        }
        // Cleared after any resume, so every later resume refreshes the grid.
        isFirst = false;
    }

    public void getAmbassadorList(){
        AmbassadorApi.GetMyAmbassadorList getAmbassadorList = new AmbassadorApi.GetMyAmbassadorList();
        getBaseActivity().getSpiceManager().execute(getAmbassadorList, new CustomSpiceListener<AmbassadorListData>(getActivity()){
            @Override
            public void onRequestSuccess(AmbassadorListData ambassadorListData) {
                super.onRequestSuccess(ambassadorListData);
                // The whole grid data is replaced on success; onRequestFailure is not overridden,
                // so a failed fetch leaves the grid as it was.
                adapter.setData(ambassadorListData.data);
            }
        });
    }

}
