/*
 * Shows notifications as display-only rows of title, text and date taken directly from
 * AttachmentApi objects. The rows set no click handlers. The list is fixed at construction, and
 * the adapter offers no way to replace it.
 */
package com.talsatra.app.talsatra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.model.AttachmentApi;

import java.util.List;

/**
 * Rows of the user's notifications: title, text and date.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.Holder> {
    private final Context context;
    /**
     * Final and read directly, so it must be non-null; changes to it need a notify call by whoever
     * holds it.
     */
    private final List<AttachmentApi> items;

    public NotificationAdapter(Context context, List<AttachmentApi> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Every field is shown as its stored string, with no formatting or fallback.
        AttachmentApi item = items.get(position);
        holder.title.setText(item.title);
        holder.text.setText(item.text);
        // The date appears exactly as it arrives.
        holder.date.setText(item.date);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        /**
         * The three text views are looked up once per inflated row.
         */
        final TextView title, text, date;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.item_notification_txt_title);
            text = view.findViewById(R.id.item_notification_txt_text);
            date = view.findViewById(R.id.item_notification_txt_date);
        }
    }
}
