/*
 * Collects one check payment from a form, lets the user attach a receipt picture, and submits
 * everything as a PaymentRequest. onViewCreated sets the page title and wires the controls in
 * bindViews. The date button fills the date field from a Persian calendar picker. The upload area
 * opens a chooser panel, and its camera and gallery options register a result callback on the host
 * activity before starting the picker. The chosen picture is held in attachedUri until submit
 * reads the fields, validates the request and hands it to sendRequest, whose callback ends in
 * onSubmitResult.
 */
package com.talsatra.app.talsatra.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.AmountParser;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.PaymentRequest;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

public class SubmitCheckFragment extends BaseFragment {

    // views
    private PersianText bankNameText;
    private PersianText branchCodeText;
    private PersianText amountText;
    private PersianText dateText;
    private PersianText accountOwnerText;
    private PersianText accountNumberText;
    private PersianText receiptNumberText;
    private RelativeLayout uploadStateHolder;
    private PersianTextView uploadStateText;
    private PersianText descriptionText;
    private PersianButton submitButton;
    private LinearLayout imageChooser;

    // local vars
    private Uri attachedUri;

    /**
     * Must run before any click can reach submit or the pickers, since they read the fields
     * assigned here. The date button, upload area, chooser options and close icon are only needed
     * for wiring, so they stay local.
     */
    private void bindViews(View rootView) {
        bankNameText = rootView.findViewById(R.id.checkBankNameExt);
        branchCodeText = rootView.findViewById(R.id.checkBranchCodeExt);
        amountText = rootView.findViewById(R.id.checkAmountExt);
        PersianButton dateBtn = rootView.findViewById(R.id.checkDateBtn);
        dateText = rootView.findViewById(R.id.checkDateExt);
        accountOwnerText = rootView.findViewById(R.id.checkAccountOwner);
        accountNumberText = rootView.findViewById(R.id.accountNumberExt);
        receiptNumberText = rootView.findViewById(R.id.receiptNumberExt);
        RelativeLayout pictureUploader = rootView.findViewById(R.id.receiptPicUploader);
        uploadStateHolder = rootView.findViewById(R.id.receiptUploadStateHolder);
        uploadStateText = rootView.findViewById(R.id.checkUploadStateTxt);
        descriptionText = rootView.findViewById(R.id.checkDescriptionExt);
        submitButton = rootView.findViewById(R.id.checkSubmitBtn);
        imageChooser = rootView.findViewById(R.id.imageChooser);

        LinearLayout chooseFromGallery = rootView.findViewById(R.id.chooseFromGallery);
        LinearLayout chooseFromCamera = rootView.findViewById(R.id.chooseFromCamera);
        ImageView closeImageChooser = rootView.findViewById(R.id.closeChooser);

        dateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianCalendar today = new PersianCalendar();

                DatePickerDialog dateDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based, hence the +1; %s writes the numbers
                        // without padding, so month index 0 and day 5 give text like year/1/5.
                        dateText.setText(String.format("%s/%s/%s", year, (monthOfYear + 1), dayOfMonth));
                    }
                }, today.getPersianYear(), today.getPersianMonth(), today.getPersianDay());
                dateDialog.show(activity.getFragmentManager(), "DatePickerDialog");
            }
        });

        pictureUploader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reveals the panel; choosing a source hides it in pickFromCamera or
                // pickFromGallery, and the close icon hides it without choosing.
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
     * A null getText() becomes "" and a missing amount 0, so a request is built even from a blank
     * form. The first constructor argument is the constant 1 here, while the receipt screen passes
     * an id picked from a list of 0, 2 and 3. Nothing is sent when validate returns false.
     */
    private void submit() {
        int amount = 0;
        if (amountText.getText() != null)
            amount = AmountParser.toInt(amountText.getText().toString());
        String bankName = "";
        if (bankNameText.getText() != null)
            bankName = bankNameText.getText().toString();
        String date = "";
        if (dateText.getText() != null)
            date = dateText.getText().toString();
        String branchCode = "";
        if (branchCodeText.getText() != null)
            branchCode = branchCodeText.getText().toString();
        String accountOwner = "";
        if (accountOwnerText.getText() != null)
            accountOwner = accountOwnerText.getText().toString();
        String accountNumber = "";
        if (accountNumberText.getText() != null)
            accountNumber = accountNumberText.getText().toString();
        String receiptNumber = "";
        if (receiptNumberText.getText() != null)
            receiptNumber = receiptNumberText.getText().toString();
        String description = "";
        if (descriptionText.getText() != null)
            description = descriptionText.getText().toString();

        PaymentRequest model = new PaymentRequest(1, amount, bankName, date, branchCode, accountOwner, accountNumber, receiptNumber, description, attachedUri);
        if (model.validate(getContext()))
            sendRequest(model);
    }

    /**
     * The callback is registered before the camera opens so it is in place when the activity
     * delivers the result; for the camera the response data is cast directly to the picture's Uri.
     */
    private void pickFromCamera() {
        imageChooser.setVisibility(View.GONE);
        activity.setCallback(new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse data) {
                // The result can arrive after the fragment has left its activity, when its views
                // should not be touched, so it is dropped.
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
     * Same sequence as pickFromCamera, but the gallery result arrives as an Intent and the
     * picture's Uri comes from its getData().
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
     * Hides the loader and puts back the submit label replaced in sendRequest. On success it
     * confirms and closes the screen with a back press; on failure each server error gets its own
     * toast, and a null or empty error list shows nothing.
     */
    private void onSubmitResult(ApiResponse response) {
        if (!isAdded())
            return;

        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        submitButton.setText(getString(R.string.submitCheckString));
        if (response.success) {
            UiUtils.showToast(getContext(), getString(R.string.check_successfully_submited));
            activity.onBackPressed();
        } else if (response.errors != null && response.errors.size() > 0) {
            for (String e : response.errors)
                UiUtils.showToast(context, e);
        }
    }

    /**
     * Keeps the picture for the next submit, replacing any earlier choice, and reveals the
     * attached-state message.
     */
    private void showAttachedFile(Uri file) {
        attachedUri = file;
        uploadStateHolder.setVisibility(View.VISIBLE);
        uploadStateText.setText(R.string.file_attached_successfully);
    }

    /**
     * The sending label and loader are set before send so progress shows while the request runs;
     * onSubmitStarted is called only when send returns true.
     */
    private void sendRequest(PaymentRequest request) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse data) {
                onSubmitResult(data);
            }

            @Override
            public void onError(String error) {

            }
        };

        submitButton.setText(getString(R.string.in_sending));
        UiUtils.showLoader(rootView, R.id.component_loader_container);

        boolean canProgress = request.send(getContext(), resultCallback);
        if (canProgress)
            activity.onSubmitStarted();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container and kept in rootView, which the loader helpers
        // search for the loader container.
        rootView = inflater.inflate(R.layout.fragment_dialog_submit_check, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setPageTitle(getString(R.string.submit_check));
        bindViews(view);
    }
}
