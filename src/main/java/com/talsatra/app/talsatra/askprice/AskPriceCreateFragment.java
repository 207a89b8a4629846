/*
 * Builds the screen for a new price request. It reads a category id and title from the arguments,
 * then either fetches that category's form from the server or, when the id is -1, builds a form
 * with a single file-picker group. Each FormGroup becomes a FormItem from FormItemFactory, with
 * groups that share an id merged into one item, and each item's view is added to the options
 * container. Choosing a file option stores it in selectedOption, and the camera and gallery
 * callbacks later read it to attach images to the matching group. Submitting validates the form,
 * asks for login if needed, collects files from editable groups, joins each item's content with
 * the typed text and sends it.
 */
package com.talsatra.app.talsatra.askprice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.common.widget.form.ChooserListener;
import com.talsatra.app.talsatra.common.widget.form.EditableOptionGroupView;
import com.talsatra.app.talsatra.common.widget.form.FormItem;
import com.talsatra.app.talsatra.common.widget.form.FormItemFactory;
import com.talsatra.app.talsatra.common.widget.form.ProductOption;
import com.talsatra.app.talsatra.common.io.ImageReader;
import com.talsatra.app.talsatra.common.data.FileData;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.ui.dialog.LoginDialog;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.AskPrice;
import com.talsatra.app.talsatra.model.AskPriceForm;
import com.talsatra.app.talsatra.model.FormGroup;
import com.talsatra.app.talsatra.model.ImageAttachment;
import com.talsatra.app.talsatra.model.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AskPriceCreateFragment extends BaseFragment implements View.OnClickListener,
        ChooserListener {

    private PersianButton submitButton;
    private PersianText titleText;
    private PersianText contentText;
    private LinearLayout optionsContainer;
    private LinearLayout imageChooserContainer;
    private PersianTextView imageChooserTitle;
    private ProductOption selectedOption;
    private int categoryId;
    private String categoryTitle;
    private HashMap<String, File> attachedFiles = new HashMap<>();
    private LinearLayout formContainer;
    private CardView formTitleContainer;

    private List<FormItem> formItems = new ArrayList<>();
    private AskPriceForm formState = new AskPriceForm();

    /**
     * Shows the loader and fetches the form for categoryId. Both success and error end in
     * onFormLoaded, with errors wrapped by ApiResponse.failure, so one handler hides the loader
     * and reports errors on either path.
     */
    private void loadCategoryForm() {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {

                onFormLoaded(response);

            }

            @Override
            public void onError(String message) {
                onFormLoaded(ApiResponse.failure(message));
            }
        };

        UiUtils.showLoader(rootView, R.id.component_loader_container);

        AskPriceForm.load(categoryId, getContext(), resultCallback);
    }

    /**
     * Linear search that returns the first item whose group id matches, or null. addImageFromUri
     * uses it with the group id of the selected option.
     */
    private FormItem findGroupById(List<FormItem> groupList, int groupId) {

        for (FormItem item : groupList) {

            if (item.getGroupId() == groupId) {
                return item;
            }

        }

        return null;

    }

    /**
     * Returns the first item whose option list holds an option with this id, or null if none does.
     * Items whose getOption() is null are skipped rather than dereferenced.
     */
    private FormItem findItemByOption(List<FormItem> groupList, int optionId) {

        for (FormItem item : groupList) {

            if (item.getOption() != null) {
                for (ProductOption option : item.getOption()) {

                    if (option.getId() == optionId) {
                        return item;
                    }

                }
            }

        }

        return null;

    }

    /**
     * Passing -1 as categoryId makes onCreateView build the file-only form instead of fetching one
     * from the server.
     */
    public static AskPriceCreateFragment newInstance(int categoryId, String categoryTitle) {
        AskPriceCreateFragment fragment = new AskPriceCreateFragment();

        Bundle bundle = new Bundle();
        // These keys must match the ones read in onCreate; renaming only one side leaves the field at
        // its default.
        bundle.putInt("categoryId", categoryId);
        bundle.putString("categoryTitle", categoryTitle);

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The isAdded guard matters because the request can return after the fragment is detached, and
     * getString would then throw. The button text and listener that submitForm removed are
     * restored first, so the user can try again after a failure. On success the screen is closed;
     * on failure only the first error is shown.
     */
    private void onSubmitResult(ApiResponse response) {

        if (!isAdded()) {
            return;
        }

        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        submitButton.setText(getString(R.string.ask_price_request));
        submitButton.setOnClickListener(this);

        if (response.success) {
            UiUtils.showToast(context, getString(R.string.alert_ask_price_submit_success));
            activity.onBackPressed();
        } else {

            if (response.errors != null && response.errors.size() > 0) {
                String errorMessage = response.errors.get(0);
                UiUtils.showToast(context, errorMessage);
            }

        }

    }

    /**
     * Replaces formState with the server's form. A null payload returns before the form container
     * is made visible. On failure every error gets its own toast, unlike onSubmitResult, which
     * shows only the first.
     */
    private void onFormLoaded(ApiResponse response) {

        if (!isAdded()) {
            return;
        }

        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        if (response.success) {

            formState = (AskPriceForm) response.data;

            if (formState == null) {
                return;
            }

            formContainer.setVisibility(View.VISIBLE);

            // With the title card hidden, validateForm also skips its title check, and submitForm
            // falls back to formState.defaultTitle.
            if (formState.titleHidden) {
                formTitleContainer.setVisibility(View.GONE);
            }

            showFormGroups(formState.groups);

        } else {

            if (response.errors != null && response.errors.size() > 0) {

                for (String error : response.errors) {
                    UiUtils.showToast(context, error);
                }

            }

        }

    }

    /**
     * Reads the picked image, and a null result means it could not be read. Relies on
     * selectedOption having been set by onFileOptionSelected before the picker opened. The image
     * goes only to an EditableOptionGroupView, keyed by the option id; a group of any other item
     * type ignores it.
     */
    private void addImageFromUri(Uri imageUri) {

        FileData fileData = new ImageReader(getContext()).read(imageUri, false);

        if (fileData == null) {
            UiUtils.showToast(getContext(), getString(R.string.errorReadImages));
            return;
        }

        FormItem item = findGroupById(formItems, selectedOption.getGroupId());

        if (item == null) {
            return;
        }

        ImageAttachment image = new ImageAttachment(imageUri, fileData.file, fileData.name, fileData.mimeType);

        if (item instanceof EditableOptionGroupView) {
            ((EditableOptionGroupView) item).addImage(selectedOption.getId(), image);
        }

    }

    /**
     * Must run after rootView is inflated. The camera and gallery rows each hide the chooser
     * before opening their picker, and the close icon only hides it.
     */
    private void bindViews() {
        submitButton = rootView.findViewById(R.id.frg_ask_price_create_btn_submit);
        titleText = rootView.findViewById(R.id.frg_ask_price_create_txt_tile);
        contentText = rootView.findViewById(R.id.frg_ask_price_create_txt_content);
        optionsContainer = rootView.findViewById(R.id.frg_special_ll_container_options);
        imageChooserContainer = rootView.findViewById(R.id.imageChooser);
        LinearLayout chooseFromGallery = rootView.findViewById(R.id.chooseFromGallery);
        LinearLayout chooseFromCamera = rootView.findViewById(R.id.chooseFromCamera);
        ImageView closeImageChooser = rootView.findViewById(R.id.closeChooser);
        imageChooserTitle = rootView.findViewById(R.id.imageChooserTitle);
        formContainer = rootView.findViewById(R.id.formContainer);
        formTitleContainer = rootView.findViewById(R.id.formTitleContainer);

        submitButton.setOnClickListener(this);

        chooseFromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImageFromCamera();
            }
        });

        chooseFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImageFromGallery();
            }
        });

        closeImageChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageChooserContainer.setVisibility(View.GONE);
            }
        });

    }

    private void showEmptyForm() {

        formContainer.setVisibility(View.VISIBLE);
        // No server form supplies these flags here, so they are forced: validateForm will then
        // demand both a title and content.
        formState.titleHidden = false;

        formState.contentRequired = true;

        List<FormGroup> emptyFormGroup = new ArrayList<>();

        FormGroup fileGroup = new FormGroup();
        fileGroup.setGroupId(-1);
        // same option type that opens the file picker
        fileGroup.setType(8);
        fileGroup.setTitle(getString(R.string.send_files_string));
        fileGroup.setHint(getString(R.string.files_string));

        emptyFormGroup.add(fileGroup);

        showFormGroups(emptyFormGroup);

    }

    /**
     * Validation runs before the login check, so a user is not asked to log in for a form that
     * would be rejected anyway. Once logged in, the method gathers files and text, starts the
     * upload and locks the button until onSubmitResult restores it.
     */
    private void submitForm() {

        if (!validateForm()) {
            return;
        }

        if (!UserSession.isLoggedIn(context)) {

            ResultCallback dialogCallback = new ResultCallback() {
                @Override
                public void onSuccess(ApiResponse response) {

                    // After the dialog finishes, submitForm runs again only if the login
                    // succeeded. That second call validates once more. If there is no fragment
                    // manager, nothing is shown and the submit silently stops.
                    if (UserSession.isLoggedIn(context)) {
                        submitForm();
                    }

                }

                @Override
                public void onError(String message) {

                }
            };

            if (getFragmentManager() != null) {

                LoginDialog dialog = new LoginDialog();
                dialog.setCallback(dialogCallback);
                dialog.show(getFragmentManager(), "dialog_login");

            }

            return;
        }

        // The map is filled anew on every attempt, so a file removed after a failed attempt is not
        // sent.
        attachedFiles.clear();
        for (FormItem item : formItems) {

            if (item instanceof EditableOptionGroupView) {

                EditableOptionGroupView groupView = (EditableOptionGroupView) item;
                // putAll means a key that appears in more than one group keeps the file from the
                // later group in formItems order.
                attachedFiles.putAll(groupView.getFiles());

            }

        }

        String title;

        // An empty title, which validateForm allows only when the title is hidden, is replaced by
        // the server's default title.
        if (titleText.getText() != null && !titleText.getText().toString().equals("")) {

            title = titleText.getText().toString();

        } else {
            title = formState.defaultTitle;
        }

        String content;

        if (contentText.getText() != null) {
            content = contentText.getText().toString();
        } else {
            content = "";
        }


        // Each item's content is appended in formItems order, then a separator and the typed text.
        // For example, items giving "A" and "B" with the text "hi" produce "AB<br><hr>hi".
        StringBuilder contentBuilder = new StringBuilder();

        for (FormItem item : formItems) {

            contentBuilder.append(item.getContent());

        }

        String createContent = contentBuilder.append("<br><hr>").append(content).toString();

        ResultCallback createResult = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {

                onSubmitResult(response);

            }

            @Override
            public void onError(String message) {
                onSubmitResult(ApiResponse.failure(message));
            }
        };

        AskPrice.create(title, createContent, categoryTitle, attachedFiles, context, createResult);

        submitButton.setText(getString(R.string.in_sending));
        // Removing the listener blocks a double submit while the request is in flight;
        // onSubmitResult puts it back.
        submitButton.setOnClickListener(null);

        UiUtils.showLoader(rootView, R.id.component_loader_container);

    }

    /**
     * Checks run in order: the title (unless hidden), then each item's isValid, stopping at the
     * first failure, then the content if required. Only a fully empty string counts as missing, so
     * whitespace passes. The item loop shows no toast of its own.
     */
    private boolean validateForm() {

        String title;
        String content;

        if (titleText.getText() == null) {
            title = "";
        } else {
            title = titleText.getText().toString();
        }

        if (contentText.getText() == null) {
            content = "";
        } else {
            content = contentText.getText().toString();
        }

        if (title.equalsIgnoreCase("") && !formState.titleHidden) {

            UiUtils.showToast(context, getString(R.string.error_no_title));
            return false;

        }

        for (FormItem item : formItems) {

            if (!item.isValid()) {
                return false;
            }

        }

        if (content.equalsIgnoreCase("") && formState.contentRequired) {

            UiUtils.showToast(context, getString(R.string.error_no_content));
            return false;

        }

        return true;
    }

    /**
     * An empty list returns early and keeps the previous items. Otherwise formItems is replaced,
     * groups that share an id are merged into one item by addGroupToList, and each resulting
     * item's view is appended to optionsContainer.
     */
    private void showFormGroups(List<FormGroup> groups) {

        if (groups.size() == 0) {
            return;
        }

        formItems = new ArrayList<>();

        for (FormGroup group : groups) {

            addGroupToList(formItems, group.getGroupId(), group);

        }

        for (FormItem item : formItems) {

            optionsContainer.addView(item.getView());

        }

    }

    /**
     * The callback is registered on the activity before the camera opens, so the activity can
     * deliver the result here. On success the response data is the captured image's Uri.
     */
    private void pickImageFromCamera() {

        imageChooserContainer.setVisibility(View.GONE);

        activity.setCallback(new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {

                if (!isAdded()) {
                    return;
                }

                if (response.success) {
                    Uri resultUri = (Uri) response.data;
                    addImageFromUri(resultUri);
                }

            }

            @Override
            public void onError(String message) {

            }
        });

        activity.openCamera();
    }

    /**
     * The result arrives as an Intent. A multi-select result carries ClipData, and each of its
     * items is added; otherwise the single getData Uri is used. If the option type is neither 6
     * nor 8, no picker opens, although the callback is still registered.
     */
    private void pickImageFromGallery() {

        imageChooserContainer.setVisibility(View.GONE);

        activity.setCallback(new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {

                if (!isAdded()) {
                    return;
                }

                if (response.success) {

                    Intent pickResult = (Intent) response.data;

                    if (pickResult.getClipData() != null) {

                        int count = pickResult.getClipData().getItemCount();

                        for (int i = 0; i < count; i++) {

                            Uri resultUri = pickResult.getClipData().getItemAt(i).getUri();
                            addImageFromUri(resultUri);

                        }

                    } else if (pickResult.getData() != null) {

                        Uri resultUri = pickResult.getData();
                        addImageFromUri(resultUri);

                    }

                }

            }

            @Override
            public void onError(String message) {

            }
        });

        // option type 6 opens the gallery, 8 the file picker
        if (selectedOption.getType() == 6) {
            activity.openGallery();
        } else if (selectedOption.getType() == 8) {
            activity.openMultiSelectGallery();
        }

    }

    /**
     * If an item for this group id already exists, the group is bound into it and no new item is
     * made. Otherwise the factory builds an item from the group type; a null result, for a type it
     * does not handle, drops the group. A new item gets bind before setGroupInfo.
     */
    private void addGroupToList(List<FormItem> items, int groupId, FormGroup group) {

        for (FormItem item : items) {
            if (item.getGroupId() == groupId) {

                item.bind(group);
                return;

            }
        }

        FormItem newItem = FormItemFactory.create(group.getType(), this);

        if (newItem == null) {
            return;
        }

        newItem.bind(group);
        newItem.setGroupInfo(group);

        items.add(newItem);

    }

    /**
     * Routes a changed value to the item that owns the option. The cast assumes any item owning an
     * option is an EditableOptionGroupView.
     */
    @Override
    public void onOptionValueChanged(int itemId, String value, String extra) {

        FormItem item = findItemByOption(formItems, itemId);

        if (item != null) {
            ((EditableOptionGroupView) item).setValue(itemId, value);
        }

    }

    @Override
    public void onItemEvent(int pageId, boolean hasItem, Object itemInfo) {

    }

    /**
     * Without arguments, categoryId stays 0 and categoryTitle stays null, so onCreateView will try
     * to fetch a form for category 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            categoryId = getArguments().getInt("categoryId");
            categoryTitle = getArguments().getString("categoryTitle");
        }

    }

    /**
     * bindViews must come before the form is built, because both loadCategoryForm's handler and
     * showEmptyForm use the bound containers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = LayoutInflater.from(context).inflate(R.layout.frg_ask_price_create, container, false);

        activity.setPageTitle(String.format("%s %s", getString(R.string.ask_price), categoryTitle));

        bindViews();

        if (categoryId != -1) {
            loadCategoryForm();
        } else {
            showEmptyForm();
        }

        return rootView;
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.frg_ask_price_create_btn_submit) {
            submitForm();
        }

    }

    @Override
    public void onSelectionChanged(int itemId, int selectionIndex) {

    }

    /**
     * Stores the option for the picker callbacks that run later, then opens the chooser. A null
     * option is labelled with an empty string.
     */
    @Override
    public void onFileOptionSelected(ProductOption option) {

        this.selectedOption = option;

        imageChooserContainer.setVisibility(View.VISIBLE);

        String label = option != null ? option.getLabel() : "";
        String chooseTitle = String.format("%s : %s", getString(R.string.choose_file_for), label);

        imageChooserTitle.setText(chooseTitle);

    }

}
