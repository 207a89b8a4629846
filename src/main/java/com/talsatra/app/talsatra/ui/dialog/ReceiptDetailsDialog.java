/*
 * Fills the CheckDetailsDialog frame with the fields of one PaymentRequest. The text is built from
 * labelled lines in a fixed order.
 */
package com.talsatra.app.talsatra.ui.dialog;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.model.PaymentRequest;
import com.talsatra.app.talsatra.ui.adapter.PaymentRequestAdapter;

/**
 * Shows what the user entered for a bank receipt or card-to-card payment, with its status.
 */
public class ReceiptDetailsDialog extends CheckDetailsDialog {

    /**
     * The request is kept in a field rather than in arguments, so the dialog depends on
     * newInstance having set it.
     */
    public static ReceiptDetailsDialog newInstance(PaymentRequest request) {
        ReceiptDetailsDialog dialog = new ReceiptDetailsDialog();
        dialog.request = request;
        return dialog;
    }

    @Override
    protected String details() {
        // The amount is formatted with formatPrice, and the status number is turned into its name
        // by PaymentRequestAdapter.
        return line(R.string.amount, UiUtils.formatPrice(getContext(), request.amount, true))
                + line(R.string.bank, request.bankName)
                + line(R.string.date, request.date)
                + line(R.string.receipt_number, request.receiptNumber)
                + line(R.string.description, request.description)
                + line(R.string.status, PaymentRequestAdapter.getStatusName(getContext(), request.status));
    }
}
