package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The stand-in server's price list (not the real server). Price categories nest by parent_id; an
 * entry of a category names a product, whose title and price it shows, with type 2 for a banner
 * product, and may link a static page (page_id, sent as the Base64 id the app's links carry) or an
 * address on the company's site (link). The price-list file the settings name is served from
 * standin/files like every "uploads/" path.
 */
class PriceEndpoints {

    static void register(final StandInServer server) {
        server.register("pricelist/categories", form -> {
            int parentId = Integer.parseInt(form.getOrDefault("category_id", "0"));
            JSONArray categories = server.state.getJSONArray("price_categories");
            JSONArray result = new JSONArray();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                if (category.getInt("parent_id") != parentId) continue;
                boolean hasSubcategories = false;
                for (int j = 0; j < categories.length(); j++) {
                    hasSubcategories |= categories.getJSONObject(j).getInt("parent_id") == category.getInt("id");
                }
                result.put(new JSONObject().put("id", category.getInt("id")).put("title", category.getString("title"))
                        .put("has_subcategories", hasSubcategories));
            }
            return result;
        });
        server.register("pricelist/prices", form -> {
            int categoryId = Integer.parseInt(form.getOrDefault("category_id", "0"));
            if (server.find("price_categories", categoryId) == null) {
                throw new StandInServer.Refusal("دسته‌بندی مورد نظر یافت نشد");
            }
            JSONArray entries = server.state.getJSONArray("price_entries");
            JSONArray result = new JSONArray();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                if (entry.getInt("category_id") != categoryId) continue;
                JSONObject product = server.find("products", entry.getInt("product_id"));
                String link = !entry.has("page_id") ? entry.optString("link") : "/static-pages/view?id="
                        + Base64.getEncoder().encodeToString(String.valueOf(entry.getInt("page_id")).getBytes(StandardCharsets.UTF_8));
                result.put(new JSONObject().put("id", product.getInt("id")).put("type", entry.getInt("type"))
                        .put("title", product.getString("title")).put("price", product.getDouble("price"))
                        .put("link", link));
            }
            return result;
        });
    }
}
