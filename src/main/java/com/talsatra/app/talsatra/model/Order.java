/*
 * Fetches the user's orders and order details, asks for prices and submits orders, parsing answers
 * with fromJson. Both fetchOrders overloads and loadByStatus funnel into list, which posts to one
 * endpoint and sets listUpToDate back to true once parsing succeeds. requestPrice and submit share
 * their product, count, size, edition and options fields. The options are built by
 * ProductOptionGroup.chosen from the product's current choices.
 */
package com.talsatra.app.talsatra.model;

import android.content.ContentValues;
import android.content.Context;

import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.common.callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An order of the user with its status. Statuses: 1 waiting for accept, 2 waiting to be sent,
 * 3 cancelled, 4 in process, 5 ready to deliver, 6 waiting for payment, 7 delivered.
 */
public class Order {
    /**
     * Cleared when an order changed on the server (e.g. cancelled), so lists fetched before are
     * out of date.
     */
    public static boolean listUpToDate;

    public int id;
    public String code;
    public String title;
    public String date;
    public String deliveryDate;
    public String mobile;
    public String username;
    public int status;
    public String statusTitle;
    public int edition;
    public double price;
    public double totalPaid;
    public List<String> files = new ArrayList<>();
    /**
     * items and product start empty, and fromJson only appends to them.
     */
    public List<OrderItem> items = new ArrayList<>();
    public OrderProduct product = new OrderProduct();

    /**
     * The ordered product's option groups, whose prices tell which options are hidden.
     */
    public static class OrderProduct {
        public List<ProductOptionGroup> optionGroups = new ArrayList<>();
    }

    /**
     * The user's orders in the statuses given (comma separated; empty for all); data is a
     * List&lt;Order&gt;, newest first.
     */
    public static void fetchOrders(String statusFilter, Context context, ResultCallback callback, boolean force) {
        ContentValues params = new ContentValues();
        params.put("status", statusFilter);
        list(params, context, callback);
    }

    /**
     * Passes straight through to fetchOrders with the same filter.
     */
    public static void loadByStatus(String orderStatus, Context context, ResultCallback callback, boolean force) {
        fetchOrders(orderStatus, context, callback, force);
    }

    /**
     * One page (from 1) of the user's orders in the statuses given.
     */
    public static void fetchOrders(int page, int pageSize, String statuses, Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("status", statuses);
        // Unlike the other overload, this one adds paging fields; both reach the same list
        // endpoint.
        params.put("page", page);
        params.put("page_size", pageSize);
        list(params, context, callback);
    }

    public static void fetchOrder(int orderId, Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("order_id", orderId);
        // The detail answer is parsed by the same fromJson as the list entries, so a detail Order
        // has the same fields.
        HttpRequest.post(context, "order/detail", params, callback, result -> fromJson((JSONObject) result));
    }

    /**
     * The server's price of the product in this count and size with the options chosen so far;
     * data is a Double.
     */
    public static void requestPrice(Product product, int count, double width, double height, Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("product_id", product.id);
        params.put("count", count);
        params.put("width", width);
        params.put("height", height);
        params.put("edition", product.edition);
        params.put("options", ProductOptionGroup.chosen(product.optionGroups));
        // The answer must be a JSON number, which is widened to a double whatever numeric type it
        // arrives as; anything else fails the cast.
        HttpRequest.post(context, "order/price", params, callback, result -> ((Number) result).doubleValue());
    }

    /**
     * Puts the product, in this count and size with the options chosen so far, its uploaded files
     * and the images picked from its galleries, into the cart.
     */
    public static void submit(Product product, String title, String description, int count, double width, double height,
                              Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("product_id", product.id);
        params.put("title", title);
        params.put("description", description);
        params.put("count", count);
        params.put("width", width);
        params.put("height", height);
        params.put("edition", product.edition);
        params.put("options", ProductOptionGroup.chosen(product.optionGroups));
        // files collects the id of every entry in product.uploadedFiles. images collects the id of
        // every image in each gallery's images list, which holds the picked images, not the
        // choices.
        JSONArray files = new JSONArray(), images = new JSONArray();
        for (int i = 0; i < product.uploadedFiles.size(); i++) files.put(product.uploadedFiles.valueAt(i).id);
        for (GalleryItem gallery : product.galleries) {
            for (GalleryImage image : gallery.images) images.put(image.id);
        }
        // Both id lists travel as JSON array strings, for example [12,15], and an empty list is
        // sent as [].
        params.put("files", files.toString());
        params.put("gallery_images", images.toString());
        HttpRequest.post(context, "order/submit", params, callback, null);
    }

    private static void list(ContentValues params, Context context, ResultCallback callback) {
        HttpRequest.post(context, "order/list", params, callback, result -> {
            // listUpToDate is set only after the whole list has parsed, so a failed parse leaves
            // it unchanged.
            Object orders = HttpRequest.list(Order::fromJson).parse(result);
            listUpToDate = true;
            return orders;
        });
    }

    /**
     * getJSONObject throws JSONException when an option group or price is not an object, hence the
     * throws clause. The other fields use opt calls that fall back to 0, empty text or 0.0.
     */
    private static Order fromJson(JSONObject json) throws JSONException {
        Order order = new Order();
        order.id = json.optInt("id");
        order.code = json.optString("code");
        order.title = json.optString("title");
        order.date = json.optString("date");
        order.deliveryDate = json.optString("delivery_date");
        order.mobile = json.optString("mobile");
        order.username = json.optString("username");
        order.status = json.optInt("status");
        order.statusTitle = json.optString("status_title");
        order.edition = json.optInt("edition");
        // A missing price or total_paid becomes 0.
        order.price = json.optDouble("price", 0);
        order.totalPaid = json.optDouble("total_paid", 0);
        order.files = HttpRequest.strings(json.optJSONArray("files"));
        JSONArray items = json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            order.items.add(OrderItem.fromJson(items.optJSONObject(i)));
        }
        // Only each price's id and hidden flag are kept, and the group carries nothing else.
        JSONArray groups = json.optJSONArray("option_groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            // Groups keep the order of the JSON array.
            ProductOptionGroup group = new ProductOptionGroup();
            JSONArray prices = groups.getJSONObject(i).optJSONArray("prices");
            for (int h = 0; prices != null && h < prices.length(); h++) {
                ProductOptionPrice price = new ProductOptionPrice();
                price.id = prices.getJSONObject(h).optInt("id");
                price.hidden = prices.getJSONObject(h).optBoolean("hidden");
                group.prices.add(price);
            }
            order.product.optionGroups.add(group);
        }
        return order;
    }
}
