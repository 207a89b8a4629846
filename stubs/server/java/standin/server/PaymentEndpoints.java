package standin.server;

import org.json.JSONObject;


/**
 * A stand-in for the print shop's server (not the real one): the banks (state "banks") and the
 * cheques and receipts the user reports as paid, stored per user in state "payments" (status 0
 * pending; OrderEndpoints lists them). Type 1 is a cheque, 2 a bank bill, 3 card to card.
 */
class PaymentEndpoints {

    static void register(final StandInServer server) {
        server.register("bank/list", form -> server.state.getJSONArray("banks"));
        server.register("payment/create", form -> {
            JSONObject user = server.user(form);
            int type = TicketEndpoints.number(form, "type");
            if (type < 1 || type > 3) throw new StandInServer.Refusal("نوع پرداخت را انتخاب کنید");
            if (TicketEndpoints.number(form, "amount") <= 0) throw new StandInServer.Refusal("مبلغ را وارد کنید");
            String bankName = form.getOrDefault("bank_name", "");
            if (type == 1) {
                TicketEndpoints.required(form, "bank_name", "نام بانک را وارد کنید");
                TicketEndpoints.required(form, "account_number", "شماره حساب را وارد کنید");
            } else {
                JSONObject bank = server.find("banks", TicketEndpoints.number(form, "bank_id"));
                if (bank != null) bankName = bank.getString("title").isEmpty() ? bank.getString("code") : bank.getString("title");
            }
            return server.add("payments", new JSONObject().put("user_id", user.getInt("id")).put("type", type)
                    .put("amount", TicketEndpoints.number(form, "amount")).put("bank_id", TicketEndpoints.number(form, "bank_id"))
                    .put("bank_name", bankName).put("date", TicketEndpoints.required(form, "date", "تاریخ را انتخاب کنید"))
                    .put("branch_code", form.getOrDefault("branch_code", "")).put("account_owner", form.getOrDefault("account_owner", ""))
                    .put("account_number", form.getOrDefault("account_number", ""))
                    .put("receipt_number", TicketEndpoints.required(form, "receipt_number", "شماره را وارد کنید"))
                    .put("description", form.getOrDefault("description", "")).put("file", TicketEndpoints.upload(form, "file"))
                    .put("status", 0));
        });
    }
}
