/*
 * Builds a form for a new support ticket with a title, body, department and optional gallery
 * attachment, then submits it. onCreateView binds the views and starts an asynchronous department
 * fetch whose result fills the department spinner. A tap on submit validates the text, reads the
 * selected department id and calls Ticket.create. The submit button is locked until
 * handleSubmitResult restores it. A tap on attach registers a result callback on the activity and
 * opens the gallery; the chosen Uri is kept in attachmentUri and sent with the next submit.
 */
package com.talsatra.app.talsatra.fragment.ticket;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.ui.adapter.BankSpinnerAdapter;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.Bank;
import com.talsatra.app.talsatra.model.Department;
import com.talsatra.app.talsatra.model.Ticket;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * TicketCreateFragment lets the user submit a new ticket
 */

public class TicketCreateFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Its label and click listener are switched by submitTicket and switched back by
     * handleSubmitResult, so its state shows whether a request is in flight.
     */
    private PersianButton submitButton;
    private ImageView attachImage;
    private PersianText titleText, contentText;
    private Spinner departmentSpinner;
    /**
     * Stays null until a gallery pick succeeds; Ticket.create receives it as is, so null means the
     * ticket has no attachment.
     */
    private Uri attachmentUri;

    /**
     * Fetches departments asynchronously; success and failure both end in showDepartments, so the
     * loader is hidden either way.
     */
    private void loadDepartments() {

        ResultCallback resultCallback = new ResultCallback() {

            @Override
            public void onSuccess(ApiResponse apiResponse) {
                showDepartments(apiResponse);
            }

            @Override
            public void onError(String message) {
                // Wrapping the error in a failure response makes showDepartments hide the spinner,
                // while the toast shows the raw message.
                showDepartments(ApiResponse.failure(message));
                UiUtils.showToast(context, message);
            }
        };

        Department.fetchAll(context, resultCallback);
    }

    //region Handle Submit
    //---------------------------------------------------------------------------------------------------------------------------
    /**
     * handle the response of submitting a new ticket
     */
    private void handleSubmitResult(ApiResponse apiResponse) {

        // Responses arrive asynchronously, so nothing below touches the views unless isAdded() holds.
        if (!isAdded())
            return;

        // Undoes the "in sending" label and removed listener set in submitTicket, whatever the
        // outcome, so the user can retry after a failure.
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        submitButton.setText(getString(R.string.submit_message));
        submitButton.setOnClickListener(this);

        if (apiResponse.success) {
            UiUtils.showToast(context, getString(R.string.alert_ticket_submit_success));
            // On success the form is closed by going back, so nothing needs to be cleared.
            activity.onBackPressed();
        } else {
            // Only the first server error is shown; a null or empty error list gives a silent
            // failure with the form left as typed.
            if (apiResponse.errors != null && apiResponse.errors.size() > 0) {
                String error = apiResponse.errors.get(0);
                UiUtils.showToast(context, error);
            }
        }
    }

    /**
     * populate departments into the department spinner
     */
    private void showDepartments(ApiResponse apiResponse) {

        if (!isAdded())
            return;

        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        try {

            // List is not loaded
            if (!apiResponse.success) {
                // Without departments there is nothing to pick, so the spinner is removed and
                // submitTicket falls back to department id 0.
                departmentSpinner.setVisibility(View.GONE);
                return;
            }

            List<Department> departments = (List<Department>) apiResponse.data;

            // List is not loaded
            if (departments == null || departments.size() == 0) {
                // The spinner stays visible but has no adapter, so getSelectedItem returns null
                // and submitTicket again sends department id 0.
                return;
            }

            // Departments are shown through the bank spinner adapter
            List<Bank> spinnerItems = new ArrayList<>();
            // Each Department is copied into a Bank with only id and title, because
            // BankSpinnerAdapter takes a List<Bank>. submitTicket casts the selected item back to
            // Bank for the same reason.
            for (Department d : departments) {
                Bank b = new Bank();
                b.id = d.id;
                b.title = d.name;
                spinnerItems.add(b);
            }

            BankSpinnerAdapter adapter = new BankSpinnerAdapter(context, spinnerItems);
            departmentSpinner.setAdapter(adapter);

        } catch (Exception ex) {
            // Any failure here, such as data that is not a List, is shown as a toast of the
            // exception message instead of crashing.
            UiUtils.showToast(context, ex.getMessage());
        }
    }

    /**
     * Set the attachment
     */
    private void setAttachment(Intent data) {
        try {
            // A null Intent throws here before the assignment, so the previous attachmentUri is
            // kept and the exception is only recorded.
            attachmentUri = data.getData();
            // The highlighted background is the only sign on screen that an attachment is set.
            attachImage.setBackgroundResource(R.drawable.background_circle_blue_light);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Start the image picker task
     */
    private void pickAttachment() {

        // The callback is registered before openGallery so that the picker result, delivered
        // through the activity, reaches this fragment.
        activity.setCallback(new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {

                // Ignore the result if the fragment can no longer handle it
                if (!isAdded())
                    return;

                if (apiResponse.success) {
                    Intent data = (Intent) apiResponse.data;
                    setAttachment(data);
                }
            }
            @Override
            public void onError(String message) { }
        });

        activity.openGallery();
    }

    //endregion

    //region Handle View
    //-----------------------------------------------------------------------------------------------------------

    private void findViews() {
        // Requires rootView to be inflated already; onCreateView calls this right after inflation.
        submitButton = rootView.findViewById(R.id.frg_ticket_create_btn_submit);
        attachImage = rootView.findViewById(R.id.frg_ticket_create_img_btn_attach);
        titleText = rootView.findViewById(R.id.frg_ticket_create_txt_tile);
        contentText = rootView.findViewById(R.id.frg_ticket_create_txt_content);
        departmentSpinner = rootView.findViewById(R.id.frg_ticket_spinner_departments);

        submitButton.setOnClickListener(this);
        attachImage.setOnClickListener(this);
    }
    //endregion

    //region Handle Action
    //-----------------------------------------------------------------------------------------------------------
    private void submitTicket() {

        // Validation shows its own toasts, so an invalid form just returns with the button
        // untouched.
        if (!isFormValid()) {
            return;
        }

        String title = titleText.getText() != null ? titleText.getText().toString() : "";
        String content = contentText.getText() != null ? contentText.getText().toString() : "";

        ResultCallback responseCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                handleSubmitResult(apiResponse);
            }

            @Override
            public void onError(String error) {
                handleSubmitResult(ApiResponse.failure(error));
            }
        };

        // Stays 0 when nothing is selected: getSelectedItem returns null, the id read throws, and
        // the empty catch swallows it.
        int departmentId = 0;
        try {
            Bank department = (Bank) departmentSpinner.getSelectedItem();
            departmentId = department.id;
        } catch (Exception ex) { }

        Ticket.create(title, content, departmentId, attachmentUri, context, responseCallback);

        submitButton.setText(getString(R.string.in_sending));
        // Removing the listener blocks a second tap from sending a duplicate ticket while this
        // request is pending.
        submitButton.setOnClickListener(null);
        UiUtils.showLoader(rootView, R.id.component_loader_container);
    }

    /**
     * Title and body must both be non-empty. Each empty field shows its own toast, so a blank
     * title with body "x" shows one toast and returns false, and both blank shows two.
     */
    private boolean isFormValid() {

        String title = titleText.getText() != null ? titleText.getText().toString() : "";
        String content = contentText.getText() != null ? contentText.getText().toString() : "";

        boolean titleValid = true;
        if (title.equalsIgnoreCase("")) {
            UiUtils.showToast(context, getString(R.string.error_no_title));

            titleValid = false;
        }

        // Returns at once for an empty body; an empty title is only reported through titleValid
        // after this check.
        if (content.equalsIgnoreCase("")) {
            UiUtils.showToast(context, getString(R.string.error_no_content));
            return false;
        }

        return titleValid;
    }
    //endregion

    //region Lifecycle
    //--------------------------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = LayoutInflater.from(context).inflate(R.layout.frg_ticket_create, container, false);

        // Page Title
        activity.setPageTitle(getString(R.string.page_title_ticket));

        findViews();
        // Starts the department fetch right after the views are bound, because showDepartments
        // writes into departmentSpinner.
        loadDepartments();

        return rootView;
    }
    //endregion

    //region Event Handlers
    //---------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The two ids are checked separately; a view matches at most one of them.
        if (id == R.id.frg_ticket_create_btn_submit) {
            submitTicket();
        }

        if (id == R.id.frg_ticket_create_img_btn_attach) {
            pickAttachment();
        }
    }
    //endregion
}
