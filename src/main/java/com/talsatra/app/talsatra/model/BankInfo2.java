/*
 * Reads the same bank/list request as BankInfo but keeps each bank's title under name.
 */
package com.talsatra.app.talsatra.model;

import android.content.ContentValues;
import android.content.Context;

import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.common.callback.ResultCallback;

/**
 * A bank a receipt can be paid into, from the server's list for the receipt form.
 */
public class BankInfo2 {
    public int id;
    public String name;
    public String code;

    public static void loadBanks(Context context, ResultCallback callback) {
        HttpRequest.post(context, "bank/list", new ContentValues(), callback, HttpRequest.list(item -> {
            BankInfo2 bank = new BankInfo2();
            // getInt makes id required; a missing title or code gives an empty string, so name is
            // then empty.
            bank.id = item.getInt("id");
            bank.name = item.optString("title");
            bank.code = item.optString("code");
            return bank;
        }));
    }
}
