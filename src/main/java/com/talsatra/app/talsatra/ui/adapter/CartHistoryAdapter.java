/*
 * Lists the user's placed carts, one RecyclerView row per CartResponse. A tap casts the context to
 * MainActivity and asks it to open that cart's details by id. setItems replaces the list and
 * redraws.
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
import com.talsatra.app.talsatra.model.CartResponse;
import com.talsatra.app.talsatra.view.activity.MainActivity;

import java.util.List;

/**
 * The user's placed carts: code, date, status and final price. A tap opens the cart's details.
 */
public class CartHistoryAdapter extends RecyclerView.Adapter<CartHistoryAdapter.HistoryHolder> {
    /**
     * Must be non-null; getItemCount reads its size without a check.
     */
    private List<CartResponse> carts;
    /**
     * Must be a MainActivity, because a row tap casts it.
     */
    private Context context;

    public CartHistoryAdapter(List<CartResponse> carts, Context context) {
        this.carts = carts;
        this.context = context;
    }

    public void setItems(List<CartResponse> carts) {
        this.carts = carts;
        notifyDataSetChanged();
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryHolder(LayoutInflater.from(context).inflate(R.layout.item_cart_history, parent, false));
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int position) {
        final CartResponse cart = carts.get(position);
        holder.code.setText(cart.code);
        // The date is shown as the string it arrives in, with no formatting.
        holder.date.setText(cart.paidDate);
        // The status code is turned into text by CartResponse's static lookup.
        holder.status.setText(CartResponse.getStatusName(cart.status));
        holder.price.setText(UiUtils.formatPrice(context, cart.finalPrice, true));
        // A context that is not a MainActivity throws ClassCastException here on tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).showCartDetail(cart.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return carts.size();
    }

    static class HistoryHolder extends RecyclerView.ViewHolder {
        TextView code;
        TextView date;
        TextView status;
        TextView price;

        HistoryHolder(View view) {
            super(view);
            code = view.findViewById(R.id.item_cart_history_txt_code);
            date = view.findViewById(R.id.item_cart_history_txt_date);
            status = view.findViewById(R.id.item_cart_history_txt_status);
            price = view.findViewById(R.id.item_cart_history_txt_price);
        }
    }
}
