/*
 * Keeps the phone number given by the caller, shows it in the prompt, and on submit sends it with
 * the trimmed code to UserSession.activateMobile. During the call the button shows a sending label
 * and has no listener. A successful answer refreshes the activity's drawer, cart and notifications
 * for the now logged-in user before home is shown. A failure toasts every server message and
 * leaves the form for another try.
 */
package com.talsatra.app.talsatra.ui.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.UserSession;

/**
 * Asks for the code the server sent to the mobile (setPhoneNumber before the view exists). The
 * right code confirms the mobile and logs the user in; home then shows.
 */
public class MobileActivationFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Not kept in arguments, so it exists only when set on this instance. It is used both in the
     * prompt text and in the activation request.
     */
    private String phoneNumber;
    private PersianText codeText;
    private PersianButton submitButton;

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_mobile_activation, container, false);
        activity.setPageTitle(getString(R.string.page_title_mobile_activation));
        ((TextView) rootView.findViewById(R.id.frg_mobile_activation_txt_mobile)).setText(getString(R.string.activation_code_sent, phoneNumber));
        codeText = rootView.findViewById(R.id.frg_mobile_activation_txt_code);
        submitButton = rootView.findViewById(R.id.frg_mobile_activation_btn_submit);
        submitButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        String code = codeText.getText().toString().trim();
        if (code.isEmpty()) {
            UiUtils.showToast(context, getString(R.string.error_no_code));
            return;
        }
        submitButton.setText(getString(R.string.in_sending));
        submitButton.setOnClickListener(null);
        UserSession.activateMobile(phoneNumber, code, context, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (!isAdded()) return;
                submitButton.setText(getString(R.string.confirm));
                submitButton.setOnClickListener(MobileActivationFragment.this);
                if (response.success) {
                    UiUtils.showToast(context, getString(R.string.alert_login_done));
                    // These three refreshes run before showMain, so the home page opens with the
                    // logged-in drawer, cart and notifications.
                    activity.bindDrawerViews();
                    activity.initCart();
                    activity.bindNotifications();
                    activity.showMain();
                } else {
                    for (String message : response.messages) UiUtils.showToast(context, message);
                }
            }
        });
    }
}
