/*
 * Inflates the list page, wires the add button to the activity and starts loadAddresses, which
 * shows the loader and calls AddressModel.fetchAll. The answer goes to onAddressesLoaded. It hides
 * the loader and then either fills the list and the empty hint or shows the server messages.
 * Loading runs from onCreateView, so the list is read again every time the view is rebuilt, such
 * as on returning from an edit.
 */
package com.talsatra.app.talsatra.ui.fragment.address;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.model.AddressModel;
import com.talsatra.app.talsatra.model.ApiResponse;

import java.util.List;

/**
 * The user's addresses. A tap opens one for editing, the add button a new one; the list is read
 * again whenever the screen is shown.
 */
public class AddressListFragment extends BaseFragment {
    private ListView listView;
    private View emptyText;

    private void loadAddresses() {
        UiUtils.showLoader(rootView, R.id.component_loader_container);
        AddressModel.fetchAll(context, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                onAddressesLoaded(response);
            }
        });
    }

    /**
     * An answer that arrives after the fragment was removed is dropped, since rootView, the list
     * and activity would no longer be usable.
     */
    private void onAddressesLoaded(ApiResponse response) {
        if (!isAdded())
            return;
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        if (response.success) {
            final List<AddressModel> addresses = (List<AddressModel>) response.data;
            // The empty hint shows only for a list of 0 addresses. With 1 or more it is removed
            // from the layout.
            emptyText.setVisibility(addresses.size() == 0 ? View.VISIBLE : View.GONE);
            // The ArrayAdapter draws each row with item_address and fills it with each address's
            // toString text.
            listView.setAdapter(new ArrayAdapter<>(context, R.layout.item_address, addresses));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the same final list given to the adapter, so the tapped
                    // row's address is the one opened.
                    activity.showEditAddress(addresses.get(position));
                }
            });
        } else {
            for (String message : response.messages)
                UiUtils.showMessage(context, message);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_address_list, container, false);
        activity.setPageTitle(getString(R.string.page_title_addresses));
        listView = rootView.findViewById(R.id.frg_address_list_list);
        emptyText = rootView.findViewById(R.id.frg_address_list_txt_empty);
        rootView.findViewById(R.id.frg_address_list_btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showNewAddress();
            }
        });
        loadAddresses();
        return rootView;
    }
}
