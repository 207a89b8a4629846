/*
 * Option chosen on an order item, parsed from JSON by OrderItem.fromJson and copyable through a
 * public clone.
 */
package com.talsatra.app.talsatra.model;

import org.json.JSONObject;

/**
 * An option chosen on an order item. A type 8 option holds a JSON object of values.
 */
public class OrderOption implements Cloneable {
    public int optionId;
    public int type;
    public String label;
    public String value;

    static OrderOption fromJson(JSONObject json) {
        OrderOption option = new OrderOption();
        option.optionId = json.optInt("option_id");
        option.type = json.optInt("type");
        option.label = json.optString("label");
        option.value = json.optString("value");
        return option;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
