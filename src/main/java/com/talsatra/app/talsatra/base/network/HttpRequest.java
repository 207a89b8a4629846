/*
 * Sends form-encoded POST requests and hands each answer back on the main thread. send copies the
 * caller's fields and, when asked, adds the session token and company id. It then runs postForm on
 * a shared thread pool and posts the body back through the main-looper handler. post wraps a
 * caller's callback so that a successful envelope's data is first turned into model objects by a
 * Parser. Transport failures, timeouts and malformed URLs among them, become onError, while every
 * HTTP answer, even an error status, goes through onSuccess.
 */
package com.talsatra.app.talsatra.base.network;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.config.ApiConstants;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.AppSettings;
import com.talsatra.app.talsatra.model.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts form fields on a background thread. The answer always reaches the callback on the main
 * thread, after send() has returned: onRawResponse(body), then onSuccess(parsed envelope); a request
 * that gets no answer gives onError(message).
 */
public class HttpRequest {
    /**
     * Shared by every instance; a cached pool starts threads as needed and reuses idle ones, so
     * concurrent requests do not queue behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so callbacks posted through it run on the UI thread whichever
     * thread built the instance.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;

    public HttpRequest(Context context) {
        this.context = context;
    }

    /** Turns the org.json value of "result" into the model object that callers cast data to. */
    public interface Parser {
        Object parse(Object result) throws Exception;
    }

    /** Turns one object of a JSON array into its model object. */
    public interface ItemParser {
        Object parse(JSONObject item) throws Exception;
    }

    /** The parser of a JSON array: a list of its objects, each turned by item, in their order. */
    public static Parser list(final ItemParser item) {
        // The cast throws ClassCastException when result is not a JSONArray; under post that
        // exception turns the response into a failure.
        return result -> {
            JSONArray array = (JSONArray) result;
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                items.add(item.parse(array.getJSONObject(i)));
            }
            return items;
        };
    }

    /** The strings of a JSON array, in their order; none when it is missing. */
    public static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        // The null check sits in the loop condition, so a missing array yields an empty list;
        // optString turns non-string elements into their text, e.g. 5 becomes "5".
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * The model classes' request: session and company are added, and a successful answer's data is
     * handed to the parser before the callback sees it.
     */
    public static void post(Context ctx, String path, ContentValues params, final ResultCallback cb, final Parser parser) {
        new HttpRequest(ctx).send(new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (response.success && parser != null) {
                    try {
                        response.data = parser.parse(response.data);
                    } catch (Exception e) {
                        // A parse error turns the answer into a failure with null data and an
                        // added message, so callers only need to test success.
                        response.success = false;
                        response.data = null;
                        response.addMessage("پاسخ سرور قابل خواندن نیست");
                    }
                }
                cb.onSuccess(response);
            }

            @Override
            public void onError(String message) {
                cb.onError(message);
            }

            @Override
            public void onRawResponse(String body) {
                cb.onRawResponse(body);
            }
        }, ApiConstants.url(path), params, true);
    }

    /** With addSession the session token (when logged in) and the company id are added to params. */
    public void send(final ResultCallback cb, final String url, ContentValues params, boolean addSession) {
        // Copying keeps the caller's ContentValues unchanged when token and company_id are added;
        // null params start from an empty set.
        final ContentValues fields = params == null ? new ContentValues() : new ContentValues(params);
        if (addSession) {
            UserSession session = UserSession.getSession(context);
            // No token field is sent for a guest or for a session without a token.
            if (session != null && session.token != null) {
                fields.put("token", session.token);
            }
            AppSettings settings = AppSettings.load(context);
            // A stored company id is used only when positive; 0 or missing settings fall back to
            // the app's companyId resource.
            fields.put("company_id", settings != null && settings.companyId > 0
                    ? settings.companyId : context.getResources().getInteger(R.integer.companyId));
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = postForm(url, fields);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The raw body is always delivered before the parsed envelope, in the
                            // same main-thread task.
                            cb.onRawResponse(body);
                            cb.onSuccess(ApiResponse.parse(body));
                        }
                    });
                } catch (final IOException e) {
                    // Only IOException is reported here, with a fixed message that carries none of
                    // the exception's details.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onError("خطا در ارتباط با سرور");
                        }
                    });
                }
            }
        });
    }

    private static String postForm(String url, ContentValues fields) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> field : fields.valueSet()) {
            // An ampersand goes before every field but the first, in the set's iteration order.
            // Example: token "a b" and company_id 3 become token=a+b&company_id=3, since
            // URLEncoder writes a space as +. A null value is sent as an empty string.
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue() == null ? "" : String.valueOf(field.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // A connect longer than 15 s or a read gap longer than 30 s throws
            // SocketTimeoutException, an IOException, which send reports with onError.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // Status 400 and above is read from the error stream, so the server's error body still
            // reaches the caller. getErrorStream may give null, which try-with-resources accepts;
            // the loop then reads nothing and "" is returned.
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while (in != null && (n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
                return bytes.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
