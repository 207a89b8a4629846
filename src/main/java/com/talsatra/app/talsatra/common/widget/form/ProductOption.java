/*
 * Holds one option of a product's option groups. It is built either from the server's option and
 * group JSON or from a price-request form field, and the form items then fill in the customer's
 * value. toJson turns a list of options into the request body field, and getDisplayValue gives the
 * text shown back to the user. Options travel between screens as Parcelables, written and read
 * field by field in one fixed order.
 */
package com.talsatra.app.talsatra.common.widget.form;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talsatra.app.talsatra.model.FormGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One choice of an option group. It carries its group's id, type, title and required flag (the
 * server sends them once on the group), its own name and price, and the value the customer gave
 * it: the name of a chosen choice, typed text, or the keys of the uploaded files.
 */
public class ProductOption implements Parcelable {
    public int id;
    public int groupId;
    public int type;
    public String title;
    public String name;
    public double price;
    public boolean required;
    public String allowedTypes;
    /**
     * Set by the form items. A List is sent as a JSON array and shown through fileNames; a String
     * is sent and shown as it is.
     */
    public Object value;
    /** The names of the files of a file option's value. */
    public List<String> fileNames = new ArrayList<>();

    public ProductOption() {
    }

    /**
     * The group JSON supplies the group-level fields copied into every option of that group. The
     * option JSON supplies id, name, price and allowed_types.
     */
    public static ProductOption fromJson(JSONObject json, JSONObject group) {
        ProductOption option = new ProductOption();
        option.id = json.optInt("id");
        option.groupId = group.optInt("id");
        option.type = group.optInt("type");
        option.title = group.optString("title");
        option.required = group.optBoolean("required");
        option.name = json.optString("name");
        // A missing price counts as 0.
        option.price = json.optDouble("price", 0);
        // The option's own allowed_types wins. Without it the group's value is used, and without
        // both an empty string.
        option.allowedTypes = json.optString("allowed_types", group.optString("allowed_types"));
        return option;
    }

    /** A price-request form field as an option, for the form items. */
    static ProductOption from(FormGroup group) {
        ProductOption option = new ProductOption();
        option.id = group.getId();
        option.groupId = group.getGroupId();
        option.type = group.getType();
        option.title = group.getTitle();
        option.name = group.getHint();
        option.required = group.isRequired();
        return option;
    }

    /** The options with their values as the server reads them: [{"id", "value"}]. */
    public static String toJson(List<ProductOption> options) {
        // putOpt leaves out a null value, so an option the customer did not fill goes out as
        // {"id": 7}. A List value such as [k1, k2] becomes a JSON array.
        JSONArray json = new JSONArray();
        try {
            for (ProductOption option : options) {
                Object value = option.value;
                json.put(new JSONObject().put("id", option.id)
                        .putOpt("value", value instanceof List ? new JSONArray((List<?>) value) : value));
            }
        } catch (JSONException e) {
            // Rethrown unchecked, so one value org.json rejects stops the whole list rather than
            // being skipped.
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }

    public int getId() {
        return id;
    }

    public int getOptionId() {
        return id;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return title;
    }

    /** The file types an upload option takes; the file chooser shows it as its title. */
    public String getAllowedTypes() {
        return allowedTypes;
    }

    public String getChoices() {
        return allowedTypes;
    }

    public Object getValue() {
        return value;
    }

    /** Typed text as typed; for a choice its name; for files their names. */
    public String getDisplayValue() {
        // Files are shown through fileNames, not through the keys held in value, so both lists
        // must be filled together. Any value that is neither a List nor a String, null included,
        // falls back to name.
        if (value instanceof List) return TextUtils.join("، ", fileNames);
        return value instanceof String ? (String) value : name;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; the boolean travels as 1 or
     * 0.
     */
    protected ProductOption(Parcel in) {
        id = in.readInt();
        groupId = in.readInt();
        type = in.readInt();
        title = in.readString();
        name = in.readString();
        price = in.readDouble();
        required = in.readInt() == 1;
        allowedTypes = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must be read at the same place in the Parcel constructor.
        dest.writeInt(id);
        dest.writeInt(groupId);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(name);
        dest.writeDouble(price);
        dest.writeInt(required ? 1 : 0);
        dest.writeString(allowedTypes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProductOption> CREATOR = new Creator<ProductOption>() {
        @Override
        public ProductOption createFromParcel(Parcel in) {
            return new ProductOption(in);
        }

        @Override
        public ProductOption[] newArray(int size) {
            return new ProductOption[size];
        }
    };
}
