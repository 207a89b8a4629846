/*
 * Shows page titles from MenuItem objects. A tap hands the whole MenuItem to
 * MainActivity.showStaticPage. setItems replaces the list and redraws it. The context must be a
 * MainActivity.
 */
package com.talsatra.app.talsatra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.model.MenuItem;
import com.talsatra.app.talsatra.view.activity.MainActivity;

import java.util.List;

/**
 * Rows of article or news pages. A tap shows the page itself, which comes with its content.
 */
public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageHolder> {
    /**
     * Must be non-null; getItemCount and binding read it without a check.
     */
    private List<MenuItem> items;
    private Context context;

    public PageAdapter(List<MenuItem> items, Context context, PageAdapterListener listener) {
        this.items = items;
        this.context = context;
    }

    /**
     * Swaps the reference and redraws every row.
     */
    public void setItems(List<MenuItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PageHolder(LayoutInflater.from(context).inflate(R.layout.page_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        final MenuItem item = items.get(position);
        holder.title.setText(item.title);
        // Passing the whole MenuItem, not its id, lets MainActivity show it without another
        // lookup. The context must be a MainActivity.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).showStaticPage(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface PageAdapterListener {
    }

    /**
     * Looks up the title view once per inflated row.
     */
    static class PageHolder extends RecyclerView.ViewHolder {
        TextView title;

        PageHolder(View view) {
            super(view);
            title = view.findViewById(R.id.page_item_title);
        }
    }
}
