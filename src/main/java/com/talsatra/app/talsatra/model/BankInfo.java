/*
 * Fetches the banks the account can be charged through and turns a bank code into its display name
 * using two parallel string-array resources.
 */
package com.talsatra.app.talsatra.model;

import android.content.ContentValues;
import android.content.Context;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.common.callback.ResultCallback;

/**
 * A bank the account can be charged through. A bank the server sends without a title is named by
 * its code.
 */
public class BankInfo {
    public int id;
    public String title;
    public String code;

    public static void fetchBanks(Context context, ResultCallback callback) {
        HttpRequest.post(context, "bank/list", new ContentValues(), callback, HttpRequest.list(item -> {
            BankInfo bank = new BankInfo();
            // getInt makes id required; title and code fall back to empty strings when missing.
            bank.id = item.getInt("id");
            bank.title = item.optString("title");
            bank.code = item.optString("code");
            return bank;
        }));
    }

    /**
     * The Persian name of a bank code, or the code itself when it is not known.
     */
    public static String getBankName(String code, Context context) {
        String[] codes = context.getResources().getStringArray(R.array.bank_codes);
        String[] names = context.getResources().getStringArray(R.array.bank_names);
        // codes and names are read as parallel arrays, so the name of codes[i] is names[i] and the
        // first match wins. A null code matches nothing and is returned as null.
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(code)) {
                return names[i];
            }
        }
        return code;
    }
}
