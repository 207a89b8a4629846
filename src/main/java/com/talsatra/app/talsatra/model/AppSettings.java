/*
 * Keeps the company settings as one JSON object in private SharedPreferences. fetchSettings
 * replaces that object with the server's, setCompanyId and setCompanyName change single keys in
 * it, and load builds a new AppSettings from it on every call. Nothing is cached in memory here,
 * so every reader sees the last write. searchCompanies only builds AppSettings holding an id and a
 * name, and stores nothing.
 */
package com.talsatra.app.talsatra.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.common.callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The company's settings as the server last sent them, kept on the device in SharedPreferences
 * (the JSON object itself, under "settings").
 */
public class AppSettings {
    private static final String PREFS = "app_settings";

    /**
     * Filled by load from the stored object's keys of the same names, or by searchCompanies with
     * id and name only. Assigning these fields stores nothing.
     */
    public int companyId;
    public String companyName;
    public String title;
    public String logo;
    public String domain;
    public String host;
    public String address;
    public String phone;
    public String website;
    public String email;
    public String facebook;
    public String twitter;
    public String instagram;
    public String linkedin;
    public String telegram;
    public String textConfig;
    public boolean priceListEnabled;
    public boolean decimalSize;
    public boolean rulesEnabled;
    public String rulesPath;

    /** The stored settings, or null when none are saved. */
    public static AppSettings load(Context context) {
        JSONObject json = stored(context);
        // No stored text, or text that is not valid JSON, gives null, so callers must check before
        // use.
        if (json == null) return null;
        AppSettings settings = new AppSettings();
        settings.companyId = json.optInt("companyId");
        // A missing text key gives null rather than an empty string; missing numbers give 0 and
        // missing flags false.
        settings.companyName = json.optString("companyName", null);
        settings.title = json.optString("title", null);
        settings.logo = json.optString("logo", null);
        settings.domain = json.optString("domain", null);
        settings.host = json.optString("host", null);
        settings.address = json.optString("address", null);
        settings.phone = json.optString("phone", null);
        settings.website = json.optString("website", null);
        settings.email = json.optString("email", null);
        settings.facebook = json.optString("facebook", null);
        settings.twitter = json.optString("twitter", null);
        settings.instagram = json.optString("instagram", null);
        settings.linkedin = json.optString("linkedin", null);
        settings.telegram = json.optString("telegram", null);
        settings.textConfig = json.optString("textConfig", null);
        settings.priceListEnabled = json.optBoolean("priceListEnabled");
        settings.decimalSize = json.optBoolean("decimalSize");
        settings.rulesEnabled = json.optBoolean("rulesEnabled");
        settings.rulesPath = json.optString("rulesPath", null);
        return settings;
    }

    /**
     * The same as load: each call returns a new object read from storage.
     */
    public static AppSettings getInstance(Context context) {
        return load(context);
    }

    public static AppSettings getSettings(Context context) {
        return load(context);
    }

    /**
     * Writes into the stored object. Before any fetch this creates an object holding only this
     * key, and from then on load no longer returns null.
     */
    public static void setCompanyId(int companyId, Context context) {
        put(context, "companyId", companyId);
    }

    public static void setCompanyName(String companyName, Context context) {
        put(context, "companyName", companyName);
    }

    /**
     * Fetches the company's settings and stores them, so load returns them from then on. data is the
     * path of the company's price-list file.
     */
    public static void fetchSettings(final Context context, ResultCallback cb) {
        HttpRequest.post(context, "settings/get", new ContentValues(), cb, new HttpRequest.Parser() {
            @Override
            public Object parse(Object result) {
                JSONObject json = (JSONObject) result;
                // The server's object replaces the whole stored one, so keys written earlier by
                // setCompanyId or setCompanyName remain only if the server sends them too.
                prefs(context).edit().putString("settings", json.toString()).apply();
                // The callback's data is only the price-list path, or null when the key is
                // missing; the settings themselves are read through load.
                return json.optString("priceListFile", null);
            }
        });
    }

    /** data is the companies whose name holds the query, each as AppSettings (companyId, companyName). */
    public static void searchCompanies(String query, Context context, ResultCallback cb) {
        ContentValues params = new ContentValues();
        params.put("query", query);
        HttpRequest.post(context, "company/search", params, cb, result -> {
            org.json.JSONArray array = (org.json.JSONArray) result;
            java.util.List<AppSettings> companies = new java.util.ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                AppSettings company = new AppSettings();
                // getInt and getString throw on a missing id or name, unlike the opt calls in
                // load.
                company.companyId = array.getJSONObject(i).getInt("id");
                company.companyName = array.getJSONObject(i).getString("name");
                companies.add(company);
            }
            return companies;
        });
    }

    private static void put(Context context, String key, Object value) {
        JSONObject json = stored(context);
        try {
            // Stored text that cannot be parsed is read as null, so a write starts a new object
            // and drops that text.
            json = json == null ? new JSONObject() : json;
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // load already sees the change.
        prefs(context).edit().putString("settings", json.toString()).apply();
    }

    private static JSONObject stored(Context context) {
        String text = prefs(context).getString("settings", null);
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
