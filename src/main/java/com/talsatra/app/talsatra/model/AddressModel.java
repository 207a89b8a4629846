/*
 * Reads the user's addresses from the server as a list of these objects and sends one back to be
 * stored, using the same field names both ways.
 */
package com.talsatra.app.talsatra.model;

import android.content.ContentValues;
import android.content.Context;

import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.common.callback.ResultCallback;

/**
 * A delivery address of the user. id 0 is an address not saved yet.
 */
public class AddressModel {
    public int id;
    public String title;
    public String province;
    public String city;
    public String district;
    public String street;
    public String details;
    public String mobile;

    /** data is the user's addresses. */
    public static void fetchAll(Context context, ResultCallback callback) {
        // Each address object in the list is mapped field by field: a missing text field becomes
        // an empty string and a missing id becomes 0.
        HttpRequest.post(context, "address/list", new ContentValues(), callback, HttpRequest.list(json -> {
            AddressModel address = new AddressModel();
            address.id = json.optInt("id");
            address.title = json.optString("title");
            address.province = json.optString("province");
            address.city = json.optString("city");
            address.district = json.optString("district");
            address.street = json.optString("street");
            address.details = json.optString("details");
            address.mobile = json.optString("mobile");
            return address;
        }));
    }

    /** Adds the address, or changes it when it has an id. */
    public void save(Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        // Every field is sent each time, so the server gets the whole address rather than only the
        // changed parts. Null fields are put as null values.
        params.put("id", id);
        params.put("title", title);
        params.put("province", province);
        params.put("city", city);
        params.put("district", district);
        params.put("street", street);
        params.put("details", details);
        params.put("mobile", mobile);
        HttpRequest.post(context, "address/save", params, callback, null);
    }

    /** As a list row: the title, then city and street. */
    @Override
    public String toString() {
        // A null field prints as "null". An address from fetchAll never has null fields, but one
        // built by hand may.
        return title + " - " + city + "، " + street;
    }
}
