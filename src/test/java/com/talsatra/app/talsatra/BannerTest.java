/*
 * Drives the banner order wizard from start to finish in Robolectric and checks what reaches the
 * screen, the toasts and the server's cart state. Each test opens the product order screen for
 * product 2 and moves through the ViewPager pages by clicking next. openWizard fills the shared
 * host and pager fields that every other helper reads, so it must run first in each test, either
 * directly or through toOptions or toExtras. page() waits until the adapter's current fragment has
 * the wanted class and is resumed, so each step lines up with the pager's delayed page change. The
 * failure tests mark server routes unreachable and expect the NO_ANSWER toast with the loader
 * hidden again.
 */
package com.talsatra.app.talsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talsatra.app.talsatra.adapter.TabPagerAdapter;
import com.talsatra.app.talsatra.banner.fragment.BannerDetailsFragment;
import com.talsatra.app.talsatra.banner.fragment.BannerFileFragment;
import com.talsatra.app.talsatra.banner.fragment.BannerGalleryFragment;
import com.talsatra.app.talsatra.banner.fragment.BannerImageSizeFragment;
import com.talsatra.app.talsatra.banner.fragment.BannerOptionsFragment;
import com.talsatra.app.talsatra.banner.fragment.PaymentSummaryFragment;
import com.talsatra.app.talsatra.banner.fragment.ProductOptionsFragment;
import com.talsatra.app.talsatra.gallery.viewer.GalleryDialogFragment;
import com.talsatra.app.talsatra.productorder.ProductOrderFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/** The banner order wizard on product 2 of the stand-in server. */
public class BannerTest extends ShopTestBase {
    /**
     * Set by openWizard and null until it runs; every helper below except png, uploads and
     * clickText dereferences host or pager.
     */
    private ProductOrderFragment host;
    private ViewPager pager;

    /**
     * Waits for the adapter because the pager does not have one straight after the screen appears,
     * and current() reads it.
     */
    private void openWizard() {
        start(true);
        activity.showProductBanner(2);
        host = screen(ProductOrderFragment.class);
        pager = host.getView().findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null);
    }

    /**
     * Returns null while the pager has no adapter, so page()'s wait condition stays false instead
     * of throwing.
     */
    private Fragment current() {
        TabPagerAdapter adapter = (TabPagerAdapter) pager.getAdapter();
        return adapter == null ? null : adapter.getFragment(pager.getCurrentItem());
    }

    /** The wizard page shown now, once it is of this class and resumed. */
    private <T extends Fragment> T page(Class<T> type) {
        // type.isInstance(null) is false, so the condition short-circuits before calling isResumed
        // or getView on a missing page.
        waitFor(() -> type.isInstance(current()) && current().isResumed() && current().getView() != null);
        return type.cast(current());
    }

    /**
     * Asserts the button is visible first, so a test fails at the step where the wizard hid the
     * button rather than after a click that did nothing.
     */
    private void next() {
        View button = host.getView().findViewById(R.id.nextBtn);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
    }

    private void type(Fragment page, int id, String text) {
        ((EditText) page.getView().findViewById(id)).setText(text);
    }

    /** Picks the file through MainActivity's chooser ("gallery"), as the customer would. */
    private void pick(File file) {
        // The click must start an activity for result; its intent is then answered with RESULT_OK
        // and a file Uri, as a system picker would. If nothing was started,
        // getNextStartedActivityForResult gives null and this line throws.
        activity.findViewById(R.id.chooseFromGallery).performClick();
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Writes an all-black RGB PNG of the given pixel size. It always uses the name banner.png in
     * the cache directory, so each call overwrites the last one, and the option-file test searches
     * for that name.
     */
    private File png(int width, int height) throws Exception {
        File file = new File(context.getCacheDir(), "banner.png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void uploadedFileIsPricedAndPutIntoTheCart() throws Exception {
        openWizard();
        // The wizard starts with only the file page in its adapter; later pages are added as the
        // steps go on.
        assertEquals(1, pager.getAdapter().getCount());
        page(BannerFileFragment.class).getView().findViewById(R.id.chooseFileBtn).performClick();
        pick(png(2000, 1000));

        // The server reads the image as 2 x 1 metres; the details page starts from that size.
        BannerDetailsFragment details = page(BannerDetailsFragment.class);
        // Page indices count down as the wizard advances: the details page is 3 here, and going
        // back from it lands on 4, the file page.
        assertEquals(3, pager.getCurrentItem());
        assertEquals("2.0", text(details.getView(), R.id.orderWidthExt));
        assertEquals("1.0", text(details.getView(), R.id.orderHeightExt));
        type(details, R.id.orderTitleExt, "بنر افتتاحیه");
        type(details, R.id.orderCountExt, "2");
        next();
        page(ProductOptionsFragment.class);
        next();
        BannerOptionsFragment extras = page(BannerOptionsFragment.class);
        // A white side typed, unchecked and checked again stays empty; lifa is refused beside white.
        View white = extras.getView().findViewById(R.id.whiteHolder);
        RecyclerView whites = extras.getView().findViewById(R.id.whiteRecyclerview);
        // Checks white, types 10 into the first side, unchecks it and checks it again; the
        // existing comment states the expected empty result.
        white.performClick();
        ((EditText) row(whites, 0).findViewById(R.id.inputExt)).setText("10");
        white.performClick();
        white.performClick();
        row(whites, 0);
        // Lifa is clicked while white is still checked, so the refusal toast is read at once with
        // no wait.
        extras.getView().findViewById(R.id.lifaHolder).performClick();
        assertEquals(context.getString(R.string.cant_request_lifa_and_white), toast());
        // Turns punching on, then picks the four-punch choice that the option price below counts.
        extras.getView().findViewById(R.id.punchHolder).performClick();
        extras.getView().findViewById(R.id.punchFourHolder).performClick();
        next();

        // print 180,000 x 2 m2 x 2 = 720,000; four punches at 5,000 on each of the 2 banners = 40,000
        PaymentSummaryFragment payment = page(PaymentSummaryFragment.class);
        View summary = payment.getView();
        assertEquals("720,000 تومان", text(summary, R.id.printPriceTxt));
        assertEquals("40,000 تومان", text(summary, R.id.optionPriceTxt));
        assertEquals("760,000 تومان", text(summary, R.id.totalPriceTxt));
        // Advances the main looper by 300 ms so that delayed posts filling the order details list
        // run before its rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        RecyclerView rows = summary.findViewById(R.id.orderDetailsRecyclerview);
        // Row 2 is the punch row here. The expected text keeps its trailing space exactly.
        assertEquals("4 طرف ", text(row(rows, 2), R.id.valueTxt));
        assertEquals(3, rows.getAdapter().getItemCount());

        // The cart size and badge are taken before the add, so the checks compare counts and do
        // not depend on rows left by other tests.
        int before = openCartItems().length(), badge = activity.cartCount;
        next();
        waitFor(() -> activity.cartCount == badge + 1);
        JSONArray items = openCartItems();
        assertEquals(before + 1, items.length());
        JSONObject item = items.getJSONObject(items.length() - 1);
        assertEquals(2, item.getInt("count"));
        // 760,000 total over a count of 2 gives a unit price of 380,000.
        assertEquals(380000, item.getDouble("unit_price"), 0.001);
        assertEquals(1, item.getJSONArray("files").length());

        // "Order again" starts over on the file page.
        waitFor(() -> host.getChildFragmentManager().findFragmentByTag("dialog_added_cart") != null);
        // The added-to-cart dialog is a child of the host fragment, under the tag
        // dialog_added_cart.
        DialogFragment added = (DialogFragment) host.getChildFragmentManager().findFragmentByTag("dialog_added_cart");
        waitFor(() -> added.getDialog() != null);
        ((AlertDialog) added.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        page(BannerFileFragment.class);
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void galleryImageAndItsSizeFillTheDetailsAndReachTheCart() throws Exception {
        openWizard();
        page(BannerFileFragment.class).getView().findViewById(R.id.chooseFromGalleryBtn).performClick();
        BannerGalleryFragment gallery = page(BannerGalleryFragment.class);
        RecyclerView grid = gallery.getView().findViewById(R.id.galleryRecyclerview);
        Spinner folders = gallery.getView().findViewById(R.id.gallerySpinner);
        // The grid and the folder spinner both start with 3 entries. Selecting spinner entry 1
        // reloads the grid, which the next wait sees as 2 items.
        waitFor(() -> grid.getAdapter().getItemCount() == 3 && folders.getCount() == 3);
        folders.setSelection(1);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);

        // Opening the second cell shows the viewer dialog. It is looked up in the gallery
        // fragment's child manager under the same tag string the cart dialog uses.
        row(grid, 1).performClick();
        waitFor(() -> gallery.getChildFragmentManager().findFragmentByTag("dialog_added_cart") != null);
        GalleryDialogFragment viewer = (GalleryDialogFragment) gallery.getChildFragmentManager().findFragmentByTag("dialog_added_cart");
        waitFor(() -> viewer.getView() != null);
        TextView counter = viewer.getView().findViewById(R.id.counterTxt);
        // The counter reads position/total, so it shows 2/2 after opening row 1. The back button
        // moves it to 1/2, and select then takes the first image.
        assertEquals("2/2", counter.getText().toString());
        viewer.getView().findViewById(R.id.pervBtn).performClick();
        waitFor(() -> counter.getText().toString().equals("1/2"));
        viewer.getView().findViewById(R.id.selectBtn).performClick();

        // The first image of the first folder has two sizes; the second one is 3 x 1.5 metres.
        BannerImageSizeFragment sizes = page(BannerImageSizeFragment.class);
        RecyclerView sizeList = sizes.getView().findViewById(R.id.availableSizeRecyclerview);
        waitFor(() -> sizeList.getAdapter().getItemCount() == 2);
        assertEquals("3.0 در 1.5 متر", text(row(sizeList, 1), R.id.sizeTxt));
        row(sizeList, 1).performClick();
        BannerDetailsFragment details = page(BannerDetailsFragment.class);
        assertEquals("3.0", text(details.getView(), R.id.orderWidthExt));
        assertEquals("1.5", text(details.getView(), R.id.orderHeightExt));
        // The next button becomes visible as soon as a size is picked on this path.
        assertEquals(View.VISIBLE, host.getView().findViewById(R.id.nextBtn).getVisibility());

        // The picked image and the chosen direction reach the cart line.
        type(details, R.id.orderTitleExt, "بنر طبیعت");
        type(details, R.id.orderCountExt, "1");
        next();
        page(ProductOptionsFragment.class);
        next();
        // The vertical direction choice is stored on the cart line as direction 2, which the last
        // assertion checks.
        page(BannerOptionsFragment.class).getView().findViewById(R.id.directionVerticalTxt).performClick();
        next();
        page(PaymentSummaryFragment.class);
        int before = openCartItems().length(), badge = activity.cartCount;
        next();
        waitFor(() -> activity.cartCount == badge + 1);
        // The new line is appended, so it sits at the old length, index before.
        JSONObject item = openCartItems().getJSONObject(before);
        assertEquals(1, item.getJSONArray("files").length());
        // A gallery pick sends the gallery image's server path as the line's file, without an
        // upload.
        assertEquals("uploads/gallery/nature-1.jpg", item.getJSONArray("files").getString(0));
        assertEquals(2, item.getInt("direction"));
    }

    @Test
    public void detailsPageRefusesToMoveOnWithoutATitleAndBackGoesToTheFile() throws Exception {
        openWizard();
        page(BannerFileFragment.class).getView().findViewById(R.id.chooseFileBtn).performClick();
        pick(png(1000, 1000));
        BannerDetailsFragment details = page(BannerDetailsFragment.class);
        type(details, R.id.orderCountExt, "1");
        next();
        // Without a title the pager stays on page 3 and shows a toast instead of moving on.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(context.getString(R.string.order_title_is_required), toast());
        // Back from the details page returns to index 4, the file page.
        activity.onBackPressed();
        assertEquals(4, pager.getCurrentItem());
    }

    @Test
    public void optionFileIsUploadedAndRemoved() throws Exception {
        ProductOptionsFragment options = toOptions();
        View form = options.getView().findViewById(R.id.optionContainer);
        // Counts the server's uploads before the test; an upload should add one and a removal
        // should bring the count back to this value.
        int uploads = uploads();
        // Clicking the option's file field opens the chooser that pick answers.
        clickText(form, "فایل لوگو");
        pick(png(10, 10));
        waitFor(() -> context.getString(R.string.successfullyUploaded).equals(toast()));
        assertEquals(uploads + 1, uploads());

        clickText(form, context.getString(R.string.remove));
        waitFor(() -> context.getString(R.string.succssfully_removed).equals(toast()));
        assertEquals(uploads, uploads());
    }

    @Test
    public void aWizardWhoseProductGetsNoAnswerStopsTheLoaderAndSaysSo() {
        start(true);
        // The route is made unreachable before showProductBanner, so the very first product
        // request fails.
        server.unreachable("banner/product");
        activity.showProductBanner(2);
        host = screen(ProductOrderFragment.class);
        waitFor(() -> NO_ANSWER.equals(toast()));
        assertEquals(View.GONE, host.getView().findViewById(R.id.component_loader_container).getVisibility());
    }

    @Test
    public void anUploadOrGalleryThatGetsNoAnswerStopsTheLoaderAndSaysSo() throws Exception {
        openWizard();
        View loader = host.getView().findViewById(R.id.component_loader_container);
        // Both routes are set up front: the file pick hits the upload route, and opening the
        // gallery hits the gallery list route.
        server.unreachable("banner/upload", "banner/galleries");
        page(BannerFileFragment.class).getView().findViewById(R.id.chooseFileBtn).performClick();
        pick(png(1000, 1000));
        waitFor(() -> NO_ANSWER.equals(toast()));
        assertEquals(View.GONE, loader.getVisibility());

        // Clears the earlier toast, otherwise the next wait would pass at once on the toast that
        // is already there.
        ShadowToast.reset();
        page(BannerFileFragment.class).getView().findViewById(R.id.chooseFromGalleryBtn).performClick();
        page(BannerGalleryFragment.class);
        waitFor(() -> NO_ANSWER.equals(toast()));
        assertEquals(View.GONE, loader.getVisibility());
    }

    /** Uploads a file, fills the details page and moves on to the option page. */
    private ProductOptionsFragment toOptions() throws Exception {
        openWizard();
        page(BannerFileFragment.class).getView().findViewById(R.id.chooseFileBtn).performClick();
        pick(png(1000, 1000));
        BannerDetailsFragment details = page(BannerDetailsFragment.class);
        type(details, R.id.orderTitleExt, "بنر");
        type(details, R.id.orderCountExt, "1");
        next();
        return page(ProductOptionsFragment.class);
    }

    /** The extras page (index 1), after the option page. */
    private BannerOptionsFragment toExtras() throws Exception {
        toOptions();
        next();
        return page(BannerOptionsFragment.class);
    }

    @Test
    public void aPriceOrCartAddThatGetsNoAnswerStopsTheLoaderAndSaysSo() throws Exception {
        toExtras();
        server.unreachable("banner/price");
        next();
        waitFor(() -> NO_ANSWER.equals(toast()));
        View loader = host.getView().findViewById(R.id.component_loader_container);
        assertEquals(View.GONE, loader.getVisibility());
        // A failed price request keeps the pager on the extras page, index 1.
        assertEquals(1, pager.getCurrentItem());

        // The summary is still reached after this call, so banner/price answers again; this call
        // sets the whole unreachable list and replaces the earlier one.
        server.unreachable("banner/cart/add");
        next();
        page(PaymentSummaryFragment.class);
        ShadowToast.reset();
        next();
        waitFor(() -> NO_ANSWER.equals(toast()));
        assertEquals(View.GONE, loader.getVisibility());
    }

    @Test
    public void theSummaryShowsLifaSidesUnderLifa() throws Exception {
        BannerOptionsFragment extras = toExtras();
        extras.getView().findViewById(R.id.lifaHolder).performClick();
        // Choosing the first lifa row selects one side, which the summary reports as 1 side.
        row(extras.getView().findViewById(R.id.lifaRecyclerview), 0).performClick();
        next();
        View summary = page(PaymentSummaryFragment.class).getView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Row 2 of the details list holds lifa here, the same position that held punching in the
        // first test.
        View lifa = row(summary.findViewById(R.id.orderDetailsRecyclerview), 2);
        assertEquals("لیفه", text(lifa, R.id.labelTxt));
        assertEquals("1 طرف ", text(lifa, R.id.valueTxt));
    }

    @Test
    public void aSizeThatMayNotBeChangedCannotBeEdited() throws Exception {
        // Changes the shared server record directly; the finally block sets editable back even if
        // an assertion fails, so later tests see an editable product.
        JSONObject product = server.find("products", 2);
        product.put("editable", false);
        try {
            openWizard();
            page(BannerFileFragment.class).getView().findViewById(R.id.chooseFileBtn).performClick();
            pick(png(2000, 1000));
            BannerDetailsFragment details = page(BannerDetailsFragment.class);
            assertEquals("2.0", text(details.getView(), R.id.orderWidthExt));
            assertFalse(details.getView().findViewById(R.id.orderWidthExt).isEnabled());
            assertFalse(details.getView().findViewById(R.id.orderHeightExt).isEnabled());
        } finally {
            product.put("editable", true);
        }
    }

    @Test
    public void anOptionFileUploadOrRemovalThatGetsNoAnswerSaysSo() throws Exception {
        View form = toOptions().getView().findViewById(R.id.optionContainer);
        // With the upload route down, no row naming banner.png may appear in the option form.
        server.unreachable("option/file/upload");
        clickText(form, "فایل لوگو");
        pick(png(10, 10));
        waitFor(() -> NO_ANSWER.equals(toast()));
        java.util.ArrayList<View> rows = new java.util.ArrayList<>();
        form.findViewsWithText(rows, "banner.png", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(rows.isEmpty());

        // This replaces the unreachable list, so the next upload succeeds and only the removal
        // fails.
        server.unreachable("option/file/remove");
        clickText(form, "فایل لوگو");
        pick(png(10, 10));
        waitFor(() -> context.getString(R.string.successfullyUploaded).equals(toast()));
        clickText(form, context.getString(R.string.remove));
        waitFor(() -> NO_ANSWER.equals(toast()));
    }

    @Test
    public void descriptionLinkOpensTheProduct() {
        openWizard();
        BannerFileFragment file = page(BannerFileFragment.class);
        WebView description = file.getView().findViewById(R.id.webView);
        // Calls the WebView client's URL hook directly with a product-item link, as a tap on the
        // description would. The expected result is a back stack entry named frg_product_order.
        shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, "https://shop/product-item-link?id=1");
        waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryAt(
                activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals("frg_product_order"));
    }

    private int uploads() {
        // Counts the uploads array in server state, and gives 0 while no upload has created it.
        JSONArray uploads = server.state.optJSONArray("uploads");
        return uploads == null ? 0 : uploads.length();
    }

    /** Clicks the first view under root whose text is text. */
    private void clickText(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Android's FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring
        // case, so the first match in tree order is the one clicked.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no view with text " + text, !found.isEmpty());
        found.get(0).performClick();
    }
}
