package standin.server;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.PersianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

/**
 * A stand-in for the print shop's server (not the real one): the cart of each user (state "carts",
 * the open one has status 0), its checkout into a placed cart whose rows become orders, and the
 * user's addresses. The product order form and the banner wizard put rows into the cart through
 * addItem.
 */
public class CartEndpoints {

    static void register(final StandInServer server) {
        server.register("cart/count", form -> openCart(server, server.user(form)).getJSONArray("items").length());
        server.register("cart/get", form -> cartJson(server, openCart(server, server.user(form))));
        server.register("cart/update", form -> {
            JSONObject item = openItem(server, form);
            int count = Integer.parseInt(form.getOrDefault("count", "0"));
            if (count < 1) throw new StandInServer.Refusal("تعداد نمی‌تواند کمتر از یک باشد");
            JSONObject product = itemJson(item.put("count", count)).getJSONObject("product");
            return new JSONObject().put("id", item.getInt("id")).put("count", count)
                    .put("price", product.getDouble("price")).put("deposit_price", product.getDouble("deposit_price"));
        });
        server.register("cart/remove", form -> {
            JSONObject item = openItem(server, form);
            JSONArray items = openCart(server, server.user(form)).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                if (items.getJSONObject(i) == item) {
                    items.remove(i);
                    break;
                }
            }
            return null;
        });
        server.register("cart/detail", form -> {
            JSONObject cart = server.find("carts", Integer.parseInt(form.getOrDefault("cart_id", "0")));
            if (cart == null || cart.getInt("user_id") != server.user(form).getInt("id")) {
                throw new StandInServer.Refusal("سفارش مورد نظر یافت نشد");
            }
            return cartJson(server, cart);
        });
        server.register("cart/attachments", form -> {
            JSONObject cart = server.find("carts", Integer.parseInt(form.getOrDefault("cart_id", "0")));
            if (cart == null || cart.getInt("user_id") != server.user(form).getInt("id")) {
                throw new StandInServer.Refusal("سفارش مورد نظر یافت نشد");
            }
            OrderEndpoints.markSeen(server, "cart_id", cart.getInt("id"));
            JSONArray files = new JSONArray();
            for (int i = 0; i < cart.getJSONArray("items").length(); i++) {
                JSONArray rowFiles = cart.getJSONArray("items").getJSONObject(i).optJSONArray("files");
                for (int h = 0; rowFiles != null && h < rowFiles.length(); h++) files.put(rowFiles.get(h));
            }
            return files;
        });
        server.register("cart/history", form -> {
            int userId = server.user(form).getInt("id");
            JSONArray carts = server.state.getJSONArray("carts");
            JSONArray history = new JSONArray();
            for (int i = carts.length() - 1; i >= 0; i--) {
                JSONObject cart = carts.getJSONObject(i);
                if (cart.getInt("user_id") == userId && cart.getInt("status") != 0) history.put(cartJson(server, cart));
            }
            return history;
        });
        server.register("cart/delivery-types", form -> server.state.getJSONArray("delivery_types"));
        server.register("cart/finalize", form -> finalizeCart(server, form));
        server.register("address/list", form -> {
            int userId = server.user(form).getInt("id");
            JSONArray addresses = server.state.getJSONArray("addresses");
            JSONArray list = new JSONArray();
            for (int i = 0; i < addresses.length(); i++) {
                if (addresses.getJSONObject(i).getInt("user_id") == userId) list.put(addresses.getJSONObject(i));
            }
            return list;
        });
        server.register("address/save", form -> {
            JSONObject user = server.user(form);
            String[][] required = {{"title", "عنوان آدرس"}, {"province", "استان"}, {"city", "شهر"}, {"street", "خیابان"}, {"mobile", "تلفن همراه"}};
            for (String[] field : required) {
                if (form.getOrDefault(field[0], "").trim().isEmpty()) throw new StandInServer.Refusal(field[1] + " را وارد کنید");
            }
            int id = Integer.parseInt(form.getOrDefault("id", "0"));
            JSONObject address = id == 0 ? new JSONObject().put("user_id", user.getInt("id")) : server.find("addresses", id);
            if (address == null || address.getInt("user_id") != user.getInt("id")) throw new StandInServer.Refusal("آدرس یافت نشد");
            for (String key : new String[]{"title", "province", "city", "district", "street", "details", "mobile"}) {
                address.put(key, form.getOrDefault(key, "").trim());
            }
            if (id == 0) server.add("addresses", address);
            return address;
        });
    }

    /**
     * Puts a row into the user's open cart and returns it. row holds product_id, title, count,
     * unit_price (one piece with its options and size) and, when part is paid first,
     * deposit_percent; what the order should show may come along too: unit, width, height,
     * description, options [{option_id, label, type, value}], galleries and files (paths).
     */
    public static JSONObject addItem(StandInServer server, JSONObject user, JSONObject row) throws Exception {
        synchronized (server) {
            int id = 0;
            JSONArray carts = server.state.getJSONArray("carts");
            for (int i = 0; i < carts.length(); i++) {
                JSONArray items = carts.getJSONObject(i).getJSONArray("items");
                for (int h = 0; h < items.length(); h++) id = Math.max(id, items.getJSONObject(h).getInt("id"));
            }
            openCart(server, user).getJSONArray("items").put(row.put("id", id + 1));
            return row;
        }
    }

    /** Today as the app shows dates: the Persian calendar's yyyy/mm/dd. */
    static String today() {
        PersianCalendar calendar = new PersianCalendar();
        return String.format(Locale.US, "%04d/%02d/%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    private static JSONObject openCart(StandInServer server, JSONObject user) throws Exception {
        JSONArray carts = server.state.getJSONArray("carts");
        for (int i = 0; i < carts.length(); i++) {
            JSONObject cart = carts.getJSONObject(i);
            if (cart.getInt("user_id") == user.getInt("id") && cart.getInt("status") == 0) return cart;
        }
        JSONObject cart = new JSONObject().put("user_id", user.getInt("id")).put("status", 0).put("items", new JSONArray());
        server.add("carts", cart);
        return cart;
    }

    private static JSONObject openItem(StandInServer server, Map<String, String> form) throws Exception {
        JSONArray items = openCart(server, server.user(form)).getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == Integer.parseInt(form.getOrDefault("item_id", "0"))) {
                return items.getJSONObject(i);
            }
        }
        throw new StandInServer.Refusal("این کالا در سبد خرید شما نیست");
    }

    /** The row as the app reads it: the price is the unit price times the count. */
    private static JSONObject itemJson(JSONObject item) throws Exception {
        double price = item.getDouble("unit_price") * item.getInt("count");
        return new JSONObject().put("id", item.getInt("id")).put("count", item.getInt("count"))
                .put("product", new JSONObject().put("id", item.getInt("product_id")).put("title", item.getString("title"))
                        .put("price", price).put("deposit_price", price * item.optDouble("deposit_percent", 100) / 100));
    }

    private static double total(JSONObject cart) throws Exception {
        double sum = 0;
        JSONArray items = cart.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) sum += itemJson(items.getJSONObject(i)).getJSONObject("product").getDouble("price");
        return sum;
    }

    private static JSONObject cartJson(StandInServer server, JSONObject cart) throws Exception {
        JSONArray items = new JSONArray();
        for (int i = 0; i < cart.getJSONArray("items").length(); i++) items.put(itemJson(cart.getJSONArray("items").getJSONObject(i)));
        JSONObject json = new JSONObject().put("id", cart.getInt("id")).put("status", cart.getInt("status")).put("items", items)
                .put("code", cart.optString("code")).put("paid_date", cart.optString("paid_date"))
                .put("discount_code", cart.optString("discount_code")).put("discount_price", cart.optDouble("discount_price", 0))
                .put("final_price", cart.optDouble("final_price", total(cart)));
        JSONObject delivery = server.find("delivery_types", cart.optInt("delivery_id"));
        JSONObject address = server.find("addresses", cart.optInt("address_id"));
        if (delivery != null && address != null) {
            json.put("delivery", new JSONObject(address.toString()).put("id", delivery.getInt("id"))
                    .put("name", delivery.getString("name")).put("price", delivery.getDouble("price"))
                    .put("tracking_code", cart.optString("tracking_code")));
        }
        return json;
    }

    /**
     * The open cart goes to the address with the delivery chosen: its discount and final price are
     * fixed, and each row becomes an order waiting for acceptance.
     */
    private static JSONObject finalizeCart(StandInServer server, Map<String, String> form) throws Exception {
        JSONObject user = server.user(form);
        JSONObject cart = openCart(server, user);
        if (cart.getJSONArray("items").length() == 0) throw new StandInServer.Refusal("سبد خرید شما خالی است");
        JSONObject address = server.find("addresses", Integer.parseInt(form.getOrDefault("address_id", "0")));
        if (address == null || address.getInt("user_id") != user.getInt("id")) throw new StandInServer.Refusal("آدرس ارسال را انتخاب کنید");
        JSONObject delivery = server.find("delivery_types", Integer.parseInt(form.getOrDefault("delivery_id", "0")));
        if (delivery == null) throw new StandInServer.Refusal("روش ارسال را انتخاب کنید");
        String code = form.getOrDefault("discount_code", "").trim();
        double percent = 0;
        if (!code.isEmpty()) {
            JSONArray discounts = server.state.getJSONArray("discounts");
            for (int i = 0; i < discounts.length(); i++) {
                if (discounts.getJSONObject(i).getString("code").equalsIgnoreCase(code)) percent = discounts.getJSONObject(i).getDouble("percent");
            }
            if (percent == 0) throw new StandInServer.Refusal("کد تخفیف معتبر نیست");
        }
        double total = total(cart);
        double discount = Math.round(total * percent / 100);
        cart.put("status", 1).put("code", "C-" + (1000 + cart.getInt("id"))).put("paid_date", today())
                .put("address_id", address.getInt("id")).put("delivery_id", delivery.getInt("id"))
                .put("discount_code", code).put("discount_price", discount)
                .put("final_price", total - discount + delivery.getDouble("price"));
        JSONArray items = cart.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject order = new JSONObject().put("user_id", user.getInt("id")).put("title", item.getString("title"))
                    .put("date", today()).put("mobile", address.getString("mobile")).put("username", user.getString("username"))
                    .put("status", 1).put("edition", 1).put("price", itemJson(item).getJSONObject("product").getDouble("price"))
                    .put("total_paid", 0).put("files", item.optJSONArray("files") == null ? new JSONArray() : item.getJSONArray("files"));
            int id = server.add("orders", order);
            order.put("code", "O-" + (1000 + id)).put("items", new JSONArray().put(new JSONObject().put("id", id)
                    .put("product_name", item.getString("title")).put("count", item.getInt("count"))
                    .put("unit", item.optString("unit", "عدد")).put("width", item.optDouble("width", 0))
                    .put("height", item.optDouble("height", 0)).put("description", item.optString("description"))
                    .put("options", item.optJSONArray("options") == null ? new JSONArray() : item.getJSONArray("options"))
                    .put("galleries", item.optJSONArray("galleries") == null ? new JSONArray() : item.getJSONArray("galleries"))));
        }
        return cartJson(server, cart);
    }
}
