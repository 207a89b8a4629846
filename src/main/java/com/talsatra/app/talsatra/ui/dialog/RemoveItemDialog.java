/*
 * A ConfirmDialog whose message names the product, taken from the arguments. Its confirm step
 * hands off to the parent fragment's submitOrder.
 */
package com.talsatra.app.talsatra.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Asks whether to remove a product from the cart; yes calls submitOrder on the fragment that
 * showed it (on its child fragment manager).
 */
public class RemoveItemDialog extends ConfirmDialog {

    public static RemoveItemDialog newInstance(String name) {
        RemoveItemDialog dialog = new RemoveItemDialog();
        Bundle args = new Bundle();
        args.putString("name", name);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void onConfirm() {
        ((CartDialogListener) getParentFragment()).submitOrder();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The product name comes from the arguments set in newInstance and is placed into the
        // question text.
        setMessage(getString(com.talsatra.app.talsatra.R.string.remove_item_question, requireArguments().getString("name")));
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * The parent fragment must implement this, because onConfirm casts it to this interface.
     */
    public interface CartDialogListener {
        void submitOrder();
    }
}
