package com.draronia.zipt.models.nexmo;

/**
 * One app language offered in Settings: its ISO code (for the Locale) and its display name.
 */
public class Language {

    private String languageCode;
    private String languageName;

    public Language(String languageCode, String languageName) {
        this.languageCode = languageCode;
        this.languageName = languageName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getLanguageName() {
        return languageName;
    }
}
