/*
 * Keeps the logged-in user in a private SharedPreferences file and calls the account endpoints.
 * login, activateMobile and a refreshSession that still matches write the session through store.
 * logout, and a refresh the server rejects, clear the whole file. Every reader builds a fresh
 * UserSession from the stored values, so instances are snapshots and changing their fields changes
 * nothing stored. The remaining methods post account actions and hand the caller's callback
 * straight to HttpRequest.post.
 */
package com.talsatra.app.talsatra.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.common.callback.ResultCallback;

import org.json.JSONObject;

/**
 * The logged-in user, kept on the device in SharedPreferences. No stored session means logged out.
 */
public class UserSession {
    /**
     * Name of the SharedPreferences file; store, getSession and the clearing calls must all use
     * this same name.
     */
    private static final String PREFS = "user_session";

    public int userId;
    public String username;
    public String token;

    /** The stored session, or null when logged out. */
    public static UserSession getSession(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The token key alone decides whether a session exists. User id and name are then read
        // with defaults 0 and null.
        if (!prefs.contains("token")) return null;
        UserSession session = new UserSession();
        session.token = prefs.getString("token", null);
        session.userId = prefs.getInt("user_id", 0);
        session.username = prefs.getString("username", null);
        return session;
    }

    /**
     * getCurrent, getUser and getInstance all return exactly what getSession returns.
     */
    public static UserSession getCurrent(Context context) {
        return getSession(context);
    }

    public static UserSession getUser(Context context) {
        return getSession(context);
    }

    public static UserSession getInstance(Context context) {
        return getSession(context);
    }

    public static boolean isLoggedIn(Context context) {
        UserSession session = getSession(context);
        // Stricter than getSession: a stored session with user id 0, which store writes when
        // user_id is missing, counts as logged out.
        return session != null && session.userId > 0;
    }

    /** A successful login stores the session the server issued; data is that session. */
    public static void login(String username, String password, final Context context, ResultCallback cb) {
        ContentValues params = new ContentValues();
        params.put("username", username);
        params.put("password", password);
        HttpRequest.post(context, "user/login", params, cb, new HttpRequest.Parser() {
            @Override
            public Object parse(Object result) {
                // The session is saved as part of parsing the response data, and the stored
                // session becomes the data.
                return store(context, (JSONObject) result);
            }
        });
    }

    /** The server drops the token; the device forgets the session at once. */
    public static void logout(Context context, ResultCallback cb) {
        HttpRequest.post(context, "user/logout", new ContentValues(), cb, null);
        // The stored session is cleared right after the post is started, not in the callback. The
        // device is therefore logged out even when the server request fails.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Reloads the user from the server; a token the server no longer knows ends the session. The
     * answer concerns the session it was asked with: one ended or replaced meanwhile is left as it is.
     */
    public static void refreshSession(final Context context, final ResultCallback cb) {
        // The token is captured before the request, so the answer can be matched to the session it
        // was asked with.
        UserSession asked = getSession(context);
        final String token = asked == null ? null : asked.token;
        HttpRequest.post(context, "user/profile", new ContentValues(), new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // Example: the user logs out and back in while the request runs. The stored token
                // then differs, so a rejection does not clear the new session.
                if (!response.success && isCurrent(context, token)) {
                    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
                }
                cb.onSuccess(response);
            }

            @Override
            public void onError(String message) {
                cb.onError(message);
            }
        }, new HttpRequest.Parser() {
            @Override
            public Object parse(Object result) {
                // When the session changed in the meantime, the fresh profile is not stored, and
                // the session now stored (or null) is returned instead. If no one was logged in
                // when the refresh started, token is null and this branch never stores anything.
                return isCurrent(context, token) ? store(context, (JSONObject) result) : getSession(context);
            }
        });
    }

    private static boolean isCurrent(Context context, String token) {
        UserSession session = getSession(context);
        // A null token never matches, so a refresh started while logged out can never be taken as
        // current.
        return session != null && session.token != null && session.token.equals(token);
    }

    /** data is the user's Credit. */
    public static void fetchCredit(Context context, ResultCallback cb) {
        HttpRequest.post(context, "user/credit", new ContentValues(), cb, new HttpRequest.Parser() {
            @Override
            public Object parse(Object result) {
                JSONObject json = (JSONObject) result;
                Credit credit = new Credit();
                credit.date = json.optString("date");
                credit.credit = json.optDouble("credit");
                // optDouble without a fallback gives NaN for a missing key, unlike the 0 fallback
                // used in the other model classes.
                credit.remained = json.optDouble("remained");
                credit.managerCredit = json.optDouble("manager_credit");
                return credit;
            }
        });
    }

    /** data is the id of the payment the server opened for the charge. */
    public static void requestCharge(double amount, int bankId, Context context, ResultCallback cb) {
        ContentValues params = new ContentValues();
        params.put("amount", amount);
        params.put("bank_id", bankId);
        HttpRequest.post(context, "user/charge", params, cb, null);
    }

    public static void cancelOrder(int orderId, Context context, ResultCallback cb) {
        ContentValues params = new ContentValues();
        params.put("order_id", orderId);
        HttpRequest.post(context, "order/cancel", params, cb, null);
    }

    /** Asks the server to mail a confirmation code to the given address. */
    public static void sendConfirmCode(Context context, String email, ResultCallback cb) {
        ContentValues params = new ContentValues();
        params.put("email", email);
        HttpRequest.post(context, "user/send-confirm-code", params, cb, null);
    }

    /** Creates the account; the server sends an activation code to the mobile. */
    public static void register(String name, String username, String mobile, String email, String password, Context context, ResultCallback cb) {
        ContentValues params = new ContentValues();
        params.put("name", name);
        params.put("username", username);
        params.put("mobile", mobile);
        params.put("email", email);
        params.put("password", password);
        HttpRequest.post(context, "user/register", params, cb, null);
    }

    /** The right code confirms the mobile and logs the user in; data is the session. */
    public static void activateMobile(String mobile, String code, final Context context, ResultCallback cb) {
        ContentValues params = new ContentValues();
        params.put("mobile", mobile);
        params.put("code", code);
        // Uses the same storing parser as login, written as a lambda.
        HttpRequest.post(context, "user/activate", params, cb, result -> store(context, (JSONObject) result));
    }

    public static void changePassword(String currentPassword, String newPassword, Context context, ResultCallback cb) {
        ContentValues params = new ContentValues();
        params.put("current_password", currentPassword);
        params.put("new_password", newPassword);
        HttpRequest.post(context, "user/change-password", params, cb, null);
    }

    /**
     * A missing token is stored as the empty string from optString, so getSession then returns a
     * session. A missing user_id stores 0, which isLoggedIn rejects. apply writes to disk in the
     * background, but the in-memory preferences change at once, so a getSession right after this
     * call sees the new values.
     */
    private static UserSession store(Context context, JSONObject json) {
        UserSession session = new UserSession();
        session.token = json.optString("token");
        session.userId = json.optInt("user_id");
        session.username = json.optString("username");
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("token", session.token)
                .putInt("user_id", session.userId)
                .putString("username", session.username)
                .apply();
        return session;
    }
}
