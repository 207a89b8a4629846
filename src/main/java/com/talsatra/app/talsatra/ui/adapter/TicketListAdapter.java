/*
 * Shows tickets in the same row layout and RequestHolder as ProductListAdapter, putting the
 * department in the subtitle and hiding the unseen dot, which ticket rows never use. A tap calls
 * showTicketDetail on the hosting MainActivity with the ticket id, so the context must be that
 * activity.
 */
package com.talsatra.app.talsatra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.model.Ticket;
import com.talsatra.app.talsatra.view.activity.MainActivity;

import java.util.List;

/**
 * Rows of the user's tickets with department, status and date; a tap opens the thread.
 */
public class TicketListAdapter extends RecyclerView.Adapter<ProductListAdapter.RequestHolder> {
    private final Context context;
    private final List<Ticket> tickets;

    public TicketListAdapter(Context context, List<Ticket> tickets) {
        this.context = context;
        this.tickets = tickets;
    }

    @Override
    public ProductListAdapter.RequestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductListAdapter.RequestHolder(LayoutInflater.from(context).inflate(R.layout.item_request, parent, false));
    }

    @Override
    public void onBindViewHolder(ProductListAdapter.RequestHolder holder, int position) {
        final Ticket ticket = tickets.get(position);
        holder.title.setText(ticket.title);
        holder.subtitle.setText(ticket.department);
        // status indexes the ticket_status string array and must be a valid position in it; e.g.
        // status 0 shows the first entry.
        holder.status.setText(context.getResources().getStringArray(R.array.ticket_status)[ticket.status]);
        holder.date.setText(ticket.date);
        holder.badge.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).showTicketDetail(ticket.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound.
        return tickets == null ? 0 : tickets.size();
    }
}
