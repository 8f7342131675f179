/*
 * Holds fixed lookup data: a single unmodifiable map from two-letter country code to country name,
 * filled once in the static initializer when the class loads.
 */
package com.draronia.zipt.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fixed app data.
 */
public class Const {

    /**
     * Countries (ISO code to name) whose users get the third-tier top-up offers.
     */
    public static final Map<String, String> TIER_3_COUNTRIES;

    static {
        Map<String, String> countries = new HashMap<>();
        countries.put("BD", "Bangladesh");
        countries.put("EG", "Egypt");
        countries.put("GH", "Ghana");
        countries.put("IN", "India");
        countries.put("ID", "Indonesia");
        countries.put("KE", "Kenya");
        countries.put("MA", "Morocco");
        countries.put("NG", "Nigeria");
        countries.put("PK", "Pakistan");
        countries.put("PH", "Philippines");
        countries.put("LK", "Sri Lanka");
        countries.put("VN", "Vietnam");
        // Wrapping makes any put or remove on TIER_3_COUNTRIES throw
        // UnsupportedOperationException, and the backing HashMap is reachable only inside this
        // block.
        TIER_3_COUNTRIES = Collections.unmodifiableMap(countries);
    }
}
