/*
 * Builds and tracks the inputs of the fill-in groups, keeping per option id its text field, its
 * attached images and the row container that shows them. Every change, whether a typed text or a
 * file added, uploaded or removed, recomputes the option's value and reports it through
 * onOptionToggled. File values are derived in getSelectedOption from the image states.
 */
package com.talsatra.app.talsatra.common.widget.form;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.model.ImageAttachment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An option group the customer fills in: type 5 a text per option, 6 an image and 8 files per
 * option. A file option asks the page for a file (onChooseFile); the page adds the picked file
 * (addImage) and, when it uploads it, tells the result (setUploadResult / setUploadFailed). Each
 * file shows a row with its state and a remove button; removing an uploaded file asks the page
 * (onOptionValueChanged), which drops the row with setUploadFailed once the server removed it.
 */
public class EditableOptionGroupView extends FormItem {
    /**
     * Holds entries only for file options, each created empty by addInput; addImage and find
     * ignore any other option id.
     */
    private final SparseArray<List<ImageAttachment>> images = new SparseArray<>();
    /**
     * Each file option's row container; the rows inside are tagged with the image id so they can
     * be found and removed.
     */
    private final SparseArray<LinearLayout> imageRows = new SparseArray<>();
    private final SparseArray<PersianText> texts = new SparseArray<>();

    public EditableOptionGroupView(int type, ChooserListener listener) {
        super(type, listener);
    }

    @Override
    protected void addInput(final ProductOption option) {
        if (type == 5) {
            PersianText text = new PersianText(context);
            text.setHint(option.name);
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text sets the value to null, so getSelectedOption leaves the option
                    // out and a required group fails isValid.
                    option.value = s.length() > 0 ? s.toString() : null;
                    // Fires on every edit, including text set through setValue.
                    listener.onOptionToggled(option.id, option.value != null, option.value);
                }
            });
            view.addView(text);
            texts.put(option.id, text);
            return;
        }
        PersianButton chooseButton = new PersianButton(context);
        chooseButton.setText(option.name == null || option.name.isEmpty() ? context.getString(R.string.choose_file) : option.name);
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChooseFile(option);
            }
        });
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        view.addView(chooseButton);
        view.addView(rows);
        // Registering an empty list here is what lets addImage accept files for this option.
        images.put(option.id, new ArrayList<ImageAttachment>());
        imageRows.put(option.id, rows);
    }

    /** A picked file: its row shows "sending" when the page uploads it, else "attached". */
    public void addImage(final int optionId, final ImageAttachment image) {
        List<ImageAttachment> list = images.get(optionId);
        if (list == null) return;
        list.add(image);
        LinearLayout row = new LinearLayout(context);
        row.setTag(image.getId());
        PersianTextView nameText = new PersianTextView(context);
        nameText.setText(image.name);
        row.addView(nameText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        PersianTextView stateText = new PersianTextView(context);
        // The suffixed tag lets setUploadResult find this label among the option's rows;
        // findViewWithTag compares tags with equals.
        stateText.setTag(image.getId() + "_state");
        // An image with no device file is shown as being sent, and one with a file as attached.
        stateText.setText(image.file == null ? R.string.in_sending : R.string.file_attached);
        row.addView(stateText);
        PersianButton removeButton = new PersianButton(context);
        removeButton.setText(R.string.remove);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an uploaded image (state 2) needs the page to remove it on the server; any
                // other image is dropped right away.
                if (image.state == 2) {
                    listener.onOptionValueChanged(optionId, image.getId(), image.name);
                } else {
                    setUploadFailed(optionId, image.getId());
                }
            }
        });
        row.addView(removeButton);
        imageRows.get(optionId).addView(row);
    }

    public void setPendingImage(int optionId, ImageAttachment image) {
        addImage(optionId, image);
    }

    /** The upload of file key ended in state (2: uploaded) at url. */
    public void setUploadResult(int optionId, String key, int state, String url) {
        ImageAttachment image = find(optionId, key);
        if (image == null) return;
        // State and url are stored before the label is set, and valueChanged reads them; any state
        // other than 2 shows the in-sending label.
        image.state = state;
        image.url = url;
        PersianTextView stateText = imageRows.get(optionId).findViewWithTag(key + "_state");
        stateText.setText(state == 2 ? R.string.selected_uploaded : R.string.in_sending);
        valueChanged(optionId);
    }

    /** The file key failed to upload or was removed: its row goes. */
    public void setUploadFailed(int optionId, String key) {
        ImageAttachment image = find(optionId, key);
        if (image == null) return;
        // Removing the image from the list first means the value recomputed in valueChanged no
        // longer counts this file.
        images.get(optionId).remove(image);
        imageRows.get(optionId).removeView(imageRows.get(optionId).findViewWithTag(key));
        valueChanged(optionId);
    }

    /** The option's files changed: its value is set again and told to the page, as a choice is. */
    private void valueChanged(int optionId) {
        // Called for its side effect: it rebuilds every file option's value and fileNames from the
        // current images before the page is told.
        getSelectedOption();
        for (ProductOption option : options) {
            // Availability is false once the last file is gone, so the page sees the option
            // dropped.
            if (option.id == optionId) listener.onOptionToggled(optionId, option.value != null, option.value);
        }
    }

    private ImageAttachment find(int optionId, String key) {
        List<ImageAttachment> list = images.get(optionId);
        if (list == null) return null;
        for (ImageAttachment image : list) {
            if (image.getId().equals(key)) return image;
        }
        return null;
    }

    /** The text of a text option. */
    public void setValue(int optionId, String value) {
        PersianText text = texts.get(optionId);
        // Skipping an equal value stops the watcher from firing again when the page writes back
        // the value it has just received.
        if (text != null && !String.valueOf(text.getText()).equals(value)) text.setText(value);
    }

    /** The attached files on the device, keyed by the form field each is sent in. */
    public Map<String, File> getFiles() {
        Map<String, File> files = new HashMap<>();
        for (int i = 0; i < images.size(); i++) {
            for (ImageAttachment image : images.valueAt(i)) {
                // Only images that have a device file are returned; the keys are image ids, so a
                // repeated id keeps the last file.
                if (image.file != null) files.put(image.getId(), image.file);
            }
        }
        return files;
    }

    /**
     * A file option's value is the list of its files: the uploaded ones' keys, or the attached;
     * their names go with it.
     */
    @Override
    public List<ProductOption> getSelectedOption() {
        for (ProductOption option : options) {
            List<ImageAttachment> list = images.get(option.id);
            if (list == null) continue;
            List<String> keys = new ArrayList<>();
            option.fileNames = new ArrayList<>();
            for (ImageAttachment image : list) {
                // An image counts when it is uploaded or still has a local file; fileNames is
                // rebuilt in the same order as the keys.
                if (image.state == 2 || image.file != null) {
                    keys.add(image.getId());
                    option.fileNames.add(image.name);
                }
            }
            option.value = keys.isEmpty() ? null : keys;
        }
        // Text options keep the value their watcher set; the base method then keeps every option
        // whose value is not null.
        return super.getSelectedOption();
    }
}
