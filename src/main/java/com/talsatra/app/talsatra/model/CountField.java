/*
 * Parses how each of a product's counts is entered, each field with its list of count options.
 */
package com.talsatra.app.talsatra.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * How a product's count is entered: type 0 or 1 a number field, 2 a list of counts (options).
 */
public class CountField {
    public int type;
    public List<CountOption> options = new ArrayList<>();

    public static List<CountField> fromJson(JSONArray array) {
        List<CountField> fields = new ArrayList<>();
        // A null array yields an empty list. Options are read for every type, so a number field
        // can carry them too.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            CountField field = new CountField();
            // A missing type reads as 0, which is a number field.
            field.type = json.optInt("type");
            JSONArray options = json.optJSONArray("options");
            for (int j = 0; options != null && j < options.length(); j++) {
                field.options.add(CountOption.fromJson(options.optJSONObject(j)));
            }
            fields.add(field);
        }
        return fields;
    }
}
