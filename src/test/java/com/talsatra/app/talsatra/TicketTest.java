package com.talsatra.app.talsatra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.fragment.ticket.TicketCreateFragment;
import com.talsatra.app.talsatra.fragment.ticket.TicketDetailFragment;
import com.talsatra.app.talsatra.fragment.ticket.TicketListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Support tickets: list, create and thread. */
public class TicketTest extends ShopTestBase {

    /** Answers the gallery the screen opened with a picked file. */
    static File pick(Activity activity) throws Exception {
        // The file keeps a .jpg suffix, which aNewTicketIsStoredWithItsAttachmentAndListed later
        // expects on the stored attachment name.
        File file = File.createTempFile("pick", ".jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // Takes the intent the screen started for a result, so pick only works after the attach
        // click; before it there is no such request to answer.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers that request with RESULT_OK and the file's URI as data, as a gallery would.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    private JSONObject lastTicket() throws Exception {
        // Takes the highest index of the server state's tickets array; with an empty array the
        // index is -1 and org.json throws.
        return server.state.getJSONArray("tickets").getJSONObject(server.state.getJSONArray("tickets").length() - 1);
    }

    @Test
    public void listOpensTheThreadAndTheCreateScreen() {
        start(true);
        activity.showTickets();
        screen(TicketListFragment.class);
        RecyclerView list = view(R.id.frg_ticket_list_recycle);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        int last = list.getAdapter().getItemCount() - 1;
        assertEquals("زمان تحویل سفارش", text(row(list, last), R.id.item_request_txt_title));
        assertEquals("فروش", text(row(list, last), R.id.item_request_txt_subtitle));
        row(list, last).performClick();
        screen(TicketDetailFragment.class);
        // Back must return to the list, which shows the detail screen was placed over it rather
        // than replacing it.
        activity.onBackPressed();
        screen(TicketListFragment.class);
        view(R.id.frg_ticket_btn_submit).performClick();
        screen(TicketCreateFragment.class);
    }

    @Test
    public void aListThatGetsNoAnswerStopsItsLoaderAndSaysSo() {
        start(true);
        server.unreachable("ticket/list");
        activity.showTickets();
        screen(TicketListFragment.class);
        stopsAndSaysSo();
    }

    @Test
    public void aNewTicketIsStoredWithItsAttachmentAndListed() throws Exception {
        start(true);
        activity.showTickets();
        screen(TicketListFragment.class);
        activity.showNewTicket();
        screen(TicketCreateFragment.class);
        Spinner departments = view(R.id.frg_ticket_spinner_departments);
        // The spinner fills asynchronously; selecting position 1 before both departments arrive
        // would select nothing.
        waitFor(() -> departments.getAdapter() != null && departments.getAdapter().getCount() == 2);
        departments.setSelection(1);
        assertEquals("پشتیبانی فنی", departments.getSelectedItem().toString());
        ((EditText) view(R.id.frg_ticket_create_txt_tile)).setText("فایل خراب");
        ((EditText) view(R.id.frg_ticket_create_txt_content)).setText("فایل بنر باز نمی‌شود");
        view(R.id.frg_ticket_create_img_btn_attach).performClick();
        // Must follow the attach click, since pick answers the request that click started.
        pick(activity);
        view(R.id.frg_ticket_create_btn_submit).performClick();

        RecyclerView list = screen(TicketListFragment.class).getView().findViewById(R.id.frg_ticket_list_recycle);
        assertEquals("تیکت شما با موفقیت ثبت شد", toast());
        // The new ticket is expected at row 0, newest first; the wait also covers the list
        // reloading after the submit.
        waitFor(() -> list.getAdapter() != null && "فایل خراب".equals(text(row(list, 0), R.id.item_request_txt_title)));
        assertEquals("پشتیبانی فنی", text(row(list, 0), R.id.item_request_txt_subtitle));
        // Spinner position 1 is expected to reach the server as department id 2.
        assertEquals(2, lastTicket().getInt("department_id"));
        // The last four characters of the stored attachment name must be the picked file's .jpg
        // suffix.
        assertEquals(".jpg", lastTicket().getString("attachment").substring(lastTicket().getString("attachment").length() - 4));
    }

    @Test
    public void aTicketThatGetsNoAnswerCanBeSentAgain() throws Exception {
        start(true);
        // With departments unanswered, the first create screen fails while loading.
        server.unreachable("ticket/departments");
        activity.showNewTicket();
        androidx.fragment.app.Fragment first = screen(TicketCreateFragment.class);
        stopsAndSaysSo();

        server.unreachable("ticket/create");
        activity.showTickets();
        activity.showNewTicket();
        // Waits until a new create fragment is on top, so the lookups below do not land in the
        // failed first one.
        waitFor(() -> top() != first);
        screen(TicketCreateFragment.class);
        Spinner departments = view(R.id.frg_ticket_spinner_departments);
        // Departments must load here, so the unreachable call above is expected to leave only
        // ticket/create without an answer.
        waitFor(() -> departments.getAdapter() != null);
        ((EditText) view(R.id.frg_ticket_create_txt_tile)).setText("فایل خراب");
        ((EditText) view(R.id.frg_ticket_create_txt_content)).setText("فایل بنر باز نمی‌شود");
        // Clears the toast of the first failure, so the next check sees the one from the failed
        // submit.
        ShadowToast.reset();
        Button submit = view(R.id.frg_ticket_create_btn_submit);
        submit.performClick();
        stopsAndSaysSo();
        // After the failed send, the button shows its normal label again, meaning it can be
        // pressed a second time.
        assertEquals(context.getString(R.string.submit_message), submit.getText().toString());

        // With no names every endpoint answers again, as the success toast awaited below requires.
        server.unreachable();
        submit.performClick();
        waitFor(() -> "تیکت شما با موفقیت ثبت شد".equals(toast()));
        assertEquals("فایل خراب", lastTicket().getString("title"));
    }

    @Test
    public void aTicketWithoutTitleIsNotSent() throws Exception {
        start(true);
        activity.showNewTicket();
        screen(TicketCreateFragment.class);
        // The count taken before the click lets the final assertion show that no ticket was added.
        int tickets = server.state.getJSONArray("tickets").length();
        ((EditText) view(R.id.frg_ticket_create_txt_content)).setText("متن بدون عنوان");
        view(R.id.frg_ticket_create_btn_submit).performClick();
        assertEquals("عنوان را وارد کنید", toast());
        // Lets queued main-thread work run first, so a request sent in spite of the missing title
        // would already show in the count.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(tickets, server.state.getJSONArray("tickets").length());
    }

    @Test
    public void aReplyShowsInTheThreadScrolledToTheNewest() throws Exception {
        start(true);
        activity.showTicketDetail(1);
        screen(TicketDetailFragment.class);
        RecyclerView thread = view(R.id.frg_ticket_detail_recycle);
        waitFor(() -> thread.getAdapter() != null);
        int count = thread.getAdapter().getItemCount();
        ((EditText) view(R.id.frg_ticket_detail_txt_reply_content)).setText("ممنون، منتظر می‌مانم");
        view(R.id.frg_ticket_detail_img_send).performClick();

        // Waits for exactly one more row than before the send.
        waitFor(() -> thread.getAdapter().getItemCount() == count + 1);
        assertEquals("ممنون، منتظر می‌مانم", text(row(thread, count), R.id.item_reply_txt_content));
        // The newest row must be the last visible one. With 3 rows before the send, the reply is
        // row 3, and findLastVisibleItemPosition must return 3.
        assertEquals(count, ((LinearLayoutManager) thread.getLayoutManager()).findLastVisibleItemPosition());
        // The thread holds one row more than the replies array, so with count 3 the new reply is
        // replies[2].
        assertEquals("ممنون، منتظر می‌مانم", server.find("tickets", 1).getJSONArray("replies").getJSONObject(count - 1).getString("content"));
    }

    @Test
    public void aThreadThatGetsNoAnswerStopsItsLoaderAndTakesTheReplyAgain() throws Exception {
        start(true);
        server.unreachable("ticket/get", "ticket/reply");
        activity.showTicketDetail(1);
        screen(TicketDetailFragment.class);
        stopsAndSaysSo();

        ((EditText) view(R.id.frg_ticket_detail_txt_reply_content)).setText("ممنون، منتظر می‌مانم");
        View send = view(R.id.frg_ticket_detail_img_send);
        send.performClick();
        // A failed reply stops the loader just as the failed thread load did.
        stopsAndSaysSo();

        // Sent again, the reply shows in the thread that could not load before.
        server.unreachable();
        send.performClick();
        RecyclerView thread = view(R.id.frg_ticket_detail_recycle);
        // The adapter was never set while ticket/get failed; this waits for the thread to fill
        // after the successful send.
        waitFor(() -> thread.getAdapter() != null);
        int last = thread.getAdapter().getItemCount() - 1;
        assertEquals("ممنون، منتظر می‌مانم", text(row(thread, last), R.id.item_reply_txt_content));
    }
}
