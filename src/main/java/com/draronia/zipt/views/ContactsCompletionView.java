package com.draronia.zipt.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;
import com.draronia.zipt.R;
import com.draronia.zipt.database.models.Users;

/**
 * Recipient field: each chosen contact is shown as a chip with its name.
 */
public class ContactsCompletionView extends TokenCompleteTextView<Users> {

    public ContactsCompletionView(Context context) {
        super(context);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View getViewForObject(Users user) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        TextView tokenView = (TextView) inflater.inflate(R.layout.contact_token, (ViewGroup) getParent(), false);
        tokenView.setText(user.getName());
        return tokenView;
    }

    /**
     * Recipients are picked from the contact list, not typed: typed text becomes a contact without
     * a name, which the hosting fragments drop when it is added.
     */
    @Override
    protected Users defaultObject(String completionText) {
        return new Users();
    }
}
