/*
 * One count row as parsed from the server's JSON; a missing id or count reads as 0.
 */
package com.talsatra.app.talsatra.model;

import org.json.JSONObject;

/**
 * One row of a count list: the count the customer sees and the id of that row's price.
 */
public class CountOption {
    public int id;
    public int count;

    static CountOption fromJson(JSONObject json) {
        CountOption option = new CountOption();
        option.id = json.optInt("id");
        option.count = json.optInt("count");
        return option;
    }
}
