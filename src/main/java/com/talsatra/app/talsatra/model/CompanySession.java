/*
 * Caches the account's transactions in static fields shared by the whole process. getTransactions
 * answers from the cache when it holds a list and no refresh is asked for. Otherwise it posts the
 * request and stores the list only when the response reports success.
 */
package com.talsatra.app.talsatra.model;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.common.callback.ResultCallback;

import java.util.List;

/**
 * The account's transactions with the company, kept after the first load until a refresh asks for
 * them again or the company changes (loaded = false).
 */
public class CompanySession {
    /**
     * Public so other code can clear it to force the next getTransactions to load again;
     * transactions keeps its old list until then.
     */
    public static boolean loaded;
    private static List<Transaction> transactions;

    /**
     * One entry of the account: a positive amount is paid in, a negative one charged; balance is the
     * account after it.
     */
    public static class Transaction {
        public String date;
        public String description;
        public double amount;
        public double balance;
    }

    /**
     * data is a List&lt;Transaction&gt;, newest first.
     */
    public static void getTransactions(Context context, final ResultCallback callback, boolean refresh) {
        if (loaded && !refresh) {
            final ApiResponse response = new ApiResponse();
            response.success = true;
            response.data = transactions;
            // Posting to the main looper delivers the cached answer later and on the main thread,
            // never before getTransactions returns.
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(response));
            return;
        }
        HttpRequest.post(context, "account/transactions", new ContentValues(), new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // A failed response leaves the cache and loaded untouched, yet is still passed on
                // to the caller.
                if (response.success) {
                    transactions = (List<Transaction>) response.data;
                    loaded = true;
                }
                callback.onSuccess(response);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        }, HttpRequest.list(item -> {
            Transaction transaction = new Transaction();
            transaction.date = item.optString("date");
            transaction.description = item.optString("description");
            // A missing amount or balance reads as 0.
            transaction.amount = item.optDouble("amount", 0);
            transaction.balance = item.optDouble("balance", 0);
            return transaction;
        }));
    }
}
