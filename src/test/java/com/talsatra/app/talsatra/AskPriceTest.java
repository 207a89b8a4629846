/*
 * Tests the price-request screens: the list, the form built for a category, sending with attached
 * files, and the thread of replies and offers. Each screen is reached through the activity's show
 * methods, and form inputs are found by walking the view tree with field. Tests check both what
 * the screen shows and what the server stored in its ask_prices records. Several tests make paths
 * unreachable to check that screens stop loading, report the failure through stopsAndSaysSo, keep
 * what was typed, and send it correctly once the server answers again.
 */
package com.talsatra.app.talsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talsatra.app.talsatra.askprice.AskPriceCreateFragment;
import com.talsatra.app.talsatra.askprice.AskPriceDetailFragment;
import com.talsatra.app.talsatra.askprice.AskPriceListFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Price requests: list, create and the thread with its offers. */
public class AskPriceTest extends ShopTestBase {

    /** The first view of this type inside the form's fields. */
    private <T extends View> T field(ViewGroup group, Class<T> type) {
        // Depth-first search in child order. A matching child is returned before its own children
        // are searched, and the first match in any subtree ends the search; the result is null
        // when nothing matches.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) return type.cast(child);
            View found = child instanceof ViewGroup ? field((ViewGroup) child, type) : null;
            if (found != null) return type.cast(found);
        }
        return null;
    }

    private ViewGroup openBannerForm() {
        // When the form is opened directly with a category id and title, its title row stays
        // hidden. The list test opens it through the category dialog instead and sees that row
        // shown.
        activity.showAskPriceCreate(3, "بنر و تابلو");
        screen(AskPriceCreateFragment.class);
        waitFor(() -> view(R.id.formContainer).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.formTitleContainer).getVisibility());
        // The options container has one child per form field, in the form's order. The tests index
        // into it: child 0 holds a text input and child 1 holds the file button.
        return view(R.id.frg_special_ll_container_options);
    }

    private JSONArray requests() throws Exception {
        return server.state.getJSONArray("ask_prices");
    }

    @Test
    public void loggedOutTheListStaysEmptyAndTheRefreshStops() throws Exception {
        start(false);
        activity.showAskPriceList();
        screen(AskPriceListFragment.class);
        SwipeRefreshLayout swipe = view(R.id.frg_ask_price_list_swipe_refresh);
        swipe.setRefreshing(true);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection and called directly, the way a pull gesture would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Without a session the refresh ends at once and no adapter is ever set.
        assertFalse(swipe.isRefreshing());
        assertNull(((RecyclerView) view(R.id.frg_ask_price_list_recycle)).getAdapter());
    }

    @Test
    public void listOpensARequestAndACategorysForm() {
        start(true);
        activity.showAskPriceList();
        screen(AskPriceListFragment.class);
        RecyclerView list = view(R.id.frg_ask_price_list_recycle);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The seeded request is expected to be the last row of the list.
        View seeded = row(list, list.getAdapter().getItemCount() - 1);
        assertEquals("کارت ویزیت ۱۰۰۰ عددی", text(seeded, R.id.item_request_txt_title));
        seeded.performClick();
        screen(AskPriceDetailFragment.class);
        activity.onBackPressed();

        screen(AskPriceListFragment.class);
        view(R.id.frg_ask_price_btn_submit).performClick();
        DialogFragment[] dialog = new DialogFragment[1];
        // The one-element array lets the lambda keep the dialog it found. The wait ends only once
        // the dialog is shown and its list holds three categories.
        waitFor(() -> (dialog[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_special_list")) != null
                && dialog[0].getDialog() != null && ((AlertDialog) dialog[0].getDialog()).getListView().getCount() == 3);
        ((AlertDialog) dialog[0].getDialog()).getListView().performItemClick(null, 0, 0);
        screen(AskPriceCreateFragment.class);
        waitFor(() -> view(R.id.formContainer).getVisibility() == View.VISIBLE);
        // A category chosen from the list's dialog shows the form's title row, unlike
        // openBannerForm.
        assertEquals(View.VISIBLE, view(R.id.formTitleContainer).getVisibility());
    }

    @Test
    public void aRequestIsSentWithItsFieldsAndFiles() throws Exception {
        start(true);
        ViewGroup fields = openBannerForm();
        // Clicking child 1's button reveals the image chooser, and TicketTest.pick completes the
        // gallery pick and returns the picked file, whose name is kept for the checks.
        field((ViewGroup) fields.getChildAt(0), EditText.class).setText("۳ × ۱");
        field((ViewGroup) fields.getChildAt(1), Button.class).performClick();
        assertEquals(View.VISIBLE, view(R.id.imageChooser).getVisibility());
        view(R.id.chooseFromGallery).performClick();
        String picked = TicketTest.pick(activity).getName();
        ((EditText) view(R.id.frg_ask_price_create_txt_content)).setText("چاپ یک‌رو");
        view(R.id.frg_ask_price_create_btn_submit).performClick();

        waitFor(() -> !(top() instanceof AskPriceCreateFragment));
        assertEquals("درخواست استعلام قیمت با موفقیت ثبت شد", toast());
        JSONObject sent = requests().getJSONObject(requests().length() - 1);
        assertEquals("استعلام بنر", sent.getString("title"));
        assertEquals("بنر و تابلو", sent.getString("category_title"));
        // The field values are written into content ahead of the typed description, which comes
        // last, after a <br><hr> separator.
        assertTrue(sent.getString("content").contains("۳ × ۱") && sent.getString("content").endsWith("<br><hr>چاپ یک‌رو"));
        // The file keeps the name it was picked under, and the text names it on the field's line.
        assertEquals(1, sent.getJSONArray("files").length());
        assertEquals(picked, sent.getJSONArray("files").getString(0));
        assertTrue(sent.getString("content").contains("<b>فایل‌ها</b>: " + picked + "<br>"));
    }

    @Test
    public void aRequestThatGetsNoAnswerIsSentAgainWithoutTheFileRemovedMeanwhile() throws Exception {
        start(true);
        ViewGroup fields = openBannerForm();
        field((ViewGroup) fields.getChildAt(0), EditText.class).setText("۳ × ۱");
        Button choose = field((ViewGroup) fields.getChildAt(1), Button.class);
        choose.performClick();
        view(R.id.chooseFromGallery).performClick();
        // Two files are picked through the same field button, and the first one is removed later.
        String removed = TicketTest.pick(activity).getName();
        choose.performClick();
        view(R.id.chooseFromGallery).performClick();
        String kept = TicketTest.pick(activity).getName();
        ((EditText) view(R.id.frg_ask_price_create_txt_content)).setText("چاپ یک‌رو");
        server.unreachable("askprice/create");
        Button submit = view(R.id.frg_ask_price_create_btn_submit);
        submit.performClick();
        // The failed send must stop, report the failure and give the submit button its label back,
        // so it can be pressed again.
        stopsAndSaysSo();
        assertEquals(context.getString(R.string.ask_price_request), submit.getText().toString());

        java.util.ArrayList<View> named = new java.util.ArrayList<>();
        // The removed file's row is found by its name text, and the third child of that row's
        // parent is clicked to remove it.
        fields.findViewsWithText(named, removed, View.FIND_VIEWS_WITH_TEXT);
        ((ViewGroup) named.get(0).getParent()).getChildAt(2).performClick();
        server.unreachable();
        submit.performClick();
        waitFor(() -> !(top() instanceof AskPriceCreateFragment));
        JSONArray files = requests().getJSONObject(requests().length() - 1).getJSONArray("files");
        assertEquals(1, files.length());
        // Only the kept file is sent, so the retry uses the current file list rather than the one
        // from the failed attempt.
        assertEquals(kept, files.getString(0));
    }

    @Test
    public void aRequiredFieldLeftEmptyIsNamed() throws Exception {
        start(true);
        openBannerForm();
        // The count taken before submit shows that the refused submit added no request.
        int count = requests().length();
        ((EditText) view(R.id.frg_ask_price_create_txt_content)).setText("چاپ یک‌رو");
        view(R.id.frg_ask_price_create_btn_submit).performClick();
        // With the first required field empty, submit stops locally with a toast naming that
        // field.
        assertEquals("ابعاد را انتخاب کنید", toast());
        assertEquals(count, requests().length());
    }

    @Test
    public void theThreadTakesAReplyAndAnOfferIsAccepted() throws Exception {
        // Request 1 is set to status 2 and unseen before the app starts, and the test later waits
        // for opening the thread to set seen on the server.
        server.find("ask_prices", 1).put("status", 2).put("seen", false);
        start(true);
        activity.showAskPriceList();
        screen(AskPriceListFragment.class);
        activity.showAskPriceDetail(1);
        screen(AskPriceDetailFragment.class);
        RecyclerView thread = view(R.id.frg_ask_price_detail_recycle);
        waitFor(() -> thread.getAdapter() != null);
        waitFor(() -> server.find("ask_prices", 1).optBoolean("seen"));
        int count = thread.getAdapter().getItemCount();
        ((EditText) view(R.id.frg_ask_price_detail_txt_reply_content)).setText("برای ۲۰۰۰ عدد هم قیمت بدهید");
        view(R.id.frg_ask_price_detail_img_send).performClick();
        // A successful reply adds exactly one row at the end of the thread.
        waitFor(() -> thread.getAdapter().getItemCount() == count + 1);
        // Scrolling first makes sure that position has a laid-out view for row to read.
        thread.scrollToPosition(count);
        assertEquals("برای ۲۰۰۰ عدد هم قیمت بدهید", text(row(thread, count), R.id.item_reply_txt_content));

        thread.scrollToPosition(1);
        // Row 1 is the offer, with its price text and its accept button.
        assertEquals("قیمت پیشنهادی: 850000 ریال", text(row(thread, 1), R.id.item_reply_txt_price));
        row(thread, 1).findViewById(R.id.item_reply_btn_accept).performClick();
        // Accepting asks for confirmation in a dialog on the detail fragment's child fragment
        // manager; after it is confirmed, the app is back on the list.
        confirm(top().getChildFragmentManager(), "dialog_accept_offer");
        RecyclerView list = screen(AskPriceListFragment.class).getView().findViewById(R.id.frg_ask_price_list_recycle);
        // Accepting changes the server record from status 2 to 1, and the list row's status text
        // then reflects that.
        assertEquals(1, server.find("ask_prices", 1).getInt("status"));
        waitFor(() -> list.getAdapter() != null
                && "پذیرفته شده".equals(text(row(list, list.getAdapter().getItemCount() - 1), R.id.item_request_txt_status)));
    }

    @Test
    public void screensThatGetNoAnswerStopTheirLoadersAndSaySo() {
        start(true);
        // All three load paths are blocked, so each screen in turn must stop its loader and report
        // that no answer came.
        server.unreachable("askprice/list", "askprice/get", "askprice/form");
        activity.showAskPriceList();
        screen(AskPriceListFragment.class);
        stopsAndSaysSo();
        activity.showAskPriceDetail(1);
        screen(AskPriceDetailFragment.class);
        stopsAndSaysSo();
        activity.showAskPriceCreate(3, "بنر و تابلو");
        screen(AskPriceCreateFragment.class);
        stopsAndSaysSo();
    }

    @Test
    public void theThreadThatGetsNoAnswerKeepsTheReplyAndTheOffer() throws Exception {
        server.find("ask_prices", 1).put("status", 2);
        start(true);
        activity.showAskPriceDetail(1);
        screen(AskPriceDetailFragment.class);
        RecyclerView thread = view(R.id.frg_ask_price_detail_recycle);
        waitFor(() -> thread.getAdapter() != null);
        int count = thread.getAdapter().getItemCount();
        server.unreachable("askprice/reply", "askprice/accept");
        EditText reply = view(R.id.frg_ask_price_detail_txt_reply_content);
        reply.setText("برای ۲۰۰۰ عدد هم قیمت بدهید");
        View send = view(R.id.frg_ask_price_detail_img_send);
        send.performClick();
        stopsAndSaysSo();
        assertEquals("برای ۲۰۰۰ عدد هم قیمت بدهید", reply.getText().toString());

        // Toasts are reset so that the next stopsAndSaysSo sees only the message from the accept
        // failure.
        ShadowToast.reset();
        row(thread, 1).findViewById(R.id.item_reply_btn_accept).performClick();
        confirm(top().getChildFragmentManager(), "dialog_accept_offer");
        stopsAndSaysSo();
        // A failed accept leaves the status at 2.
        assertEquals(2, server.find("ask_prices", 1).getInt("status"));

        server.unreachable();
        // Once the paths are reachable again, the same send button sends the reply text that was
        // kept.
        send.performClick();
        waitFor(() -> thread.getAdapter().getItemCount() == count + 1);
    }
}
