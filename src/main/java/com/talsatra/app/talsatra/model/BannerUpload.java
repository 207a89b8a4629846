/*
 * Holds the server's reading of an uploaded banner file. fromJson is the only writer, since the
 * fields are private and have getters only.
 */
package com.talsatra.app.talsatra.model;

import org.json.JSONObject;

/**
 * The server's reading of an uploaded banner file: its print size in metres (custom when the
 * customer may change it) and the code the file is kept under.
 */
public class BannerUpload {
    private double width;
    private double height;
    private boolean customSize;
    private String productCode;

    static BannerUpload fromJson(JSONObject json) {
        BannerUpload upload = new BannerUpload();
        // A missing width or height reads as 0, so callers see 0 metres rather than an error.
        upload.width = json.optDouble("width", 0);
        upload.height = json.optDouble("height", 0);
        // A missing custom_size reads as false.
        upload.customSize = json.optBoolean("custom_size");
        upload.productCode = json.optString("product_code");
        return upload;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public boolean isCustomSize() {
        return customSize;
    }

    public String getProductCode() {
        return productCode;
    }
}
