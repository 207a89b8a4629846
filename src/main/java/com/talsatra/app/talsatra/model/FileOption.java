/*
 * Parses the file options a product order asks for and sends the requests that upload or remove
 * their files. uploadImage and updateOptionValue hand off to OptionFile and wrap the caller's
 * callback. On success, the wrapper copies the option id and attachment key that OptionFile puts
 * on the response into its id and key fields. uploadSlotImage and uploadOptionFile both build form
 * parameters and meet in upload, which attaches the file, posts it and answers with an
 * ImageUploadResult.
 */
package com.talsatra.app.talsatra.model;

import android.content.ContentValues;
import android.content.Context;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.data.FileData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A file the customer sends with a product order (e.g. the front of a card), and the requests that
 * upload and remove a product's files.
 */
public class FileOption {
    public int id;
    public String title;
    public boolean required;
    public boolean uploadRequired;

    public static List<FileOption> fromJson(JSONArray array) {
        List<FileOption> options = new ArrayList<>();
        // A null array yields an empty list, because the null check in the loop condition runs
        // before length() is called.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            FileOption option = new FileOption();
            option.id = json.optInt("id");
            option.title = json.optString("title");
            option.required = json.optBoolean("required");
            // When the server leaves out upload_required, it follows required, so a required
            // option by default also needs its file uploaded.
            option.uploadRequired = json.optBoolean("upload_required", option.required);
            options.add(option);
        }
        return options;
    }

    /** The text of the button that picks this file. */
    public String getTitle(Context context) {
        // The localized prefix and the title are joined by one space, so an empty title leaves a
        // trailing space.
        return String.format("%s %s", context.getString(R.string.choose_file_for), title);
    }

    /** Uploads a file of an option group; the answer carries the option (id) and the file key. */
    public static void uploadImage(int productId, int optionId, String key, FileData file, Context context, ResultCallback callback) {
        OptionFile.upload(productId, optionId, key, file, context, forOption(callback));
    }

    /** Removes the uploaded file key of an option; data is true once it is gone. */
    public static void updateOptionValue(int productId, int optionId, String key, String value, Context context, ResultCallback callback) {
        OptionFile.remove(productId, optionId, key, value, context, forOption(callback));
    }

    /** Uploads the file of a file option, for a product of this size in cm; data is an ImageUploadResult. */
    public static void uploadSlotImage(int productId, int fileOptionId, double width, double height, FileData file, Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("width", width);
        params.put("height", height);
        upload(productId, fileOptionId, file, params, context, callback);
    }

    /**
     * Unlike uploadSlotImage, this sends no size, only the product and the option id given as
     * slotId.
     */
    public static void uploadOptionFile(int productId, int slotId, FileData file, Context context, ResultCallback callback) {
        upload(productId, slotId, file, new ContentValues(), context, callback);
    }

    /**
     * Adds its ids to params, which changes the caller's ContentValues. If the file cannot be
     * attached, onError gets the exception message and no request is sent.
     */
    private static void upload(int productId, int fileOptionId, FileData file, ContentValues params, Context context, ResultCallback callback) {
        params.put("product_id", productId);
        params.put("file_option_id", fileOptionId);
        try {
            AskPrice.putFile(params, "file", file.file, file.name, file.mimeType);
        } catch (IOException e) {
            callback.onError(e.getMessage());
            return;
        }
        HttpRequest.post(context, "product/file/upload", params, callback, new HttpRequest.Parser() {
            @Override
            public Object parse(Object result) {
                return ImageUploadResult.fromJson(result);
            }
        });
    }

    /**
     * OptionFile's own wrapper runs first and sets optionId and attachmentId. This one then copies
     * them, so the caller reads the option as response.id and the attachment key as response.key.
     * Errors pass through unchanged.
     */
    private static ResultCallback forOption(final ResultCallback callback) {
        return new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                response.id = response.optionId;
                response.key = response.attachmentId;
                callback.onSuccess(response);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        };
    }
}
