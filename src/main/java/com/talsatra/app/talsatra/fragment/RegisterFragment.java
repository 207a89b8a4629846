/*
 * Collects the registration fields, checks that the required ones are filled, and sends them
 * through UserSession.register. While the request runs, the submit button shows a sending label
 * and has no listener, so it cannot be pressed twice. The answer restores the button and then
 * either opens mobile activation with the typed number or shows each server message.
 */
package com.talsatra.app.talsatra.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.UserSession;

/**
 * Registration form. The server creates the account and sends a code to the mobile, which the
 * mobile activation page then asks for. The e-mail may be left empty.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    private PersianText nameText, usernameText, mobileText, emailText, passwordText;
    private PersianButton submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_register, container, false);
        activity.setPageTitle(getString(R.string.register));
        nameText = rootView.findViewById(R.id.frg_register_txt_name);
        usernameText = rootView.findViewById(R.id.frg_register_txt_username);
        mobileText = rootView.findViewById(R.id.frg_register_txt_mobile);
        emailText = rootView.findViewById(R.id.frg_register_txt_email);
        passwordText = rootView.findViewById(R.id.frg_register_txt_password);
        submitButton = rootView.findViewById(R.id.frg_register_btn_submit);
        submitButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Final so the callback can pass this same trimmed number to the activation page.
        final String mobile = mobileText.getText().toString().trim();
        String name = nameText.getText().toString().trim(), username = usernameText.getText().toString().trim();
        // The password is the only field not trimmed, so spaces around it count.
        String password = passwordText.getText().toString();
        // Checks run in form order and only the first missing field is reported: with both name
        // and mobile empty, only the no-name error shows. A result of 0 means all required fields
        // are present.
        int error = name.isEmpty() ? R.string.error_no_name : username.isEmpty() ? R.string.error_no_username
                : mobile.isEmpty() ? R.string.error_no_mobile : password.isEmpty() ? R.string.error_no_password : 0;
        if (error != 0) {
            UiUtils.showToast(context, getString(error));
            return;
        }
        submitButton.setText(getString(R.string.in_sending));
        // Removing the listener blocks a second submit until the answer arrives.
        submitButton.setOnClickListener(null);
        UserSession.register(name, username, mobile, emailText.getText().toString().trim(), password, context, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // The fragment may have been removed while waiting; getString and the views would
                // then fail.
                if (!isAdded()) return;
                submitButton.setText(getString(R.string.register));
                submitButton.setOnClickListener(RegisterFragment.this);
                if (response.success) {
                    activity.showMobileActivation(mobile);
                } else {
                    // Each server message gets its own toast, in order.
                    for (String message : response.messages) UiUtils.showToast(context, message);
                }
            }
        });
    }
}
