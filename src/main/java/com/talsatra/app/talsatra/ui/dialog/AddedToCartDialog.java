/*
 * Asks, after an order goes into the cart, whether to open the cart or start another order, and
 * routes the choice to its parent fragment as an AddedToCartListener. It must be shown on that
 * fragment's child FragmentManager; otherwise getParentFragment yields no listener to call.
 */
package com.talsatra.app.talsatra.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talsatra.app.talsatra.R;

/**
 * Tells that the order is in the cart. It is shown on the ordering page's child manager; that page
 * (an AddedToCartListener) opens the cart or starts a new order, as the customer chooses.
 */
public class AddedToCartDialog extends DialogFragment {

    /**
     * refresh is the negative button's hook; a page may override it as a whole, or only the two
     * empty steps it calls, selection first and then the views.
     */
    public interface AddedToCartListener {
        void onViewCart();

        /** A new order: by default the page's choices and views are reset. */
        default void refresh() {
            resetSelection();
            resetUi();
        }

        default void resetSelection() {
        }

        default void resetUi() {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so back presses and outside taps do nothing, and the customer must pick
        // one of the two buttons.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AddedToCartListener listener = (AddedToCartListener) getParentFragment();
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.added_to_cart)
                .setPositiveButton(R.string.view_cart, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onViewCart();
                    }
                })
                .setNegativeButton(R.string.order_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.refresh();
                    }
                })
                .create();
    }
}
