/*
 * Parses company pages from the server and fetches them for home's menu strip. Every request goes
 * through HttpRequest.post with a parser. The article, news and template lists all reuse
 * parseList, a single page uses parse, and fetchHomeData wraps the counts and the menu pages in a
 * HomeData.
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
 * A page of the company (static page, article, news or template; content is HTML, templateUrl the
 * template file's path), shown as an entry of home's menu strip. type is the page's kind (1 page,
 * 2 article, 3 news, 4 template); a strip entry made here (type 0) stands for the list of its id's
 * kind.
 */
public class MenuItem {
    public int id;
    public int type;
    public String title;
    public String content;
    public String templateUrl;

    /**
     * Leaves type at 0, which marks a strip entry made on the device rather than a parsed page.
     */
    public MenuItem(String title, int id) {
        this.title = title;
        this.id = id;
    }

    private static MenuItem parse(JSONObject json) {
        MenuItem item = new MenuItem(json.optString("title"), json.optInt("id"));
        // A page with no type is taken as a static page, type 1.
        item.type = json.optInt("type", 1);
        item.content = json.optString("content");
        item.templateUrl = json.optString("template_url");
        return item;
    }

    private static List<MenuItem> parseList(Object result) {
        JSONArray array = (JSONArray) result;
        List<MenuItem> items = new ArrayList<>();
        // A null array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(parse(array.optJSONObject(i)));
        }
        return items;
    }

    /** data is HomeData. */
    public static void fetchHomeData(Context context, ResultCallback callback) {
        HttpRequest.post(context, "home/data", new ContentValues(), callback, result -> {
            JSONObject json = (JSONObject) result;
            // The menu pages come from the menu_items array of the same answer. When that array is
            // absent, the list is empty rather than null.
            return new HomeData(json.optInt("articles_count"), json.optInt("news_count"),
                    json.optInt("templates_count"), parseList(json.optJSONArray("menu_items")));
        });
    }

    public static void getArticles(Context context, ResultCallback callback) {
        // The three list requests differ only in their endpoint; each sends no parameters and
        // answers with a List of MenuItem.
        HttpRequest.post(context, "page/articles", new ContentValues(), callback, MenuItem::parseList);
    }

    public static void getNews(Context context, ResultCallback callback) {
        HttpRequest.post(context, "page/news", new ContentValues(), callback, MenuItem::parseList);
    }

    public static void getTemplates(Context context, ResultCallback callback) {
        HttpRequest.post(context, "page/templates", new ContentValues(), callback, MenuItem::parseList);
    }

    /** data is the page. */
    public static void getStaticPage(Context context, ResultCallback callback, int pageId) {
        ContentValues params = new ContentValues();
        params.put("page_id", pageId);
        HttpRequest.post(context, "page/get", params, callback, result -> parse((JSONObject) result));
    }
}
