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
 * A support department a ticket is addressed to.
 */
public class Department {
    public int id;
    public String name;

    public static void fetchAll(Context context, ResultCallback callback) {
        HttpRequest.post(context, "ticket/departments", new ContentValues(), callback, result -> {
            JSONArray array = (JSONArray) result;
            List<Department> departments = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Department department = new Department();
                department.id = item.getInt("id");
                department.name = item.optString("title");
                departments.add(department);
            }
            return departments;
        });
    }
}
