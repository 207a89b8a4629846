/*
 * Drives MainActivity through the home screen, the category lists, the notification bell, the
 * contact page and the feedback form, and checks both the views and the records left in
 * server.state. Each test calls start, reaches a screen through show methods, drawer rows or
 * clicks, and confirms the expected top fragment with screen. Some tests cut endpoints with
 * server.unreachable first and expect the loaders to stop with the no-answer toast, which
 * stopsAndSaysSo checks. homeRows is the shared step that returns to home and waits for its
 * category rows.
 */
package com.talsatra.app.talsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talsatra.app.talsatra.fragment.CategoryFragment;
import com.talsatra.app.talsatra.fragment.ContactUsFragment;
import com.talsatra.app.talsatra.fragment.FeedbackFragment;
import com.talsatra.app.talsatra.fragment.HomeFragment;
import com.talsatra.app.talsatra.fragment.NotificationsFragment;
import com.talsatra.app.talsatra.fragment.ProductCategoryFragment;
import com.talsatra.app.talsatra.fragment.ProductOrderFragment;
import com.talsatra.app.talsatra.fragment.page.ArticlePagesFragment;
import com.talsatra.app.talsatra.model.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import co.ronash.pushe.Pushe;

/** Home, catalogue, notifications, push id, contact and feedback through MainActivity. */
public class HomeTest extends DrawerTestBase {

    /**
     * The test treats four children in the container as fully loaded. In the first test, child 0
     * is a title TextView and child 1 is that category's RecyclerView, so four children means two
     * titled category rows.
     */
    private LinearLayout homeRows() {
        screen(HomeFragment.class);
        LinearLayout rows = view(R.id.frg_main_ll_container);
        waitFor(() -> rows.getChildCount() == 4);
        return rows;
    }

    @Test
    public void homeShowsSlidesMenuStripAndCategoryRows() {
        start(false);
        LinearLayout rows = homeRows();
        assertEquals("چاپ طلسترا", ((TextView) activity.findViewById(R.id.activity_main_toolbar_txt_page_title)).getText().toString());
        // The slider pager holds two pages and the static-page strip holds five entries for the
        // server's test data.
        assertEquals(2, ((ViewPager) view(R.id.frg_main_vp)).getAdapter().getCount());
        assertEquals("کارت ویزیت", ((TextView) rows.getChildAt(0)).getText().toString());
        RecyclerView row = (RecyclerView) rows.getChildAt(1);
        assertEquals("کارت ویزیت سلفون", text(row(row, 0), R.id.item_category_txt_title));
        assertEquals("کارت ویزیت سلفون مات", text(row(row, 1), R.id.item_category_txt_title));
        waitForPicture(row(row, 0).findViewById(R.id.item_category_img));
        RecyclerView strip = view(R.id.frg_main_rv_static_pages);
        assertEquals("مقالات", text(row(strip, 0), R.id.item_menu_txt_title));
        assertEquals(5, strip.getAdapter().getItemCount());

        // homeRows is called again after each back press so that rows are looked up on the home
        // screen now showing, not in views held from before. The first clicked item of the
        // category opens a product category; the second opens a product order.
        row(strip, 0).performClick();
        screen(ArticlePagesFragment.class);
        activity.onBackPressed();
        row((RecyclerView) homeRows().getChildAt(1), 1).performClick();
        screen(ProductOrderFragment.class);
        activity.onBackPressed();
        row((RecyclerView) homeRows().getChildAt(1), 0).performClick();
        screen(ProductCategoryFragment.class);
    }

    @Test
    public void slideOpensItsProduct() {
        start(false);
        homeRows();
        ViewPager pager = view(R.id.frg_main_vp);
        // The pager creates its page views later than its adapter, so the click waits until at
        // least one child exists.
        waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        screen(ProductOrderFragment.class);
    }

    @Test
    public void categoriesAndProductCategoryGrid() {
        start(false);
        homeRows();
        tapRow(R.id.drawer_rl_container_drawer_item_categories);
        screen(CategoryFragment.class);
        LinearLayout rows = view(R.id.frg_category_ll_container);
        waitFor(() -> rows.getChildCount() == 4);
        // Once the four rows are in, the loader must be hidden.
        assertFalse(view(R.id.component_loader_container).isShown());
        assertEquals("بنر و تابلو", ((TextView) rows.getChildAt(2)).getText().toString());

        // Category 3 is opened directly by id and title. Its grid has two items; the second leads
        // to another product category screen that shows its no-item text.
        activity.showProductCategory(3, "بنر و تابلو");
        screen(ProductCategoryFragment.class);
        RecyclerView grid = view(R.id.frg_product_category_recycle);
        assertEquals("بنر فلکسی", text(row(grid, 0), R.id.item_category_txt_title));
        assertEquals(2, grid.getAdapter().getItemCount());
        row(grid, 1).performClick();
        waitFor(() -> top() instanceof ProductCategoryFragment && top().getView() != null
                && view(R.id.noItemTxt).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aCatalogueThatGetsNoAnswerStopsItsLoadersAndSaysSo() {
        // Both fragments keep their categories in static fields, which outlive a single test.
        // Nulling them keeps these screens from showing categories left by an earlier test, so
        // they must reach the cut endpoints.
        HomeFragment.categories = null;
        CategoryFragment.categories = null;
        server.unreachable("category/list", "category/content");
        start(false);
        screen(HomeFragment.class);
        // Home passes when its progress bar is gone and the no-answer toast has appeared.
        waitFor(() -> view(R.id.progressBar).getVisibility() == View.GONE && NO_ANSWER.equals(toast()));

        // The toast is cleared so the next stopsAndSaysSo sees only the category screen's own
        // toast, not the one from home.
        ShadowToast.reset();
        activity.showCategories();
        screen(CategoryFragment.class);
        stopsAndSaysSo();

        activity.showProductCategory(3, "بنر و تابلو");
        screen(ProductCategoryFragment.class);
        stopsAndSaysSo();
    }

    @Test
    public void bellListsNotificationsAndPushIdIsStored() throws Exception {
        // Notifications 2 and 3 are marked unseen, which makes the bell count "2". Opening the
        // list must then mark them seen, as the check on notification 2 shows.
        for (int id = 2; id <= 3; id++) server.find("notifications", id).put("seen", false);
        start(true);
        homeRows();
        waitFor(() -> shown(R.id.activity_main_toolbar_fl_container_notification));
        assertEquals("2", ((TextView) activity.findViewById(R.id.activity_main_toolbar_txt_notification_count)).getText().toString());
        activity.findViewById(R.id.activity_main_toolbar_fl_container_notification).performClick();
        screen(NotificationsFragment.class);
        RecyclerView list = view(R.id.frg_notification_recycle);
        assertEquals("تخفیف ویژه", text(row(list, 0), R.id.item_notification_txt_title));
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(server.find("notifications", 2).getBoolean("seen"));

        // The push id the SDK reports for this device must be stored in a devices record for user
        // 1.
        String pushId = Pushe.getPusheId(activity);
        JSONArray devices = server.state.getJSONArray("devices");
        boolean stored = false;
        for (int i = 0; i < devices.length(); i++) {
            // The |= collects a match over all devices, so a record anywhere in the list counts.
            stored |= devices.getJSONObject(i).getString("push_id").equals(pushId) && devices.getJSONObject(i).getInt("user_id") == 1;
        }
        assertTrue(stored);
    }

    @Test
    public void notificationsAndFeedbackThatGetNoAnswerSaySo() {
        start(true);
        homeRows();
        // The endpoints are cut only after home has loaded, so home is not affected and only these
        // two screens meet the failure.
        server.unreachable("notification/list", "feedback/send");
        activity.showNotifications();
        screen(NotificationsFragment.class);
        stopsAndSaysSo();

        activity.showFeedback();
        screen(FeedbackFragment.class);
        type(R.id.frg_feedback_txt_description, "سلام");
        view(R.id.frg_feedback_btn_submit).performClick();
        stopsAndSaysSo();
        // After the failed send, the button is back to its normal label and still has a listener,
        // so the user can send again.
        assertEquals("ارسال", text(top().getView(), R.id.frg_feedback_btn_submit));
        assertTrue(view(R.id.frg_feedback_btn_submit).hasOnClickListeners());
    }

    @Test
    public void contactUsShowsTheCompanyAndItsLinks() {
        start(false);
        homeRows();
        tapRow(R.id.drawer_rl_container_drawer_item_contact_us);
        screen(ContactUsFragment.class);
        assertEquals("تهران، خیابان انقلاب، پلاک ۱۲", text(top().getView(), R.id.frg_contact_us_txt_address));
        assertEquals("02166000000", text(top().getView(), R.id.frg_contact_us_txt_phone));
        assertEquals(View.VISIBLE, view(R.id.frg_contact_us_img_social_telegram).getVisibility());
        // The contact page shows a social icon only for a link the company has: Telegram is shown
        // and Facebook is hidden.
        assertEquals(View.GONE, view(R.id.frg_contact_us_img_social_facebook).getVisibility());
    }

    @Test
    public void feedbackWithAttachmentIsStoredAndThePageCloses() throws Exception {
        start(true);
        homeRows();
        tapRow(R.id.drawer_rl_container_drawer_item_feedback);
        screen(FeedbackFragment.class);
        // An empty description is rejected with a toast before any request is sent.
        view(R.id.frg_feedback_btn_submit).performClick();
        assertEquals("متن نظر را وارد کنید", toast());

        type(R.id.frg_feedback_txt_description, "کیفیت چاپ عالی بود");
        // The attachment goes through the chooser's gallery option. A 4-byte temp file is handed
        // back as the result of the activity the pick started, so the stored feedback must report
        // a file_size of 4.
        view(R.id.frg_feedback_attachment_file_img).performClick();
        view(R.id.chooseFromGallery).performClick();
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        view(R.id.frg_feedback_btn_submit).performClick();
        // A successful send closes the form and returns to home.
        screen(HomeFragment.class);
        JSONArray feedbacks = server.state.getJSONArray("feedbacks");
        JSONObject feedback = feedbacks.getJSONObject(feedbacks.length() - 1);
        assertEquals("کیفیت چاپ عالی بود", feedback.getString("description"));
        assertEquals(4, feedback.getInt("file_size"));
    }

    @Test
    public void unconfirmedEmailOpensTheConfirmDialogWhichAsksForACode() throws Exception {
        // Another account is logged in through UserSession before start. Sending feedback as that
        // account brings up the confirm-email dialog, so its email counts as unconfirmed.
        call(cb -> UserSession.login("reza", "reza1234", context, cb));
        start(false);
        homeRows();
        activity.showFeedback();
        screen(FeedbackFragment.class);
        type(R.id.frg_feedback_txt_description, "سلام");
        view(R.id.frg_feedback_btn_submit).performClick();
        // The dialog is added to the top fragment's child manager, and its Dialog exists only
        // after the fragment is added, so the test waits for the fragment and then for its Dialog.
        waitFor(() -> top().getChildFragmentManager().findFragmentByTag("confirm_email_dialog") != null);
        DialogFragment dialog = (DialogFragment) top().getChildFragmentManager().findFragmentByTag("confirm_email_dialog");
        waitFor(() -> dialog.getDialog() != null);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "کد تایید به ایمیل شما ارسال شد".equals(toast()));
        assertTrue(server.find("users", 2).has("confirm_code"));
    }
}
