/*
 * Turns one order line from the server's JSON into public fields. The chosen options are each
 * parsed by OrderOption.fromJson, and the gallery images are read as plain strings through
 * HttpRequest.strings.
 */
package com.talsatra.app.talsatra.model;

import com.talsatra.app.talsatra.base.network.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A line of an order: the product, count and size, the chosen options and the gallery images.
 */
public class OrderItem {
    public int id;
    public String productName;
    public int count;
    public String unit;
    public double width;
    public double height;
    public String description;
    public List<OrderOption> options = new ArrayList<>();
    public List<String> galleries = new ArrayList<>();

    /**
     * Missing keys give the org.json defaults: 0 for id and count, an empty string for text, and 0
     * for width and height through the explicit fallback.
     */
    static OrderItem fromJson(JSONObject json) {
        OrderItem item = new OrderItem();
        item.id = json.optInt("id");
        item.productName = json.optString("product_name");
        item.count = json.optInt("count");
        item.unit = json.optString("unit");
        item.width = json.optDouble("width", 0);
        item.height = json.optDouble("height", 0);
        item.description = json.optString("description");
        JSONArray options = json.optJSONArray("options");
        // The null check sits in the loop condition, so an item without an options array keeps the
        // empty list it was created with.
        for (int i = 0; options != null && i < options.length(); i++) {
            item.options.add(OrderOption.fromJson(options.optJSONObject(i)));
        }
        item.galleries = HttpRequest.strings(json.optJSONArray("galleries"));
        return item;
    }
}
