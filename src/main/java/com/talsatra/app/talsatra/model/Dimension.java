/*
 * Parses a product's predefined sizes from the server's JSON, in array order.
 */
package com.talsatra.app.talsatra.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A predefined size of a product in cm; scale multiplies the price of that size.
 */
public class Dimension {
    public int id;
    public String title;
    public double width;
    public double height;
    public double scale;

    public static List<Dimension> fromJson(JSONArray array) {
        List<Dimension> dimensions = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            Dimension dimension = new Dimension();
            dimension.id = json.optInt("id");
            dimension.title = json.optString("title");
            // A missing width or height reads as 0.
            dimension.width = json.optDouble("width", 0);
            dimension.height = json.optDouble("height", 0);
            // scale defaults to 1 rather than 0, so a size without a scale keeps its price. A
            // price of 10000 with scale 1.5 becomes 15000; with a missing scale it stays 10000.
            dimension.scale = json.optDouble("scale", 1);
            dimensions.add(dimension);
        }
        return dimensions;
    }
}
