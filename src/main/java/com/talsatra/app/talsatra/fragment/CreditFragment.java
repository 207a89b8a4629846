/*
 * Shows the user's credit figures and lets them refresh by swiping or open the charge screen.
 * loadCredit requests the figures. onCreditLoaded stops both loading indicators and stores the
 * returned Credit, and showCredit then writes its fields into the text views. The credit field
 * holds the last successful result, so a failed refresh leaves the previous figures on screen.
 */
package com.talsatra.app.talsatra.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.Credit;
import com.talsatra.app.talsatra.model.UserSession;

public class CreditFragment extends BaseFragment implements View.OnClickListener {
    private PersianTextView creditText;
    private PersianTextView usableText;
    private PersianTextView remainedText;
    private PersianTextView dateText;
    private PersianTextView managerCreditText;
    private SwipeRefreshLayout swipeRefreshLayout;

    private Credit credit;

    private void showCredit() {
        // Nothing is written until a successful load has stored a Credit.
        if (credit == null) {
            return;
        }
        dateText.setText(credit.date);
        creditText.setText(UiUtils.formatPrice(context, credit.credit, true));
        remainedText.setText(UiUtils.formatPrice(context, credit.remained, true));
        usableText.setText(UiUtils.formatPrice(context, credit.credit, true));
        managerCreditText.setText(UiUtils.formatPrice(context, credit.managerCredit, true));
    }

    private void loadCredit() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                onCreditLoaded(apiResponse);
            }

            @Override
            public void onError(String error) {
                // The error text appears as a toast after the failure handling, which itself shows
                // nothing for a failed response.
                onCreditLoaded(ApiResponse.failure(error));
                UiUtils.showToast(context, error);
            }
        };
        UserSession.fetchCredit(context, callback);
    }

    private void onCreditLoaded(ApiResponse apiResponse) {
        // Skips the views when the result arrives after the fragment has left its activity.
        if(!isAdded()) return;
        UiUtils.hideLoader(this.rootView, R.id.component_loader_container);
        // Stops the swipe spinner whether the load came from a swipe or from onCreateView.
        swipeRefreshLayout.setRefreshing(false);
        try {
            // A failed response is dropped here without showing its messages.
            if (!apiResponse.success) {
                return;
            }
            // Any exception from this cast or from showCredit is caught and its message shown.
            credit = (Credit) apiResponse.data;
            showCredit();
        } catch (Exception e) {
            UiUtils.showMessage(context, e.getMessage());
        }
    }

    private void findViews() {
        this.swipeRefreshLayout = rootView.findViewById(R.id.frg_credit_swipe_refresh);
        this.creditText = rootView.findViewById(R.id.frg_credit_txt_credit);
        this.dateText = rootView.findViewById(R.id.frg_credit_txt_date);
        this.remainedText = rootView.findViewById(R.id.frg_credit_txt_remained);
        this.usableText = rootView.findViewById(R.id.frg_credit_txt_usable);
        PersianButton addCreditBtn = rootView.findViewById(R.id.addCreditBtn);
        managerCreditText = rootView.findViewById(R.id.frg_credit_txt_manger_credit);

        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Shows the loader as well as the swipe indicator; onCreditLoaded hides both.
                UiUtils.showLoader(rootView, R.id.component_loader_container);
                loadCredit();
            }
        });

        addCreditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation to the charge screen is left to the host activity.
                activity.showCharge();
            }
        });
    }

    //________________ Methods _________________________________________________________

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_credit, container, false);
        activity.setPageTitle(getString(R.string.credit));
        findViews();
        // findViews must run first, since the callback uses swipeRefreshLayout and the text views.
        loadCredit();
        return rootView;
    }

    @Override
    public void onClick(View view) {

    }
}
