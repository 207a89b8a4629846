/*
 * Inflates a login layout and checks that both fields are filled, then hands them to
 * UserSession.login. The submit button stays disabled while the request runs and is enabled again
 * on either answer. On success it refreshes MainActivity's logged-in views and dismisses itself.
 * Only after that does it pass the response on to the callback set through setCallback.
 */
package com.talsatra.app.talsatra.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.UserSession;
import com.talsatra.app.talsatra.view.activity.MainActivity;

/**
 * Logs the customer in without leaving the page. After a successful login the dialog closes and
 * the callback gets the login's answer; a failed one shows the server's message and stays.
 */
public class LoginDialog extends DialogFragment {
    /**
     * Optional. When it is null the dialog still logs in and closes, but tells no one.
     */
    private ResultCallback callback;
    private PersianText usernameText;
    private PersianText passwordText;
    private PersianButton submitButton;

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_login, container, false);
        usernameText = view.findViewById(R.id.dialog_login_txt_username);
        passwordText = view.findViewById(R.id.dialog_login_txt_password);
        submitButton = view.findViewById(R.id.dialog_login_btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    private void submit() {
        // Both fields are taken as typed, without trimming, so spaces in a password are sent as
        // they are. A blank field stops here with a single toast.
        String username = String.valueOf(usernameText.getText());
        String password = String.valueOf(passwordText.getText());
        if (username.isEmpty() || password.isEmpty()) {
            UiUtils.showToast(getContext(), getString(R.string.error_login_fields));
            return;
        }
        // Disabling the button keeps a second tap from starting a second login while the first is
        // still running.
        submitButton.setEnabled(false);
        UserSession.login(username, password, requireContext(), new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // The answer can arrive after the dialog was closed. Once the dialog is no longer
                // added, its views and activity must not be touched.
                if (!isAdded()) return;
                submitButton.setEnabled(true);
                if (!response.success) {
                    // A failed login shows each server message as its own toast and leaves the
                    // dialog open for another try.
                    for (String message : response.messages) UiUtils.showToast(getContext(), message);
                    return;
                }
                // The activity shows the logged-in drawer, cart and notifications, as after the login page.
                MainActivity activity = (MainActivity) requireActivity();
                activity.bindDrawerViews();
                activity.initCart();
                activity.bindNotifications();
                dismiss();
                if (callback != null) callback.onSuccess(response);
            }

            @Override
            public void onError(String message) {
                if (!isAdded()) return;
                submitButton.setEnabled(true);
                UiUtils.showToast(getContext(), message);
            }
        });
    }
}
