/*
 * Reuses OrderAdapter's rows but sends taps to a listener instead of MainActivity. It adds
 * setItems so a paged list can be swapped in as it grows.
 */
package com.talsatra.app.talsatra.ui.adapter;

import android.content.Context;

import com.talsatra.app.talsatra.model.Order;

import java.util.List;

/**
 * The order rows of OrderAdapter for a list that grows page by page; a tap goes to the listener.
 */
public class OrderAdapter2 extends OrderAdapter {
    private OnItemClickListener listener;

    public OrderAdapter2(List<Order> orders, Context context, OnItemClickListener listener) {
        super(context, orders);
        this.listener = listener;
    }

    /**
     * Replaces the reference and redraws every row. A null list shows no rows, since the base
     * count guards it.
     */
    public void setItems(List<Order> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    /**
     * Replaces the base navigation, so the context need not be a MainActivity for taps.
     */
    @Override
    protected void onOrderClick(Order order) {
        listener.onItemClick(order);
    }

    public interface OnItemClickListener {
        void onItemClick(Order order);
    }
}
