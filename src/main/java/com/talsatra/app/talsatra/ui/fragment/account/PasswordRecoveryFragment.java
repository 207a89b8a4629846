/*
 * Takes the PasswordRecoveryRequest from its arguments and checks the code and the new password
 * locally. It then lets the request's recover method send them. While the call runs, the button
 * shows a sending label with no listener, and both are restored on the answer. On success the
 * activity shows home and then the login page, so the user signs in with the new password.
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
import com.talsatra.app.talsatra.model.PasswordRecoveryRequest;

/**
 * The recovery code sent to the mobile and a new password (twice) finish the recovery; the login
 * page then opens.
 */
public class PasswordRecoveryFragment extends BaseFragment implements View.OnClickListener {
    private PasswordRecoveryRequest request;
    private PersianText codeText, passwordText, repeatText;
    private PersianButton submitButton;

    /**
     * The request is stored as a Serializable in the arguments, so it survives recreation of the
     * fragment. onCreateView reads it back.
     */
    public static PasswordRecoveryFragment newInstance(PasswordRecoveryRequest request) {
        PasswordRecoveryFragment fragment = new PasswordRecoveryFragment();
        Bundle args = new Bundle();
        args.putSerializable("request", request);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_password_recovery, container, false);
        activity.setPageTitle(getString(R.string.page_title_password_recovery));
        // Read here, before any tap can happen, because onClick calls recover on it.
        request = (PasswordRecoveryRequest) requireArguments().getSerializable("request");
        codeText = rootView.findViewById(R.id.frg_password_recovery_txt_code);
        passwordText = rootView.findViewById(R.id.frg_password_recovery_txt_password);
        repeatText = rootView.findViewById(R.id.frg_password_recovery_txt_repeat);
        submitButton = rootView.findViewById(R.id.frg_password_recovery_btn_submit);
        submitButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        String code = codeText.getText().toString().trim(), password = passwordText.getText().toString();
        // Only the first failing check is shown: an empty code, an empty password, then a repeat
        // that differs. With code "1234", password "pass" and repeat "pass " the last check fails.
        // The code is trimmed but the passwords are not.
        int error = code.isEmpty() ? R.string.error_no_code : password.isEmpty() ? R.string.error_no_password
                : !password.equals(repeatText.getText().toString()) ? R.string.error_password_repeat : 0;
        if (error != 0) {
            UiUtils.showToast(context, getString(error));
            return;
        }
        submitButton.setText(getString(R.string.in_sending));
        submitButton.setOnClickListener(null);
        request.recover(code, password, context, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (!isAdded()) return;
                submitButton.setText(getString(R.string.save));
                submitButton.setOnClickListener(PasswordRecoveryFragment.this);
                if (response.success) {
                    UiUtils.showToast(context, getString(R.string.alert_password_changed));
                    // showMain is called before showLogin, so the login page is the last one the
                    // activity is asked to show.
                    activity.showMain();
                    activity.showLogin();
                } else {
                    for (String message : response.messages) UiUtils.showToast(context, message);
                }
            }
        });
    }
}
