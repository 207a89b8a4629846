/*
 * Shows a PaymentRequest as a read-only alert, titled with its type name, that lists the cheque's
 * fields one label and value per line and ends with the status name. newInstance stores the
 * request in a field that details reads. details and line are protected, so a subclass may list
 * other fields in the same form.
 */
package com.talsatra.app.talsatra.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.model.PaymentRequest;
import com.talsatra.app.talsatra.ui.adapter.PaymentRequestAdapter;

/**
 * Shows what the user entered for a cheque, with its status.
 */
public class CheckDetailsDialog extends DialogFragment {
    protected PaymentRequest request;

    public static CheckDetailsDialog newInstance(PaymentRequest request) {
        CheckDetailsDialog dialog = new CheckDetailsDialog();
        dialog.request = request;
        return dialog;
    }

    protected String details() {
        // The order of the fields here is the order shown; a null value prints as "null" through
        // string concatenation.
        return line(R.string.amount, UiUtils.formatPrice(getContext(), request.amount, true))
                + line(R.string.bank, request.bankName)
                + line(R.string.date, request.date)
                + line(R.string.branch_code, request.branchCode)
                + line(R.string.account_owner, request.accountOwner)
                + line(R.string.account_number, request.accountNumber)
                + line(R.string.check_number, request.receiptNumber)
                + line(R.string.description, request.description)
                + line(R.string.status, PaymentRequestAdapter.getStatusName(getContext(), request.status));
    }

    protected String line(int label, String value) {
        // E.g. a label "Bank" and the value "X" give "Bank : X" followed by a line break.
        return getString(label) + " : " + value + "\n";
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(PaymentRequestAdapter.getTypeName(requireContext(), request.getType()))
                .setMessage(details())
                .setPositiveButton(R.string.close, null)
                .create();
    }

    /**
     * For the screens that show these dialogs.
     */
    public interface Listener {
    }
}
