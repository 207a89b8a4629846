/*
 * Loads, reads, creates and answers price requests through the server. The list is kept in two
 * static fields: load fills cache and sets loaded on success, and later calls without fresh answer
 * from them at once. create and sendReply turn files into Base64 fields with putFile before
 * posting. When a file cannot be read, they report through fail instead of sending anything.
 */
package com.talsatra.app.talsatra.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.data.FileData;
import com.talsatra.app.talsatra.common.io.ImageReader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A price request of the user: its text, files, status (0 waiting, 1 an offer accepted, 2 offers
 * made) and the thread of replies. The list is kept after a load until loaded is reset (login,
 * logout, company change).
 */
public class AskPrice {
    /**
     * Public so other code can clear it; while it is false, the next load goes to the server
     * whatever fresh is.
     */
    public static boolean loaded;
    private static List<AskPrice> cache;

    public int id;
    public String title;
    public String content;
    public String categoryTitle;
    public String sender;
    public String date;
    public int status;
    public boolean seen;
    public List<String> files = new ArrayList<>();
    public List<AskPriceReply> replies = new ArrayList<>();

    private static AskPrice fromJson(JSONObject json) throws Exception {
        AskPrice askPrice = new AskPrice();
        // id is required, since getInt throws when it is missing; every other field has a default.
        askPrice.id = json.getInt("id");
        askPrice.title = json.optString("title");
        askPrice.content = json.optString("content");
        askPrice.categoryTitle = json.optString("category_title");
        askPrice.sender = json.optString("sender");
        askPrice.date = json.optString("date");
        askPrice.status = json.optInt("status");
        askPrice.seen = json.optBoolean("seen");
        askPrice.files = HttpRequest.strings(json.optJSONArray("files"));
        JSONArray replies = json.optJSONArray("replies");
        // The null check lets a request without replies keep its empty list.
        for (int i = 0; replies != null && i < replies.length(); i++) {
            askPrice.replies.add(AskPriceReply.fromJson(replies.getJSONObject(i)));
        }
        return askPrice;
    }

    /**
     * Without fresh, a list loaded before is handed back at once.
     */
    public static void load(Context context, final ResultCallback callback, boolean fresh) {
        if (!fresh && loaded) {
            // This cached answer is delivered synchronously on the caller's thread before load
            // returns, unlike the network answer and fail, which arrive later on the main thread.
            ApiResponse response = new ApiResponse();
            response.success = true;
            response.data = cache;
            callback.onSuccess(response);
            return;
        }
        HttpRequest.post(context, "askprice/list", new ContentValues(), new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // Only a successful answer replaces the cache; a failed fresh load leaves the old
                // list and the flag as they were.
                if (response.success) {
                    // The list parser passed below makes data a List of AskPrice.
                    cache = (List<AskPrice>) response.data;
                    loaded = true;
                }
                callback.onSuccess(response);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        }, HttpRequest.list(AskPrice::fromJson));
    }

    public static void fetchDetail(int askPriceId, Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("id", askPriceId);
        HttpRequest.post(context, "askprice/get", params, callback, result -> fromJson((JSONObject) result));
    }

    public static void create(String title, String content, String categoryTitle, HashMap<String, File> files,
                              Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("title", title);
        params.put("content", content);
        params.put("category_title", categoryTitle);
        try {
            // Each entry's key becomes the field name: a key "f1" gives the fields f1 and f1_name.
            for (Map.Entry<String, File> file : files.entrySet()) {
                putFile(params, file.getKey(), file.getValue(), file.getValue().getName(), null);
            }
        } catch (IOException e) {
            // One unreadable file cancels the whole request, and the fields already added are
            // discarded with params.
            fail(callback, context.getString(R.string.errorReadImages));
            return;
        }
        // Names every file field, comma-separated, such as "f1,f2". The keys and entries of the
        // same unchanged map iterate in the same order.
        params.put("file_fields", TextUtils.join(",", files.keySet()));
        HttpRequest.post(context, "askprice/create", params, callback, null);
    }

    public static void sendReply(int askPriceId, String content, Uri attachment, Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("id", askPriceId);
        params.put("content", content);
        // A null attachment sends a text-only reply.
        if (!putUri(context, attachment, params)) {
            fail(callback, context.getString(R.string.errorReadImages));
            return;
        }
        HttpRequest.post(context, "askprice/reply", params, callback, null);
    }

    public static void accept(int offerId, Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("offer_id", offerId);
        HttpRequest.post(context, "askprice/accept", params, callback, null);
    }

    /**
     * Puts a file as the fields name (its bytes in Base64), name_name and, when known, mime_type.
     */
    static void putFile(ContentValues params, String name, File file, String fileName, String mimeType) throws IOException {
        // The whole file is held in memory, then held again as Base64 text about 4/3 its size: 3
        // bytes become 4 characters.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        params.put(name, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        params.put(name + "_name", fileName);
        if (mimeType != null) {
            // The MIME type goes under the fixed key mime_type, whatever name is.
            params.put("mime_type", mimeType);
        }
    }

    /**
     * Adds the picked file as the upload fields file, file_name and mime_type. A null uri adds
     * nothing; false means the file could not be read.
     */
    static boolean putUri(Context context, Uri uri, ContentValues params) {
        if (uri == null) {
            return true;
        }
        // Only failures inside the try give false. read's result is first used there, so a null
        // FileData also ends as false.
        FileData fileData = new ImageReader(context).read(uri, false);
        try {
            putFile(params, "file", fileData.file, fileData.name, fileData.mimeType);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Answers a request that could not be sent, on the main thread after the caller has returned,
     * as HttpRequest does.
     */
    static void fail(final ResultCallback callback, String message) {
        final ApiResponse response = ApiResponse.failure(message);
        // Posting to the main looper makes the callback run later, so callers can finish their own
        // setup first. The failure arrives through onSuccess with an unsuccessful response, not
        // through onError.
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(response));
    }
}
