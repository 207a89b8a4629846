/*
 * Holds a product at two levels of detail. fromJson reads only the summary fields of category
 * rows, while load posts the id and parse fills the whole order form. The order screen then
 * changes that same instance in place: toggleOption and setOptionUpload set option values,
 * setUploadedFile records uploads and setDimension records the size. calculatePrice and the
 * validate methods read that state back, so pricing and validation only mean something on an
 * instance that came from load.
 */
package com.talsatra.app.talsatra.model;

import android.content.ContentValues;
import android.content.Context;
import android.util.SparseArray;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.common.widget.form.ProductOption;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A product of the shop: in a category row (id, title, type, image) and, loaded with load, the
 * whole order form (sizes in cm, count fields, options, files, galleries). The price of an order is
 * price per square metre times the area and the size's scale, plus the chosen options' prices,
 * times the count and the edition.
 */
public class Product {
    public int id;
    public String title;
    public int type;
    public String image;

    public String name;
    public String description;
    public String htmlDescription;
    public int status;
    public int categoryId;
    public double price;
    public float depositPercent;
    public int sizeType;
    public boolean sizeHidden;
    public boolean predefinedSizesOnly;
    public boolean applyMinimumSize;
    public double fixedWidth, fixedHeight;
    public double minWidth, minHeight;
    public double maxWidth, maxHeight;
    public double standardWidth, standardHeight;
    public double width, height;
    public boolean hasEdition;
    /**
     * Starts at 1; parse does not set it, and calculatePrice uses its edition argument rather than
     * this field.
     */
    public int edition = 1;
    public String countLabel;
    public String templateFilePath;
    public List<CountField> countFields = new ArrayList<>();
    public List<Dimension> dimensions = new ArrayList<>();
    public List<FileOption> fileOptions = new ArrayList<>();
    public List<GalleryItem> galleries = new ArrayList<>();
    public List<ProductOptionGroup> optionGroups = new ArrayList<>();
    /** The uploaded file of each file option, by the option's id. */
    public SparseArray<ImageUploadResult> uploadedFiles = new SparseArray<>();

    /**
     * Reads only id, title, type and image of each element, so every order-form field stays at its
     * default. A null array gives an empty list.
     */
    static List<Product> fromJson(JSONArray array) {
        List<Product> products = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            Product product = new Product();
            product.id = json.optInt("id");
            product.title = json.optString("title");
            product.type = json.optInt("type");
            product.image = json.optString("image");
            products.add(product);
        }
        return products;
    }

    /**
     * Casts the response data to a JSON object and reads every field. Each nested list is built by
     * its own type's fromJson, which gets null when the key is absent.
     */
    private static Product parse(Object result) {
        JSONObject json = (JSONObject) result;
        Product product = new Product();
        product.id = json.optInt("id");
        product.title = json.optString("title");
        product.type = json.optInt("type");
        product.image = json.optString("image");
        product.name = json.optString("name");
        product.description = json.optString("description");
        product.htmlDescription = json.optString("html_description");
        product.status = json.optInt("status");
        product.categoryId = json.optInt("category_id");
        product.price = json.optDouble("price", 0);
        // Narrowed to float; a missing key gives 0.
        product.depositPercent = (float) json.optDouble("deposit_percent", 0);
        product.sizeType = json.optInt("size_type");
        product.sizeHidden = json.optBoolean("size_hidden");
        product.predefinedSizesOnly = json.optBoolean("predefined_sizes_only");
        product.applyMinimumSize = json.optBoolean("apply_minimum_size");
        product.fixedWidth = json.optDouble("fixed_width", 0);
        product.fixedHeight = json.optDouble("fixed_height", 0);
        product.minWidth = json.optDouble("min_width", 0);
        product.minHeight = json.optDouble("min_height", 0);
        product.maxWidth = json.optDouble("max_width", 0);
        product.maxHeight = json.optDouble("max_height", 0);
        product.standardWidth = json.optDouble("standard_width", 0);
        product.standardHeight = json.optDouble("standard_height", 0);
        product.hasEdition = json.optBoolean("has_edition");
        product.countLabel = json.optString("count_label");
        product.templateFilePath = json.optString("template_file_path");
        product.countFields = CountField.fromJson(json.optJSONArray("count_fields"));
        product.dimensions = Dimension.fromJson(json.optJSONArray("dimensions"));
        product.fileOptions = FileOption.fromJson(json.optJSONArray("file_options"));
        product.galleries = GalleryItem.fromJson(json.optJSONArray("galleries"));
        product.optionGroups = ProductOptionGroup.fromJson(json.optJSONArray("option_groups"));
        return product;
    }

    /** data is the Product with its order form. */
    public static void load(int productId, Context context, ResultCallback callback) {
        ContentValues params = new ContentValues();
        params.put("product_id", productId);
        HttpRequest.post(context, "product/get", params, callback, Product::parse);
    }

    /**
     * count is the number typed in, or for a count list the id of the chosen row, whose count is
     * then taken.
     */
    public double calculatePrice(double width, double height, int count, int edition, double scale, Context context) {
        // Only the first count field decides. When it is a list (type 2), count is taken as a row
        // id and replaced by that row's count. If no row has that id, the id itself is used as the
        // count.
        if (countFields.size() > 0 && countFields.get(0).type == 2) {
            for (CountOption option : countFields.get(0).options) {
                if (option.id == count) count = option.count;
            }
        }
        // Sizes are in cm, so dividing cm² by 10000 gives square metres. For example, price 120000
        // with 100 × 50 cm and scale 1 gives 600000. One chosen option priced 20000 makes 620000,
        // and count 3 with edition 2 gives 3720000.
        double total = price * width * height / 10000 * scale;
        for (ProductOptionGroup group : optionGroups) {
            for (ProductOption option : group.options) {
                // An option counts as chosen when its value is not null, the same test used by
                // validateOptions and ProductOptionGroup.chosen.
                if (option.value != null) total += option.price;
            }
        }
        // Editions of 0 or below are priced as 1.
        return total * count * Math.max(edition, 1);
    }

    /** A choice of an option group was taken (its value kept) or dropped. */
    public void toggleOption(int optionId, boolean availability, Object value) {
        ProductOption option = findOption(optionId);
        // An unknown id is ignored. Dropping a choice sets the value to null, which removes the
        // option's price from calculatePrice and makes it count as unchosen.
        if (option != null) option.value = availability ? value : null;
    }

    public void setOptionUpload(int optionId, boolean uploaded, Object data) {
        // A failed or removed upload (uploaded false) clears the option the same way as dropping a
        // choice.
        toggleOption(optionId, uploaded, data);
    }

    public void setUploadedFile(int fileOptionId, ImageUploadResult result) {
        // A later upload for the same file option replaces the earlier result.
        uploadedFiles.put(fileOptionId, result);
    }

    /**
     * Takes whole numbers even though the fields are double. The stored size is not read by
     * calculatePrice, which gets width and height as arguments.
     */
    public void setDimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Every required file must be uploaded; the first missing one is told. */
    public boolean validateFiles(Context context) {
        for (FileOption option : fileOptions) {
            // Stops at the first required file that has no upload, putting its title into the
            // error string.
            if (option.required && uploadedFiles.get(option.id) == null) {
                UiUtils.showToast(context, String.format(context.getString(R.string.error_file_required), option.title));
                return false;
            }
        }
        return true;
    }

    /** Every required gallery must have a chosen image. */
    public boolean validateGalleries(Context context) {
        for (GalleryItem gallery : galleries) {
            if (gallery.required && gallery.images.isEmpty()) {
                UiUtils.showToast(context, String.format(context.getString(R.string.error_gallery_required), gallery.title));
                return false;
            }
        }
        return true;
    }

    /** Every required option group must have a chosen or filled option. */
    public boolean validateOptions(Context context) {
        for (ProductOptionGroup group : optionGroups) {
            // A group is required when any of its options is required, and satisfied when any
            // option has a value. A group without options always passes.
            boolean required = false, chosen = false;
            for (ProductOption option : group.options) {
                required |= option.required;
                chosen |= option.value != null;
            }
            if (required && !chosen) {
                UiUtils.showToast(context, String.format(context.getString(R.string.error_option_required), group.title));
                return false;
            }
        }
        return true;
    }

    /**
     * Searches every group in order and returns the first option with the id, or null when none
     * has it.
     */
    private ProductOption findOption(int optionId) {
        for (ProductOptionGroup group : optionGroups) {
            for (ProductOption option : group.options) {
                if (option.id == optionId) return option;
            }
        }
        return null;
    }
}
