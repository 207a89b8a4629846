/*
 * Turns a server body into one response object that callbacks inspect for success, code, messages
 * and the result value. parse reads the envelope, failure builds a response for a request that got
 * no answer, and addMessage keeps errors and messages in step.
 */
package com.talsatra.app.talsatra.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's envelope {"success": bool, "message": [..] or "..", "result": ..}. The server's texts go
 * into both errors and messages, which are never null.
 */
public class ApiResponse {
    public boolean success;
    public Object data;
    public List<String> errors = new ArrayList<>();
    public List<String> messages = new ArrayList<>();
    public int code;
    public int id;
    public String key;
    public int optionId;
    public String attachmentId;

    /**
     * data is the raw org.json value of "result" (JSONObject, JSONArray, String, Number, Boolean) or
     * null. A body that is no envelope gives an unsuccessful response with a message.
     */
    public static ApiResponse parse(String body) {
        ApiResponse response = new ApiResponse();
        try {
            JSONObject json = new JSONObject(body);
            response.success = json.optBoolean("success");
            response.code = json.optInt("code");
            Object message = json.opt("message");
            // A list of messages adds each one in order, a single non-empty string adds one, and
            // any other shape adds none.
            if (message instanceof JSONArray) {
                JSONArray list = (JSONArray) message;
                for (int i = 0; i < list.length(); i++) {
                    response.addMessage(list.getString(i));
                }
            } else if (message instanceof String && !((String) message).isEmpty()) {
                response.addMessage((String) message);
            }
            Object result = json.opt("result");
            // An explicit null and a missing key both give data null.
            response.data = result == JSONObject.NULL ? null : result;
        } catch (JSONException e) {
            // Reset because the exception may come after success was already read; any messages
            // added before it stay.
            response.success = false;
            response.addMessage("پاسخ سرور قابل خواندن نیست");
        }
        return response;
    }

    /** The unsuccessful response of a request that got no answer, so that it takes the failure path. */
    public static ApiResponse failure(String message) {
        ApiResponse response = new ApiResponse();
        // success is left at its default, false, and errors and messages both hold the one
        // message.
        response.addMessage(message);
        return response;
    }

    public void addMessage(String message) {
        errors.add(message);
        messages.add(message);
    }
}
