/*
 * Wraps several small server requests, each one HttpRequest.post to a fixed path with its id in
 * the form parameters. fetchNotifications also builds instances of this class from the listed
 * items, and the count request converts its numeric result.
 */
package com.talsatra.app.talsatra.model;

import android.content.ContentValues;
import android.content.Context;

import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.common.callback.ResultCallback;

/**
 * A notification of the user (title, text, date), and the requests about
 * notifications, the push id and the files attached to orders, carts, tickets and price requests.
 */
public class AttachmentApi {
    /**
     * title, text and date are filled only by fetchNotifications; none of the other methods here
     * creates an instance.
     */
    public String title;
    public String text;
    public String date;

    /** data is the number of unseen notifications (Integer). */
    public static void fetchNotificationCount(Context context, ResultCallback callback) {
        // The result must be a JSON number; intValue drops any fraction, so 3.0 becomes 3.
        HttpRequest.post(context, "notification/count", new ContentValues(), callback, result -> ((Number) result).intValue());
    }

    /** data is the user's notifications, newest first; the server marks them seen. */
    public static void fetchNotifications(Context context, ResultCallback callback) {
        // Each listed item becomes one instance holding only title, text and date; missing keys
        // give empty strings.
        HttpRequest.post(context, "notification/list", new ContentValues(), callback, HttpRequest.list(json -> {
            AttachmentApi notification = new AttachmentApi();
            notification.title = json.optString("title");
            notification.text = json.optString("text");
            notification.date = json.optString("date");
            return notification;
        }));
    }

    /** Stores the device's push id for the user (or the device alone when logged out). */
    public static void registerPushId(String pushId, Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("push_id", pushId);
        HttpRequest.post(context, "notification/register", params, callback, null);
    }

    public static void fetchOrderFiles(int orderId, Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("order_id", orderId);
        HttpRequest.post(context, "order/files", params, callback, null);
    }

    /**
     * Despite its general name, this reads the status of one ticket, sent as ticket_id.
     */
    public static void fetchStatus(int ticketId, Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("ticket_id", ticketId);
        HttpRequest.post(context, "ticket/status", params, callback, null);
    }

    public static void getAttachments(int cartId, Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("cart_id", cartId);
        HttpRequest.post(context, "cart/attachments", params, callback, null);
    }

    /** Marks the price request's replies seen. */
    public static void markSeen(int askPriceId, Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        // The price request's id is sent under the plain key id.
        params.put("id", askPriceId);
        HttpRequest.post(context, "askprice/seen", params, callback, null);
    }
}
