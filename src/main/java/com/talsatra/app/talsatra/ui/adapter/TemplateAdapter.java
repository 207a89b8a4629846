/*
 * Shows templates as cells titled from MenuItem and reports a tapped cell's templateUrl to the
 * TemplateAdapterListener; the adapter never opens the address itself. setItems replaces the list
 * and redraws every cell, and the list must stay non-null because getItemCount reads its size.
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

import java.util.List;

/**
 * Grid cells of downloadable templates; a tap hands the template's file address to the listener.
 */
public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateHolder> {
    private List<MenuItem> items;
    private Context context;
    private TemplateAdapterListener listener;

    public TemplateAdapter(List<MenuItem> items, Context context, TemplateAdapterListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show only after another notify
     * call.
     */
    public void setItems(List<MenuItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TemplateHolder(LayoutInflater.from(context).inflate(R.layout.template_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TemplateHolder holder, int position) {
        final MenuItem item = items.get(position);
        holder.title.setText(item.title);
        // Rebound per position so a recycled cell passes the URL of the template it now shows;
        // whatever templateUrl holds, null included, is passed on as is.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTemplateClick(item.templateUrl);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface TemplateAdapterListener {
        void onTemplateClick(String url);
    }

    static class TemplateHolder extends RecyclerView.ViewHolder {
        TextView title;

        TemplateHolder(View view) {
            super(view);
            title = view.findViewById(R.id.template_item_title);
        }
    }
}
