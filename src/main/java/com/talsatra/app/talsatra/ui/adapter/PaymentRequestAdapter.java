/*
 * Lists payment requests with their kind, amount, date and status. The two public static lookups
 * turn codes into strings, so other screens can reuse the same wording. A tap hands the
 * PaymentRequest to the listener. setItems replaces the list; a null list gives zero rows.
 */
package com.talsatra.app.talsatra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.model.PaymentRequest;

import java.util.List;

/**
 * The user's cheques and receipts: kind, amount, date and status. A tap goes to the listener. A
 * null list shows no rows.
 */
public class PaymentRequestAdapter extends RecyclerView.Adapter<PaymentRequestAdapter.RequestHolder> {
    private Context context;
    private List<PaymentRequest> requests;
    /**
     * Called with the tapped request itself, so the listener needs no position lookup.
     */
    private OnItemClickListener listener;

    public PaymentRequestAdapter(Context context, List<PaymentRequest> requests, OnItemClickListener listener) {
        this.context = context;
        this.requests = requests;
        this.listener = listener;
    }

    /**
     * The new list may be null; getItemCount then reports zero.
     */
    public void setItems(List<PaymentRequest> requests) {
        this.requests = requests;
        notifyDataSetChanged();
    }

    /**
     * 1 cheque, 2 bank receipt, 3 card to card.
     */
    public static String getTypeName(Context context, int type) {
        // Type 1 gives the cheque string and 2 the receipt string. Any other value, such as 3 or
        // 0, falls through to the card string.
        return context.getString(type == 1 ? R.string.payment_type_check : type == 2 ? R.string.payment_type_receipt : R.string.payment_type_card);
    }

    /**
     * 0 pending, 1 accepted, 3 not accepted.
     */
    public static String getStatusName(Context context, int status) {
        // Status 0 gives pending and 1 accepted. Every other value, such as 2 or 3, shows the
        // rejected string.
        return context.getString(status == 0 ? R.string.payment_status_pending : status == 1 ? R.string.payment_status_accepted : R.string.payment_status_rejected);
    }

    @Override
    public RequestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RequestHolder(LayoutInflater.from(context).inflate(R.layout.item_payment_request, parent, false));
    }

    @Override
    public void onBindViewHolder(RequestHolder holder, int position) {
        final PaymentRequest request = requests.get(position);
        // The type comes through getType() while the other values are read as fields; both go
        // through the static lookups above.
        holder.type.setText(getTypeName(context, request.getType()));
        // The amount is formatted with UiUtils like the other price columns.
        holder.amount.setText(UiUtils.formatPrice(context, request.amount, true));
        // The date is shown as the stored string, unformatted.
        holder.date.setText(request.date);
        holder.status.setText(getStatusName(context, request.status));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is captured when the row is bound, so a recycled row reports its
                // current request.
                listener.onItemClick(request);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Guards the null list allowed by the constructor and setItems.
        return requests == null ? 0 : requests.size();
    }

    public interface OnItemClickListener {
        void onItemClick(PaymentRequest request);
    }

    /**
     * Looks up the four text views once per inflated row.
     */
    static class RequestHolder extends RecyclerView.ViewHolder {
        TextView type;
        TextView amount;
        TextView date;
        TextView status;

        RequestHolder(View view) {
            super(view);
            type = view.findViewById(R.id.item_payment_request_txt_type);
            amount = view.findViewById(R.id.item_payment_request_txt_amount);
            date = view.findViewById(R.id.item_payment_request_txt_date);
            status = view.findViewById(R.id.item_payment_request_txt_status);
        }
    }
}
