/*
 * Reads a username and password, checks that both are non-empty, and passes them to
 * UserSession.login. While the request runs, the submit button shows a sending label and has no
 * listener. onLoginResult restores the button. On success it hides the keyboard, shows a toast,
 * has the host activity rebuild the drawer, cart, notifications and home, and then goes back. The
 * forgot-password link only delegates to the activity.
 */
package com.talsatra.app.talsatra.fragment;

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
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.UserSession;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private PersianText usernameText;
    private PersianText passwordText;
    private PersianButton submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_login, container, false);
        activity.setPageTitle(getString(R.string.login));
        initViews();
        return rootView;
    }

    private void initViews() {
        usernameText = rootView.findViewById(R.id.frg_login_txt_username);
        passwordText = rootView.findViewById(R.id.frg_login_txt_password);
        submitButton= rootView.findViewById(R.id.frg_login_btn_submit);
        TextView forgetPassword= rootView.findViewById(R.id.forgetPass);
        submitButton.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frg_login_btn_submit:
                submitLogin();
                break;
            case R.id.forgetPass:
                openForgotPassword();
                break;
        }
    }

    private void openForgotPassword() {
        activity.showForgotPassword();
    }

    private void submitLogin() {
        // validateInputs reads both fields on its own and shows a toast for each missing value, so
        // the values are read again below.
        if (!validateInputs())
            return;
        String txtUsername = "";
        String txtPassword = "";
        if (usernameText.getText() != null) txtUsername = usernameText.getText().toString();
        if (passwordText.getText() != null) txtPassword = passwordText.getText().toString();

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                onLoginResult(response);
            }

            @Override
            public void onError(String errorMessage) {
                onLoginResult(ApiResponse.failure(errorMessage));
            }
        };
        UserSession.login(txtUsername, txtPassword, context, callback);

        submitButton.setText(getString(R.string.in_sending));
        // The null listener blocks repeated login attempts until onLoginResult sets this fragment
        // as the listener again.
        submitButton.setOnClickListener(null);
    }

    /**
     * The button is restored for success and failure alike. On failure only the first message is
     * shown, if there is one.
     */
    private void onLoginResult(ApiResponse response) {
        // The login callback can arrive after the fragment is detached, so nothing is touched
        // then.
        if (!isAdded()) return;
        submitButton.setText(getString(R.string.login));
        submitButton.setOnClickListener(this);
        if (response.success) {
            if (getActivity() != null)
                UiUtils.hideKeyboard(getActivity());
            UiUtils.showToast(context, getString(R.string.alert_login_done));
            // The drawer binding refreshes the profile too.
            activity.bindDrawerViews();
            activity.initCart();
            activity.bindNotifications();
            activity.refreshHome();
            // The back press runs after the refresh calls so the previous screen is shown with the
            // new session state.
            activity.onBackPressed();
        } else if (response.messages.size() > 0) {
            UiUtils.showToast(context, response.messages.get(0));
        }
    }

    private boolean validateInputs() {
        String txtUsername = "";
        String txtPassword = "";

        if (usernameText.getText() != null)
            txtUsername = usernameText.getText().toString();

        if (passwordText.getText() != null)
            txtPassword = passwordText.getText().toString();

        // Both checks run even after the first one fails. With an empty username and an empty
        // password, two toasts are shown and false is returned.
        boolean validated = true;

        if (txtUsername.equalsIgnoreCase("")) {
            validated = false;
            UiUtils.showToast(context, getString(R.string.error_no_username));
        }
        if (txtPassword.equalsIgnoreCase("")) {
            validated = false;
            UiUtils.showToast(context, getString(R.string.error_no_password));
        }
        return validated;
    }

}
