/*
 * Parses carts and their delivery methods from the server and wraps the cart requests: count,
 * current cart, row changes, one placed cart, history, delivery types and placing the cart. Every
 * request posts through HttpRequest with a parser. The parsers that build a whole cart all go
 * through the private fromJson, which builds each row through CartItem.fromJson and the delivery
 * through Delivery.fromJson.
 */
package com.talsatra.app.talsatra.model;

import android.content.ContentValues;
import android.content.Context;

import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.common.callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's cart, or one of the carts placed before it: its rows, and once placed its code, date,
 * status, discount, final price and delivery. The server keeps the cart of the logged-in user.
 */
public class CartResponse {
    /**
     * Cart statuses: 0 open, 1 placed, 2 paid, 3 sent, 4 cancelled.
     */
    private static final String[] STATUS_NAMES = {"باز", "ثبت شده", "پرداخت شده", "ارسال شده", "لغو شده"};

    public int id;
    public List<CartItem> items = new ArrayList<>();
    public String code;
    public String paidDate;
    /**
     * status indexes STATUS_NAMES; read it through getStatusName, which guards the range.
     */
    public int status;
    public String discountCode;
    public double discountPrice;
    public double finalPrice;
    /**
     * null when the cart JSON has no delivery object.
     */
    public Delivery delivery;

    /**
     * A way of sending a placed cart with its price, and where it goes.
     */
    public static class Delivery {
        public int id;
        public String name;
        public double price;
        public String trackingCode;
        public String province;
        public String city;
        public String district;
        public String street;
        public String details;

        /**
         * Every key is optional: strings default to empty, id to 0 and price to 0.
         */
        static Delivery fromJson(JSONObject json) {
            Delivery delivery = new Delivery();
            delivery.id = json.optInt("id");
            delivery.name = json.optString("name");
            delivery.price = json.optDouble("price", 0);
            delivery.trackingCode = json.optString("tracking_code");
            delivery.province = json.optString("province");
            delivery.city = json.optString("city");
            delivery.district = json.optString("district");
            delivery.street = json.optString("street");
            delivery.details = json.optString("details");
            return delivery;
        }

        /**
         * Returns name, so a Delivery printed through toString, as in a list or spinner adapter,
         * reads as its name.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    public static String getStatusName(int status) {
        // Any status outside 0..4 gives "-". For example, 5 and -1 both return "-", while 2
        // returns the third name.
        return status >= 0 && status < STATUS_NAMES.length ? STATUS_NAMES[status] : "-";
    }

    /**
     * data is the number of rows in the cart.
     */
    public static void fetchCart(Context context, ResultCallback callback) {
        // Despite the method's name, the result is a JSON number that intValue truncates, not a
        // cart.
        HttpRequest.post(context, "cart/count", new ContentValues(), callback, result -> ((Number) result).intValue());
    }

    public static void getCart(Context context, ResultCallback callback) {
        // No id is sent; the result must be a JSON object, parsed as a whole cart with its rows.
        HttpRequest.post(context, "cart/get", new ContentValues(), callback, result -> fromJson((JSONObject) result));
    }

    /**
     * data is the changed row as an OrderItem2.
     */
    public static void updateItemCount(Context context, int itemId, int count, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("item_id", itemId);
        params.put("count", count);
        // Only the changed row comes back, as an OrderItem2 built from the result object, so the
        // totals of a CartResponse already held are not updated by this call.
        HttpRequest.post(context, "cart/update", params, callback, result -> new OrderItem2((JSONObject) result));
    }

    public static void removeItem(Context context, int itemId, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("item_id", itemId);
        HttpRequest.post(context, "cart/remove", params, callback, null);
    }

    public static void getCartDetails(Context context, int orderId, ResultCallback callback) {
        ContentValues params = new ContentValues();
        // The orderId argument goes out under the key cart_id.
        params.put("cart_id", orderId);
        HttpRequest.post(context, "cart/detail", params, callback, result -> fromJson((JSONObject) result));
    }

    /**
     * data is the list of the user's placed carts, newest first.
     */
    public static void getCartHistory(Context context, ResultCallback callback) {
        HttpRequest.post(context, "cart/history", new ContentValues(), callback, HttpRequest.list(CartResponse::fromJson));
    }

    /**
     * data is the list of the ways a cart can be sent.
     */
    public static void getDeliveryTypes(Context context, ResultCallback callback) {
        HttpRequest.post(context, "cart/delivery-types", new ContentValues(), callback, HttpRequest.list(Delivery::fromJson));
    }

    /**
     * Places the cart for sending to the address; data is the placed cart.
     */
    public static void finalizeCart(Context context, int addressId, int deliveryId, String discountCode, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("address_id", addressId);
        params.put("delivery_id", deliveryId);
        // discountCode is put as given, null included; ContentValues stores a null value for the
        // key.
        params.put("discount_code", discountCode);
        HttpRequest.post(context, "cart/finalize", params, callback, result -> fromJson((JSONObject) result));
    }

    /**
     * Every key is optional: numbers default to 0, strings to empty, a missing items array leaves
     * items empty and a missing delivery leaves delivery null. The same parser serves the open
     * cart, a placed cart and each history entry, so fields such as code or paidDate are empty
     * whenever the server leaves them out.
     */
    private static CartResponse fromJson(JSONObject json) {
        CartResponse cart = new CartResponse();
        cart.id = json.optInt("id");
        cart.code = json.optString("code");
        cart.paidDate = json.optString("paid_date");
        cart.status = json.optInt("status");
        cart.discountCode = json.optString("discount_code");
        cart.discountPrice = json.optDouble("discount_price", 0);
        cart.finalPrice = json.optDouble("final_price", 0);
        JSONArray items = json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            cart.items.add(CartItem.fromJson(items.optJSONObject(i)));
        }
        JSONObject delivery = json.optJSONObject("delivery");
        cart.delivery = delivery == null ? null : Delivery.fromJson(delivery);
        return cart;
    }
}
