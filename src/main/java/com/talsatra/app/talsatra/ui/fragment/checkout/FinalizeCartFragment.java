/*
 * Collects a delivery address, a delivery type and an optional discount code, and sends them to
 * finalize the cart. onCreateView binds the views, wires both buttons to this fragment's onClick
 * and calls loadChoices, which fills the two spinners from two separate server calls. submit reads
 * the selected items, locks the submit button by changing its text and removing its listener, then
 * posts the order. onFinalized restores the button and either goes to the main screen and the cart
 * history or shows each server message.
 */
package com.talsatra.app.talsatra.ui.fragment.checkout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.model.AddressModel;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.CartResponse;

import java.util.List;

/**
 * Turns the cart into a placed one: the address it goes to, the way it is sent and an optional
 * discount code. A placed cart empties the badge and shows the cart history.
 */
public class FinalizeCartFragment extends BaseFragment implements View.OnClickListener {
    private Spinner addressSpinner, deliverySpinner;
    private PersianText discountText;
    private PersianButton submitButton;

    private void loadChoices() {
        // The two loads run independently and may finish in either order. Until a list arrives its
        // spinner has no adapter, so getSelectedItem returns null and submit refuses to send.
        AddressModel.fetchAll(context, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // isAdded drops a reply that arrives after the fragment has left its activity. A
                // failed response leaves the spinner as it was and shows nothing.
                if (isAdded() && response.success)
                    addressSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, (List<AddressModel>) response.data));
            }
        });
        CartResponse.getDeliveryTypes(context, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (isAdded() && response.success)
                    deliverySpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, (List<CartResponse.Delivery>) response.data));
            }
        });
    }

    private void submit() {
        AddressModel address = (AddressModel) addressSpinner.getSelectedItem();
        CartResponse.Delivery delivery = (CartResponse.Delivery) deliverySpinner.getSelectedItem();
        // The address is checked first, so when both are missing only the address prompt appears.
        if (address == null || delivery == null) {
            UiUtils.showMessage(context, getString(address == null ? R.string.select_address : R.string.select_delivery));
            return;
        }
        // Removing the listener is what stops a second tap from sending a second order while this
        // one is pending; onFinalized puts back both the text and the listener.
        submitButton.setText(getString(R.string.in_sending));
        submitButton.setOnClickListener(null);
        // The discount is trimmed, so spaces typed around a code are not sent.
        CartResponse.finalizeCart(context, address.id, delivery.id, discountText.getText().toString().trim(), new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                onFinalized(response);
            }
        });
    }

    private void onFinalized(ApiResponse response) {
        // A reply that arrives after the fragment has left its activity is dropped completely,
        // including the button restore.
        if (!isAdded())
            return;
        // The button is restored before the branch, so after a failure the user can change a
        // choice and tap again.
        submitButton.setText(getString(R.string.finalize_cart));
        submitButton.setOnClickListener(this);
        if (response.success) {
            UiUtils.showMessage(context, getString(R.string.cart_finalized));
            activity.showMain();
            activity.showCartHistory();
        } else {
            for (String message : response.messages)
                UiUtils.showMessage(context, message);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the new-address button is matched by id; every other click, which here can only be
        // the submit button, goes to submit.
        if (v.getId() == R.id.frg_finalize_cart_btn_new_address)
            activity.showNewAddress();
        else
            submit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_finalize_cart, container, false);
        activity.setPageTitle(getString(R.string.page_title_finalize_cart));
        addressSpinner = rootView.findViewById(R.id.frg_finalize_cart_spinner_address);
        deliverySpinner = rootView.findViewById(R.id.frg_finalize_cart_spinner_delivery);
        discountText = rootView.findViewById(R.id.frg_finalize_cart_txt_discount);
        submitButton = rootView.findViewById(R.id.frg_finalize_cart_btn_submit);
        submitButton.setOnClickListener(this);
        rootView.findViewById(R.id.frg_finalize_cart_btn_new_address).setOnClickListener(this);
        loadChoices();
        return rootView;
    }
}
