/*
 * Stateless static helpers that the screens call directly; they keep nothing between calls, and
 * each works on the view, context or value it is given.
 */
package com.talsatra.app.talsatra.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;

/**
 * Small helpers of the screens: messages, loaders, sizes, number and price text, HTML and links.
 */
public class UiUtils {

    /** A short toast. */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** A long toast, for messages the user should be able to read in full (server messages). */
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showLoader(View root, int id) {
        View view = root.findViewById(id);
        // A missing id leaves the screen unchanged rather than throwing.
        if (view != null) view.setVisibility(View.VISIBLE);
    }

    public static void hideLoader(View root, int id) {
        View view = root.findViewById(id);
        // GONE rather than INVISIBLE, so the loader stops taking layout space.
        if (view != null) view.setVisibility(View.GONE);
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** {width, height} of the screen in dp. */
    public static float[] getScreenSizeDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Dividing pixels by density converts them to dp: 1080 × 2160 px at density 3 gives {360,
        // 720}.
        return new float[]{metrics.widthPixels / metrics.density, metrics.heightPixels / metrics.density};
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view supplies the window token that the input method
        // manager needs.
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Grouped digits, up to two decimals: 1250.5 -> "1,250.5". */
    public static String formatNumber(double number) {
        // A DecimalFormat built this way uses the default locale's symbols, so digits and
        // separators follow the device's language.
        return new DecimalFormat("#,##0.##").format(number);
    }

    /** The price as whole tomans with grouped digits, with the unit when withUnit is set. */
    public static String formatPrice(Context context, double price, boolean withUnit) {
        // The pattern drops decimals using DecimalFormat's default half-even rounding: 1250.5
        // gives "1,250" and 1251.5 gives "1,252".
        String text = new DecimalFormat("#,##0").format(price);
        return withUnit ? text + " تومان" : text;
    }

    /** Cuts text longer than max characters and marks the cut with "...". */
    public static String truncate(String text, int max) {
        if (text == null || text.length() <= max) return text;
        // The result can be up to max + 3 characters long; with max 5, "abcdefgh" becomes
        // "abcde...".
        return text.substring(0, max) + "...";
    }

    /** Shows HTML right-to-left in the app's font. */
    public static void loadHtml(String html, WebView webView, Context context) {
        String page = "<html><head><meta name=\"viewport\" content=\"width=device-width\"><style>"
                + "@font-face{font-family:IRANSans;src:url('file:///android_asset/IRANSansMobile.ttf');}"
                + "body{font-family:IRANSans;direction:rtl;text-align:justify;}img{max-width:100%;height:auto;}"
                + "</style></head><body>" + (html == null ? "" : html) + "</body></html>";
        // The asset base URL makes relative paths inside html, such as image sources, resolve
        // against the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", page, "text/html", "UTF-8", null);
    }

    /**
     * Shows HTML text in a TextView. textConfig, the company's text style, is a JSON object whose
     * "size" (sp) and "color" (#rrggbb) are applied when present.
     */
    public static void setStyledText(TextView view, String text, String textConfig, Context context) {
        view.setText(Html.fromHtml(text == null ? "" : text));
        if (textConfig == null || textConfig.isEmpty()) return;
        try {
            JSONObject config = new JSONObject(textConfig);
            // size is applied before color is read, so a valid size stays even when the color then
            // fails to parse.
            if (config.has("size")) view.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) config.getDouble("size"));
            // Color.parseColor throws IllegalArgumentException on an unknown color, which is
            // caught below together with the JSON errors.
            if (config.has("color")) view.setTextColor(Color.parseColor(config.getString("color")));
        } catch (JSONException | IllegalArgumentException e) {
            // A style the app cannot read leaves the view's own style.
        }
    }

    /** Encodes the characters a URL path may not hold (spaces, Persian letters), keeping its "/". */
    public static String encodeUrl(String url) {
        // Characters in the allow list pass through unchanged; everything else, % and # included,
        // is percent-encoded, so the input should not already be encoded.
        return Uri.encode(url, "/:?=&");
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The new-task flag lets this start an activity from a context that is not an Activity,
        // such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // When no app can handle the URI, the user gets a toast instead of a crash.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(context, "برنامه‌ای برای باز کردن این پیوند نصب نیست");
        }
    }

    /** Replays the list's layout animation (items fade in one after another) on its next layout. */
    public static void runLayoutAnimation(RecyclerView recyclerView) {
        Context context = recyclerView.getContext();
        // Each item's fade starts 0.15 of the animation's duration after the previous one begins.
        recyclerView.setLayoutAnimation(new LayoutAnimationController(
                AnimationUtils.loadAnimation(context, android.R.anim.fade_in), 0.15f));
        // Rebinding the data forces a fresh layout, and the scheduled animation plays on that
        // layout.
        if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }
}
