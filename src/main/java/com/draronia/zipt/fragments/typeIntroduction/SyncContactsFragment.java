/*
 * Shows a greeting with the user's name and a horizontal list of phone-book contacts, then a
 * continue button once contact saving has finished. When the view is built, it reads both the
 * contacts and the saving state from its host, which must be a SignUp3Activity. After that, the
 * host can push updates through setPhoneBookZiptUsers and setSyncDone, and either may be called
 * before the views exist. Continue opens HomeActivity and finishes the host.
 */
package com.draronia.zipt.fragments.typeIntroduction;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.SignUp3Activity;
import com.draronia.zipt.adapters.PhoneBookZiptContactsAdapter;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.database.models.Users;
import com.draronia.zipt.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class SyncContactsFragment extends Fragment {

    private LinearLayout llSyncContacts;
    private RelativeLayout rlBtnContinue;

    private TextView txtMyName;
    private ImageView imgLoading;
    RecyclerView recyclerViewZiptContacts;
    PhoneBookZiptContactsAdapter phoneBookZiptContactsAdapter;

    /**
     * Starts as an empty list; setPhoneBookZiptUsers replaces the reference with the list it is
     * given instead of copying it.
     */
    private List<Users> phoneBookZiptUsers = new ArrayList<>();

    public static SyncContactsFragment newInstance() {
        return new SyncContactsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sync_contacts, container, false);

        llSyncContacts = (LinearLayout) rootView.findViewById(R.id.ll_syncing_contacts);
        rlBtnContinue = (RelativeLayout) rootView.findViewById(R.id.rl_btn_continue);
        imgLoading = (ImageView) rootView.findViewById(R.id.img_loading);
        txtMyName = (TextView) rootView.findViewById(R.id.txt_my_name);

        txtMyName.setText("Hello "+ GlobalMe.getMe().getName());

        recyclerViewZiptContacts = (RecyclerView) rootView.findViewById(R.id.recycler_view_zipt_contacts);
        phoneBookZiptContactsAdapter = new PhoneBookZiptContactsAdapter(getContext(), getActivity(), getFragmentManager());
                recyclerViewZiptContacts.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL, false));
        recyclerViewZiptContacts.setAdapter(phoneBookZiptContactsAdapter);

        // Reads the list from the host here because any earlier setPhoneBookZiptUsers call had no
        // adapter to update.
        setPhoneBookZiptUsers(((SignUp3Activity)getActivity()).getPhoneBookZiptContacts());

        // If saving finished before the view was built, the spinner is skipped; otherwise it spins
        // until setSyncDone shows the button.
        if (((SignUp3Activity)getActivity()).isSavingPhonebookZiptContactsDone()) {
            rlBtnContinue.setVisibility(View.VISIBLE);
            llSyncContacts.setVisibility(View.GONE);
        } else {
            rlBtnContinue.setVisibility(View.GONE);
            llSyncContacts.setVisibility(View.VISIBLE);

            Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_infinite);
            imgLoading.startAnimation(rotate);
        }

        rlBtnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), HomeActivity.class));
                // Finishing the host removes the sign-up screen from the back stack, so Back from
                // HomeActivity does not return here.
                getActivity().finish();
            }
        });

        Tools.initMixPanel(getContext());

        return rootView;
    }

    public void setPhoneBookZiptUsers(List<Users> phoneBookZiptUsers) {
        this.phoneBookZiptUsers = phoneBookZiptUsers;

        // Before onCreateView the adapter is null, so only the field changes.
        if (phoneBookZiptContactsAdapter != null)
            phoneBookZiptContactsAdapter.setData(phoneBookZiptUsers);
    }

    public void setSyncDone() {
        if (rlBtnContinue != null) {
            rlBtnContinue.setVisibility(View.VISIBLE);
            llSyncContacts.setVisibility(View.GONE);
        } else
            // views not inflated yet, try again shortly
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This is the only retry, posted on the calling thread's looper. If the views
                    // still do not exist after 200 ms, the call does nothing, and the button
                    // appears only if onCreateView later finds saving done on the host.
                    if (rlBtnContinue == null)
                        return;
                    rlBtnContinue.setVisibility(View.VISIBLE);
                    llSyncContacts.setVisibility(View.GONE);
                }
            }, 200);
    }
}
