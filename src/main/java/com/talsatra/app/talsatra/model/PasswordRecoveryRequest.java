/*
 * Two-step password recovery. send posts the mobile number and hands back the request the server
 * opened, and recover posts that request's id and mobile with the code and the new password.
 * recover therefore needs an instance returned by send, because a hand-built one carries id 0 and
 * a null mobile.
 */
package com.talsatra.app.talsatra.model;

import android.content.ContentValues;
import android.content.Context;

import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.common.callback.ResultCallback;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A password recovery the server opened for a mobile number; the code it sent to that number and a
 * new password finish it.
 */
public class PasswordRecoveryRequest implements Serializable {
    public int id;
    public String mobile;

    /** data is the PasswordRecoveryRequest. */
    public static void send(String mobile, Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("mobile", mobile);
        // The parser casts the response data to a JSON object; a missing id or mobile comes back
        // as 0 or an empty string.
        HttpRequest.post(context, "user/forgot-password", params, callback, result -> {
            JSONObject json = (JSONObject) result;
            PasswordRecoveryRequest request = new PasswordRecoveryRequest();
            request.id = json.optInt("id");
            request.mobile = json.optString("mobile");
            return request;
        });
    }

    public void recover(String code, String password, Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("id", id);
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("password", password);
        HttpRequest.post(context, "user/recover-password", params, callback, null);
    }
}
