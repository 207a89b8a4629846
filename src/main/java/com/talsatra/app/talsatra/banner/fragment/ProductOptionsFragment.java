/*
 * Builds a form from the product option groups passed as arguments, uploads and removes images
 * attached to options, and reports validity and the chosen options to the parent fragment.
 * newInstance stores the groups and product id, onCreate reads them back, and onViewCreated
 * renders one form item per group. chooseImage records the option and opens the activity's
 * chooser; each picked Uri goes through uploadImage, which shows a pending image and starts the
 * upload. Upload and removal replies find their group view again by option id. apply collects the
 * chosen options from every group for OptionsListener, and isValid asks every group.
 */
package com.talsatra.app.talsatra.banner.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.data.FileData;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.widget.form.ChooserListener;
import com.talsatra.app.talsatra.common.widget.form.EditableOptionGroupView;
import com.talsatra.app.talsatra.common.widget.form.FormItem;
import com.talsatra.app.talsatra.common.widget.form.FormItemFactory;
import com.talsatra.app.talsatra.common.widget.form.ProductOption;
import com.talsatra.app.talsatra.common.io.ImageReader;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.ImageAttachment;
import com.talsatra.app.talsatra.model.ImageUploadResult;
import com.talsatra.app.talsatra.model.OptionFile;
import com.talsatra.app.talsatra.model.ProductOptionGroup;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.productorder.ValidatablePage;

import java.util.ArrayList;
import java.util.List;

public class ProductOptionsFragment extends BaseFragment implements ChooserListener, ValidatablePage {

    private LinearLayout optionContainer;
    /**
     * Stays null until renderOptionGroups runs with a non-empty list; isValid and apply then treat
     * the form as having nothing to check or send.
     */
    private ArrayList<FormItem> optionGroupViews;

    private List<ProductOptionGroup> options = new ArrayList<>();
    private int productId;
    private OptionsListener optionsListener;
    /**
     * Set by chooseImage and read by uploadImage, so uploads from one chooser result go to the
     * option passed to the latest chooseImage call.
     */
    private ProductOption selectedOption;

    public ProductOptionsFragment() {

    }

    /**
     * The raw cast requires the list to be an ArrayList; the "options" and "product_id" keys are
     * read back in onCreate.
     */
    public static ProductOptionsFragment newInstance(int productId, List<ProductOptionGroup> options) {
        ProductOptionsFragment fragment = new ProductOptionsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("options", (ArrayList) options);
        args.putInt("product_id", productId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void chooseImage(ProductOption option) {
        selectedOption = option;

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse result) {
                // The chooser answers with either one Uri or an Intent; the Intent's clip data
                // holds several picks, each uploaded on its own, and otherwise its single data Uri
                // is used.
                if (result.success) {
                    Object data = result.data;
                    if (data instanceof Uri) {
                        Uri uri = (Uri) data;
                        uploadImage(uri);
                    } else {
                        Intent chooseImageIntent = (Intent) data;
                        if (chooseImageIntent.getClipData() != null) {
                            int cnt = chooseImageIntent.getClipData()
                                    .getItemCount();

                            for (int i = 0; i < cnt; i++) {
                                Uri imageUri = chooseImageIntent.getClipData().getItemAt(i).getUri();
                                uploadImage(imageUri);
                            }
                        } else if (chooseImageIntent.getData() != null) {
                            uploadImage(chooseImageIntent.getData());
                        }
                    }

                }
            }

            @Override
            public void onError(String errorMessage) {

            }
        };

        activity.showImageChooser(option.getType() == 8, callback, option.getChoices());
    }

    /**
     * An empty list returns before clearing, so the container and optionGroupViews keep what they
     * had.
     */
    private void renderOptionGroups(List<ProductOptionGroup> options) {
        if(options.size()==0){
            return;
        }

        optionContainer.removeAllViews();

        optionGroupViews = new ArrayList<>();

        for (ProductOptionGroup item : options) {
            // The factory can return null for a group type; such groups are skipped and never
            // shown or checked.
            FormItem optionGroupView = FormItemFactory.create(item.type, this);
            if (optionGroupView != null) {
                for (int i = 0; i < item.options.size(); i++) {
                    optionGroupView.addOption(item.options.get(i));
                    // The first option of each group also supplies the group's own info.
                    if(i==0){
                        optionGroupView.setGroupInfo(item.options.get(i));
                    }
                }

                optionGroupViews.add(optionGroupView);
            }
        }

        // Views are attached only after every group is built.
        for (FormItem optionGroupView : optionGroupViews) {
            optionContainer.addView(optionGroupView.getView());
        }
    }

    private void uploadImage(Uri selectedUri) {
        ImageReader reader = new ImageReader(getContext());
        FileData image = reader.read(selectedUri, false);
        // An unreadable image is reported and nothing is uploaded.
        if (image == null) {
            UiUtils.showMessage(getContext(), getString(R.string.errorReadImages));
            return;
        }

        // The group is found by the selected option's group id; if none matches, the upload is
        // dropped.
        FormItem view = findGroupById(optionGroupViews, selectedOption.getGroupId());
        if (view == null) {
            return;
        }

        ImageAttachment attachment = new ImageAttachment(selectedUri, image.name);
        // Only editable groups can show a pending image; the upload is still sent for other group
        // types.
        if (view instanceof EditableOptionGroupView) {
            ((EditableOptionGroupView) view).setPendingImage(selectedOption.getOptionId(), attachment);
        }

        // The option id is copied now, so the error path reports the slot this upload was for even
        // if selectedOption changes later.
        final int optionId = selectedOption.getOptionId();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse result) {
                handleUploadResult(result);
            }

            @Override
            public void onError(String errorMessage) {
                // The failure carries the slot as the server's answer does, so the pending image is found.
                ApiResponse failure = ApiResponse.failure(errorMessage);
                failure.optionId = optionId;
                failure.attachmentId = attachment.getId();
                handleUploadResult(failure);
            }
        };

        // The attachment id goes with the request, and the reply uses it to find which pending
        // image to update.
        OptionFile.upload(productId, selectedOption.getOptionId(), attachment.getId(), image,
                this.context, callback);
    }

    /**
     * Linear search that returns the first group with a matching id, or null.
     */
    private FormItem findGroupById(List<FormItem> views, int groupId) {
        for (FormItem view : views) {
            if (view.getGroupId() == groupId) {
                return view;
            }
        }

        return null;
    }

    /**
     * Looks through each group's options, skipping groups with a null option list, and returns the
     * first group that contains the option id.
     */
    private FormItem findGroupByOptionId(List<FormItem> views, int optionId) {
        for (FormItem view : views) {
            if (view.getOption() != null) {
                for (ProductOption option : view.getOption()) {
                    if (option.getOptionId() == optionId) {
                        return view;
                    }
                }
            }
        }

        return null;
    }

    private void handleUploadResult(ApiResponse result) {
        // Replies can come after the fragment has left its activity, so they are ignored then.
        if (!isAdded()) {
            return;
        }

        if (result.success) {

            ImageUploadResult image = (ImageUploadResult) result.data;
            // A successful reply with no image data is treated like a failed upload for that slot.
            if (image == null) {
                FormItem view = findGroupByOptionId(optionGroupViews, result.optionId);
                if (view != null) {
                    ((EditableOptionGroupView) view).setUploadFailed(result.optionId, result.attachmentId);
                }
                return;
            }

            FormItem view = findGroupByOptionId(optionGroupViews, result.optionId);
            if (view != null) {
                ((EditableOptionGroupView) view).setUploadResult(result.optionId, result.attachmentId, 2, image.url);
                UiUtils.showMessage(getContext(), getString(R.string.successfullyUploaded));
            }
        } else {
            FormItem view = findGroupByOptionId(optionGroupViews, result.optionId);
            if (view != null) {
                ((EditableOptionGroupView) view).setUploadFailed(result.optionId, result.attachmentId);
            }
            // Each server error is shown as a separate message.
            if (result.errors != null && result.errors.size() > 0) {
                for (String error : result.errors) {
                    UiUtils.showMessage(context, error);
                }
            }
        }
    }

    private void bindViews() {
        optionContainer = rootView.findViewById(R.id.optionContainer);
        renderOptionGroups(options);
    }

    @Override
    public void submitOption(int optionId, String fileKey, String fileName) {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse result) {
                handleRemoveResult(result);
            }

            @Override
            public void onError(String errorMessage) {
                if (isAdded()) {
                    UiUtils.showMessage(context, errorMessage);
                }
            }
        };

        OptionFile.remove(productId, optionId, fileKey, fileName,
                context, callback);
    }

    private void handleRemoveResult(ApiResponse result) {
        if (!isAdded()) {
            return;
        }
        if (result.success) {
            // The reply data is read as a Boolean; only true updates the slot and shows the
            // removed message.
            if ((Boolean) result.data) {
                FormItem formItem = findGroupByOptionId(optionGroupViews, result.optionId);
                if (formItem != null) {
                    ((EditableOptionGroupView) formItem).setUploadFailed(result.optionId, result.attachmentId);
                    UiUtils.showMessage(getContext(), getString(R.string.succssfully_removed));
                }
            }
        }
    }

    @Override
    public boolean isValid() {
        boolean result = true;

        // Nothing rendered means nothing to check, so the page counts as valid.
        if(optionGroupViews==null){
            return true;
        }

        // The loop does not stop at the first failure, so every group's isValid is called.
        for (int i = 0; i < optionGroupViews.size(); i++) {
            if (!optionGroupViews.get(i).isValid()) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching throws unless getParentFragment() is an OptionsListener.
        if (getParentFragment() instanceof OptionsListener) {
            optionsListener = (OptionsListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onValueChanged(int optionId, boolean isAdd, Object value) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, options stays an empty list and productId stays 0.
        if (getArguments() != null) {
            options = getArguments().getParcelableArrayList("options");
            productId = getArguments().getInt("product_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_banner_options, container, false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener means an apply after detach notifies no one.
        optionsListener = null;
    }

    @Override
    public void onQuantityChanged(int optionId, int quantity) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void apply() {
        // Chosen options are gathered in group order; if no listener is attached, the collected
        // list is dropped.
        List<ProductOption> selectedOptions = new ArrayList<>();
        if(optionGroupViews==null){
            return;
        }
        for (int i = 0; i < optionGroupViews.size(); i++) {
            selectedOptions.addAll(optionGroupViews.get(i).getSelectedOption());
        }

        if(optionsListener!=null){
            optionsListener.onOptionsSelected(selectedOptions);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
    }

    public interface OptionsListener {
        void onOptionsSelected(List<ProductOption> selectedOptions);
    }
}
