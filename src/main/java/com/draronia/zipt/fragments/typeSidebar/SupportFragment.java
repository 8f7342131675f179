/*
 * Builds the support screen with three tappable rows. The first opens a chooser to compose a
 * plain-text email, the second starts a live chat session behind a pre-chat form, and the third
 * opens the about screen. Each time the view is created, it sets an anonymous helpdesk identity
 * and loads the current user's name, email and phone into the chat visitor info, before any row
 * can be tapped. The soft keyboard is hidden both when the view is created and on each resume.
 */
package com.draronia.zipt.fragments.typeSidebar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.elvalio.itelmobiledialer.dialer.back.AboutActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.extendables.BaseFragment;
import com.draronia.zipt.utils.Tools;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.PreChatForm;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

public class SupportFragment extends BaseFragment {

    public static SupportFragment newInstance() {

        return new SupportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_support, container, false);

        RelativeLayout support = (RelativeLayout) rootView.findViewById(R.id.support);
        RelativeLayout conversation = (RelativeLayout) rootView.findViewById(R.id.conversation);
        RelativeLayout about = (RelativeLayout) rootView.findViewById(R.id.about);

        // The helpdesk SDK identity is global configuration. It is set to anonymous each time this
        // view is built, so no user credentials go with it.
        Identity anonymousIdentity = new AnonymousIdentity.Builder().build();
        ZendeskConfig.INSTANCE.setIdentity(anonymousIdentity);

        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_SEND with a text/plain type lets any mail-capable app handle the message,
                // and EXTRA_EMAIL takes an array of recipients.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new
                        String[] { "support@helpdesk.example" });
                // createChooser shows the app picker every time, even if the user has set a
                // default handler.
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));

            }
        });

        // Filled from the current user's profile so the chat session starts with their details
        // already known.
        VisitorInfo visitorData = new VisitorInfo.Builder()
                .name(GlobalMe.getMe().getName())
                .email(GlobalMe.getMe().getEmail())
                .phoneNumber(GlobalMe.getMe().getMyPhoneNumber())
                .build();

        ZopimChat.setVisitorInfo(visitorData);

        conversation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZiptApp.tracker().send(new HitBuilders.EventBuilder("Support", "Contacted Support").build());
                // REQUIRED_EDITABLE makes the user fill in name, email and phone, or keep or edit
                // any values already filled in, before the chat starts.
                PreChatForm preChatForm = new PreChatForm.Builder()
                        .name(PreChatForm.Field.REQUIRED_EDITABLE)
                        .email(PreChatForm.Field.REQUIRED_EDITABLE)
                        .phoneNumber(PreChatForm.Field.REQUIRED_EDITABLE)
                        .build();
                ZopimChat.SessionConfig config = new ZopimChat.SessionConfig().preChatForm(preChatForm);

                ZopimChatActivity.startActivity(getContext(), config);
            }
        });

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getContext().startActivity(new Intent(getActivity(), AboutActivity.class));

            }
        });

        Tools.hideKeyboard(getActivity());


        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        // Tracking is sent once per attach, not each time the screen comes back into view.
        super.onAttach(context);

        // Send Localytics screen
        Tools.sendLocalyticsScreen("Support");

    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView does not run again when returning from the email app, the chat or the about
        // screen, so the keyboard is also hidden here.
        Tools.hideKeyboard(getActivity());
    }
}
