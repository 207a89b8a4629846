/*
 * Builds a yes/no AlertDialog from the offer id and price that newInstance stores in the
 * arguments, so both survive the fragment being recreated. Only the positive button reports back;
 * cancel just closes the dialog.
 */
package com.talsatra.app.talsatra.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talsatra.app.talsatra.R;

/**
 * Asks to accept an offer at its price. It is shown on a fragment's child manager, and that
 * fragment (an OfferListener) gets the accepted offer id.
 */
public class OfferDialogFragment extends DialogFragment {

    public interface OfferListener {
        void onAccept(int offerId);
    }

    /**
     * The price arrives as ready text and goes into the question string unchanged. Use this
     * factory rather than the constructor, so that the arguments exist.
     */
    public static OfferDialogFragment newInstance(int offerId, String price) {
        OfferDialogFragment dialog = new OfferDialogFragment();
        Bundle args = new Bundle();
        args.putInt("offerId", offerId);
        args.putString("price", price);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once into a final local so the click listener can use it later.
        final int offerId = getArguments().getInt("offerId");
        return new AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.accept_offer_question, getArguments().getString("price")))
                .setPositiveButton(R.string.accept_offer, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((OfferListener) getParentFragment()).onAccept(offerId);
                    }
                })
                .setNegativeButton(R.string.cancel_string, null)
                .create();
    }
}
