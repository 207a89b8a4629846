/*
 * Fetches the home slides with an empty request and maps each row to a Slider with public fields.
 */
package com.talsatra.app.talsatra.model;

import android.content.ContentValues;
import android.content.Context;

import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.common.callback.ResultCallback;

/**
 * A slide of home's slider. actionType: 0 none, 1 link, 2 product, 3 category, 4 banner service,
 * 5 page; targetId is the product, category or page.
 */
public class Slider {
    public String imageUrl;
    public int actionType;
    public int targetId;
    public String title;
    public String link;

    /** data is the slides in their order. */
    public static void fetchSliders(Context context, ResultCallback callback) {
        // Missing keys give an empty string for text and 0 for numbers. A slide without
        // action_type therefore gets action type 0, which the class comment lists as none.
        HttpRequest.post(context, "home/sliders", new ContentValues(), callback, HttpRequest.list(json -> {
            Slider slider = new Slider();
            slider.imageUrl = json.optString("image_url");
            slider.actionType = json.optInt("action_type");
            slider.targetId = json.optInt("target_id");
            slider.title = json.optString("title");
            slider.link = json.optString("link");
            return slider;
        }));
    }
}
