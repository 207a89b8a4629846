/*
 * Builds an alert around a single email field filled from the address passed to newInstance; the
 * send button passes the edited, trimmed text to the parent fragment's requestConfirmCode. The
 * address travels in the arguments bundle, and onCreateDialog reads it back with requireArguments.
 * The dialog must be shown on the Listener fragment's child manager for the cast to hold.
 */
package com.talsatra.app.talsatra.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talsatra.app.talsatra.R;

/**
 * Tells that the account's e-mail is not confirmed yet and offers to send a confirmation code to
 * it (the address can be corrected). Its parent fragment, a Listener, asks the server.
 */
public class ConfirmEmailDialog extends DialogFragment {

    public interface Listener {
        void requestConfirmCode(String email);
    }

    public static ConfirmEmailDialog newInstance(String email) {
        ConfirmEmailDialog dialog = new ConfirmEmailDialog();
        Bundle args = new Bundle();
        args.putString("email", email);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The field is created in code and captured by the send handler, which reads it at tap
        // time, so the edited text is what gets sent; e.g. "  x@y " is sent as "x@y".
        final EditText emailText = new EditText(requireContext());
        emailText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailText.setText(requireArguments().getString("email"));
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.confirm_email_title)
                .setMessage(R.string.confirm_email_message)
                .setView(emailText)
                .setPositiveButton(R.string.send_confirm_code, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Listener) getParentFragment()).requestConfirmCode(emailText.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
