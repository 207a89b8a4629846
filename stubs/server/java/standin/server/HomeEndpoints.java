package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the print shop's server (not the real one): home (slides, menu strip), the
 * product categories, the user's notifications and push id, and feedback.
 */
class HomeEndpoints {

    static void register(final StandInServer server) {
        server.register("home/sliders", form -> {
            JSONArray slides = new JSONArray();
            for (JSONObject slide : items(server, "sliders")) {
                slides.put(new JSONObject().put("image_url", slide.getString("image")).put("action_type", slide.getInt("action_type"))
                        .put("target_id", slide.getInt("target_id")).put("title", slide.getString("title")).put("link", slide.getString("link")));
            }
            return slides;
        });
        server.register("home/data", form -> {
            int[] counts = new int[5];
            for (JSONObject page : items(server, "pages")) counts[page.getInt("type")]++;
            JSONArray menu = new JSONArray();
            for (JSONObject item : items(server, "menu_items")) {
                JSONObject page = server.find("pages", item.getInt("page_id"));
                menu.put(new JSONObject().put("id", page.getInt("id")).put("type", page.getInt("type")).put("title", item.getString("title")));
            }
            return new JSONObject().put("articles_count", counts[2]).put("news_count", counts[3])
                    .put("templates_count", counts[4]).put("menu_items", menu);
        });
        server.register("category/list", form -> {
            JSONArray result = new JSONArray();
            for (JSONObject category : children(server, 0)) {
                JSONArray children = new JSONArray(), products = products(server, category.getInt("id"));
                for (JSONObject child : children(server, category.getInt("id"))) {
                    children.put(child);
                    JSONArray more = products(server, child.getInt("id"));
                    for (int i = 0; i < more.length(); i++) products.put(more.get(i));
                }
                result.put(new JSONObject(category.toString()).put("children", children).put("products", products));
            }
            return result;
        });
        server.register("category/content", form -> {
            int id = Integer.parseInt(form.getOrDefault("category_id", "0"));
            if (server.find("categories", id) == null) throw new StandInServer.Refusal("دسته‌بندی مورد نظر یافت نشد");
            return new JSONObject().put("categories", new JSONArray(children(server, id))).put("products", products(server, id));
        });
        server.register("category/path", form -> {
            JSONArray path = new JSONArray();
            JSONObject category = server.find("categories", Integer.parseInt(form.getOrDefault("category_id", "0")));
            for (; category != null; category = server.find("categories", category.getInt("parent_id"))) {
                JSONArray above = new JSONArray().put(category);
                for (int i = 0; i < path.length(); i++) above.put(path.get(i));
                path = above;
            }
            return path;
        });
        server.register("notification/count", form -> {
            int count = 0;
            for (JSONObject notification : notifications(server, form)) if (!notification.getBoolean("seen")) count++;
            return count;
        });
        server.register("notification/list", form -> {
            JSONArray list = new JSONArray();
            for (JSONObject notification : notifications(server, form)) {
                list.put(new JSONObject(notification.toString()));
                notification.put("seen", true);
            }
            return list;
        });
        server.register("notification/register", form -> {
            String pushId = form.getOrDefault("push_id", "");
            if (pushId.isEmpty()) throw new StandInServer.Refusal("شناسه دستگاه خالی است");
            int userId = form.containsKey("token") ? server.user(form).getInt("id") : 0;
            for (JSONObject device : items(server, "devices")) {
                if (device.getString("push_id").equals(pushId)) return device.put("user_id", userId).getInt("id");
            }
            return server.add("devices", new JSONObject().put("push_id", pushId).put("user_id", userId));
        });
        server.register("feedback/send", form -> {
            JSONObject user = server.user(form);
            if (!user.optBoolean("email_confirmed", true)) {
                throw new StandInServer.Refusal(403, "ابتدا ایمیل خود را تایید کنید", user.getString("email"));
            }
            String description = form.getOrDefault("description", "").trim();
            if (description.isEmpty()) throw new StandInServer.Refusal("متن نظر را وارد کنید");
            return server.add("feedbacks", new JSONObject().put("user_id", user.getInt("id")).put("title", form.getOrDefault("title", ""))
                    .put("description", description).put("file_name", form.getOrDefault("file_name", ""))
                    .put("file_size", java.util.Base64.getDecoder().decode(form.getOrDefault("file", "")).length));
        });
    }

    static List<JSONObject> items(StandInServer server, String list) {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = server.state.optJSONArray(list);
        for (int i = 0; array != null && i < array.length(); i++) items.add(array.optJSONObject(i));
        return items;
    }

    private static List<JSONObject> children(StandInServer server, int parentId) throws Exception {
        List<JSONObject> children = new ArrayList<>();
        for (JSONObject category : items(server, "categories")) if (category.getInt("parent_id") == parentId) children.add(category);
        return children;
    }

    private static JSONArray products(StandInServer server, int categoryId) throws Exception {
        JSONArray products = new JSONArray();
        for (JSONObject product : items(server, "products")) {
            if (product.getInt("category_id") == categoryId) {
                products.put(new JSONObject().put("id", product.getInt("id")).put("title", product.getString("title"))
                        .put("type", product.getInt("type")).put("image", product.optString("image")));
            }
        }
        return products;
    }

    private static List<JSONObject> notifications(StandInServer server, Map<String, String> form) throws Exception {
        int userId = server.user(form).getInt("id");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject notification : items(server, "notifications")) if (notification.getInt("user_id") == userId) list.add(0, notification);
        return list;
    }
}
