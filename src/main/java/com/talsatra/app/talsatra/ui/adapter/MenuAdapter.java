/*
 * Shows the home menu strip as text entries. A tap first reports the entry's current position to
 * the listener, then picks a MainActivity screen from the item's type and id. The list is final;
 * callers change it and then call refresh to redraw.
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
 * Entries of home's menu strip. A tap tells the listener and opens the entry: the article, news or
 * template list (strip entries 2, 3, 4), otherwise the company's page.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.Holder> {
    private final Context context;
    /**
     * The same list the caller holds, so its edits show up after refresh.
     */
    private final List<MenuItem> items;
    private final MenuItemClickListener listener;

    public interface MenuItemClickListener {
        void onItemClick(int position);
    }

    public MenuAdapter(Context context, List<MenuItem> items, MenuItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Redraws every entry, since the adapter cannot tell which ones the caller changed.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final MenuItem item = items.get(position);
        holder.title.setText(item.title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at click time, which tracks moves since the row was bound.
                // The listener runs before navigation starts.
                listener.onItemClick(holder.getAdapterPosition());
                MainActivity activity = (MainActivity) context;
                // Only type 0 with id 2, 3 or 4 opens a list. Anything else, such as type 0 id 5
                // or type 1 id 2, opens the static page with that id.
                if (item.type == 0 && item.id == 2) activity.showArticle();
                else if (item.type == 0 && item.id == 3) activity.showNews();
                else if (item.type == 0 && item.id == 4) activity.showTemplate();
                else activity.showStaticPageById(item.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.item_menu_txt_title);
        }
    }
}
