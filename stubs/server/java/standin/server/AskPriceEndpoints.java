package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * A stand-in for the print shop's server (not the real one): the price-request forms per category
 * (state "ask_price_forms") and the users' requests (state "ask_prices") with their files and the
 * thread of replies, where the shop's replies may carry an offer (offer_id, price). Status: 0
 * waiting, 1 an offer accepted, 2 offers made.
 */
class AskPriceEndpoints {

    static void register(final StandInServer server) {
        server.register("askprice/forms", form -> server.state.getJSONArray("ask_price_forms"));
        server.register("askprice/form", form -> {
            JSONArray forms = server.state.getJSONArray("ask_price_forms");
            for (int i = 0; i < forms.length(); i++) {
                if (forms.getJSONObject(i).getInt("category_id") == TicketEndpoints.number(form, "category_id")) {
                    return forms.getJSONObject(i);
                }
            }
            throw new StandInServer.Refusal("فرم استعلام این دسته یافت نشد");
        });
        server.register("askprice/list", form -> new JSONArray(server.userItems("ask_prices", form)));
        server.register("askprice/get", form -> TicketEndpoints.userItem(server, "ask_prices", form, "id"));
        server.register("askprice/seen", form -> {
            TicketEndpoints.userItem(server, "ask_prices", form, "id").put("seen", true);
            return null;
        });
        server.register("askprice/create", form -> {
            JSONObject user = server.user(form);
            JSONArray files = new JSONArray();
            for (String field : form.getOrDefault("file_fields", "").split(",")) {
                if (!field.isEmpty()) files.put(TicketEndpoints.upload(form, field));
            }
            return server.add("ask_prices", new JSONObject().put("user_id", user.getInt("id"))
                    .put("title", TicketEndpoints.required(form, "title", "عنوان را وارد کنید"))
                    .put("content", form.getOrDefault("content", "")).put("category_title", form.getOrDefault("category_title", ""))
                    .put("sender", user.getString("name")).put("date", CartEndpoints.today()).put("status", 0)
                    .put("seen", true).put("files", files).put("replies", new JSONArray()));
        });
        server.register("askprice/reply", form -> {
            JSONObject askPrice = TicketEndpoints.userItem(server, "ask_prices", form, "id");
            askPrice.getJSONArray("replies").put(TicketEndpoints.message(server.user(form), form));
            return null;
        });
        server.register("askprice/accept", form -> {
            int offerId = TicketEndpoints.number(form, "offer_id");
            for (JSONObject askPrice : server.userItems("ask_prices", form)) {
                JSONArray replies = askPrice.getJSONArray("replies");
                for (int i = 0; i < replies.length(); i++) {
                    if (offerId > 0 && replies.getJSONObject(i).optInt("offer_id") == offerId) {
                        if (askPrice.getInt("status") == 1) throw new StandInServer.Refusal("پیشنهادی از این درخواست قبلا پذیرفته شده است");
                        askPrice.put("status", 1);
                        return null;
                    }
                }
            }
            throw new StandInServer.Refusal("پیشنهاد مورد نظر یافت نشد");
        });
    }
}
