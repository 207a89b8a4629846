/*
 * Lists the user's price requests with title, category, status text, date and an unseen-replies
 * dot. Items arrive as an untyped list and are cast to AskPrice only when each row is bound, so an
 * item of another type fails at that point. A tap goes straight to the hosting MainActivity's
 * showAskPriceDetail with the request id; there is no listener, so the context must be that
 * activity. RequestHolder is also reused by TicketListAdapter for ticket rows.
 */
package com.talsatra.app.talsatra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.model.AskPrice;
import com.talsatra.app.talsatra.view.activity.MainActivity;

import java.util.List;

/**
 * Rows of the user's price requests (AskPrice.load); a dot marks a request with replies not seen
 * yet, and a tap opens its thread.
 */
public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.RequestHolder> {
    private final Context context;
    private final List<?> items;

    /**
     * The list screen passes the loaded list under the form type; its items are AskPrice.
     */
    public ProductListAdapter(Context context, List<?> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RequestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RequestHolder(LayoutInflater.from(context).inflate(R.layout.item_request, parent, false));
    }

    @Override
    public void onBindViewHolder(RequestHolder holder, int position) {
        final AskPrice item = (AskPrice) items.get(position);
        holder.title.setText(item.title);
        holder.subtitle.setText(item.categoryTitle);
        // status indexes the ask_price_status string array, so it must lie between 0 and the
        // array's length minus one; e.g. status 1 shows the array's second entry.
        holder.status.setText(context.getResources().getStringArray(R.array.ask_price_status)[item.status]);
        holder.date.setText(item.date);
        holder.badge.setVisibility(item.seen ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).showAskPriceDetail(item.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound and the AskPrice cast is never reached.
        return items == null ? 0 : items.size();
    }

    static class RequestHolder extends RecyclerView.ViewHolder {
        TextView title, subtitle, status, date;
        View badge;

        RequestHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_request_txt_title);
            subtitle = view.findViewById(R.id.item_request_txt_subtitle);
            status = view.findViewById(R.id.item_request_txt_status);
            date = view.findViewById(R.id.item_request_txt_date);
            badge = view.findViewById(R.id.item_request_badge);
        }
    }
}
