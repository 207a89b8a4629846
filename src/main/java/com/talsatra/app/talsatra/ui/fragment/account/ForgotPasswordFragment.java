/*
 * A one-field page. It trims the mobile, sends it through PasswordRecoveryRequest.send and, when
 * the server accepts, passes the returned request object to the activity's recovery screen. During
 * the call the button shows a sending label and has no listener. It returns to its send label and
 * this listener on any answer.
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
 * Asks for the account's mobile; the server sends a recovery code to it and the recovery page
 * opens.
 */
public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener {
    private PersianText mobileText;
    private PersianButton submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_forgot_password, container, false);
        activity.setPageTitle(getString(R.string.page_title_forgot_password));
        mobileText = rootView.findViewById(R.id.frg_forgot_password_txt_mobile);
        submitButton = rootView.findViewById(R.id.frg_forgot_password_btn_submit);
        submitButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Because the mobile is trimmed, a field holding only spaces counts as empty.
        String mobile = mobileText.getText().toString().trim();
        if (mobile.isEmpty()) {
            UiUtils.showToast(context, getString(R.string.error_no_mobile));
            return;
        }
        submitButton.setText(getString(R.string.in_sending));
        submitButton.setOnClickListener(null);
        PasswordRecoveryRequest.send(mobile, context, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // An answer that arrives after the page was removed is dropped, since its views
                // and activity may be gone.
                if (!isAdded()) return;
                submitButton.setText(getString(R.string.send));
                submitButton.setOnClickListener(ForgotPasswordFragment.this);
                if (response.success) {
                    // The cast requires the response to carry a PasswordRecoveryRequest. That
                    // object goes to the recovery page, which needs it to finish.
                    activity.showPasswordRecovery((PasswordRecoveryRequest) response.data);
                } else {
                    for (String message : response.messages) UiUtils.showToast(context, message);
                }
            }
        });
    }
}
