/*
 * Shows a price request's replies: a sender line, HTML content, date, an optional attachment and,
 * for replies carrying an offer, its price and an accept button. The owning AskPrice decides
 * whether accept buttons show at all. A tap on one hands the reply's offer id and price to the
 * OnReplyClickListener. ReplyHolder.bind fills the parts shared with ticket threads, and
 * TicketThreadAdapter reuses the holder and its layout.
 */
package com.talsatra.app.talsatra.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.model.AskPrice;
import com.talsatra.app.talsatra.model.AskPriceReply;

import java.util.List;

/**
 * A price request's thread. A reply carrying an offer shows its price, and while no offer of the
 * request is accepted (status 1) a button to accept it.
 */
public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.ReplyHolder> {
    private final Context context;
    private final List<AskPriceReply> replies;
    private final AskPrice askPrice;
    private final OnReplyClickListener listener;

    public interface OnReplyClickListener {
        void onReplyClick(int offerId, String price);
    }

    public ReplyAdapter(Context context, List<AskPriceReply> replies, AskPrice askPrice, OnReplyClickListener listener) {
        this.context = context;
        this.replies = replies;
        this.askPrice = askPrice;
        this.listener = listener;
    }

    @Override
    public ReplyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReplyHolder(LayoutInflater.from(context).inflate(R.layout.item_reply, parent, false));
    }

    @Override
    public void onBindViewHolder(ReplyHolder holder, int position) {
        final AskPriceReply reply = replies.get(position);
        // A reply with a recipient shows both names joined by an arrow, e.g. sender "X" and
        // recipient "Y" give "X ← Y"; without a recipient only the sender shows.
        holder.bind(reply.recipient == null ? reply.sender : reply.sender + " ← " + reply.recipient,
                reply.content, reply.date, reply.attachment);
        // An offerId above zero marks a reply carrying an offer; zero or below hides the offer
        // block. The price label is filled either way.
        holder.offer.setVisibility(reply.offerId > 0 ? View.VISIBLE : View.GONE);
        holder.price.setText(context.getString(R.string.offer_price, reply.price));
        // This depends only on the request, not on the reply: once the request's status is 1 no
        // row shows the button, and otherwise every row's button is made visible.
        holder.accept.setVisibility(askPrice.status == 1 ? View.GONE : View.VISIBLE);
        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplyClick(reply.offerId, reply.price);
            }
        });
    }

    @Override
    public int getItemCount() {
        return replies.size();
    }

    static class ReplyHolder extends RecyclerView.ViewHolder {
        TextView sender, content, date, attachment, price;
        View offer;
        Button accept;

        ReplyHolder(View view) {
            super(view);
            sender = view.findViewById(R.id.item_reply_txt_sender);
            content = view.findViewById(R.id.item_reply_txt_content);
            date = view.findViewById(R.id.item_reply_txt_date);
            attachment = view.findViewById(R.id.item_reply_txt_attachment);
            offer = view.findViewById(R.id.item_reply_ll_offer);
            price = view.findViewById(R.id.item_reply_txt_price);
            accept = view.findViewById(R.id.item_reply_btn_accept);
        }

        /**
         * The content is HTML (a request joins its form items with "<br><hr>").
         */
        void bind(String sender, String content, String date, String attachment) {
            this.sender.setText(sender);
            // A null content becomes an empty string before Html.fromHtml, so the row renders an
            // empty message rather than failing.
            this.content.setText(Html.fromHtml(content == null ? "" : content));
            this.date.setText(date);
            this.attachment.setText(attachment);
            // The attachment line hides for null or empty text, so it takes space only when there
            // is something to show.
            this.attachment.setVisibility(attachment == null || attachment.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
