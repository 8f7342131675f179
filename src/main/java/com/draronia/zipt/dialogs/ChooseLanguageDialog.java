/*
 * Shows the entries of a string-array resource in a ListView. The tapped entry goes, as a Language
 * of code and name, to the listener set with setLanguageListener.
 */
package com.draronia.zipt.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.draronia.zipt.R;
import com.draronia.zipt.models.nexmo.Language;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the app languages (R.array.app_languages, "code,name" entries) and reports the tapped one.
 */
public class ChooseLanguageDialog extends DialogFragment {

    public interface OnLanguageSelected {
        void onLanguage(Language language);
    }

    /**
     * Optional; with none set, a tap only closes the dialog. It is a plain field read at tap time.
     */
    private OnLanguageSelected languageListener;

    public static ChooseLanguageDialog getInstance() {
        return new ChooseLanguageDialog();
    }

    public void setLanguageListener(OnLanguageSelected languageListener) {
        this.languageListener = languageListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_choose_language, container, false);

        // languages and names are filled in the same order, so a list position indexes both.
        final List<Language> languages = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (String element : getResources().getStringArray(R.array.app_languages)) {
            // Each entry needs a comma: the part before the first comma is the code, the next part
            // is the name, and anything after a second comma is dropped. For "en,English" the list
            // shows English and the listener gets Language("en", "English").
            String[] pair = element.split(",");
            languages.add(new Language(pair[0], pair[1]));
            names.add(pair[1]);
        }

        ListView lvLanguages = (ListView) view.findViewById(R.id.lv_languages);
        lvLanguages.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        lvLanguages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                dismiss();
                if (languageListener != null)
                    languageListener.onLanguage(languages.get(position));
            }
        });
        return view;
    }
}
