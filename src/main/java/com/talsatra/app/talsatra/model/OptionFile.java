/*
 * Sends the upload and removal requests for an option's attachments through HttpRequest. Both
 * requests wrap the caller's callback in forSlot, which stamps the option id and attachment key on
 * every successful response before passing it on. This lets the receiver tell which slot an answer
 * belongs to, even when several requests are in flight.
 */
package com.talsatra.app.talsatra.model;

import android.content.ContentValues;
import android.content.Context;

import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.data.FileData;

import java.io.IOException;

/**
 * Requests for the files of a product option: upload one attachment and remove it again. Each
 * answer carries the option id and the attachment id it belongs to, so the page finds its slot.
 */
public class OptionFile {

    public static void upload(int productId, int optionId, String attachmentId, FileData file, Context context,
                              ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("product_id", productId);
        params.put("option_id", optionId);
        params.put("attachment_id", attachmentId);
        // If the file cannot be attached, the caller hears of it at once through onError and no
        // request is sent.
        try {
            AskPrice.putFile(params, "file", file.file, file.name, file.mimeType);
        } catch (IOException e) {
            callback.onError(e.getMessage());
            return;
        }
        HttpRequest.post(context, "option/file/upload", params, forSlot(optionId, attachmentId, callback),
                new HttpRequest.Parser() {
                    @Override
                    public Object parse(Object result) {
                        return ImageUploadResult.fromJson(result);
                    }
                });
    }

    public static void remove(int productId, int optionId, String fileKey, String fileName, Context context,
                              ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("product_id", productId);
        params.put("option_id", optionId);
        params.put("file_key", fileKey);
        params.put("file_name", fileName);
        // fileKey is used as the response's attachment id, so removal answers line up with upload
        // answers for the same slot.
        HttpRequest.post(context, "option/file/remove", params, forSlot(optionId, fileKey, callback), null);
    }

    /**
     * The values are captured when the request is made. Errors carry only the message, with no
     * slot.
     */
    private static ResultCallback forSlot(final int optionId, final String attachmentId, final ResultCallback callback) {
        return new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                response.optionId = optionId;
                response.attachmentId = attachmentId;
                callback.onSuccess(response);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        };
    }
}
