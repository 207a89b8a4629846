/*
 * Loads price-list categories from the server, either the top level or the children of one
 * category. Each item is parsed into this Serializable record, so it can travel in an Intent or
 * Bundle.
 */
package com.talsatra.app.talsatra.model;

import android.content.ContentValues;
import android.content.Context;

import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.common.callback.ResultCallback;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A price-list category. Categories with sub-categories open a grid of them, the others their
 * price entries.
 */
public class CategoryModel implements Serializable {
    public int id;
    public String title;
    public boolean hasSubcategories;

    /**
     * getInt makes id required; a missing title gives an empty string and a missing
     * has_subcategories gives false.
     */
    private static CategoryModel fromJson(JSONObject item) throws Exception {
        CategoryModel category = new CategoryModel();
        category.id = item.getInt("id");
        category.title = item.optString("title");
        category.hasSubcategories = item.optBoolean("has_subcategories");
        return category;
    }

    /** The top categories of the price list. */
    public static void getPriceList(Context context, ResultCallback callback) {
        HttpRequest.post(context, "pricelist/categories", new ContentValues(), callback, HttpRequest.list(CategoryModel::fromJson));
    }

    /** The sub-categories of one category. */
    public static void getCategories(Context context, int categoryId, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("category_id", categoryId);
        // Uses the same path as getPriceList; only the category_id parameter sets the two requests
        // apart.
        HttpRequest.post(context, "pricelist/categories", params, callback, HttpRequest.list(CategoryModel::fromJson));
    }
}
