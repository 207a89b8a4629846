/*
 * Parses a banner product and drives the order wizard's server calls. Each call is posted through
 * HttpRequest with a parser that turns the JSON answer into the object the callback receives.
 * loadProduct fills a GalleryRepository, uploadFile returns a BannerUpload and getGalleries
 * returns a list of GalleryItem. calculatePrice and addToCart share orderParams, so the price
 * request and the cart order are built from the same fields; addToCart only adds the upload code,
 * the gallery image and the product title. Nothing is cached, so every call is a fresh request.
 */
package com.talsatra.app.talsatra.model;

import android.content.ContentValues;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.data.FileData;
import com.talsatra.app.talsatra.common.widget.form.ProductOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A banner product as the order wizard needs it, and the wizard's requests: the product, the file
 * upload, the galleries, the price and adding the order to the cart. fileFormats is the HTML help
 * of the file page, details the label of the count, description whether the size may be changed.
 */
public class GalleryRepository {
    public int productId;
    public String title;
    public int status;
    public String fileFormats;
    /**
     * The lists start empty, so an instance made without loadProduct still has no null list.
     */
    public List<String> frontFiles = new ArrayList<>();
    public List<String> backFiles = new ArrayList<>();
    public List<ProductOptionGroup> productOptions = new ArrayList<>();
    public String details;
    public boolean description;
    public List<BannerItem> banners = new ArrayList<>();

    /** data is the GalleryRepository of the product. */
    public static void loadProduct(int productId, Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("product_id", productId);
        HttpRequest.post(context, "banner/product", params, callback, new HttpRequest.Parser() {
            @Override
            public Object parse(Object result) {
                // The answer is cast to a JSONObject, so an answer of a different shape fails
                // inside the parser.
                JSONObject json = (JSONObject) result;
                GalleryRepository product = new GalleryRepository();
                product.productId = json.optInt("id");
                product.title = json.optString("title");
                product.status = json.optInt("status");
                product.fileFormats = json.optString("file_formats");
                product.frontFiles = HttpRequest.strings(json.optJSONArray("front_files"));
                product.backFiles = HttpRequest.strings(json.optJSONArray("back_files"));
                product.productOptions = ProductOptionGroup.fromJson(json.optJSONArray("option_groups"));
                product.details = json.optString("details");
                // The server's editable flag is stored in description.
                product.description = json.optBoolean("editable");
                product.banners = BannerItem.fromJson(json.optJSONArray("banners"));
                return product;
            }
        });
    }

    /** The customer's banner file; data is its BannerUpload. */
    public static void uploadFile(int itemId, FileData file, Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        // The item id is sent as product_id. An IOException while attaching the file is reported
        // through onError with its message, and no request is made.
        params.put("product_id", itemId);
        try {
            AskPrice.putFile(params, "file", file.file, file.name, file.mimeType);
        } catch (IOException e) {
            callback.onError(e.getMessage());
            return;
        }
        HttpRequest.post(context, "banner/upload", params, callback, new HttpRequest.Parser() {
            @Override
            public Object parse(Object result) {
                return BannerUpload.fromJson((JSONObject) result);
            }
        });
    }

    /** data is the product's galleries (List of GalleryItem). */
    public static void getGalleries(int productId, Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("product_id", productId);
        HttpRequest.post(context, "banner/galleries", params, callback, new HttpRequest.Parser() {
            @Override
            public Object parse(Object result) {
                // This endpoint answers with a JSON array, not an object.
                return GalleryItem.fromJson((JSONArray) result);
            }
        });
    }

    /** data is the CartProduct with the order's prices. */
    public static void calculatePrice(int productId, String title, int quantity, String description, GallerySize size,
                                      SparseIntArray punch, SparseBooleanArray lifa, SparseIntArray white, int direction,
                                      List<ProductOption> options, Context context, ResultCallback callback) {
        // Uses the same parameters as addToCart except the code, image and title, so the price is
        // asked for with exactly the fields the cart order will carry.
        ContentValues params = orderParams(productId, title, quantity, description, size, punch, lifa, white, direction, options);
        HttpRequest.post(context, "banner/price", params, callback, new HttpRequest.Parser() {
            @Override
            public Object parse(Object result) {
                return CartProduct.fromJson((JSONObject) result);
            }
        });
    }

    /**
     * Puts the order, with the uploaded file (productCode) or the gallery image of the size when
     * there is one, into the cart.
     */
    public static void addToCart(int productId, GalleryRepository product, String productCode, String title, int quantity,
                                 String description, GallerySize size, SparseIntArray punch, SparseBooleanArray lifa,
                                 SparseIntArray white, int direction, List<ProductOption> options, Context context,
                                 ResultCallback callback) {
        // orderParams returns a new ContentValues on each call, so the extra cart fields never
        // carry over into a later price request.
        ContentValues params = orderParams(productId, title, quantity, description, size, punch, lifa, white, direction, options);
        // productCode is the code of the uploaded file. gallery_image_id is the size's imageId,
        // which is 0 when the customer used their own file or size.
        params.put("product_code", productCode);
        params.put("gallery_image_id", size.imageId);
        params.put("product_title", product.title);
        HttpRequest.post(context, "banner/cart/add", params, callback, null);
    }

    /**
     * Builds the fields shared by the price and cart requests. size must not be null, because its
     * width and height are read directly. The three sparse arrays are flattened into JSON strings.
     */
    private static ContentValues orderParams(int productId, String title, int quantity, String description, GallerySize size,
                                             SparseIntArray punch, SparseBooleanArray lifa, SparseIntArray white,
                                             int direction, List<ProductOption> options) {
        ContentValues params = new ContentValues();
        params.put("product_id", productId);
        params.put("title", title);
        params.put("count", quantity);
        params.put("description", description);
        params.put("width", size.width);
        params.put("height", size.height);
        params.put("direction", direction);
        JSONObject punchCounts = new JSONObject();
        JSONObject whiteCounts = new JSONObject();
        JSONArray lifaSides = new JSONArray();
        try {
            // Each count is keyed by its sparse-array key as a string. For example, punch holding
            // 4 under key 1 and 2 under key 3 becomes {"1":4,"3":2}.
            for (int i = 0; i < punch.size(); i++) punchCounts.put(String.valueOf(punch.keyAt(i)), punch.valueAt(i));
            for (int i = 0; i < white.size(); i++) whiteCounts.put(String.valueOf(white.keyAt(i)), white.valueAt(i));
        } catch (JSONException e) {
            // Rethrown as an unchecked exception, so the callers need no throws clause.
            throw new IllegalArgumentException(e);
        }
        // Only keys whose value is true are sent: lifa holding true under 0 and false under 2
        // becomes [0].
        for (int i = 0; i < lifa.size(); i++) {
            if (lifa.valueAt(i)) lifaSides.put(lifa.keyAt(i));
        }
        params.put("punch", punchCounts.toString());
        params.put("white", whiteCounts.toString());
        params.put("lifa", lifaSides.toString());
        params.put("options", ProductOption.toJson(options));
        return params;
    }
}
