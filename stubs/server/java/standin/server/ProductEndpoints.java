package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * A stand-in for the print shop's server (not the real one): a product's order form, its price,
 * the files sent with an order (kept in memory, state "uploads") and putting the order, with the
 * addresses of its files and gallery images, into the cart; the same for a banner (the banner wizard).
 */
class ProductEndpoints {

    static void register(final StandInServer server) {
        server.register("product/get", form -> product(server, form));
        server.register("order/price", form -> price(product(server, form), form));
        server.register("order/submit", form -> submit(server, form));
        server.register("product/file/upload", form -> {
            JSONObject product = product(server, form);
            int fileOptionId = Integer.parseInt(form.getOrDefault("file_option_id", "0"));
            if (StandInServer.find(product.optJSONArray("file_options"), fileOptionId) == null) throw new StandInServer.Refusal("این فایل برای این محصول تعریف نشده است");
            if (form.containsKey("width") && (num(form, "width") <= 0 || num(form, "height") <= 0)) {
                throw new StandInServer.Refusal("ابعاد سفارش را وارد کنید");
            }
            return upload(server, form, new JSONObject().put("file_option_id", fileOptionId));
        });
        server.register("option/file/upload", form -> {
            option(product(server, form), Integer.parseInt(form.getOrDefault("option_id", "0")));
            return upload(server, form, new JSONObject().put("option_id", Integer.parseInt(form.get("option_id")))
                    .put("attachment_id", form.getOrDefault("attachment_id", "")));
        });
        server.register("option/file/remove", form -> {
            JSONArray uploads = server.state.optJSONArray("uploads");
            for (int i = 0; uploads != null && i < uploads.length(); i++) {
                JSONObject upload = uploads.getJSONObject(i);
                if (upload.optString("attachment_id").equals(form.get("file_key"))
                        && String.valueOf(upload.optInt("option_id")).equals(form.get("option_id"))) {
                    uploads.remove(i);
                    return true;
                }
            }
            return false;
        });
        server.register("banner/product", form -> product(server, form));
        server.register("banner/galleries", form -> {
            JSONArray galleries = product(server, form).optJSONArray("galleries");
            return galleries == null ? new JSONArray() : galleries;
        });
        server.register("banner/upload", form -> {
            JSONObject product = product(server, form);
            byte[] data = file(form);
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            // An image is printed at 1 mm a pixel; of another file (a PDF) the customer gives the size.
            JSONObject upload = upload(server, form, new JSONObject());
            return new JSONObject().put("product_code", "B-" + upload.getInt("id"))
                    .put("width", image == null ? 0 : image.getWidth() / 1000.0)
                    .put("height", image == null ? 0 : image.getHeight() / 1000.0)
                    .put("custom_size", image == null || product.optBoolean("editable"));
        });
        server.register("banner/price", form -> bannerPrice(product(server, form), form));
        server.register("banner/cart/add", form -> {
            JSONObject user = server.user(form);
            JSONObject product = product(server, form);
            JSONObject price = bannerPrice(product, form);
            int count = (int) num(form, "count");
            JSONObject row = new JSONObject().put("product_id", product.getInt("id")).put("title", product.getString("title"))
                    .put("count", count).put("unit_price", price.getDouble("total_price") / count)
                    .put("width", num(form, "width")).put("height", num(form, "height"))
                    .put("description", form.getOrDefault("title", "") + " " + form.getOrDefault("description", ""))
                    .put("options", optionRows(product, form)).put("files", new JSONArray())
                    .put("direction", (int) num(form, "direction"));
            String code = form.getOrDefault("product_code", "");
            JSONObject file = code.startsWith("B-") ? server.find("uploads", Integer.parseInt(code.substring(2))) : null;
            if (file != null) row.getJSONArray("files").put(file.getString("url"));
            int image = (int) num(form, "gallery_image_id");
            if (image > 0) row.getJSONArray("files").put(galleryImage(product, image));
            if (price.getDouble("deposit_amount") > 0) row.put("deposit_percent", product.getDouble("deposit_percent"));
            return CartEndpoints.addItem(server, user, row);
        });
    }

    private static JSONObject product(StandInServer server, Map<String, String> form) throws Exception {
        JSONObject product = server.find("products", Integer.parseInt(form.getOrDefault("product_id", "0")));
        if (product == null) throw new StandInServer.Refusal("محصول مورد نظر یافت نشد");
        return product;
    }

    /**
     * As the app prices it: price a square metre times the area (cm, raised to the minimum when the
     * product says so) and the size's scale, plus the chosen options, times the count (a count list
     * row gives its count) and the edition.
     */
    private static double price(JSONObject product, Map<String, String> form) throws Exception {
        double width = num(form, "width"), height = num(form, "height"), scale = 1;
        JSONArray dimensions = product.optJSONArray("dimensions");
        for (int i = 0; dimensions != null && i < dimensions.length(); i++) {
            JSONObject dimension = dimensions.getJSONObject(i);
            if (dimension.getDouble("width") == width && dimension.getDouble("height") == height) scale = dimension.optDouble("scale", 1);
        }
        if (product.optBoolean("apply_minimum_size")) {
            width = Math.max(product.optDouble("min_width", 0), width);
            height = Math.max(product.optDouble("min_height", 0), height);
        }
        double total = product.optDouble("price", 0) * width * height / 10000 * scale;
        Set<Integer> chosen = chosen(form);
        JSONArray groups = product.optJSONArray("option_groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONArray options = groups.getJSONObject(i).getJSONArray("options");
            for (int h = 0; h < options.length(); h++) {
                if (chosen.contains(options.getJSONObject(h).getInt("id"))) total += options.getJSONObject(h).optDouble("price", 0);
            }
        }
        return total * count(product, form) * Math.max((int) num(form, "edition"), 1);
    }

    private static JSONObject submit(StandInServer server, Map<String, String> form) throws Exception {
        JSONObject user = server.user(form);
        JSONObject product = product(server, form);
        if (product.optInt("status") == 3) throw new StandInServer.Refusal("سفارش این محصول فعلا ممکن نیست");
        if (form.getOrDefault("title", "").trim().isEmpty()) throw new StandInServer.Refusal("عنوان سفارش را وارد کنید");
        if (num(form, "width") <= 0 || num(form, "height") <= 0) throw new StandInServer.Refusal("ابعاد سفارش را وارد کنید");
        int count = count(product, form);
        if (count < 1) throw new StandInServer.Refusal("تعداد را وارد کنید");
        double total = price(product, form);
        JSONObject row = new JSONObject().put("product_id", product.getInt("id")).put("title", product.getString("title"))
                .put("count", count).put("unit_price", total / count)
                .put("width", num(form, "width")).put("height", num(form, "height"))
                .put("description", form.get("title") + " " + form.getOrDefault("description", ""))
                .put("options", optionRows(product, form)).put("files", new JSONArray());
        JSONArray uploads = new JSONArray(form.getOrDefault("files", "[]")), images = new JSONArray(form.getOrDefault("gallery_images", "[]"));
        for (int i = 0; i < uploads.length(); i++) {
            JSONObject upload = server.find("uploads", uploads.getInt(i));
            if (upload == null || upload.getInt("product_id") != product.getInt("id")) throw new StandInServer.Refusal("فایل سفارش یافت نشد");
            row.getJSONArray("files").put(upload.getString("url"));
        }
        for (int i = 0; i < images.length(); i++) row.getJSONArray("files").put(galleryImage(product, images.getInt(i)));
        if (product.optDouble("deposit_percent", 0) > 0) row.put("deposit_percent", product.getDouble("deposit_percent"));
        return CartEndpoints.addItem(server, user, row);
    }

    /**
     * The banner's prices: print (price a square metre times the area, metres, and the count), the
     * waste up to one square metre, punches and hems by their count a side, white margins by their
     * cm a side, the other options; the total and the deposit.
     */
    private static JSONObject bannerPrice(JSONObject product, Map<String, String> form) throws Exception {
        double area = num(form, "width") * num(form, "height");
        int count = (int) num(form, "count");
        if (area <= 0 || count < 1) throw new StandInServer.Refusal("ابعاد و تعداد سفارش را وارد کنید");
        double rate = product.optDouble("price", 0);
        double punch = sides(product, new JSONObject(form.getOrDefault("punch", "{}")), "key_banner_punch") * count;
        double white = sides(product, new JSONObject(form.getOrDefault("white", "{}")), "key_banner_white") * count;
        JSONObject lifaSides = new JSONObject();
        JSONArray lifa = new JSONArray(form.getOrDefault("lifa", "[]"));
        for (int i = 0; i < lifa.length(); i++) lifaSides.put(String.valueOf(lifa.getInt(i)), 1);
        double hem = sides(product, lifaSides, "key_banner_lifa") * count;
        double other = 0;
        Set<Integer> chosen = chosen(form);
        JSONArray groups = product.optJSONArray("option_groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONArray options = groups.getJSONObject(i).getJSONArray("options");
            for (int h = 0; h < options.length(); h++) {
                if (chosen.contains(options.getJSONObject(h).getInt("id"))) other += options.getJSONObject(h).optDouble("price", 0) * count;
            }
        }
        double print = rate * area * count, waste = area < 1 ? rate * (1 - area) * count : 0;
        double total = print + waste + punch + white + hem + other;
        return new JSONObject().put("print_price", print).put("useless_price", waste).put("punch_price", punch)
                .put("white_price", white).put("lifa_price", hem).put("other_price", other).put("total_price", total)
                .put("deposit_amount", total * product.optDouble("deposit_percent", 0) / 100);
    }

    /** The price of the amounts a side (side id -> amount) of the banner's sides of this type. */
    private static double sides(JSONObject product, JSONObject amounts, String type) throws Exception {
        double sum = 0;
        JSONArray banners = product.optJSONArray("banners");
        for (int i = 0; banners != null && i < banners.length(); i++) {
            JSONObject side = banners.getJSONObject(i);
            if (side.getString("type").equals(type)) sum += side.optDouble("price", 0) * amounts.optInt(String.valueOf(side.getInt("id")));
        }
        return sum;
    }

    /** The count typed in, or for a count list the count of the chosen row (its id is sent). */
    private static int count(JSONObject product, Map<String, String> form) throws Exception {
        int count = (int) num(form, "count");
        JSONArray fields = product.optJSONArray("count_fields");
        if (fields != null && fields.length() > 0 && fields.getJSONObject(0).optInt("type") == 2) {
            JSONObject row = StandInServer.find(fields.getJSONObject(0).getJSONArray("options"), count);
            count = row == null ? 0 : row.getInt("count");
        }
        return count;
    }

    private static Set<Integer> chosen(Map<String, String> form) throws Exception {
        Set<Integer> ids = new HashSet<>();
        JSONArray options = new JSONArray(form.getOrDefault("options", "[]"));
        for (int i = 0; i < options.length(); i++) ids.add(options.getJSONObject(i).getInt("id"));
        return ids;
    }

    /** The chosen options as the order shows them: group title and the option's name or text. */
    private static JSONArray optionRows(JSONObject product, Map<String, String> form) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray options = new JSONArray(form.getOrDefault("options", "[]"));
        for (int i = 0; i < options.length(); i++) {
            JSONObject chosen = options.getJSONObject(i);
            JSONObject[] found = option(product, chosen.getInt("id"));
            Object value = chosen.opt("value");
            rows.put(new JSONObject().put("option_id", chosen.getInt("id")).put("label", found[0].getString("title"))
                    .put("type", found[0].getInt("type"))
                    .put("value", value instanceof String ? value : found[1].optString("name")));
        }
        return rows;
    }

    /** The path of the image with this id in the product's galleries: a product's choices, a banner's images. */
    private static String galleryImage(JSONObject product, int imageId) throws Exception {
        JSONArray galleries = product.optJSONArray("galleries");
        for (int i = 0; galleries != null && i < galleries.length(); i++) {
            for (String key : new String[]{"choices", "images"}) {
                JSONObject image = StandInServer.find(galleries.getJSONObject(i).optJSONArray(key), imageId);
                if (image != null) return image.getString("path");
            }
        }
        throw new StandInServer.Refusal("تصویر انتخاب شده یافت نشد");
    }

    /** {group, option} of the product's option with this id. */
    private static JSONObject[] option(JSONObject product, int optionId) throws Exception {
        JSONArray groups = product.optJSONArray("option_groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject option = StandInServer.find(groups.getJSONObject(i).getJSONArray("options"), optionId);
            if (option != null) return new JSONObject[]{groups.getJSONObject(i), option};
        }
        throw new StandInServer.Refusal("این گزینه برای این محصول تعریف نشده است");
    }

    /** Keeps the posted file in memory; the answer is its id and the url it is kept under. */
    private static JSONObject upload(StandInServer server, Map<String, String> form, JSONObject upload) throws Exception {
        byte[] data = file(form);
        String name = form.getOrDefault("file_name", "file");
        upload.put("product_id", Integer.parseInt(form.get("product_id"))).put("name", name)
                .put("mime_type", form.getOrDefault("mime_type", "")).put("size", data.length)
                .put("data", form.get("file"));
        int id = server.add("uploads", upload);
        upload.put("url", "uploads/files/" + id + "/" + name);
        return new JSONObject().put("id", id).put("url", upload.getString("url"));
    }

    private static byte[] file(Map<String, String> form) throws Exception {
        byte[] data = Base64.getDecoder().decode(form.getOrDefault("file", ""));
        if (data.length == 0) throw new StandInServer.Refusal("فایلی ارسال نشده است");
        return data;
    }

    private static double num(Map<String, String> form, String key) {
        try {
            return Double.parseDouble(form.getOrDefault(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
