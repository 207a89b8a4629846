/*
 * Fills and submits the cheque form and the bank receipt form, then checks the payment records in
 * server.state. attachPicture goes through the gallery chooser and waits until the form shows the
 * picture as attached. fillReceipt waits for the banks to load before picking spinner positions.
 * lastPayment reads the newest payment, or null when there is none. The failure tests compare the
 * string form of the last payment before and after, so an unsent form must leave server.state as
 * it was.
 */
package com.talsatra.app.talsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.talsatra.app.talsatra.fragment.OrdersFragment;
import com.talsatra.app.talsatra.fragment.SubmitCheckFragment;
import com.talsatra.app.talsatra.fragment.SubmitReceiptFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The cheque and receipt forms. */
public class PaymentFormTest extends ShopTestBase {

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private JSONObject lastPayment() throws Exception {
        // optJSONArray gives null when there is no payments array, and lastPayment then returns
        // null. String.valueOf turns that into "null", so the before-and-after checks still
        // compare.
        JSONArray payments = server.state.optJSONArray("payments");
        return payments == null ? null : payments.getJSONObject(payments.length() - 1);
    }

    private void attachPicture() throws Exception {
        view(R.id.receiptPicUploader).performClick();
        view(R.id.chooseFromGallery).performClick();
        TicketTest.pick(activity);
        // The upload-state holder becoming visible marks the picture as attached, so submitting
        // before it shows is avoided.
        waitFor(() -> view(R.id.receiptUploadStateHolder).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aChequeIsStoredAsPending() throws Exception {
        start(true);
        activity.showFinancial(0);
        screen(OrdersFragment.class);
        activity.showSubmitCheck();
        screen(SubmitCheckFragment.class);
        type(R.id.checkAmountExt, "2500000");
        type(R.id.checkBankNameExt, "بانک ملت");
        type(R.id.checkAccountOwner, "مریم احمدی");
        type(R.id.accountNumberExt, "123456789");
        type(R.id.receiptNumberExt, "778899");
        view(R.id.checkDateBtn).performClick();
        // The one-element array lets the lambda store the picker it found. The picker lives in the
        // platform FragmentManager, not the support one, and its Dialog appears after the
        // fragment.
        DialogFragment[] picker = new DialogFragment[1];
        waitFor(() -> (picker[0] = (DialogFragment) activity.getFragmentManager().findFragmentByTag("DatePickerDialog")) != null
                && picker[0].getDialog() != null);
        ((AlertDialog) picker[0].getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((EditText) view(R.id.checkDateExt)).length() > 0);
        String date = ((EditText) view(R.id.checkDateExt)).getText().toString();
        // The positive button accepts the picker's default date. The field must then hold a date
        // with a 13xx or 14xx year and a one- or two-digit month and day.
        assertTrue(date, date.matches("1[34]\\d\\d/\\d{1,2}/\\d{1,2}"));
        attachPicture();
        view(R.id.checkSubmitBtn).performClick();

        screen(OrdersFragment.class);
        assertEquals("چک با موفقیت ثبت شد", toast());
        JSONObject cheque = lastPayment();
        assertEquals(1, cheque.getInt("type"));
        assertEquals(2500000, cheque.getInt("amount"));
        assertEquals(date, cheque.getString("date"));
        // The cheque is stored as type 1 with status 0 and the picked date, and its file name ends
        // in .jpg.
        assertEquals(0, cheque.getInt("status"));
        assertTrue(cheque.getString("file").endsWith(".jpg"));
    }

    /** Opens the receipt form once the server's banks are in and fills it: bank 2, payment type 2, the given number. */
    private void fillReceipt(String number) throws Exception {
        activity.showSubmitReceipt();
        screen(SubmitReceiptFragment.class);
        waitFor(() -> view(R.id.receiptHolder).getVisibility() == View.VISIBLE);
        ((Spinner) view(R.id.frg_receipt_spinner_banks)).setSelection(2);
        ((Spinner) view(R.id.frg_receipt_spinner_paymentType)).setSelection(2);
        type(R.id.receiptAmountExt, "300000");
        type(R.id.receiptDateExt, "1405/9/20");
        type(R.id.receiptNumber, number);
        attachPicture();
    }

    @Test
    public void aReceiptNamesItsBankFromTheServersList() throws Exception {
        start(true);
        fillReceipt("5566");
        Spinner banks = view(R.id.frg_receipt_spinner_banks);
        assertEquals("بانک ملی", banks.getAdapter().getItem(2).toString());
        // The submit waits until the bank spinner has laid out its selected view.
        waitFor(() -> banks.getChildCount() > 0);
        view(R.id.receiptSubmitBtn).performClick();

        waitFor(() -> !(top() instanceof SubmitReceiptFragment));
        assertEquals("فیش با موفقیت ثبت شد", toast());
        JSONObject receipt = lastPayment();
        assertEquals(3, receipt.getInt("type"));
        // The receipt is stored as type 3 with bank_id 3, the bank at spinner position 2.
        assertEquals(3, receipt.getInt("bank_id"));
        assertEquals("5566", receipt.getString("receipt_number"));
    }

    @Test
    public void aChequeWithoutBankNameIsNotSent() throws Exception {
        start(true);
        activity.showSubmitCheck();
        screen(SubmitCheckFragment.class);
        JSONObject before = lastPayment();
        type(R.id.checkAmountExt, "100000");
        type(R.id.checkDateExt, "1405/9/20");
        type(R.id.receiptNumberExt, "1");
        view(R.id.checkSubmitBtn).performClick();
        assertEquals("نام بانک را وارد کنید", toast());
        // No new payment may appear. The string comparison also holds when neither value is a
        // payment.
        assertEquals(String.valueOf(before), String.valueOf(lastPayment()));
    }

    @Test
    public void aReceiptThatGetsNoAnswerSaysSo() throws Exception {
        start(true);
        fillReceipt("5567");
        JSONObject before = lastPayment();
        server.unreachable("payment/create");
        view(R.id.receiptSubmitBtn).performClick();
        stopsAndSaysSo();
        // After the failed send, the submit button is back to its label and no payment was added.
        assertEquals("ثبت فیش", text(top().getView(), R.id.receiptSubmitBtn));
        assertEquals(String.valueOf(before), String.valueOf(lastPayment()));

        ShadowToast.reset();
        // With bank/list cut, the reopened form still shows its body, hides its loader and shows
        // the no-answer toast.
        server.unreachable("bank/list");
        activity.onBackPressed();
        activity.showSubmitReceipt();
        waitFor(() -> top() instanceof SubmitReceiptFragment && top().getView() != null
                && view(R.id.receiptHolder).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.component_loader_container).getVisibility());
        assertEquals(NO_ANSWER, toast());
    }
}
