/*
 * Shows a cart's items as RecyclerView rows with title, count and unit price. A tap on a row hands
 * its product id to the listener. The items list is protected so CartAdapter can read and change
 * the same rows. readOnly only controls whether the edit container is shown.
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
import com.talsatra.app.talsatra.model.CartItem;

import java.util.List;

/**
 * Rows of a cart: product, count and price. A tap on a row hands its product id to the listener.
 * With readOnly the count buttons and the remove button are hidden.
 */
public class CartDetailsAdapter extends RecyclerView.Adapter<CartDetailsAdapter.CartHolder> {
    protected Context context;
    /**
     * Shared with subclasses, which edit entries in place; setItems swaps the whole reference.
     */
    protected List<CartItem> items;
    private CartDetailsAdapterListener listener;
    /**
     * Fixed at construction, so all rows show or hide the edit container alike.
     */
    private boolean readOnly;

    public CartDetailsAdapter(Context context, List<CartItem> items, CartDetailsAdapterListener listener, boolean readOnly) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.readOnly = readOnly;
    }

    /**
     * Replaces the list reference, not its contents, and redraws every row because no finer change
     * is known.
     */
    public void setItems(List<CartItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public CartHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CartHolder(LayoutInflater.from(context).inflate(R.layout.item_cart, parent, false));
    }

    @Override
    public void onBindViewHolder(CartHolder holder, int position) {
        // Final so the click listener below keeps the item that was bound, not one read later by
        // position.
        final CartItem item = items.get(position);
        holder.title.setText(item.product.title);
        holder.count.setText(String.valueOf(item.count));
        // Shows the product's price field as it is, not multiplied by the item's count.
        holder.price.setText(UiUtils.formatPrice(context, item.product.price, true));
        holder.editHolder.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the product's id, not the cart item's id used by CartAdapter's callbacks.
                listener.onItemClick(item.product.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface CartDetailsAdapterListener {
        void onItemClick(int id);
    }

    /**
     * Looks up each child view once when the row is inflated, so binding only sets values.
     */
    public static class CartHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView count;
        TextView price;
        View editHolder;
        View plus;
        View minus;
        View remove;

        /**
         * The plus, minus and remove views are found here but only given listeners by CartAdapter.
         */
        CartHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_cart_txt_title);
            count = view.findViewById(R.id.item_cart_txt_count);
            price = view.findViewById(R.id.item_cart_txt_price);
            editHolder = view.findViewById(R.id.item_cart_ll_edit);
            plus = view.findViewById(R.id.item_cart_btn_plus);
            minus = view.findViewById(R.id.item_cart_btn_minus);
            remove = view.findViewById(R.id.item_cart_btn_remove);
        }
    }
}
