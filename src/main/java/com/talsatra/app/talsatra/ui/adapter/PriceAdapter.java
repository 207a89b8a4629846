/*
 * Shows a category's price entries as rows, each with a title, a formatted price and a link that
 * is hidden when the entry has none. The owner supplies the list, the category and a
 * PriceClickListener, and setItems swaps in a new list and redraws every row. onBindViewHolder
 * fills a PriceHolder, whose views are looked up once when it is created, and attaches fresh click
 * handlers that capture that row's entry.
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
import com.talsatra.app.talsatra.model.CategoryModel;
import com.talsatra.app.talsatra.model.PriceEntry;

import java.util.List;

/**
 * Rows of one category's prices. A tap on the row hands the entry to the listener, a tap on its
 * link the link's address. An entry without a title of its own shows the category's title.
 */
public class PriceAdapter extends RecyclerView.Adapter<PriceAdapter.PriceHolder> {
    /**
     * Must not be null: getItemCount calls size on it, and setItems replaces it without a check.
     */
    private List<PriceEntry> items;
    private CategoryModel product;
    private Context context;
    private PriceClickListener listener;

    public PriceAdapter(List<PriceEntry> items, CategoryModel product, Context context, PriceClickListener listener) {
        this.items = items;
        this.product = product;
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<PriceEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public PriceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PriceHolder(LayoutInflater.from(context).inflate(R.layout.price_entry_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PriceHolder holder, int position) {
        final PriceEntry entry = items.get(position);
        // The entry's title and link must not be null, since isEmpty is called on both. An empty
        // entry title falls back to the category's, e.g. an entry titled "" under a category
        // titled "Cards" reads "Cards".
        holder.title.setText(entry.title.isEmpty() ? product.title : entry.title);
        holder.price.setText(UiUtils.formatPrice(context, entry.price, true));
        holder.link.setVisibility(entry.link.isEmpty() ? View.GONE : View.VISIBLE);
        // Handlers are set on every bind because holders are recycled; each closure holds this
        // position's entry, so a reused row never reports the entry it showed before. A GONE link
        // takes no taps, so onLinkClick is reached only for entries with a non-empty link.
        holder.link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLinkClick(entry.link);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(entry);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface PriceClickListener {
        void onLinkClick(String url);

        void onItemClick(PriceEntry entry);
    }

    static class PriceHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView price;
        TextView link;

        PriceHolder(View view) {
            super(view);
            title = view.findViewById(R.id.price_entry_item_title);
            price = view.findViewById(R.id.price_entry_item_price);
            link = view.findViewById(R.id.price_entry_item_link);
        }
    }
}
