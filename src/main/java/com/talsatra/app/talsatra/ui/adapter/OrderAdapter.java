/*
 * Shows orders as RecyclerView rows with title, code, date, status title and formatted price. Taps
 * go through the protected onOrderClick hook. By default it casts the context to MainActivity and
 * opens the order's details; OrderAdapter2 overrides it. Fields are protected so the subclass can
 * replace the list.
 */
package com.talsatra.app.talsatra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.model.Order;
import com.talsatra.app.talsatra.view.activity.MainActivity;

import java.util.List;

/**
 * Rows of orders: title, code, date, status and price. A tap opens the order's details. A null
 * list shows no rows.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderHolder> {
    /**
     * A null list is allowed and counts as empty.
     */
    protected List<Order> orders;
    protected Context context;

    public OrderAdapter(Context context, List<Order> orders) {
        this.context = context;
        this.orders = orders;
    }

    /**
     * The default action; the context must be a MainActivity.
     */
    protected void onOrderClick(Order order) {
        ((MainActivity) context).showOrderDetail(order.id);
    }

    @Override
    public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderHolder(LayoutInflater.from(context).inflate(R.layout.item_order, parent, false));
    }

    @Override
    public void onBindViewHolder(OrderHolder holder, int position) {
        // Final so the tap reports the order bound to this row, not one read later by position.
        final Order order = orders.get(position);
        holder.title.setText(order.title);
        holder.code.setText(order.code);
        holder.date.setText(order.date);
        // Shows the server's status title, not a code looked up here.
        holder.status.setText(order.statusTitle);
        // The price is formatted through UiUtils with the same true flag as the other lists.
        holder.price.setText(UiUtils.formatPrice(context, order.price, true));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through the hook so subclasses can change the action without rebinding
                // rows.
                onOrderClick(order);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Guards the null list that the constructor and setItems may pass in.
        return orders == null ? 0 : orders.size();
    }

    static class OrderHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView code;
        TextView date;
        TextView status;
        TextView price;

        OrderHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_order_txt_title);
            code = view.findViewById(R.id.item_order_txt_code);
            date = view.findViewById(R.id.item_order_txt_date);
            status = view.findViewById(R.id.item_order_txt_status);
            price = view.findViewById(R.id.item_order_txt_price);
        }
    }
}
