/*
 * Loads, caches and sends support tickets. fetchAll keeps the last successful list in static state
 * shared by all callers and answers from it while loaded is true. fetch, create and sendReply
 * always go to the server; create and sendReply share send, which adds the attachment before
 * posting. fromJson parses a ticket and, recursively, its replies as Ticket objects.
 */
package com.talsatra.app.talsatra.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.common.callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A support ticket, or one reply in its thread. Status: 0 open, 1 answered, 2 closed. The list is
 * kept after a load until loaded is reset (login, logout, company change).
 */
public class Ticket {
    /**
     * Public so other code can set it to false, which forces the next fetchAll to the server;
     * within this class it is set true only after a successful list.
     */
    public static boolean loaded;
    /**
     * Handed to callers as is, so every caller shares this one list object.
     */
    private static List<Ticket> cache;

    public int id;
    public String title;
    public String content;
    public int departmentId;
    public String department;
    public int status;
    public String sender;
    public String date;
    public String attachment;
    public List<Ticket> replies = new ArrayList<>();

    /**
     * Replies have the same shape and are parsed by the same method. Unlike the opt calls,
     * getJSONObject throws when a reply entry is not an object.
     */
    private static Ticket fromJson(JSONObject json) throws Exception {
        Ticket ticket = new Ticket();
        ticket.id = json.optInt("id");
        ticket.title = json.optString("title");
        ticket.content = json.optString("content");
        ticket.departmentId = json.optInt("department_id");
        ticket.department = json.optString("department");
        ticket.status = json.optInt("status");
        ticket.sender = json.optString("sender");
        ticket.date = json.optString("date");
        ticket.attachment = json.optString("attachment");
        JSONArray replies = json.optJSONArray("replies");
        for (int i = 0; replies != null && i < replies.length(); i++) {
            ticket.replies.add(fromJson(replies.getJSONObject(i)));
        }
        return ticket;
    }

    /**
     * Without force, a list loaded before is handed back at once.
     */
    public static void fetchAll(Context context, final ResultCallback callback, boolean force) {
        // With loaded true, the callback runs at once inside this call with a successful response
        // wrapping the cached list, and no request is made.
        if (!force && loaded) {
            ApiResponse response = new ApiResponse();
            response.success = true;
            response.data = cache;
            callback.onSuccess(response);
            return;
        }
        HttpRequest.post(context, "ticket/list", new ContentValues(), new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // Only a successful answer replaces the cache. A failed answer or an error leaves
                // the old list and loaded unchanged.
                if (response.success) {
                    cache = (List<Ticket>) response.data;
                    loaded = true;
                }
                callback.onSuccess(response);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        }, HttpRequest.list(Ticket::fromJson));
    }

    public static void fetch(int ticketId, Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("id", ticketId);
        // Returns a single ticket with its thread, parsed by fromJson; the result is not cached.
        HttpRequest.post(context, "ticket/get", params, callback, result -> fromJson((JSONObject) result));
    }

    public static void create(String title, String content, int departmentId, Uri attachment, Context context,
                              ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("title", title);
        params.put("content", content);
        params.put("department_id", departmentId);
        // Creating a ticket or replying does not reset loaded, so a later fetchAll without force
        // still returns the old list.
        send(context, "ticket/create", params, attachment, callback);
    }

    public static void sendReply(int ticketId, String title, int departmentId, int status, String content, Uri attachment,
                                 Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("id", ticketId);
        params.put("title", title);
        params.put("department_id", departmentId);
        params.put("status", status);
        params.put("content", content);
        send(context, "ticket/reply", params, attachment, callback);
    }

    private static void send(Context context, String path, ContentValues params, Uri attachment, ResultCallback callback) {
        // An attachment that cannot be read fails the callback through AskPrice.fail, and nothing
        // is posted.
        if (!AskPrice.putUri(context, attachment, params)) {
            AskPrice.fail(callback, context.getString(R.string.errorReadImages));
            return;
        }
        HttpRequest.post(context, path, params, callback, null);
    }
}
