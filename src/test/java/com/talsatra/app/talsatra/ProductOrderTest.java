/*
 * Exercises ProductOrderFragment for product 1: showing it, repricing as size, count, edition and
 * options change, uploading files, and submitting. Uploads run through the in-page chooser and
 * Robolectric's activity-result hooks. The tests also cover logging in from the form and the
 * no-answer path of each request. open launches the app and waits for the option container.
 * Helpers then reach controls by their ids or by their position in the option layout, so they
 * depend on that nesting. Prices are compared as whole label texts, so each expected string
 * carries its prefix and thousands separators.
 */
package com.talsatra.app.talsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.cart.fragment.CartFragment;
import com.talsatra.app.talsatra.common.io.ImageReader;
import com.talsatra.app.talsatra.fragment.ProductOrderFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The product order form against the stand-in server: product 1 of the seed. */
public class ProductOrderTest extends ShopTestBase {

    private ProductOrderFragment open(boolean login) {
        start(login);
        activity.showProductOrder(1);
        ProductOrderFragment form = screen(ProductOrderFragment.class);
        // The container becomes visible once the product has loaded, so tests start from a filled
        // form.
        waitFor(() -> view(R.id.frg_product_order_ll_container).getVisibility() == View.VISIBLE);
        return form;
    }

    /** Fills what an order needs besides its files: the title, the rules and the first print type. */
    private void fillTitleRulesAndPrintType() {
        ((EditText) view(R.id.frg_product_order_txt_title)).setText("کارت دفتر");
        ((android.widget.CheckBox) view(R.id.ruleCheckBox)).setChecked(true);
        // Position 1 of the first option group is its second button.
        printType(1).setChecked(true);
    }

    private String price() {
        // The price is read from whichever screen is on top when this is called.
        return text(top().getView(), R.id.frg_product_order_txt_price);
    }

    private void select(int spinnerId, int position) {
        Spinner spinner = view(spinnerId);
        // The spinner ids passed in are the numbers the form gives its own controls; the wait
        // lasts until the spinner reports the new position.
        spinner.setSelection(position);
        waitFor(() -> spinner.getSelectedItemPosition() == position);
    }

    /** A picked file as the gallery gives it to MainActivity.onActivityResult. */
    private void pickFromGallery(String name, byte[] bytes) throws Exception {
        // The bytes are written to a real file in the cache directory so the app can read them
        // back through the file URI.
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        ShadowActivity shadow = shadowOf(activity);
        // Takes the latest startActivityForResult that the chooser made and answers it with
        // RESULT_OK and the file's URI; if the click started nothing, started is null and this
        // throws.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Uploads the front file (file option 501) from the in-page chooser. */
    private void uploadFront(byte[] bytes) throws Exception {
        // The front-file button shows the chooser inside the page, and the test checks it is
        // visible before choosing the gallery.
        view(501).performClick();
        assertEquals(View.VISIBLE, view(R.id.imageChooser).getVisibility());
        view(R.id.chooseFromGallery).performClick();
        pickFromGallery("front.jpg", bytes);
    }

    /** The choice of the first option group ("نوع چاپ"): 0 one side, 1 two sides. */
    private RadioButton printType(int position) {
        ViewGroup group = view(R.id.frg_product_order_ll_container_options);
        // Walks the layout: the options container's first child is the group, that group's second
        // child holds the buttons, and position picks one; any change in this nesting breaks the
        // cast chain.
        return (RadioButton) ((ViewGroup) ((ViewGroup) group.getChildAt(0)).getChildAt(1)).getChildAt(position);
    }

    private DialogFragment dialog(String tag, boolean child) {
        // child chooses between the top fragment's child manager and the activity's. The first
        // wait finds the fragment by its tag, and the second waits for its dialog, which is
        // created later than the fragment is added.
        waitFor(() -> (child ? top().getChildFragmentManager() : activity.getSupportFragmentManager()).findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) (child ? top().getChildFragmentManager() : activity.getSupportFragmentManager()).findFragmentByTag(tag);
        waitFor(() -> dialog.getDialog() != null);
        return dialog;
    }

    @Test
    public void showsTheProductWithItsTemplateRulesAndPrice() {
        open(false);
        assertEquals("کارت ویزیت سلفون مات", text(top().getView(), R.id.frg_product_order_txt_name));
        assertEquals(View.VISIBLE, view(R.id.templateFile).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.webViewHolder).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ruleHolder).getVisibility());
        // 450,000 a square metre for 8.5 x 4.8 cm, 1000 cards; half of it first.
        assertEquals("مبلغ سفارش : 1,836,000 تومان", price());
        // 1,836,000 / 2 = 918,000.
        assertEquals("مبلغ پیش‌پرداخت : 918,000 تومان", text(top().getView(), R.id.frg_product_deposit_txt_price));
        RecyclerView trail = view(R.id.frg_product_order_recycle_category_bread_crumb);
        // The breadcrumb has two entries once its adapter has been set.
        waitFor(() -> trail.getAdapter() != null && trail.getAdapter().getItemCount() == 2);

        WebView description = view(R.id.webView);
        // Calls the description WebView's client directly with a banner-item-link address. The app
        // handles it by opening the productorder-package ProductOrderFragment, and screen waits
        // for that.
        shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, "https://shop.talsatra.example/banner-item-link?id=2");
        screen(com.talsatra.app.talsatra.productorder.ProductOrderFragment.class);
    }

    @Test
    public void manualSizeShowsItsFieldsAndReprices() {
        open(false);
        // Position 2 of spinner 1 is the manual size, which shows the width and height fields,
        // views 2 and 3.
        select(1, 2);
        assertEquals(View.VISIBLE, view(2).getVisibility());
        ((EditText) view(2)).setText("20");
        ((EditText) view(3)).setText("10");
        // 20 x 10 cm is 0.02 square metres, and 1000 cards make 20 square metres; at 450,000 a
        // square metre that gives 9,000,000.
        assertEquals("مبلغ سفارش : 9,000,000 تومان", price());
        // 20 x 10 on the standard 9 x 5: 3 x 2 sheets as it lies, 2 x 4 turned.
        assertEquals("تعداد لت : 6 تعداد", text(top().getView(), 12));
    }

    @Test
    public void countListAndEditionReprice() {
        open(false);
        // Position 1 of spinner 8 doubles the count: 2 x 1,836,000 = 3,672,000.
        select(8, 1);
        assertEquals("مبلغ سفارش : 3,672,000 تومان", price());
        ((EditText) view(R.id.editionExt)).setText("2");
        // An edition of 2 doubles the price again: 2 x 3,672,000 = 7,344,000.
        assertEquals("مبلغ سفارش : 7,344,000 تومان", price());
    }

    @Test
    public void optionsRepriceAndAnOptionFileIsUploadedAndRemoved() throws Exception {
        open(false);
        printType(1).setChecked(true);
        // Two-sided print adds 600,000 to the base: 1,836,000 + 600,000 = 2,436,000.
        assertEquals("مبلغ سفارش : 2,436,000 تومان", price());

        ViewGroup rows = uploadLogo();
        // The upload reached the server, whose uploads list now names logo.png.
        assertTrue(server.state.getJSONArray("uploads").toString().contains("logo.png"));

        ((ViewGroup) rows.getChildAt(0)).getChildAt(2).performClick();
        // A file row's third child is its remove control, and the row only goes once the removal
        // has completed.
        waitFor(() -> rows.getChildCount() == 0);
    }

    /** Picks a logo from the gallery for the option of the "لوگو" group, which is not required; the option. */
    private ViewGroup pickLogo() throws Exception {
        // The options container's third child is the logo group, and its second child opens the
        // chooser.
        ViewGroup logo = (ViewGroup) ((ViewGroup) view(R.id.frg_product_order_ll_container_options)).getChildAt(2);
        logo.getChildAt(1).performClick();
        // Here the chooser is a sibling placed right after the fragment container in the
        // activity's root, not inside the form, so it is found by index from that container.
        View container = activity.findViewById(R.id.activity_main_frg_container);
        ViewGroup root = (ViewGroup) container.getParent();
        root.getChildAt(root.indexOfChild(container) + 1).findViewById(R.id.chooseFromGallery).performClick();
        pickFromGallery("logo.png", new byte[]{1, 2, 3});
        return logo;
    }

    /** Uploads a logo to the option of the "لوگو" group; its file rows. */
    private ViewGroup uploadLogo() throws Exception {
        ViewGroup logo = pickLogo();
        // The group's third child holds one row per file; the wait needs exactly one row whose
        // state text says it was sent.
        ViewGroup rows = (ViewGroup) logo.getChildAt(2);
        waitFor(() -> rows.getChildCount() == 1
                && ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).getText().toString().equals("فایل ارسال شد"));
        return rows;
    }

    @Test
    public void frontFileFromTheCameraIsUploaded() throws Exception {
        open(false);
        view(501).performClick();
        view(R.id.chooseFromCamera).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The camera request is a chooser whose EXTRA_INTENT wraps the camera intent, and that
        // inner intent names the output URI.
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        Uri photo = ((Intent) camera.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 4 x 4 PNG where the app will look for it, in ImageReader's storage dir under
        // the URI's last path segment, so a photo exists when the result arrives.
        try (FileOutputStream out = new FileOutputStream(new File(new ImageReader(context).getStorageDir(), photo.getLastPathSegment()))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera result carries no data intent, so the app can only work from the file it
        // named.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> top().getView().findViewWithTag("501_state_text") != null
                && ((TextView) top().getView().findViewWithTag("501_state_text")).getText().toString().equals("فایل ارسال شد"));
    }

    @Test
    public void refusedUploadRemovesItsRowAndTellsWhy() throws Exception {
        open(false);
        // An empty file is sent; after the refusal toast, the row tagged 501_state_container has
        // to be gone.
        uploadFront(new byte[0]);
        waitFor(() -> "فایلی ارسال نشده است".equals(toast()));
        assertNull(top().getView().findViewWithTag("501_state_container"));
    }

    @Test
    public void fileWithoutSizeIsRefused() throws Exception {
        open(false);
        select(1, 2);
        // With manual size chosen and no dimensions typed, the upload is refused at once, which is
        // why the toast is read without waiting.
        uploadFront(new byte[]{1});
        assertEquals("ابتدا ابعاد سفارش را وارد کنید", toast());
        assertNull(top().getView().findViewWithTag("501_state_container"));
    }

    @Test
    public void galleryImageIsChosenAndViewedFullScreen() {
        open(false);
        pickGalleryImage();
        // Picking a gallery image adds a row tagged 601_state_container_gallery, and clicking that
        // row opens the full-screen dialog.
        top().getView().findViewWithTag("601_state_container_gallery").performClick();
        dialog("dialog_image_full_screen", false);
    }

    /** Picks the first image of the product's gallery (601). */
    private void pickGalleryImage() {
        view(601).performClick();
        DialogFragment gallery = dialog("dialog_gallery_order", false);
        RecyclerView grid = find(gallery.getDialog().getWindow().getDecorView(), RecyclerView.class);
        row(grid, 0).performClick();
        waitFor(() -> top().getView().findViewWithTag("601_state_container_gallery") != null);
        // Picking the image also opens the full-screen view, so it is dismissed to leave the form
        // on top for later steps.
        dialog("dialog_image_full_screen", false).dismiss();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match of the type, or null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aProductThatGetsNoAnswerStopsTheLoaderAndSaysSo() {
        start(false);
        // The product path is made unreachable only after start, so the settings fetch at launch
        // still succeeds.
        server.unreachable("product/get");
        activity.showProductOrder(1);
        screen(ProductOrderFragment.class);
        stopsAndSaysSo();
    }

    @Test
    public void aFilePriceCheckOrOrderThatGetsNoAnswerStopsAndSaysSo() throws Exception {
        open(false);
        fillTitleRulesAndPrintType();
        // The front file is dropped, and its button picks again.
        server.unreachable("product/file/upload");
        uploadFront(new byte[]{1, 2, 3});
        waitFor(() -> NO_ANSWER.equals(toast()));
        // After the failed upload, the front file's row is removed.
        assertNull(top().getView().findViewWithTag("501_state_container"));

        // Each unreachable call replaces the earlier set, so the front upload answers again and
        // only option-file removal fails.
        server.unreachable("option/file/remove");
        ShadowToast.reset();
        uploadFront(new byte[]{1, 2, 3});
        waitFor(() -> top().getView().findViewWithTag("501_state_text") != null
                && ((TextView) top().getView().findViewWithTag("501_state_text")).getText().toString().equals("فایل ارسال شد"));
        ViewGroup uploaded = uploadLogo();
        ((ViewGroup) uploaded.getChildAt(0)).getChildAt(2).performClick();
        // The first removal gets no answer and the row stays, so the same control is clicked
        // again.
        waitFor(() -> NO_ANSWER.equals(toast()));
        ((ViewGroup) uploaded.getChildAt(0)).getChildAt(2).performClick();
        // This new set lets option/file/remove answer again, so the second removal completes; the
        // next steps' paths now fail.
        server.unreachable("option/file/upload", "order/price", "order/submit");
        waitFor(() -> uploaded.getChildCount() == 0);

        // The logo's row goes again.
        ShadowToast.reset();
        // pickLogo is used rather than uploadLogo, because with the upload unanswered no sent row
        // ever appears.
        ViewGroup logo = pickLogo();
        waitFor(() -> NO_ANSWER.equals(toast()));
        assertEquals(0, ((ViewGroup) logo.getChildAt(2)).getChildCount());

        // The price check after the login.
        ShadowToast.reset();
        // Submitting while logged out opens dialog_login on the activity's manager; after the
        // login, the price check gets no answer.
        view(R.id.frg_product_order_btn_submit).performClick();
        DialogFragment login = dialog("dialog_login", false);
        ((EditText) login.getView().findViewById(R.id.dialog_login_txt_username)).setText("09121234567");
        ((EditText) login.getView().findViewById(R.id.dialog_login_txt_password)).setText("secret123");
        login.getView().findViewById(R.id.dialog_login_btn_submit).performClick();
        stopsAndSaysSo();

        // The order itself; its button works again.
        ShadowToast.reset();
        // Now logged in, the second submit reaches the unreachable order/submit, and afterwards
        // the button must have its label and listener back.
        view(R.id.frg_product_order_btn_submit).performClick();
        stopsAndSaysSo();
        assertEquals(context.getString(R.string.order_submit), text(top().getView(), R.id.frg_product_order_btn_submit));
        assertTrue(view(R.id.frg_product_order_btn_submit).hasOnClickListeners());
    }

    @Test
    public void missingTitleRulesAndFileAreRefused() throws Exception {
        open(true);
        // With the login done first, submit goes straight to the form checks: the title first,
        // then, once that is filled, the front file.
        view(R.id.frg_product_order_btn_submit).performClick();
        assertEquals("عنوان را وارد کنید", toast());
        fillTitleRulesAndPrintType();
        view(R.id.frg_product_order_btn_submit).performClick();
        assertEquals("فایل «فایل رو» را بارگذاری کنید", toast());
    }

    @Test
    public void notLoggedInSubmitLogsInChecksThePriceAndAddsToTheCart() throws Exception {
        open(false);
        fillTitleRulesAndPrintType();
        uploadFront(new byte[]{1, 2, 3});
        waitFor(() -> top().getView().findViewWithTag("501_state_text") != null
                && ((TextView) top().getView().findViewWithTag("501_state_text")).getText().toString().equals("فایل ارسال شد"));
        uploadLogo();
        pickGalleryImage();
        // The form now has a title, rules, print type, front file, logo and gallery image, and the
        // user is still logged out.
        view(R.id.frg_product_order_btn_submit).performClick();

        DialogFragment login = dialog("dialog_login", false);
        ((EditText) login.getView().findViewById(R.id.dialog_login_txt_username)).setText("09121234567");
        ((EditText) login.getView().findViewById(R.id.dialog_login_txt_password)).setText("secret123");
        login.getView().findViewById(R.id.dialog_login_btn_submit).performClick();

        // The added-to-cart dialog sits in the form's child manager, unlike the login dialog.
        DialogFragment added = dialog("dialog_added_cart", true);
        // The cart is read straight from server state, and the newest line is the last item.
        JSONArray items = openCartItems();
        int count = items.length();
        JSONObject item = items.getJSONObject(count - 1);
        assertTrue(item.getString("description").contains("کارت دفتر"));
        // The front file and the gallery image are the line's files; the logo is among its options.
        JSONArray files = item.getJSONArray("files");
        assertEquals(2, files.length());
        assertTrue(files.getString(0).endsWith("/front.jpg"));
        assertEquals("uploads/gallery/card-1.jpg", files.getString(1));
        assertTrue(item.getJSONArray("options").toString().contains("\"option_id\":121"));
        // The activity's cartCount has to catch up with the server's item count.
        waitFor(() -> activity.cartCount == count);
        ((AlertDialog) added.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button leads to the cart screen.
        screen(CartFragment.class);
    }
}
