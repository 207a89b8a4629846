/*
 * Shows a ticket's thread, each message a Ticket, reusing ReplyAdapter's holder and item_reply
 * layout. Only the fields that tickets share with replies are bound through ReplyHolder.bind:
 * sender, HTML content, date and attachment. The list's order is the display order.
 */
package com.talsatra.app.talsatra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.model.Ticket;

import java.util.List;

/**
 * A ticket's thread: the ticket itself, then its replies.
 */
public class TicketThreadAdapter extends RecyclerView.Adapter<ReplyAdapter.ReplyHolder> {
    private final Context context;
    private final List<Ticket> messages;

    public TicketThreadAdapter(Context context, List<Ticket> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public ReplyAdapter.ReplyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReplyAdapter.ReplyHolder(LayoutInflater.from(context).inflate(R.layout.item_reply, parent, false));
    }

    @Override
    public void onBindViewHolder(ReplyAdapter.ReplyHolder holder, int position) {
        Ticket message = messages.get(position);
        holder.bind(message.sender, message.content, message.date, message.attachment);
        // Ticket messages carry no offers, so the offer block is hidden on every bind rather than
        // left to the layout's default.
        holder.offer.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
