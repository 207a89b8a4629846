/*
 * Shows price-list categories as cells that hold only a title; a tap passes the cell's
 * CategoryModel to the ProductClickListener given at construction. setItems replaces the list and
 * redraws all cells, and the list must not be null whenever getItemCount runs, since it reads the
 * size.
 */
package com.talsatra.app.talsatra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.model.CategoryModel;

import java.util.List;

/**
 * Grid cells of price-list categories; a tap hands the category to the listener.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.CategoryHolder> {
    private List<CategoryModel> items;
    private Context context;
    private ProductClickListener listener;

    public ProductAdapter(List<CategoryModel> items, Context context, ProductClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Swaps the list as a whole; notifyDataSetChanged has every visible cell rebound, because no
     * per-item change is tracked.
     */
    public void setItems(List<CategoryModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(context).inflate(R.layout.price_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        final CategoryModel category = items.get(position);
        holder.title.setText(category.title);
        // Set on each bind so a recycled cell reports the category at its current position, not
        // one it showed earlier.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProductClick(category);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ProductClickListener {
        void onProductClick(CategoryModel category);
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        TextView title;

        CategoryHolder(View view) {
            super(view);
            title = view.findViewById(R.id.price_category_item_title);
        }
    }
}
