/*
 * Read-only view of one row of a count update, filled from JSON by a package-private constructor
 * and exposed only through getters.
 */
package com.talsatra.app.talsatra.model;

import org.json.JSONObject;

/**
 * A cart row after its count changed: the new count with the price and deposit the server worked
 * out for it.
 */
public class OrderItem2 {
    private final int itemId;
    private final int count;
    private final double price;
    private final double depositPrice;

    /**
     * Absent keys leave the matching field at 0, so a missing price or deposit_price comes out as
     * 0.0 rather than failing.
     */
    OrderItem2(JSONObject json) {
        itemId = json.optInt("id");
        count = json.optInt("count");
        price = json.optDouble("price", 0);
        depositPrice = json.optDouble("deposit_price", 0);
    }

    public int getItemId() {
        return itemId;
    }

    public int getCount() {
        return count;
    }

    public double getPrice() {
        return price;
    }

    public double getDepositPrice() {
        return depositPrice;
    }
}
