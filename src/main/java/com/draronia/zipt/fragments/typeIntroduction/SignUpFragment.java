/*
 * Collects the sign-up name, e-mail, country and phone number, and hands Google sign-in, country
 * choice and continuing back to SignUp3Activity. The activity may push a name or number in before
 * the view exists. Those values wait in fields and are copied into the inputs by onCreateView. The
 * getters read the inputs once they exist, and the stored values before that. The country list is
 * parsed from a string array and preselected from a saved ISO code or the device locale.
 */
package com.draronia.zipt.fragments.typeIntroduction;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.draronia.zipt.R;
import com.draronia.zipt.SignUp3Activity;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.models.Country;

import java.util.Locale;

/**
 * Sign-up form of SignUp3Activity: name, e-mail, country and phone number, a Google sign-in that
 * prefills the name, and Continue, which starts the phone verification.
 */
public class SignUpFragment extends Fragment {

    private EditText etName;
    private EditText etEmail;
    private EditText etPhoneNumber;
    private Spinner spinnerCountry;
    // Entries "name,iso,phone code" of R.array.countries_phone_iso.
    private String[] countries;
    // The activity may fill the form before the view exists; these are applied in onCreateView.
    private String name;
    private String number;

    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);
        etName = (EditText) rootView.findViewById(R.id.et_name);
        etEmail = (EditText) rootView.findViewById(R.id.et_email);
        etPhoneNumber = (EditText) rootView.findViewById(R.id.et_phone_number);
        spinnerCountry = (Spinner) rootView.findViewById(R.id.spinner_country);

        if (name != null)
            etName.setText(name);
        if (number != null)
            etPhoneNumber.setText(number);

        countries = getResources().getStringArray(R.array.countries_phone_iso);
        String[] countryNames = new String[countries.length];
        // A country already chosen (the pre-filled path stores it through selectCountry) is kept;
        // otherwise the device's country is offered first.
        String isoCode = ZiptApp.getSharedPreferences().getCustomString("MyCountryIsoCode");
        if (TextUtils.isEmpty(isoCode))
            isoCode = Locale.getDefault().getCountry();
        int selected = 0;
        for (int i = 0; i < countries.length; i++) {
            // Each entry is split on commas into name, ISO code and phone code; e.g. "Name,XX,12"
            // is shown as "Name (+12)".
            String[] fields = countries[i].split(",");
            countryNames[i] = fields[0] + " (+" + fields[2] + ")";
            // If several entries share the ISO code the last one wins; with no match the first
            // entry stays selected.
            if (fields[1].equalsIgnoreCase(isoCode))
                selected = i;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, countryNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCountry.setAdapter(adapter);
        spinnerCountry.setSelection(selected);
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each chosen entry is rebuilt as a Country and passed to the activity, which must
                // be a SignUp3Activity or the cast fails.
                String[] fields = countries[position].split(",");
                ((SignUp3Activity) getActivity()).selectCountry(new Country(fields[0], fields[1], fields[2]));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        rootView.findViewById(R.id.btn_google_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SignUp3Activity) getActivity()).onGoogleSignIn();
            }
        });
        rootView.findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name is checked before phone number, so only the first empty one gets an error,
                // shown as its hint text. E-mail is not checked.
                if (TextUtils.isEmpty(getName())) {
                    etName.setError(etName.getHint());
                } else if (TextUtils.isEmpty(getNaionalPhoneNumber())) {
                    etPhoneNumber.setError(etPhoneNumber.getHint());
                } else {
                    ((SignUp3Activity) getActivity()).onContinueAfterSignIn();
                }
            }
        });
        return rootView;
    }

    public String getName() {
        // Returns the trimmed text from the field once the view exists, and the stored value
        // before that.
        return etName != null ? etName.getText().toString().trim() : name;
    }

    public String getEmail() {
        // Returns null before the view exists, since no e-mail is stored.
        return etEmail != null ? etEmail.getText().toString().trim() : null;
    }

    public String getNaionalPhoneNumber() {
        return etPhoneNumber != null ? etPhoneNumber.getText().toString().trim() : number;
    }

    public void setName(String name) {
        // Stored so that onCreateView can apply it if the view doesn't exist yet.
        this.name = name;
        if (etName != null)
            etName.setText(name);
    }

    public void setUserName(String userName) {
        // Behaves exactly like setName.
        setName(userName);
    }

    public void setUserNumber(String formattedNumber) {
        // Stored so that onCreateView can apply it if the view doesn't exist yet; the text is used
        // as given.
        this.number = formattedNumber;
        if (etPhoneNumber != null)
            etPhoneNumber.setText(formattedNumber);
    }
}
