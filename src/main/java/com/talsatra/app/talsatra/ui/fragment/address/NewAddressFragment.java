/*
 * One form serves both adding and editing. The address field starts as a blank AddressModel, and
 * newInstance replaces it with an existing one, whose values fill the fields in onCreateView. A
 * tap runs save, which validates, copies the trimmed fields back into that same object and calls
 * its save method. onSaved then restores the button and either goes back or shows the server
 * messages.
 */
package com.talsatra.app.talsatra.ui.fragment.address;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.model.AddressModel;
import com.talsatra.app.talsatra.model.ApiResponse;

/**
 * The form of a new address, or of one to edit (newInstance). Title, province, city, street and
 * mobile are required; a saved address goes back to the list.
 */
public class NewAddressFragment extends BaseFragment implements View.OnClickListener {
    /**
     * An edited address is changed in place. The caller's object therefore holds the typed values
     * as soon as save copies them, whether or not the server accepts them.
     */
    private AddressModel address = new AddressModel();
    private PersianText titleText, provinceText, cityText, districtText, streetText, detailsText, mobileText;
    private PersianButton submitButton;

    public static NewAddressFragment newInstance(AddressModel address) {
        NewAddressFragment fragment = new NewAddressFragment();
        fragment.address = address;
        return fragment;
    }

    /**
     * Shows the message of the first required field left empty.
     */
    private boolean validate() {
        // The two arrays are parallel: fields[i] is labelled by labels[i]. District and details
        // are left out, so they may stay empty. With title filled and province empty, i = 1 gives
        // the province label and the loop stops.
        PersianText[] fields = {titleText, provinceText, cityText, streetText, mobileText};
        int[] labels = {R.string.address_title, R.string.province, R.string.city, R.string.street, R.string.mobile};
        for (int i = 0; i < fields.length; i++) {
            // Because of the trim, a field of only spaces counts as empty.
            if (fields[i].getText().toString().trim().isEmpty()) {
                UiUtils.showMessage(context, getString(R.string.field_required, getString(labels[i])));
                return false;
            }
        }
        return true;
    }

    private void save() {
        if (!validate())
            return;
        // Values are copied only after validation passes, and all of them are trimmed, including
        // the optional district and details.
        address.title = titleText.getText().toString().trim();
        address.province = provinceText.getText().toString().trim();
        address.city = cityText.getText().toString().trim();
        address.district = districtText.getText().toString().trim();
        address.street = streetText.getText().toString().trim();
        address.details = detailsText.getText().toString().trim();
        address.mobile = mobileText.getText().toString().trim();
        submitButton.setText(getString(R.string.in_sending));
        // With no listener while the request runs, further taps cannot send the address twice.
        submitButton.setOnClickListener(null);
        address.save(context, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                onSaved(response);
            }
        });
    }

    private void onSaved(ApiResponse response) {
        // The answer may come after the page was left, and then the views are not touched.
        if (!isAdded())
            return;
        submitButton.setText(getString(R.string.save));
        submitButton.setOnClickListener(this);
        if (response.success) {
            UiUtils.showMessage(context, getString(R.string.address_saved));
            activity.onBackPressed();
        } else {
            for (String message : response.messages)
                UiUtils.showMessage(context, message);
        }
    }

    @Override
    public void onClick(View v) {
        save();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_new_address, container, false);
        // An id of 0 marks an address not yet saved and gives the new-address title. Any other id
        // gives the edit title.
        activity.setPageTitle(getString(address.id == 0 ? R.string.page_title_new_address : R.string.page_title_edit_address));
        titleText = rootView.findViewById(R.id.frg_new_address_txt_title);
        provinceText = rootView.findViewById(R.id.frg_new_address_txt_province);
        cityText = rootView.findViewById(R.id.frg_new_address_txt_city);
        districtText = rootView.findViewById(R.id.frg_new_address_txt_district);
        streetText = rootView.findViewById(R.id.frg_new_address_txt_street);
        detailsText = rootView.findViewById(R.id.frg_new_address_txt_details);
        mobileText = rootView.findViewById(R.id.frg_new_address_txt_mobile);
        submitButton = rootView.findViewById(R.id.frg_new_address_btn_submit);
        titleText.setText(address.title);
        provinceText.setText(address.province);
        cityText.setText(address.city);
        districtText.setText(address.district);
        streetText.setText(address.street);
        detailsText.setText(address.details);
        mobileText.setText(address.mobile);
        submitButton.setOnClickListener(this);
        return rootView;
    }
}
