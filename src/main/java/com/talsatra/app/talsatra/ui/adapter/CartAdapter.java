/*
 * Extends the cart rows with editing: plus, minus and remove buttons that report to the listener,
 * and methods that apply the server's answers to the shared list. Each click updates the row's
 * CartItem in the list and its text, then calls the listener. The screen later calls updateItem or
 * removeItem with the result. Counts below 1 are never stored.
 */
package com.talsatra.app.talsatra.ui.adapter;

import android.content.Context;
import android.view.View;

import com.talsatra.app.talsatra.model.CartItem;
import com.talsatra.app.talsatra.model.UserSession;

import java.util.List;

/**
 * The open cart's rows. The plus and minus buttons show the new count at once and hand it to the
 * listener (a count below 1 is handed on but not shown); the remove button asks the listener.
 */
public class CartAdapter extends CartDetailsAdapter {
    /**
     * Kept here as the narrower type because the base class keeps its own copy private and typed
     * as CartDetailsAdapterListener.
     */
    private CartAdapterListener listener;

    public CartAdapter(Context context, UserSession session, List<CartItem> items, CartAdapterListener listener) {
        // readOnly is passed as false so every row shows the edit controls these buttons live in.
        super(context, items, listener, false);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final CartHolder holder, int position) {
        // The base binds the title, count, price and row tap first; the button listeners are then
        // set on top.
        super.onBindViewHolder(holder, position);
        // Captured per bind, so a recycled holder's buttons always act on the item now shown in
        // it.
        final CartItem item = items.get(position);
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(holder, item, item.count + 1);
            }
        });
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(holder, item, item.count - 1);
            }
        });
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRemoveClick(item.id, item.count, item.product.title);
            }
        });
    }

    /**
     * A count of 0 from minus on a count of 1 leaves the item and its text at 1 but still reports
     * 0. The listener decides what that means.
     */
    private void changeCount(CartHolder holder, CartItem item, int count) {
        if (count >= 1) {
            item.count = count;
            holder.count.setText(String.valueOf(count));
        }
        listener.onCountChange(item.id, count);
    }

    /**
     * The row with this id takes the count and prices the server gave it.
     */
    public void updateItem(int itemId, int count, double price, double depositPrice) {
        // There is no break, so every row sharing this id is updated. notifyItemChanged rebinds
        // the row so its count and price text refresh.
        for (int i = 0; i < items.size(); i++) {
            CartItem item = items.get(i);
            if (item.id == itemId) {
                item.count = count;
                item.product.price = price;
                item.product.depositPrice = depositPrice;
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it are not announced to the
     * RecyclerView.
     */
    public List<CartItem> getItems() {
        return items;
    }

    public void removeItem(int itemId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == itemId) {
                // Only the first matching row is removed. notifyItemRemoved uses the same index,
                // so the animation matches the list.
                items.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    public interface CartAdapterListener extends CartDetailsAdapterListener {
        void onCountChange(int id, int count);

        void onRemoveClick(int id, int count, String name);
    }
}
