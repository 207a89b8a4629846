/*
 * Shows the orders of one status as a page of its own, by reusing the orders list with a status
 * argument and its own page title.
 */
package com.talsatra.app.talsatra.ui.fragment.sendorder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.dashboard.orders.OrdersFragment;

/**
 * The orders of one kind as a page of its own: type is the order status, e.g. 2 for the orders
 * waiting to be sent.
 */
public class SendOrdersFragment extends OrdersFragment {

    public static SendOrdersFragment newInstance(int type) {
        SendOrdersFragment fragment = new SendOrdersFragment();
        Bundle args = new Bundle();
        // The status is stored under the orderStatus key as its decimal string, so type 2 becomes
        // "2".
        args.putString("orderStatus", String.valueOf(type));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page title is set first, and the superclass then builds the whole view.
        activity.setPageTitle(getString(R.string.page_title_send_orders));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
