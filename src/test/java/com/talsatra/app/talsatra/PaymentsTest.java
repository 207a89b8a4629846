/*
 * Covers the payments list with its status filter, the transaction list, the credit page and the
 * charge flow. Payments are seeded into server.state under the server's lock, and payments counts
 * user 1's records by status so the list sizes can be checked against the server. The failure
 * tests cut each list endpoint and expect stopped loaders with the no-answer toast. The charge
 * tests share openChargeOf, which waits for the bank spinner before typing the amount.
 */
package com.talsatra.app.talsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.fragment.ChargeFragment;
import com.talsatra.app.talsatra.fragment.CreditFragment;
import com.talsatra.app.talsatra.fragment.LoginFragment;
import com.talsatra.app.talsatra.fragment.OrdersFragment;
import com.talsatra.app.talsatra.fragment.SubmitCheckFragment;
import com.talsatra.app.talsatra.fragment.TransactionListFragment;
import com.talsatra.app.talsatra.model.CompanySession;

import org.json.JSONObject;
import org.junit.Test;

/** The payments list, transactions, credit and charge (the cheque and receipt forms are in PaymentFormTest). */
public class PaymentsTest extends ShopTestBase {

    /**
     * A payment is counted once for each listed status it has; since the listed statuses are
     * distinct, that is at most once.
     */
    private int payments(int... statuses) {
        int count = 0;
        for (int i = 0; i < server.state.optJSONArray("payments").length(); i++) {
            JSONObject payment = server.state.optJSONArray("payments").optJSONObject(i);
            for (int status : statuses) if (payment.optInt("user_id") == 1 && payment.optInt("status") == status) count++;
        }
        return count;
    }

    @Test
    public void paymentsAreListedByStatusAndTheAddButtonOpensTheForms() throws Exception {
        synchronized (server) {
            server.add("payments", new JSONObject().put("user_id", 1).put("type", 1).put("amount", 500000).put("date", "1405/09/01").put("status", 0));
            server.add("payments", new JSONObject().put("user_id", 1).put("type", 2).put("amount", 300000).put("date", "1405/09/02").put("status", 1));
        }
        start(true);
        activity.showFinancial(4);
        screen(OrdersFragment.class);
        RecyclerView list = view(R.id.recyclerView);
        // The unfiltered list shows user 1's payments with status 0, 1 or 3; the filter button
        // leaves those with status 0 or 3.
        waitFor(() -> list.getAdapter().getItemCount() == payments(0, 1, 3));
        view(R.id.acceptedFilterBtn).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == payments(0, 3));

        row(list, 0).performClick();
        // The first row is either a cheque or a receipt, and each opens its own details dialog, so
        // either tag passes.
        waitFor(() -> top().getChildFragmentManager().findFragmentByTag("dialog_check_details") != null
                || top().getChildFragmentManager().findFragmentByTag("dialog_receipt_details") != null);
        // The floating button opens the choice of forms, and the cheque option opens the cheque
        // form.
        view(R.id.floatingBtn).performClick();
        view(R.id.checkHolder).performClick();
        screen(SubmitCheckFragment.class);
    }

    @Test
    public void paymentsTransactionsCreditAndBanksThatGetNoAnswerSaySo() {
        start(true);
        // The static loaded flag is cleared after start, so the company data, banks included,
        // counts as not loaded when the charge screen opens, and that screen meets the cut
        // bank/list endpoint.
        CompanySession.loaded = false;
        server.unreachable("payment/list", "account/transactions", "user/credit", "bank/list");
        activity.showFinancial(4);
        screen(OrdersFragment.class);
        stopsAndSaysSo();

        activity.showTransactions();
        screen(TransactionListFragment.class);
        stopsAndSaysSo();

        activity.showCredit();
        screen(CreditFragment.class);
        stopsAndSaysSo();

        activity.showCharge();
        screen(ChargeFragment.class);
        stopsAndSaysSo();
    }

    @Test
    public void paymentsAskForALogin() {
        // Without a login, the financial screen gives way to the login screen.
        start(false);
        activity.showFinancial(4);
        screen(LoginFragment.class);
    }

    @Test
    public void transactionsAreListed() throws Exception {
        start(true);
        activity.showTransactions();
        RecyclerView list = screen(TransactionListFragment.class).getView().findViewById(R.id.frg_transaction_list_recycle);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("پرداخت سفارش O-1003", text(row(list, 0), R.id.item_transaction_txt_description));
    }

    @Test
    public void creditShowsTheAccountAndOpensTheCharge() throws Exception {
        // The manager credit is shown with grouping, e.g. 123456789 as "123,456,789", followed by
        // the currency word.
        server.find("users", 1).put("manager_credit", 123456789);
        start(true);
        activity.showCredit();
        screen(CreditFragment.class);
        waitFor(() -> !text(top().getView(), R.id.frg_credit_txt_credit).isEmpty());
        assertEquals("1,500,000 تومان", text(top().getView(), R.id.frg_credit_txt_credit));
        assertEquals("900,000 تومان", text(top().getView(), R.id.frg_credit_txt_remained));
        assertEquals("123,456,789 تومان", text(top().getView(), R.id.frg_credit_txt_manger_credit));
        assertEquals("1403/05/20", text(top().getView(), R.id.frg_credit_txt_date));
        view(R.id.addCreditBtn).performClick();
        screen(ChargeFragment.class);
    }

    /** The charge page with its banks loaded and the amount typed. */
    private void openChargeOf(String amount) {
        start(true);
        activity.showCharge();
        screen(ChargeFragment.class);
        Spinner banks = view(R.id.frg_charge_spinner_banks);
        // A selected bank means the bank list has arrived.
        waitFor(() -> banks.getSelectedItem() != null);
        ((EditText) view(R.id.frg_charge_txt_amount)).setText(amount);
    }

    @Test
    public void aChargeOpensTheBanksPageForThePayment() throws Exception {
        openChargeOf("200000");
        view(R.id.frg_charge_btn_submit).performClick();

        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // The started activity's URL carries the charge id as its id query parameter, and the
        // server's charge with that id must hold the typed amount.
        String id = intent[0].getData().getQueryParameter("id");
        assertEquals(200000, server.find("charges", Integer.parseInt(id)).getDouble("amount"), 0);
    }

    @Test
    public void aChargeThatGetsNoAnswerSaysSoAndCanBeSentAgain() {
        openChargeOf("200000");
        server.unreachable("user/charge");
        view(R.id.frg_charge_btn_submit).performClick();
        waitFor(() -> NO_ANSWER.equals(toast()));
        // After the failed request, the button keeps its label and listener, so the charge can be
        // sent again.
        assertEquals("افزایش اعتبار", text(top().getView(), R.id.frg_charge_btn_submit));
        assertTrue(view(R.id.frg_charge_btn_submit).hasOnClickListeners());
    }
}
