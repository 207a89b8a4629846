/*
 * Normalizes digit text into a number: Persian and Arabic-Indic digits are rewritten as ASCII,
 * thousands separators are dropped and the Arabic decimal separator becomes a dot.
 */
package com.talsatra.app.talsatra.common.util;

import org.json.JSONObject;

/**
 * Reads numbers out of typed text and server JSON. Empty or unreadable text counts as 0.
 */
public class AmountParser {

    /** "12,500" or "۱۲۵۰۰" -> 12500. */
    public static int toInt(String text) {
        // The cast truncates toward zero, so "12.9" gives 12; values beyond the int range clamp to
        // its limits.
        return (int) toDouble(text);
    }

    public static double toDouble(String text) {
        if (text == null) return 0;
        StringBuilder digits = new StringBuilder();
        for (char c : text.trim().toCharArray()) {
            if (c >= '۰' && c <= '۹') digits.append((char) ('0' + c - '۰'));
            else if (c >= '٠' && c <= '٩') digits.append((char) ('0' + c - '٠'));
            else if (c != ',' && c != '٬') digits.append(c == '٫' ? '.' : c);
        }
        // Any other character stays as it is, so "12 500" or "abc" fails to parse and yields 0.
        try {
            return Double.parseDouble(digits.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The count under key, a number or numeric text; 0 when missing. */
    public static int getCount(JSONObject json, String key) {
        // optString gives "" for a missing key, which parses to 0.
        return toInt(json.optString(key));
    }

    /** The value under key as text; "" when missing. */
    public static String getString(JSONObject json, String key) {
        return json.optString(key);
    }
}
