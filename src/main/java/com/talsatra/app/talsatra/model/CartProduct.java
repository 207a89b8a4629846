/*
 * Parses a banner order's price breakdown. Every amount defaults to 0 when its key is missing, and
 * totalPrice is taken from the server as is rather than summed here.
 */
package com.talsatra.app.talsatra.model;

import org.json.JSONObject;

/**
 * The server's price of a banner order: print, waste and the services (white margin, punch, hem,
 * other options), the total and the deposit to pay now.
 */
public class CartProduct {
    public double printPrice;
    public double uselessPrice;
    public double whitePrice;
    public double punchPrice;
    public double lifaPrice;
    public double otherPrice;
    public double totalPrice;
    public boolean hasDeposit;
    public double depositAmount;

    static CartProduct fromJson(JSONObject json) {
        CartProduct price = new CartProduct();
        price.printPrice = json.optDouble("print_price", 0);
        price.uselessPrice = json.optDouble("useless_price", 0);
        price.whitePrice = json.optDouble("white_price", 0);
        price.punchPrice = json.optDouble("punch_price", 0);
        price.lifaPrice = json.optDouble("lifa_price", 0);
        price.otherPrice = json.optDouble("other_price", 0);
        price.totalPrice = json.optDouble("total_price", 0);
        price.depositAmount = json.optDouble("deposit_amount", 0);
        // hasDeposit is derived, not read: a deposit_amount of 25000 gives true, while 0, a
        // missing key or a negative amount gives false.
        price.hasDeposit = price.depositAmount > 0;
        return price;
    }
}
