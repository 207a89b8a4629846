/*
 * Checks the dashboard, the order history, order detail and cancelling, the paged bill-order list
 * and the list of orders to send. The tests seed orders into the test server's state, open screens
 * through MainActivity, and compare what they show against server.state or against the server's
 * own dashboard answer. addOrder and count are the shared helpers for seeding and counting user
 * 1's orders. Tests that cut endpoints expect stopped loaders and the no-answer toast, and they
 * check that the order record is unchanged.
 */
package com.talsatra.app.talsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.google.android.material.tabs.TabLayout;
import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.dashboard.DashboardFragment;
import com.talsatra.app.talsatra.ui.fragment.sendorder.SendOrdersFragment;
import com.talsatra.app.talsatra.ui.order.OrderDetailFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;

/** Dashboard, order history, order detail and cancel, bill orders and orders to send. */
public class OrdersTest extends ShopTestBase {

    /** A new order of user 1 in the status; its item has the order's id. */
    private int addOrder(int status) throws Exception {
        // Holding the server's lock across add and the later puts keeps anything else that locks
        // the server from seeing an order without its code or items.
        synchronized (server) {
            JSONObject order = new JSONObject().put("user_id", 1).put("title", "سفارش آزمایشی").put("date", "1405/09/20")
                    .put("status", status).put("price", 100000).put("files", new JSONArray());
            int id = server.add("orders", order);
            // The code and the single item are built from the id that add returned. For example,
            // id 42 gives code "T-42" and an item whose id is also 42.
            order.put("code", "T-" + id).put("items", new JSONArray().put(new JSONObject().put("id", id).put("product_name", "کارت")));
            return id;
        }
    }

    /**
     * statuses is a comma-wrapped list such as ",3,6,7,". Wrapping the status in commas makes the
     * match whole-number only: status 6 matches ",6,", but status 1 would not match a list ",11,".
     */
    private int count(String statuses) throws Exception {
        int count = 0;
        JSONArray orders = server.state.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getInt("user_id") == 1 && statuses.contains("," + orders.getJSONObject(i).getInt("status") + ",")) count++;
        }
        return count;
    }

    @Test
    public void dashboardShowsTheServersFiguresChartAndStatusTabs() throws Exception {
        start(true);
        // The dashboard endpoint is called directly first, so the expected figures come from the
        // server and are not fixed in the test.
        JSONObject expected = (JSONObject) call(cb -> HttpRequest.post(context, "user/dashboard", null, cb, null)).data;
        activity.showDashboard();
        screen(DashboardFragment.class);
        waitFor(() -> view(R.id.app_bar_layout).getVisibility() == View.VISIBLE);
        View root = top().getView();
        assertEquals(expected.getString("cheque_count"), text(root, R.id.frg_dashboard_txt_check_waiting_count));
        assertEquals(expected.getString("orderRequireSendCart"), text(root, R.id.frg_dashboard_txt_order_require_countTxt));
        // The chart's data is read through its private field by reflection. The entry at index 8
        // of the first data set must equal userFactors[8].
        Field data = BarChart.class.getDeclaredField("data");
        data.setAccessible(true);
        BarData chart = (BarData) data.get(view(R.id.chart));
        assertEquals(expected.getJSONArray("userFactors").getInt(8), chart.getDataSets().get(0).getEntryForIndex(8).getY(), 0);

        TabLayout tabs = view(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        ViewPager pager = view(R.id.pager);
        // The status pager opens on its third tab, index 2. instantiateItem returns that page's
        // fragment, whose list must hold order_ready_count rows.
        assertEquals(2, pager.getCurrentItem());
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
        waitFor(() -> page.getView() != null && ((RecyclerView) page.getView().findViewById(R.id.frg_orders_recycle)).getAdapter() != null);
        RecyclerView ready = page.getView().findViewById(R.id.frg_orders_recycle);
        assertEquals(expected.getInt("order_ready_count"), ready.getAdapter().getItemCount());

        view(R.id.frg_dashboard_txt_order_require_send_cart).performClick();
        screen(SendOrdersFragment.class);
        RecyclerView toSend = view(R.id.frg_orders_recycle);
        waitFor(() -> toSend.getAdapter() != null);
        // The to-send list holds user 1's orders with status 2, and its first row shows their
        // status label.
        assertEquals(count(",2,"), toSend.getAdapter().getItemCount());
        assertEquals("در انتظار ارسال", text(row(toSend, 0), R.id.item_order_txt_status));
    }

    @Test
    public void aRefusedDashboardShowsTheServersMessage() {
        start(true);
        // commit writes the bad token before the next request reads it. The server refuses the
        // request, and the toast shown is the server's message.
        context.getSharedPreferences("user_session", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
        activity.showDashboard();
        waitFor(() -> "ابتدا وارد حساب کاربری خود شوید".equals(toast()));
    }

    @Test
    public void anOrderOfTheHistoryOpensWithOptionsAndFilesAndNoCancel() {
        start(true);
        activity.showOrders();
        RecyclerView list = screen(com.talsatra.app.talsatra.ui.order.OrderListFragment.class).getView().findViewById(R.id.frg_orders_recycle);
        waitFor(() -> list.getAdapter() != null);
        int last = list.getAdapter().getItemCount() - 1;
        assertEquals("O-1001", text(row(list, last), R.id.item_order_txt_code));
        row(list, last).performClick();

        screen(OrderDetailFragment.class);
        waitFor(() -> view(R.id.frg_order_detail_from_container).getVisibility() == View.VISIBLE);
        assertEquals("O-1001 ( 1 )", text(top().getView(), R.id.frg_order_detail_txt_num));
        assertEquals("تحویل شده", text(top().getView(), R.id.frg_order_detail_txt_status));
        // This order's status is delivered, so no cancel button is shown; it has three options,
        // and tapping a file opens the full-screen image dialog.
        assertEquals(View.GONE, view(R.id.frg_order_detail_btn_cancel).getVisibility());
        RecyclerView options = view(R.id.frg_order_detail_recycle_options);
        assertEquals(3, options.getAdapter().getItemCount());
        RecyclerView files = view(R.id.frg_order_detail_recycle_files);
        row(files, 0).performClick();
        waitFor(() -> top().getChildFragmentManager().findFragmentByTag("dialog_image_full_screen") != null);
    }

    @Test
    public void orderHistoryDetailAndCancelThatGetNoAnswerSaySo() throws Exception {
        // An order with status 6 shows a cancel button, and a successful cancel sets it to 3, as
        // the next test shows.
        int id = addOrder(6);
        start(true);
        server.unreachable("order/list");
        activity.showOrders();
        screen(com.talsatra.app.talsatra.ui.order.OrderListFragment.class);
        stopsAndSaysSo();

        // Each unreachable call names the endpoint for the next step. Because the detail loads
        // again on the second open, the call with "order/cancel" leaves order/detail reachable.
        server.unreachable("order/detail");
        activity.showOrderDetail(id);
        screen(OrderDetailFragment.class);
        stopsAndSaysSo();

        server.unreachable("order/cancel");
        // Going back and reopening the detail loads it again, now that order/detail answers, so
        // the cancel button appears.
        activity.onBackPressed();
        activity.showOrderDetail(id);
        waitFor(() -> top() instanceof OrderDetailFragment && top().getView() != null
                && view(R.id.frg_order_detail_btn_cancel).getVisibility() == View.VISIBLE);
        view(R.id.frg_order_detail_btn_cancel).performClick();
        confirm(activity.getSupportFragmentManager(), "dialog_cancel_confirm");
        waitFor(() -> NO_ANSWER.equals(toast()));
        // After the failed cancel, the button keeps its label and listener, and the stored status
        // is still 6.
        assertEquals("لغو سفارش", text(top().getView(), R.id.frg_order_detail_btn_cancel));
        assertTrue(view(R.id.frg_order_detail_btn_cancel).hasOnClickListeners());
        assertEquals(6, server.find("orders", id).getInt("status"));
    }

    @Test
    public void cancellingAnOrderShowsItCancelledInTheList() throws Exception {
        int id = addOrder(6);
        start(true);
        activity.showOrders();
        activity.showOrderDetail(id);
        screen(OrderDetailFragment.class);
        waitFor(() -> view(R.id.frg_order_detail_btn_cancel).getVisibility() == View.VISIBLE);
        view(R.id.frg_order_detail_btn_cancel).performClick();
        confirm(activity.getSupportFragmentManager(), "dialog_cancel_confirm");

        RecyclerView list = screen(com.talsatra.app.talsatra.ui.order.OrderListFragment.class).getView().findViewById(R.id.frg_orders_recycle);
        waitFor(() -> list.getAdapter() != null);
        // After the cancel, the list opens with this order first, shown as cancelled, and the
        // server holds status 3.
        assertEquals("لغو شده", text(row(list, 0), R.id.item_order_txt_status));
        assertEquals(3, server.find("orders", id).getInt("status"));
    }

    @Test
    public void billOrdersLoadThirtyAPageAndAskAgainForAPageThatGotNoAnswer() throws Exception {
        // Thirty-one orders with status 7 push the bill list past its 30-row first page. all is
        // user 1's orders with status 3, 6 or 7, the full count the list reaches once both pages
        // are in.
        for (int i = 0; i < 31; i++) addOrder(7);
        start(true);
        activity.showBillOrders();
        RecyclerView list = screen(com.talsatra.app.talsatra.fragment.OrderListFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 30);
        int all = count(",3,6,7,");
        // The request for the second page is cut, and scrolling to the end triggers it.
        // unreachable() with no names then lets requests through again.
        server.unreachable("order/list");
        list.scrollBy(0, 10000);
        stopsAndSaysSo();
        server.unreachable();
        // Scrolling back a little and then to the end again gives the list a new scroll to the
        // end, which makes it ask for the missed page again.
        list.scrollBy(0, -100);
        list.scrollBy(0, 10000);
        waitFor(() -> list.getAdapter().getItemCount() == all);
        row(list, 0).performClick();
        screen(OrderDetailFragment.class);
    }

    @Test
    public void aBillOrderWithoutItemsOpensWithItsPriceAndIsListedOnceOnReturn() throws Exception {
        int id = addOrder(7);
        // The order has no items and a nine-digit price. The detail must show the price grouped in
        // threes, as 123,456,789.
        server.find("orders", id).put("items", new JSONArray()).put("price", 123456789);
        start(true);
        activity.showBillOrders();
        RecyclerView list = screen(com.talsatra.app.talsatra.fragment.OrderListFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        int shown = list.getAdapter().getItemCount();
        row(list, 0).performClick();
        screen(OrderDetailFragment.class);
        waitFor(() -> text(top().getView(), R.id.frg_order_detail_txt_num).startsWith("T-" + id));
        assertTrue(text(top().getView(), R.id.frg_order_detail_txt_price).endsWith(" : 123,456,789 تومان"));

        // After going back, the list must hold the same row count once its loader is gone, so
        // returning does not add this order twice.
        activity.onBackPressed();
        RecyclerView again = screen(com.talsatra.app.talsatra.fragment.OrderListFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> view(R.id.component_loader_container).getVisibility() == View.GONE && again.getAdapter().getItemCount() > 0);
        assertEquals(shown, again.getAdapter().getItemCount());
    }
}
