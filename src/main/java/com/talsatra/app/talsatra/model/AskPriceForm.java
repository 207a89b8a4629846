/*
 * Reads a category's price-request form from the server and parses it into this object. It loads
 * either one full form by category id or the list of all forms at once. Both requests go through
 * HttpRequest.post with fromJson as the parser of the result, so every field value here comes only
 * from the server's JSON.
 */
package com.talsatra.app.talsatra.model;

import android.content.ContentValues;
import android.content.Context;

import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.common.callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The price-request form of one category: its fields (groups), whether the title is asked for
 * (else defaultTitle is sent) and whether the free text is required.
 */
public class AskPriceForm {
    public int categoryId;
    public String title;
    public boolean titleHidden;
    public boolean contentRequired;
    public String defaultTitle;
    public List<FormGroup> groups = new ArrayList<>();

    /**
     * Only category_id is required, because getInt throws when it is missing. The other keys fall
     * back to the org.json defaults (empty string, false), and a missing groups array leaves
     * groups empty.
     */
    private static AskPriceForm fromJson(JSONObject json) throws Exception {
        AskPriceForm form = new AskPriceForm();
        form.categoryId = json.getInt("category_id");
        form.title = json.optString("title");
        form.titleHidden = json.optBoolean("title_hidden");
        form.contentRequired = json.optBoolean("content_required");
        form.defaultTitle = json.optString("default_title");
        JSONArray groups = json.optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            form.groups.add(FormGroup.fromJson(groups.getJSONObject(i)));
        }
        return form;
    }

    public static void load(int categoryId, Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("category_id", categoryId);
        // The result is cast to a JSONObject, so the server must answer this request with an
        // object, not an array.
        HttpRequest.post(context, "askprice/form", params, callback, result -> fromJson((JSONObject) result));
    }

    /**
     * The categories a price can be asked for (category id and title only).
     */
    public static void loadAll(Context context, ResultCallback callback) {
        HttpRequest.post(context, "askprice/forms", new ContentValues(), callback, HttpRequest.list(AskPriceForm::fromJson));
    }
}
