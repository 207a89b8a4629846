/*
 * Parses the galleries of a product from a JSON array, each gallery with its own images and
 * choices lists built by GalleryImage.fromJson.
 */
package com.talsatra.app.talsatra.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A gallery. For a banner its images are the ones to choose from; for a product order the
 * customer picks from choices, and images holds the picked ones.
 */
public class GalleryItem {
    public int id;
    public String title;
    public boolean required;
    /**
     * Starts empty, so a gallery built without fromJson never has a null list.
     */
    public List<GalleryImage> images = new ArrayList<>();
    public List<GalleryImage> choices = new ArrayList<>();

    public static List<GalleryItem> fromJson(JSONArray array) {
        List<GalleryItem> galleries = new ArrayList<>();
        // A null array gives an empty list. A missing images or choices array gives an empty list
        // for that field rather than null, because GalleryImage.fromJson accepts null.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            GalleryItem gallery = new GalleryItem();
            gallery.id = json.optInt("id");
            gallery.title = json.optString("title");
            gallery.required = json.optBoolean("required");
            gallery.images = GalleryImage.fromJson(json.optJSONArray("images"));
            gallery.choices = GalleryImage.fromJson(json.optJSONArray("choices"));
            galleries.add(gallery);
        }
        return galleries;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<GalleryImage> getImages() {
        return images;
    }
}
