/*
 * Builds, checks, sends and lists cheque and receipt payment reports. A screen fills one through
 * the constructor for its type, then calls validate, which stops at the first missing field with a
 * toast, then send, which packs every field and the attached file into the post parameters.
 * fetchList reads past reports into instances made with the private constructor, filtered by the
 * statuses switched on.
 */
package com.talsatra.app.talsatra.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.SparseBooleanArray;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.util.UiUtils;

/**
 * A cheque (type 1) or a receipt (type 2 bank bill, 3 card to card) the user reports as paid.
 * Status: 0 pending, 1 accepted, 3 not accepted.
 */
public class PaymentRequest {
    public int type;
    public int amount;
    public int bankId;
    /**
     * Text fields start as empty strings, so validate and send can call string methods on fields a
     * constructor did not set.
     */
    public String bankName = "";
    public String date = "";
    public String branchCode = "";
    public String accountOwner = "";
    public String accountNumber = "";
    public String receiptNumber = "";
    public String description = "";
    public Uri attachment;
    /**
     * Filled only by fetchList; a request built for sending keeps 0.
     */
    public int status;

    private PaymentRequest() {
    }

    /**
     * Cheque form: sets the bank and account text fields and leaves bankId at 0.
     */
    public PaymentRequest(int type, int amount, String bankName, String date, String branchCode, String accountOwner,
                          String accountNumber, String receiptNumber, String description, Uri attachment) {
        this.type = type;
        this.amount = amount;
        this.bankName = bankName;
        this.date = date;
        this.branchCode = branchCode;
        this.accountOwner = accountOwner;
        this.accountNumber = accountNumber;
        this.receiptNumber = receiptNumber;
        this.description = description;
        this.attachment = attachment;
    }

    /**
     * Receipt form: takes the bank by id and leaves bankName, branchCode, accountOwner and
     * accountNumber as empty strings. Note that bankId comes before amount here, the reverse of
     * the cheque constructor.
     */
    public PaymentRequest(int type, int bankId, int amount, String date, String receiptNumber, String description,
                          Uri attachment) {
        this.type = type;
        this.bankId = bankId;
        this.amount = amount;
        this.date = date;
        this.receiptNumber = receiptNumber;
        this.description = description;
        this.attachment = attachment;
    }

    public int getType() {
        return type;
    }

    /**
     * Shows the message of the first missing field.
     */
    public boolean validate(Context context) {
        // Checks run in a fixed order and only the first failure is reported. For example, type 2
        // with amount 500 and an empty date gives error_date, and the bank and account checks are
        // skipped because they apply only to type 1. date and receiptNumber must not be null for
        // any type, and bankName and accountNumber must not be null for type 1, since isEmpty is
        // called on them.
        int error = 0;
        if (type == 0) {
            error = R.string.error_payment_type;
        } else if (amount <= 0) {
            error = R.string.error_amount;
        } else if (type == 1 && bankName.isEmpty()) {
            error = R.string.error_bank_name;
        } else if (date.isEmpty()) {
            error = R.string.error_date;
        } else if (type == 1 && accountNumber.isEmpty()) {
            error = R.string.error_account_number;
        } else if (receiptNumber.isEmpty()) {
            // The same field holds a cheque number for type 1 and a receipt number otherwise,
            // hence two messages.
            error = type == 1 ? R.string.error_check_number : R.string.error_receipt_number;
        }
        // Android never uses 0 as a resource id, so 0 here means no error was found.
        if (error != 0) {
            UiUtils.showToast(context, context.getString(error));
        }
        return error == 0;
    }

    /**
     * False when the picked file could not be read; the callback then gets the error.
     */
    public boolean send(Context context, ResultCallback callback) {
        // Every field goes out whatever the type, so a receipt sends empty cheque fields and a
        // cheque sends bank_id 0.
        ContentValues params = new ContentValues();
        params.put("type", type);
        params.put("amount", amount);
        params.put("bank_id", bankId);
        params.put("bank_name", bankName);
        params.put("date", date);
        params.put("branch_code", branchCode);
        params.put("account_owner", accountOwner);
        params.put("account_number", accountNumber);
        params.put("receipt_number", receiptNumber);
        params.put("description", description);
        // The file is added before the post. When it cannot be read, the callback is failed
        // through AskPrice.fail and nothing is posted.
        if (!AskPrice.putUri(context, attachment, params)) {
            AskPrice.fail(callback, context.getString(R.string.errorReadImages));
            return false;
        }
        HttpRequest.post(context, "payment/create", params, callback, null);
        return true;
    }

    /**
     * The user's requests whose status is among the filters switched on (keys 0, 1, 3). Returns true,
     * sending nothing, when no one is logged in.
     */
    public static boolean fetchList(SparseBooleanArray filters, Context context, ResultCallback callback) {
        // The return value is true only on this early exit, so a caller can tell that this call
        // started no request and the callback will not run.
        if (!UserSession.isLoggedIn(context)) {
            return true;
        }
        // Joins the keys that are switched on with commas, in the array's ascending key order. For
        // example, filters {0: true, 1: false, 3: true} give "0,3". With none switched on, the
        // status sent is the empty string.
        StringBuilder statuses = new StringBuilder();
        for (int i = 0; i < filters.size(); i++) {
            if (filters.valueAt(i)) {
                statuses.append(statuses.length() > 0 ? "," : "").append(filters.keyAt(i));
            }
        }
        ContentValues params = new ContentValues();
        params.put("status", statuses.toString());
        // Each row of the list is read into a fresh instance through the private constructor;
        // attachment is never filled here.
        HttpRequest.post(context, "payment/list", params, callback, HttpRequest.list(item -> {
            PaymentRequest request = new PaymentRequest();
            request.type = item.optInt("type");
            request.amount = item.optInt("amount");
            request.bankId = item.optInt("bank_id");
            request.bankName = item.optString("bank_name");
            request.date = item.optString("date");
            request.branchCode = item.optString("branch_code");
            request.accountOwner = item.optString("account_owner");
            request.accountNumber = item.optString("account_number");
            request.receiptNumber = item.optString("receipt_number");
            request.description = item.optString("description");
            request.status = item.optInt("status");
            return request;
        }));
        return false;
    }
}
