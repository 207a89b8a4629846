/*
 * Parses one cart row and its product from the server's JSON.
 */
package com.talsatra.app.talsatra.model;

import org.json.JSONObject;

/**
 * One row of a cart. product.price and product.depositPrice are the row's prices (the server
 * multiplies the unit price by count), so a cart's total is their sum.
 */
public class CartItem {
    public int id;
    public int count;
    public ProductInfo product;

    public static class ProductInfo {
        public int id;
        public String title;
        public double price;
        public double depositPrice;
    }

    static CartItem fromJson(JSONObject json) {
        CartItem item = new CartItem();
        item.id = json.optInt("id");
        // count defaults to 0 when missing.
        item.count = json.optInt("count");
        JSONObject product = json.optJSONObject("product");
        // product is always created, even when the row has no product object, so callers can read
        // item.product without a null check. In that case it holds id 0, prices 0 and a null
        // title.
        item.product = new ProductInfo();
        if (product != null) {
            item.product.id = product.optInt("id");
            item.product.title = product.optString("title");
            item.product.price = product.optDouble("price", 0);
            item.product.depositPrice = product.optDouble("deposit_price", 0);
        }
        return item;
    }
}
