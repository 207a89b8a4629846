/*
 * Fetches the support departments a ticket can go to, reading each item's title into name.
 */
package com.talsatra.app.talsatra.model;

import android.content.ContentValues;
import android.content.Context;

import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.common.callback.ResultCallback;

/**
 * A support department a ticket is addressed to.
 */
public class Department {
    public int id;
    public String name;

    public static void fetchAll(Context context, ResultCallback callback) {
        // Each listed item becomes one Department holding only id and name.
        HttpRequest.post(context, "ticket/departments", new ContentValues(), callback, HttpRequest.list(item -> {
            Department department = new Department();
            // getInt makes id required; a missing title leaves name empty.
            department.id = item.getInt("id");
            department.name = item.optString("title");
            return department;
        }));
    }
}
