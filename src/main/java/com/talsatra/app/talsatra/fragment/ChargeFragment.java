/*
 * Lets the user top up by choosing a bank and entering an amount. On creation it fetches the bank
 * list into the spinner. Submitting parses the amount and sends a charge request for the selected
 * bank; on success it opens a payment page built from the returned id. While a request is pending,
 * the button shows a sending label and has no listener, and onChargeResult restores both whatever
 * the outcome. Errors from both requests are wrapped as failed responses, so each request has a
 * single handler.
 */
package com.talsatra.app.talsatra.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.ui.adapter.BankSpinnerAdapter;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.Bank;
import com.talsatra.app.talsatra.model.BankInfo;
import com.talsatra.app.talsatra.model.UserSession;

import java.util.ArrayList;
import java.util.List;

public class ChargeFragment extends BaseFragment implements View.OnClickListener {
    private PersianButton submitButton;
    private Spinner bankSpinner;
    private PersianText amountText;


    //________________ Methods _________________________________________________________

    private void loadBanks() {
        ResultCallback cb = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                onBanksLoaded(response);
            }

            @Override
            public void onError(String error) {
                onBanksLoaded(ApiResponse.failure(error));
            }
        };
        BankInfo.fetchBanks(context, cb);
    }

    private void onChargeResult(ApiResponse response) {
        // The result may arrive after the fragment is detached; views and getString are skipped
        // then.
        if (!isAdded()) {
            return;
        }
        // Restored before the success check so a failed request leaves the button usable again.
        submitButton.setText(getString(R.string.charge));
        submitButton.setOnClickListener(this);
        if (response.success) {
            // response.data is joined by string concatenation, so its toString supplies the id.
            String url = "https://core.app.example/frontend/web/bank?id=" + response.data;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // ACTION_VIEW hands the page to whatever app handles the link, outside this screen.
            context.startActivity(intent);
        } else {
            // Each server message is shown in turn; a failure without messages gives no notice.
            if (response.messages != null && response.messages.size() > 0) {
                for (String msg : response.messages) {
                    UiUtils.showMessage(context, msg);
                }
            }
        }
    }

    private void onBanksLoaded(ApiResponse response) {
        if (!isAdded()) {
            return;
        }
        UiUtils.hideLoader(this.rootView, R.id.component_loader_container);
        if (response.success) {
            List<BankInfo> bankInfoList = (List<BankInfo>) response.data;
            // A missing or empty list leaves the spinner without an adapter, so getSelectedItem
            // returns null and submitCharge refuses to send.
            if (bankInfoList == null || bankInfoList.size() == 0) {
                return;
            }
            List<Bank> banks = new ArrayList<>();
            for (BankInfo bankInfo : bankInfoList) {
                Bank bank = new Bank();
                bank.id = bankInfo.id;
                // A null or empty server title falls back to a name looked up from the bank code.
                bank.title = ((null != bankInfo.title) && !bankInfo.title.equals("")) ? bankInfo.title : BankInfo.getBankName(bankInfo.code, context);
                banks.add(bank);
            }
            BankSpinnerAdapter adapter = new BankSpinnerAdapter(context, banks);
            bankSpinner.setAdapter(adapter);
        } else {
            if (response.messages != null && response.messages.size() > 0) {
                for (String msg : response.messages) {
                    UiUtils.showMessage(context, msg);
                }
            }
        }
    }

    private void findViews() {
        bankSpinner = rootView.findViewById(R.id.frg_charge_spinner_banks);
        amountText = rootView.findViewById(R.id.frg_charge_txt_amount);
        submitButton = rootView.findViewById(R.id.frg_charge_btn_submit);
        // The fragment handles the click itself; onClick routes by view id.
        submitButton.setOnClickListener(this);
    }

    private void submitCharge() {
        // Null text becomes "", which parseDouble rejects below.
        String amountStr = amountText.getText() != null ? amountText.getText().toString() : "";
        double amount;
        try {
            // Input that does not parse, such as "" or "12a", returns with no message; parseDouble
            // also accepts forms like "1e3", giving 1000.0.
            amount = Double.parseDouble(amountStr);
        } catch (Exception e) {
            return;
        }
        ResultCallback cb = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                onChargeResult(response);
            }

            @Override
            public void onError(String error) {
                onChargeResult(ApiResponse.failure(error));
            }
        };
        if (bankSpinner.getSelectedItem() == null) {
            UiUtils.showMessage(context, getString(R.string.canNotChargeString));
            return;
        }
        // Spinner items are the Bank objects built in onBanksLoaded, so the cast holds.
        int bankId = ((Bank) bankSpinner.getSelectedItem()).id;
        submitButton.setText(getString(R.string.in_sending));
        // Removing the listener blocks a second request until onChargeResult puts it back.
        submitButton.setOnClickListener(null);
        UserSession.requestCharge(amount, bankId, context, cb);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.frg_charge_btn_submit) {
            submitCharge();
        }
    }


    //________________ Methods _________________________________________________________

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViews must run before loadBanks so the callback finds the spinner and button.
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_charge, container, false);
        activity.setPageTitle(getString(R.string.charge));
        findViews();
        loadBanks();
        return rootView;
    }
}
