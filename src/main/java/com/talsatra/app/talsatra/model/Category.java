/*
 * Builds the category tree from the server. parseList turns a JSON array into categories with
 * their sub-categories and products, and the three requests use it for the full tree, one
 * category's content and the trail down to a category. parseList takes an Object so it can be
 * passed directly as a request's parser.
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
 * A product category with its sub-categories and products. As a tile it opens itself (type 2).
 */
public class Category extends CategoryItem {
    public List<Category> children = new ArrayList<>();
    public List<Product> products = new ArrayList<>();

    public Category() {
        // Sets the inherited tile type, so every parsed category, at any depth, is a type 2 tile.
        type = 2;
    }

    private static List<Category> parseList(Object result) {
        JSONArray array = (JSONArray) result;
        List<Category> categories = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            Category category = new Category();
            category.id = json.optInt("id");
            category.title = json.optString("title");
            category.image = json.optString("image");
            // parseList calls itself on children. A category without a children array gets an
            // empty list, which ends the recursion at that depth.
            category.children = parseList(json.optJSONArray("children"));
            category.products = Product.fromJson(json.optJSONArray("products"));
            categories.add(category);
        }
        return categories;
    }

    /** data is the top categories, each with its children and products. */
    public static void fetchCategories(Context context, ResultCallback callback) {
        HttpRequest.post(context, "category/list", new ContentValues(), callback, Category::parseList);
    }

    /** data is a list of two lists: the category's sub-categories and its products. */
    public static void fetchCategoryContent(int categoryId, Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("category_id", categoryId);
        HttpRequest.post(context, "category/content", params, callback, result -> {
            JSONObject json = (JSONObject) result;
            // Index 0 holds the sub-categories and index 1 the products; callers read the two
            // lists by position.
            List<List> content = new ArrayList<>();
            content.add(parseList(json.optJSONArray("categories")));
            content.add(Product.fromJson(json.optJSONArray("products")));
            return content;
        });
    }

    /** data is the trail of categories from the top down to this one. */
    public static void load(int categoryId, Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("category_id", categoryId);
        // The path result is parsed as a tree too, so any children the server nests in a trail
        // entry are kept.
        HttpRequest.post(context, "category/path", params, callback, Category::parseList);
    }
}
