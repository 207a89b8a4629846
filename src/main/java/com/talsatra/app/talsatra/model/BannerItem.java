/*
 * Parses the banner sides sent by the server into a list, in array order.
 */
package com.talsatra.app.talsatra.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A side of a banner that can be punched, given a white margin or a hem (type names which).
 */
public class BannerItem {
    public int id;
    public String title;
    public String type;

    static List<BannerItem> fromJson(JSONArray array) {
        List<BannerItem> items = new ArrayList<>();
        // A null array, as optJSONArray gives for a missing key, yields an empty list rather than
        // null.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            BannerItem item = new BannerItem();
            // Missing keys give id 0 and an empty title and type.
            item.id = json.optInt("id");
            item.title = json.optString("title");
            item.type = json.optString("type");
            items.add(item);
        }
        return items;
    }
}
