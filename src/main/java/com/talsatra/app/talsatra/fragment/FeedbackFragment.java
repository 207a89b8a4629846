/*
 * Collects a feedback title, a required description and an optional image attachment, sends them
 * through FeedbackRequest.send and reports the result. Tapping the attachment image opens a
 * chooser panel. Its camera and gallery options register a ResultCallback with the host activity
 * before asking it to open the picker, and the picked Uri stays in attachmentUri until the next
 * send finishes. While a send is pending, the loader is shown and the submit button is relabelled
 * and loses its listener; onFeedbackSent undoes both and clears the attachment. A 403 reply opens
 * ConfirmEmailDialog, and its requestConfirmCode callback asks UserSession to send a code.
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

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.FeedbackRequest;
import com.talsatra.app.talsatra.model.UserSession;
import com.talsatra.app.talsatra.ui.dialog.ConfirmEmailDialog;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener, ConfirmEmailDialog.Listener, Validatable {

    private PersianText titleText;
    private PersianText descriptionText;
    private PersianButton submitButton;
    private ImageView attachmentImage;
    private LinearLayout attachmentChooser;
    /**
     * Null means no attachment. It is set only by setAttachment and cleared after every send
     * outcome in onFeedbackSent.
     */
    private Uri attachmentUri;

    private void initViews() {
        titleText = rootView.findViewById(R.id.frg_feedback_txt_title);
        descriptionText = rootView.findViewById(R.id.frg_feedback_txt_description);
        submitButton = rootView.findViewById(R.id.frg_feedback_btn_submit);
        attachmentImage = rootView.findViewById(R.id.frg_feedback_attachment_file_img);
        attachmentChooser = rootView.findViewById(R.id.imageChooser);
        LinearLayout fromGallery = rootView.findViewById(R.id.chooseFromGallery);
        LinearLayout fromCamera = rootView.findViewById(R.id.chooseFromCamera);
        ImageView closeChooser = rootView.findViewById(R.id.closeChooser);
        // The submit button and the attachment image share this fragment's onClick, which
        // dispatches on the view id.
        submitButton.setOnClickListener(this);
        attachmentImage.setOnClickListener(this);
        fromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFromCamera();
            }
        });
        fromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFromGallery();
            }
        });
        closeChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attachmentChooser.setVisibility(View.GONE);
            }
        });
    }

    private void pickFromCamera() {
        attachmentChooser.setVisibility(View.GONE);
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // The picker result can arrive after the fragment is detached, and the guard keeps
                // it from touching views then.
                if (!isAdded()) return;
                if (response.success) {
                    Uri uri = ((Uri) response.data);
                    setAttachment(uri);
                }
            }

            @Override
            public void onError(String errorMessage) {
            }
        };
        // The callback has to be registered before openCamera so the activity has a receiver for
        // the result.
        activity.setCallback(callback);
        activity.openCamera();
    }

    private void pickFromGallery() {
        attachmentChooser.setVisibility(View.GONE);
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (!isAdded()) return;
                if (response.success) {
                    // On this path the result is an Intent and the attachment is its data Uri. In
                    // pickFromCamera, response.data is the Uri itself.
                    Intent data = ((Intent) response.data);
                    setAttachment(data.getData());
                }
            }

            @Override
            public void onError(String errorMessage) {
            }
        };
        activity.setCallback(callback);
        activity.openGallery();
    }

    private void handleEmailCodeSent(ApiResponse response) {
        if (!isAdded()) return;
        if (response.success) {
            UiUtils.showToast(getContext(), getString(R.string.emailWithConfirmCodeSendString));
        }
    }

    private void setAttachment(Uri uri) {
        attachmentUri = uri;
        // This background is the only visible sign that an attachment is set; onFeedbackSent
        // removes it with setBackground(null).
        attachmentImage.setBackgroundResource(R.drawable.background_circle_blue_light);
    }

    /**
     * Runs for every outcome, including transport errors that submitFeedback wraps with
     * ApiResponse.failure. The button, attachment and loader are reset before the result is
     * examined, so even a failed send drops the chosen attachment.
     */
    private void onFeedbackSent(ApiResponse response) {
        if (!isAdded()) return;
        submitButton.setText(getString(R.string.send));
        submitButton.setOnClickListener(this);
        attachmentImage.setBackground(null);
        attachmentUri = null;
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        if (response.success) {
            UiUtils.showToast(context, getString(R.string.alert_feedback_send));
            activity.onBackPressed();
        } else {
            if (response.messages != null && response.messages.size() > 0) {
                for (String message : response.messages) {
                    UiUtils.showToast(context, message);
                }
            }
        }

        // 403: the e-mail address still has to be confirmed
        if (response.code == 403) {
            // response.data is cast to String here, so a 403 carrying any other type throws
            // ClassCastException.
            ConfirmEmailDialog dialog = ConfirmEmailDialog.newInstance(((String) response.data));
            dialog.show(getChildFragmentManager(), "confirm_email_dialog");
        }

    }

    private void submitFeedback() {
        // The empty defaults turn a null getText into "" instead of a NullPointerException.
        String txtTitle = "";
        String txtDescription = "";
        if (titleText.getText() != null) txtTitle = titleText.getText().toString();
        if (descriptionText.getText() != null) txtDescription = descriptionText.getText().toString();

        // Only the description is required, and an empty title is sent as "". Whitespace-only text
        // is not empty and passes this check.
        if (txtDescription.equalsIgnoreCase("")) {
            UiUtils.showToast(context, getString(R.string.error_no_description));
            return;
        }

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                onFeedbackSent(response);
            }

            @Override
            public void onError(String errorMessage) {
                onFeedbackSent(ApiResponse.failure(errorMessage));
            }
        };

        UiUtils.showLoader(rootView, R.id.component_loader_container);
        submitButton.setText(getString(R.string.in_sending));
        // With the listener removed, a second tap cannot start another send while one is pending;
        // onFeedbackSent puts the listener back.
        submitButton.setOnClickListener(null);

        // attachmentUri is null when nothing was picked or the last send already cleared it.
        FeedbackRequest.send(txtTitle, txtDescription, context, attachmentUri, callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_feedback, container, false);
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        activity.setPageTitle(getString(R.string.page_title_feedback));
        initViews();
        return rootView;
    }

    @Override
    public boolean handleBackPress() {
        // Returning true reports the back press as handled by closing the chooser; false leaves it
        // to the caller.
        if (attachmentChooser.getVisibility() == View.VISIBLE) {
            attachmentChooser.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frg_feedback_btn_submit:
                submitFeedback();
                break;
            case R.id.frg_feedback_attachment_file_img:
                attachmentChooser.setVisibility(View.VISIBLE);
                // getActivity can be null while the fragment is detached, so the keyboard is
                // hidden only when there is an activity.
                if (getActivity() != null) {
                    UiUtils.hideKeyboard(getActivity());
                }
                break;
        }
    }

    /**
     * Called by ConfirmEmailDialog through its Listener interface. Errors are ignored, and a
     * success only shows a toast through handleEmailCodeSent.
     */
    @Override
    public void requestConfirmCode(String email) {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                handleEmailCodeSent(response);
            }

            @Override
            public void onError(String errorMessage) {
            }
        };
        UserSession.sendConfirmCode(context, email, callback);
    }
}
