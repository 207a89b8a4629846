/*
 * Tests the cart screen, checkout, the address form and cart history against the server. Cart rows
 * are placed directly in server state before start(true), so the app's first cart load already
 * sees them. cart() empties user 1's open carts, those with status 0, and adds rows through
 * CartEndpoints.addItem. The tests then read totals from the top fragment's views; failure cases
 * mark routes unreachable and call stopsAndSaysSo.
 */
package com.talsatra.app.talsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.cart.fragment.CartDetailsFragment;
import com.talsatra.app.talsatra.cart.fragment.CartFragment;
import com.talsatra.app.talsatra.cart.fragment.CartHistoryFragment;
import com.talsatra.app.talsatra.model.CartResponse;
import com.talsatra.app.talsatra.ui.fragment.address.AddressListFragment;
import com.talsatra.app.talsatra.ui.fragment.address.NewAddressFragment;
import com.talsatra.app.talsatra.ui.fragment.checkout.FinalizeCartFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import standin.server.CartEndpoints;

/** Cart, checkout, addresses and cart history. */
public class CartTest extends ShopTestBase {

    /** Empties user 1's open cart, then puts the rows in through the server's cart API. */
    private void cart(JSONObject... rows) throws Exception {
        // Holds the server object's lock while editing its state, so the edits do not interleave
        // with other code that locks the same object.
        synchronized (server) {
            JSONArray carts = server.state.getJSONArray("carts");
            for (int i = 0; i < carts.length(); i++) {
                // Only carts with status 0 are emptied; placed carts, status 1 as the finalize
                // test reads them, keep their items.
                if (carts.getJSONObject(i).getInt("status") == 0) carts.getJSONObject(i).put("items", new JSONArray());
            }
            for (JSONObject row : rows) CartEndpoints.addItem(server, server.find("users", 1), row);
        }
    }

    private JSONObject row(int productId, int count, double unitPrice) throws Exception {
        // The title is made from the product id, so every row is told apart by product_id alone.
        return new JSONObject().put("product_id", productId).put("title", "کالای " + productId).put("count", count).put("unit_price", unitPrice);
    }

    private RecyclerView openCart() {
        activity.showCart();
        screen(CartFragment.class);
        return view(R.id.cartItemRecyclerView);
    }

    @Test
    public void cartShowsServerTotalsAndACountChangeUpdatesThem() throws Exception {
        // Order total: 2 × 450,000 + 360,000 = 1,260,000. Deposit: 50% of 900,000 is 450,000, plus
        // the 360,000 row with no deposit_percent counted in full, gives 810,000.
        cart(row(1, 2, 450000).put("deposit_percent", 50), row(2, 1, 360000));
        start(true);
        RecyclerView list = openCart();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("مبلغ سفارش : 1,260,000 تومان", text(top().getView(), R.id.frg_product_order_txt_price));
        assertEquals("مبلغ پیش‌پرداخت : 810,000 تومان", text(top().getView(), R.id.frg_product_deposit_txt_price));

        // Plus raises row 0 to 3: 1,350,000 + 360,000 = 1,710,000, and the deposit becomes 675,000
        // + 360,000 = 1,035,000.
        row(list, 0).findViewById(R.id.item_cart_btn_plus).performClick();
        waitFor(() -> text(top().getView(), R.id.frg_product_order_txt_price).equals("مبلغ سفارش : 1,710,000 تومان"));
        assertEquals("3", text(row(list, 0), R.id.item_cart_txt_count));
        assertEquals("مبلغ پیش‌پرداخت : 1,035,000 تومان", text(top().getView(), R.id.frg_product_deposit_txt_price));

        // Tapping a cart row opens that product's order screen on the back stack.
        row(list, 0).performClick();
        waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryAt(
                activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals("frg_product_order"));
    }

    @Test
    public void removingTheLastItemLeavesTheEmptyCart() throws Exception {
        cart(row(1, 1, 450000));
        start(true);
        RecyclerView list = openCart();
        row(list, 0).findViewById(R.id.item_cart_btn_remove).performClick();
        confirm(top().getChildFragmentManager(), "dialog_remove_item");

        // Removing the last item closes the cart screen and hides the cart badge container; a
        // fresh fetch then answers with data 0.
        waitFor(() -> !(top() instanceof CartFragment));
        waitFor(() -> activity.findViewById(R.id.containerCart).getVisibility() == View.GONE);
        assertEquals(0, call(cb -> CartResponse.fetchCart(context, cb)).data);
    }

    @Test
    public void aCountChangeOrRemovalThatGetsNoAnswerStopsTheLoaderAndSaysSo() throws Exception {
        cart(row(1, 2, 450000), row(2, 1, 360000));
        start(true);
        RecyclerView list = openCart();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Both routes fail. After the failed removal the list must still hold its 2 rows.
        server.unreachable("cart/update", "cart/remove");
        row(list, 0).findViewById(R.id.item_cart_btn_plus).performClick();
        stopsAndSaysSo();

        row(list, 0).findViewById(R.id.item_cart_btn_remove).performClick();
        confirm(top().getChildFragmentManager(), "dialog_remove_item");
        stopsAndSaysSo();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyCartSaysSo() throws Exception {
        // Calling cart with no rows only empties the open cart.
        cart();
        start(true);
        activity.showCart();
        waitFor(() -> "سبد خرید شما خالی است".equals(toast()));
    }

    @Test
    public void finalizingPlacesTheCartAndClearsTheBadge() throws Exception {
        cart(row(1, 1, 400000));
        start(true);
        // Waits for the badge to show before opening the cart, so the cart has been loaded.
        waitFor(() -> activity.findViewById(R.id.containerCart).getVisibility() == View.VISIBLE);
        openCart();
        waitFor(() -> view(R.id.frg_product_order_ll_btn_container).getVisibility() == View.VISIBLE);
        view(R.id.frg_product_order_btn_submit).performClick();
        screen(FinalizeCartFragment.class);
        // Submitting needs both spinners to have an entry selected, so the test waits until the
        // address and delivery lists have loaded.
        waitFor(() -> ((android.widget.Spinner) view(R.id.frg_finalize_cart_spinner_address)).getSelectedItem() != null
                && ((android.widget.Spinner) view(R.id.frg_finalize_cart_spinner_delivery)).getSelectedItem() != null);
        ((EditText) view(R.id.frg_finalize_cart_txt_discount)).setText("TALSATRA10");
        view(R.id.frg_finalize_cart_btn_submit).performClick();

        screen(CartHistoryFragment.class);
        waitFor(() -> activity.findViewById(R.id.containerCart).getVisibility() == View.GONE);
        // Keeps the last status 1 cart found. If none exists it stays null and the discount
        // assertion throws.
        JSONObject placed = null;
        for (int i = 0; i < server.state.getJSONArray("carts").length(); i++) {
            JSONObject cart = server.state.getJSONArray("carts").getJSONObject(i);
            if (cart.getInt("status") == 1) placed = cart;
        }
        // The discount is 10% of 400,000, that is 40,000; the final price is the subtotal less the
        // discount plus 45,000.
        assertEquals(40000, placed.getDouble("discount_price"), 0);
        assertEquals(400000 - 40000 + 45000, placed.getDouble("final_price"), 0);
    }

    @Test
    public void anAddressNeedsItsFieldsAndIsListedOnceSaved() {
        start(true);
        activity.showAddresses();
        screen(AddressListFragment.class);
        view(R.id.frg_address_list_btn_add).performClick();
        screen(NewAddressFragment.class);
        int[] fields = {R.id.frg_new_address_txt_title, R.id.frg_new_address_txt_province, R.id.frg_new_address_txt_city,
                R.id.frg_new_address_txt_street};
        // Every field except the mobile number is filled, so submitting is refused with a toast
        // and the form stays open.
        for (int id : fields) ((EditText) view(id)).setText("محل کار");
        view(R.id.frg_new_address_btn_submit).performClick();
        assertEquals("تلفن همراه را وارد کنید", toast());

        ((EditText) view(R.id.frg_new_address_txt_mobile)).setText("09350000000");
        view(R.id.frg_new_address_btn_submit).performClick();
        screen(AddressListFragment.class);
        ListView list = view(R.id.frg_address_list_list);
        waitFor(() -> list.getAdapter() != null);
        // The new address is listed last, and its text starts with the title typed above.
        assertTrue(list.getAdapter().getItem(list.getAdapter().getCount() - 1).toString().startsWith("محل کار"));
    }

    @Test
    public void aPastCartOpensWithItsDetails() throws Exception {
        // Changed in server state before start, so the details page shows it formatted with
        // thousands separators.
        server.find("carts", 1).put("final_price", 123456789);
        start(true);
        activity.showCartHistory();
        screen(CartHistoryFragment.class);
        RecyclerView list = view(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Cart code C-1001 is expected in the last history row.
        int position = list.getAdapter().getItemCount() - 1;
        assertEquals("C-1001", text(row(list, position), R.id.item_cart_history_txt_code));
        row(list, position).performClick();

        screen(CartDetailsFragment.class);
        waitFor(() -> view(R.id.cartDetailsHolder).getVisibility() == View.VISIBLE);
        View details = top().getView();
        assertEquals("ارسال شده", text(details, R.id.sendCartStatusNameTxt));
        assertEquals("(TALSATRA10) 45,000 تومان", text(details, R.id.discountPriceTxt));
        assertEquals("123,456,789 تومان", text(details, R.id.finalCartPriceTxt));
        assertEquals("پست پیشتاز", text(details, R.id.sendTypeNameTxt));
        assertEquals("TR4521", text(details, R.id.trackingCodeTxt));
        assertEquals("تهران-تهران-یوسف‌آباد-خیابان فتحی شقاقی-پلاک ۱۰، واحد ۳", text(details, R.id.sendCartAddressTxt));
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void detailsAndHistoryThatGetNoAnswerStopTheirLoadersAndSaySo() {
        start(true);
        activity.showCartHistory();
        screen(CartHistoryFragment.class);
        RecyclerView list = view(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Made unreachable only after the history list has loaded; the details request fails, and
        // reopening the history then fails too.
        server.unreachable("cart/detail", "cart/history");
        row(list, 0).performClick();
        screen(CartDetailsFragment.class);
        stopsAndSaysSo();

        activity.showCartHistory();
        screen(CartHistoryFragment.class);
        stopsAndSaysSo();
    }
}
