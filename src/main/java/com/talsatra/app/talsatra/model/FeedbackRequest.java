/*
 * Sends the user's title, description and attached file to the server as one request.
 */
package com.talsatra.app.talsatra.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.common.callback.ResultCallback;

/**
 * Sends the user's feedback. An account whose e-mail is not confirmed gets code 403 with the
 * address as data.
 */
public class FeedbackRequest {

    public static void send(String title, String description, Context context, Uri attachment, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("title", title);
        params.put("description", description);
        // AskPrice.putUri adds the file to params. When it reports failure, the callback gets the
        // read-images error through AskPrice.fail and no request is sent.
        if (!AskPrice.putUri(context, attachment, params)) {
            AskPrice.fail(callback, context.getString(R.string.errorReadImages));
            return;
        }
        HttpRequest.post(context, "feedback/send", params, callback, null);
    }
}
