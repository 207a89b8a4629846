/*
 * Reads the server's answer to a file upload, where a missing id becomes 0 and a missing url an
 * empty string.
 */
package com.talsatra.app.talsatra.model;

import org.json.JSONObject;

/**
 * Where the server keeps an uploaded file (url, relative to its file host), under its id.
 */
public class ImageUploadResult {
    public int id;
    public String url;

    /**
     * result must be a JSONObject, or the cast throws.
     */
    static ImageUploadResult fromJson(Object result) {
        JSONObject json = (JSONObject) result;
        ImageUploadResult upload = new ImageUploadResult();
        upload.id = json.optInt("id");
        upload.url = json.optString("url");
        return upload;
    }
}
