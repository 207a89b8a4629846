/*
 * Lists CompanySession transactions one row each, in list order. The date and description are
 * shown as given, and the amount and the balance both go through UiUtils.formatPrice with the same
 * flag, so the two read alike. The list is held as passed and must not be null, since getItemCount
 * reads its size; there is no setter, so showing a new list takes a new adapter.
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
import com.talsatra.app.talsatra.model.CompanySession;

import java.util.List;

/**
 * The account's transactions: date, description, amount and the balance after it.
 */
public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionHolder> {
    private Context context;
    private List<CompanySession.Transaction> transactions;

    public TransactionAdapter(Context context, List<CompanySession.Transaction> transactions) {
        this.context = context;
        this.transactions = transactions;
    }

    @Override
    public TransactionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TransactionHolder(LayoutInflater.from(context).inflate(R.layout.item_transaction, parent, false));
    }

    @Override
    public void onBindViewHolder(TransactionHolder holder, int position) {
        CompanySession.Transaction transaction = transactions.get(position);
        holder.date.setText(transaction.date);
        holder.description.setText(transaction.description);
        holder.amount.setText(UiUtils.formatPrice(context, transaction.amount, true));
        // The balance is the value stored on the transaction; nothing here adds up amounts, so
        // each row shows the totals the list carries.
        holder.balance.setText(UiUtils.formatPrice(context, transaction.balance, true));
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    static class TransactionHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView description;
        TextView amount;
        TextView balance;

        TransactionHolder(View view) {
            super(view);
            date = view.findViewById(R.id.item_transaction_txt_date);
            description = view.findViewById(R.id.item_transaction_txt_description);
            amount = view.findViewById(R.id.item_transaction_txt_amount);
            balance = view.findViewById(R.id.item_transaction_txt_balance);
        }
    }
}
