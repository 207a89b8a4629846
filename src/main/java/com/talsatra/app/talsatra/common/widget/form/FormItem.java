/*
 * Builds one group's view and tracks its options' values. The constructor lays out a padded
 * vertical container with the title, plus a RadioGroup for type 1. setGroupInfo fills in the title
 * and the required flag. Each addOption records an option and adds its input through addInput,
 * which subclasses replace. getSelectedOption, isValid and getContent then read the values that
 * the inputs wrote into the options.
 */
package com.talsatra.app.talsatra.common.widget.form;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.model.FormGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The view of one option group: its title and one input per option. This class shows the choice
 * groups, type 1 (one of the options) and type 2 (any of them); EditableOptionGroupView the
 * groups the customer fills in. A change is told to the page with onOptionToggled.
 */
public class FormItem {
    protected final int type;
    protected final ChooserListener listener;
    protected final Context context;
    protected final LinearLayout view;
    protected final List<ProductOption> options = new ArrayList<>();
    private final PersianTextView titleView;
    /**
     * Created only for type 1; it stays null for the other types, whose buttons go straight into
     * the container.
     */
    private RadioGroup radioGroup;
    private int groupId;
    private String title;
    /**
     * groupId, title and required are set only by setGroupInfo; until then title is null and
     * required is false, so isValid passes.
     */
    private boolean required;

    public FormItem(int type, ChooserListener listener) {
        this.type = type;
        this.listener = listener;
        context = listener.getContext();
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        // 7 dp is converted to whole pixels for the padding, e.g. 21 at density 3.
        int padding = (int) UiUtils.dpToPx(context, 7);
        view.setPadding(padding, padding, padding, padding);
        titleView = new PersianTextView(context);
        view.addView(titleView);
        if (type == 1) {
            radioGroup = new RadioGroup(context);
            view.addView(radioGroup);
        }
    }

    public void addOption(ProductOption option) {
        options.add(option);
        addInput(option);
    }

    /** A price-request form field; fields of one group each add an option. */
    public void bind(FormGroup group) {
        addOption(ProductOption.from(group));
    }

    protected void addInput(final ProductOption option) {
        CompoundButton button = type == 1 ? new RadioButton(context) : new CheckBox(context);
        // A positive price is appended in brackets through formatPrice, with its unit; a zero or
        // negative price shows the name alone.
        button.setText(option.price > 0 ? String.format("%s (%s)", option.name, UiUtils.formatPrice(context, option.price, true)) : option.name);
        (type == 1 ? radioGroup : view).addView(button);
        // Inside a RadioGroup, checking one radio unchecks the previous one; this fires the
        // listener with false and clears that option's value, so a type 1 group holds at most one
        // value.
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The value is the option's name while checked and null when not;
                // getSelectedOption filters on that null.
                option.value = isChecked ? option.name : null;
                listener.onOptionToggled(option.id, isChecked, option.value);
            }
        });
    }

    public void setGroupInfo(ProductOption option) {
        groupId = option.groupId;
        title = option.title;
        required = option.required;
        titleView.setText(required ? String.format("%s %s", title, context.getString(R.string.require)) : title);
    }

    public void setGroupInfo(FormGroup group) {
        setGroupInfo(ProductOption.from(group));
    }

    public View getView() {
        return view;
    }

    public int getGroupId() {
        return groupId;
    }

    public List<ProductOption> getOption() {
        return options;
    }

    /** The options the customer chose or filled in, with their values. */
    public List<ProductOption> getSelectedOption() {
        List<ProductOption> selected = new ArrayList<>();
        for (ProductOption option : options) {
            if (option.value != null) selected.add(option);
        }
        return selected;
    }

    /** A required group needs a value; a missing one is told with a toast. */
    public boolean isValid() {
        // getSelectedOption is the subclass version when overridden, so file options are
        // recomputed before this check.
        if (required && getSelectedOption().isEmpty()) {
            UiUtils.showToast(context, String.format(context.getString(R.string.error_option_required), title));
            return false;
        }
        return true;
    }

    /** The chosen values as HTML lines, "title: value". */
    public String getContent() {
        StringBuilder content = new StringBuilder();
        for (ProductOption option : getSelectedOption()) {
            // Every selected option repeats the group title, e.g. two checked options give two
            // lines of the form "<b>title</b>: value<br>".
            content.append("<b>").append(title).append("</b>: ").append(option.getDisplayValue()).append("<br>");
        }
        return content.toString();
    }
}
