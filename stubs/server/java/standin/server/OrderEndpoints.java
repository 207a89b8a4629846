package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the print shop's server (not the real one): the user's orders (state "orders")
 * with their statuses, cancelling, the dashboard's figures, the payment requests (state
 * "payments", stored by the cheque and receipt forms) and the account's transactions.
 */
class OrderEndpoints {
    /** Titles of the order statuses 1..7. */
    private static final String[] STATUS_TITLES = {"", "در انتظار تایید", "در انتظار ارسال", "لغو شده",
            "در حال انجام", "آماده تحویل", "در انتظار پرداخت", "تحویل شده"};

    static void register(final StandInServer server) {
        server.register("order/list", form -> {
            List<String> statuses = Arrays.asList(form.getOrDefault("status", "").split(","));
            int page = Integer.parseInt(form.getOrDefault("page", "1"));
            int size = Integer.parseInt(form.getOrDefault("page_size", "0"));
            JSONArray orders = new JSONArray();
            for (JSONObject order : server.userItems("orders", form)) {
                if (statuses.get(0).isEmpty() || statuses.contains(String.valueOf(order.getInt("status")))) orders.put(orderJson(order));
            }
            if (size == 0) return orders;
            JSONArray slice = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(page * size, orders.length()); i++) slice.put(orders.get(i));
            return slice;
        });
        server.register("order/detail", form -> orderJson(userOrder(server, form)));
        server.register("order/files", form -> {
            JSONObject order = userOrder(server, form);
            markSeen(server, "order_id", order.getInt("id"));
            return order.getJSONArray("files");
        });
        server.register("order/cancel", form -> {
            JSONObject order = userOrder(server, form);
            if (order.getInt("status") != 1 && order.getInt("status") != 6) throw new StandInServer.Refusal("این سفارش قابل لغو نیست");
            order.put("status", 3);
            return null;
        });
        server.register("user/dashboard", form -> {
            int[] counts = new int[8];
            int[] months = new int[12];
            String year = CartEndpoints.today().substring(0, 4);
            for (JSONObject order : server.userItems("orders", form)) {
                counts[order.getInt("status")]++;
                if (order.getString("date").startsWith(year)) months[Integer.parseInt(order.getString("date").substring(5, 7)) - 1]++;
            }
            int cheques = 0, receipts = 0;
            for (JSONObject payment : server.userItems("payments", form)) {
                if (payment.getInt("status") == 0 && payment.getInt("type") == 1) cheques++;
                else if (payment.getInt("status") == 0) receipts++;
            }
            return new JSONObject().put("cheque_count", cheques).put("receipt_count", receipts)
                    .put("orderRequireSendCart", counts[2]).put("userFactors", new JSONArray(months))
                    .put("order_in_process_count", counts[4]).put("order_new_count", counts[1]).put("order_ready_count", counts[5]);
        });
        server.register("payment/list", form -> {
            List<String> statuses = Arrays.asList(form.getOrDefault("status", "").split(","));
            JSONArray payments = new JSONArray();
            for (JSONObject payment : server.userItems("payments", form)) {
                if (statuses.contains(String.valueOf(payment.getInt("status")))) payments.put(payment);
            }
            return payments;
        });
        server.register("account/transactions", form -> new JSONArray(server.userItems("transactions", form)));
    }

    /** The notifications about this cart or order (key cart_id or order_id) become seen. */
    static void markSeen(StandInServer server, String key, int id) throws Exception {
        JSONArray notifications = server.state.optJSONArray("notifications");
        for (int i = 0; notifications != null && i < notifications.length(); i++) {
            if (notifications.getJSONObject(i).optInt(key) == id) notifications.getJSONObject(i).put("seen", true);
        }
    }

    private static JSONObject userOrder(StandInServer server, Map<String, String> form) throws Exception {
        JSONObject order = server.find("orders", Integer.parseInt(form.getOrDefault("order_id", "0")));
        if (order == null || order.getInt("user_id") != server.user(form).getInt("id")) {
            throw new StandInServer.Refusal("سفارش مورد نظر یافت نشد");
        }
        return order;
    }

    private static JSONObject orderJson(JSONObject order) throws Exception {
        return new JSONObject(order.toString()).put("status_title", STATUS_TITLES[order.getInt("status")]);
    }
}
