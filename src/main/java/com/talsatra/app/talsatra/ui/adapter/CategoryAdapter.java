/*
 * Shows categories and products as image tiles whose tap action depends on each item's type. Sizes
 * set through setItemWidth and setItemHeight are applied as rows are created, not when bound.
 * Images load through Picasso from the file host with the stored path URL-encoded. The context
 * must be a MainActivity, since every tap casts it.
 */
package com.talsatra.app.talsatra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.config.ApiConstants;
import com.talsatra.app.talsatra.model.CategoryItem;
import com.talsatra.app.talsatra.view.activity.MainActivity;

import java.util.List;

/**
 * Tiles of categories and products. A tap opens the product (type 1), the category (2) or the
 * banner product (3). The tile size is the layout's unless setItemWidth/Height set one.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {
    private final Context context;
    /**
     * A wildcard list, so the adapter can show any CategoryItem subtype but can add nothing to it.
     */
    private final List<? extends CategoryItem> items;
    /**
     * 0 means keep the layout's size. Setting one after rows exist only affects rows created
     * later.
     */
    private int itemWidth, itemHeight;

    public CategoryAdapter(Context context, List<? extends CategoryItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
        // The layout params exist because the view is inflated against the parent; a width of 0 or
        // less leaves the layout's value.
        if (itemWidth > 0) view.getLayoutParams().width = itemWidth;
        if (itemHeight > 0) view.getLayoutParams().height = itemHeight;
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final CategoryItem item = items.get(position);
        holder.title.setText(item.title);
        // A null or empty path skips loading entirely.
        if (item.image != null && !item.image.isEmpty()) {
            // fit waits until the view is measured; centerInside scales the whole image to fit
            // without cropping.
            Picasso.get().load(ApiConstants.FILE_HOST + UiUtils.encodeUrl(item.image)).fit().centerInside().into(holder.image);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity) context;
                // Type 1 opens the product and type 2 the category with its title. Any other type,
                // not only 3, goes to the banner view.
                if (item.type == 1) activity.showProductOrder(item.id);
                else if (item.type == 2) activity.showProductCategory(item.id, item.title);
                else activity.showProductBanner(item.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the tile's image and title once, when the tile is inflated.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.item_category_img);
            title = view.findViewById(R.id.item_category_txt_title);
        }
    }
}
