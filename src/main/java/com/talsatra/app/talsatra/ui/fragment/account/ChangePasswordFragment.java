/*
 * A form page built on BaseFragment, using its rootView, context and activity fields. A tap
 * validates the three fields locally and then calls UserSession.changePassword. While the request
 * runs, the button shows a sending label and has no listener; both are restored when the answer
 * comes.
 */
package com.talsatra.app.talsatra.ui.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.UserSession;

/**
 * The current password and a new one (twice); the server changes it and the page closes.
 */
public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {
    private PersianText currentText, passwordText, repeatText;
    private PersianButton submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_change_password, container, false);
        activity.setPageTitle(getString(R.string.page_title_change_password));
        currentText = rootView.findViewById(R.id.frg_change_password_txt_current);
        passwordText = rootView.findViewById(R.id.frg_change_password_txt_password);
        repeatText = rootView.findViewById(R.id.frg_change_password_txt_repeat);
        submitButton = rootView.findViewById(R.id.frg_change_password_btn_submit);
        submitButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        String current = currentText.getText().toString(), password = passwordText.getText().toString();
        // The checks run in order, and only the first one that fails is shown: an empty current
        // password, an empty new password, then a repeat that differs. For example, current
        // filled, new "abc" and repeat "abd" give error_password_repeat. A result of 0 means every
        // check passed. Passwords are not trimmed.
        int error = current.isEmpty() ? R.string.error_no_current_password : password.isEmpty() ? R.string.error_no_password
                : !password.equals(repeatText.getText().toString()) ? R.string.error_password_repeat : 0;
        if (error != 0) {
            UiUtils.showToast(context, getString(error));
            return;
        }
        submitButton.setText(getString(R.string.in_sending));
        // Removing the listener, rather than disabling the button, keeps a second tap from sending
        // a second request.
        submitButton.setOnClickListener(null);
        UserSession.changePassword(current, password, context, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (!isAdded()) return;
                submitButton.setText(getString(R.string.save));
                submitButton.setOnClickListener(ChangePasswordFragment.this);
                if (response.success) {
                    UiUtils.showToast(context, getString(R.string.alert_password_changed));
                    // Going back closes this page once the change is confirmed.
                    activity.onBackPressed();
                } else {
                    for (String message : response.messages) UiUtils.showToast(context, message);
                }
            }
        });
    }
}
