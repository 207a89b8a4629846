/*
 * Shows a message with yes and no buttons. Yes runs onConfirm, which by default hands the callback
 * a new ApiResponse marked successful, so callers can reuse their ResultCallback handling. No only
 * dismisses, with no call. setMessage and setCallback must both be called before the dialog is
 * shown.
 */
package com.talsatra.app.talsatra.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.model.ApiResponse;

/**
 * Asks a yes/no question; yes reports a successful response to the callback, no only closes.
 */
public class ConfirmDialog extends DialogFragment {
    private String message;
    private ResultCallback callback;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Protected so a subclass can replace what confirming does; the default response carries only
     * the success flag.
     */
    protected void onConfirm() {
        ApiResponse response = new ApiResponse();
        response.success = true;
        callback.onSuccess(response);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();
    }
}
