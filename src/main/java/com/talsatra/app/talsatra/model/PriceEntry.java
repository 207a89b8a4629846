/*
 * Loads the price list of one category and turns each row into a PriceEntry with public fields;
 * nothing else in the file holds state.
 */
package com.talsatra.app.talsatra.model;

import android.content.ContentValues;
import android.content.Context;

import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.common.callback.ResultCallback;

/**
 * One row of a category's price list. It points at a product, or at a banner product when type
 * is 2; link, when set, is an address shown with the row.
 */
public class PriceEntry {
    public int id;
    public int type;
    public String title;
    public double price;
    public String link;

    public static void getPrices(int productId, Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        // The value passed in is sent under the key category_id.
        params.put("category_id", productId);
        HttpRequest.post(context, "pricelist/prices", params, callback, HttpRequest.list(item -> {
            PriceEntry entry = new PriceEntry();
            // getInt, unlike the opt calls around it, throws when id is missing or not a number,
            // so such a row is never turned into an entry with id 0.
            entry.id = item.getInt("id");
            entry.type = item.optInt("type");
            entry.title = item.optString("title");
            entry.price = item.optDouble("price", 0);
            entry.link = item.optString("link");
            return entry;
        }));
    }
}
