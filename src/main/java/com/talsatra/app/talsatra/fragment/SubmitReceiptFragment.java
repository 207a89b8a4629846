/*
 * Builds a receipt payment form: a bank list fetched from the server, a fixed list of payment
 * types, amount, Persian date, receipt number, description and an optional picture, submitted as a
 * PaymentRequest. onViewCreated binds the views, starts loading banks and fills the payment types.
 * The form's scroll view is made visible when the bank load reports back, whether it succeeded or
 * not. Picture picking registers a callback on the host activity before opening the camera or
 * gallery, and the chosen Uri is held in attachedUri. submit reads the fields and validates them,
 * and sendRequest routes every outcome, errors included, to onSubmitResult.
 */
package com.talsatra.app.talsatra.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.core.widget.NestedScrollView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.AmountParser;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.ui.adapter.BankSpinnerAdapter;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.Bank;
import com.talsatra.app.talsatra.model.BankInfo;
import com.talsatra.app.talsatra.model.BankInfo2;
import com.talsatra.app.talsatra.model.PaymentRequest;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.util.ArrayList;
import java.util.List;

public class SubmitReceiptFragment extends BaseFragment {

    // views
    private Spinner banksSpinner;
    private Spinner paymentTypeSpinner;
    private PersianText amountText;
    private PersianText dateText;
    private PersianText receiptNumberText;
    private RelativeLayout uploadStateHolder;
    private PersianTextView uploadStateText;
    private PersianText descriptionText;
    private Button submitButton;
    private LinearLayout imageChooser;
    /**
     * Holds the form; onBanksLoaded makes it visible once the bank request finishes.
     */
    private NestedScrollView scrollView;

    // local vars
    private Uri attachedUri;

    /**
     * Undoes what sendRequest changed: hides the loader and restores the submit label. Success
     * shows a toast and goes back; otherwise each message in errors gets its own toast, and a null
     * or empty list shows none.
     */
    private void onSubmitResult(ApiResponse response) {
        if (!isAdded())
            return;

        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        submitButton.setText(getString(R.string.submitReceiptString));

        if (response.success) {
            UiUtils.showToast(getContext(), getString(R.string.Receipt_successfully_submited));
            activity.onBackPressed();
        } else if (response.errors != null && response.errors.size() > 0) {
            for (String e : response.errors)
                UiUtils.showToast(context, e);
        }
    }

    private void showAttachedFile(Uri file) {
        attachedUri = file;
        uploadStateHolder.setVisibility(View.VISIBLE);
        uploadStateText.setText(getString(R.string.fileAttached));
    }

    /**
     * Both callback paths end in onSubmitResult, an error being wrapped with ApiResponse.failure,
     * so the loader and label are reset in either case. onSubmitStarted is called only if send
     * returns true.
     */
    private void sendRequest(PaymentRequest request) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse data) {
                onSubmitResult(data);
            }

            @Override
            public void onError(String error) {
                onSubmitResult(ApiResponse.failure(error));
            }
        };

        UiUtils.showLoader(rootView, R.id.component_loader_container);
        submitButton.setText(getString(R.string.in_sending));

        boolean canProgress = request.send(getContext(), resultCallback);
        if (canProgress)
            activity.onSubmitStarted();
    }

    /**
     * Payment types reuse the Bank model with hardcoded ids and the same string for both titles.
     * The first entry, id 0, is the placeholder label a spinner shows at position 0 by default, so
     * a user who never changes it submits type 0; the real choices are ids 2 and 3.
     */
    private void setupPaymentTypes() {
        List<Bank> paymentTypes = new ArrayList<>();
        paymentTypes.add(new Bank(0, getString(R.string.payment_type), getString(R.string.payment_type)));
        paymentTypes.add(new Bank(2, getString(R.string.bank_bill_string), getString(R.string.bank_bill_string)));
        paymentTypes.add(new Bank(3, getString(R.string.card_to_card_string), getString(R.string.card_to_card_string)));
        BankSpinnerAdapter adapter = new BankSpinnerAdapter(context, paymentTypes);
        paymentTypeSpinner.setAdapter(adapter);
    }

    private void bindViews(View rootView) {
        banksSpinner = rootView.findViewById(R.id.frg_receipt_spinner_banks);
        paymentTypeSpinner = rootView.findViewById(R.id.frg_receipt_spinner_paymentType);
        amountText = rootView.findViewById(R.id.receiptAmountExt);
        dateText = rootView.findViewById(R.id.receiptDateExt);
        receiptNumberText = rootView.findViewById(R.id.receiptNumber);
        Button dateBtn = rootView.findViewById(R.id.receiptDateBtn);
        RelativeLayout pictureUploader = rootView.findViewById(R.id.receiptPicUploader);
        uploadStateHolder = rootView.findViewById(R.id.receiptUploadStateHolder);
        uploadStateText = rootView.findViewById(R.id.receiptUploadStateTxt);
        descriptionText = rootView.findViewById(R.id.receiptDescriptionExt);
        submitButton = rootView.findViewById(R.id.receiptSubmitBtn);
        imageChooser = rootView.findViewById(R.id.imageChooser);

        LinearLayout chooseFromGallery = rootView.findViewById(R.id.chooseFromGallery);
        LinearLayout chooseFromCamera = rootView.findViewById(R.id.chooseFromCamera);
        ImageView closeImageChooser = rootView.findViewById(R.id.closeChooser);

        scrollView = rootView.findViewById(R.id.receiptHolder);

        dateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianCalendar today = new PersianCalendar();

                DatePickerDialog dateDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based, hence the +1; %s leaves numbers
                        // unpadded, so month index 8 and day 4 give year/9/4.
                        dateText.setText(String.format("%s/%s/%s", year, (monthOfYear + 1), dayOfMonth));
                    }
                }, today.getPersianYear(), today.getPersianMonth(), today.getPersianDay());
                dateDialog.show(activity.getFragmentManager(), "DatePickerDialog");
            }
        });

        pictureUploader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel stays visible until a source is chosen or the close icon hides it.
                imageChooser.setVisibility(View.VISIBLE);
            }
        });

        chooseFromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFromCamera();
            }
        });

        chooseFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFromGallery();
            }
        });

        closeImageChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageChooser.setVisibility(View.GONE);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * getChildCount counts the spinner's laid-out item views, so it is 0 when no adapter was set,
     * as after a failed or empty bank load, and bankId then stays 0. The payment-type spinner gets
     * its adapter in setupPaymentTypes during onViewCreated, before any tap can reach here, so it
     * is read without a check.
     */
    private void submit() {
        int bankId = 0;
        if (banksSpinner.getChildCount() > 0) {
            Bank bank = (Bank) banksSpinner.getSelectedItem();
            bankId = bank.id;
        }
        // The cast holds because the adapter is built from Bank objects; id 0 means the
        // placeholder is still selected.
        int paymentTypeId = ((Bank)paymentTypeSpinner.getSelectedItem()).id;
        int amount = 0;
        if (amountText.getText() != null)
            amount = AmountParser.toInt(amountText.getText().toString());
        String date = "";
        if (dateText.getText() != null)
            date = dateText.getText().toString();
        String receiptNumber = "";
        if (receiptNumberText.getText() != null)
            receiptNumber = receiptNumberText.getText().toString();
        String description = "";
        if (descriptionText.getText() != null)
            description = descriptionText.getText().toString();

        // This constructor takes the picked type and bank ids instead of the check-specific
        // fields; attachedUri is null if no picture was chosen.
        PaymentRequest model = new PaymentRequest(paymentTypeId, bankId, amount, date, receiptNumber, description, attachedUri);
        if (model.validate(getContext())) {
            sendRequest(model);
        }
    }

    /**
     * The callback is registered before the camera opens so the result comes back here; for the
     * camera the response data is the picture Uri itself, and results arriving after the fragment
     * is detached are dropped.
     */
    private void pickFromCamera() {
        imageChooser.setVisibility(View.GONE);
        activity.setCallback(new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse data) {
                if (!isAdded())
                    return;

                if (data.success) {
                    Uri url = (Uri) data.data;
                    showAttachedFile(url);
                }
            }

            @Override
            public void onError(String error) {

            }
        });
        activity.openCamera();
    }

    /**
     * Like pickFromCamera, but the gallery delivers an Intent whose getData() holds the picture
     * Uri.
     */
    private void pickFromGallery() {
        imageChooser.setVisibility(View.GONE);

        activity.setCallback(new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse data) {
                if (!isAdded())
                    return;

                if (data.success) {
                    Intent intent = (Intent) data.data;
                    showAttachedFile(intent.getData());
                }
            }

            @Override
            public void onError(String error) {

            }
        });
        activity.openGallery();
    }

    /**
     * Success and error both reach onBanksLoaded, the error wrapped with ApiResponse.failure, so
     * the loader is hidden and the form shown in either case.
     */
    private void loadBanks() {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse data) {
                onBanksLoaded(data);
            }

            @Override
            public void onError(String error) {
                onBanksLoaded(ApiResponse.failure(error));
            }
        };
        BankInfo2.loadBanks(context, resultCallback);
    }

    /**
     * The loader is hidden and the form revealed before the success check, so a failed load still
     * shows the form. A null or empty list returns without setting an adapter, leaving the bank
     * spinner empty and bankId 0 at submit.
     */
    private void onBanksLoaded(ApiResponse response) {
        if (!isAdded())
            return;

        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        scrollView.setVisibility(View.VISIBLE);

        if (response.success) {
            // Unchecked cast: on success response.data is taken to be a list of BankInfo2.
            List<BankInfo2> fetchedBanks = (List<BankInfo2>) response.data;
            if (fetchedBanks == null || fetchedBanks.size() == 0)
                return;

            List<Bank> remoteBanks = new ArrayList<>();
            for (BankInfo2 m : fetchedBanks) {
                Bank b = new Bank();
                b.id = m.id;
                // A non-empty server name wins; a null or "" name falls back to
                // BankInfo.getBankName with the bank code.
                b.title = m.name != null && !m.name.equals("") ? m.name : BankInfo.getBankName(m.code, context);
                remoteBanks.add(b);
            }

            BankSpinnerAdapter adapter = new BankSpinnerAdapter(context, remoteBanks);
            banksSpinner.setAdapter(adapter);
        } else if (response.errors != null && response.errors.size() > 0) {
            for (String e : response.errors)
                UiUtils.showToast(context, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_submit_recepits, container, false);
        // Unlike the check screen, the title is set while creating the view rather than in
        // onViewCreated.
        activity.setPageTitle(getString(R.string.receipt_submited));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bindViews comes first because the bank result handler and setupPaymentTypes use the
        // spinner and scroll-view fields it assigns.
        bindViews(view);
        loadBanks();
        setupPaymentTypes();
    }
}
