/*
 * Parses a product's option groups from JSON. Each group keeps its ProductOption list and a
 * ProductOptionPrice list with the same order and length, one price entry per option. chosen
 * gathers every option that has a value, across all groups, into one JSON string. The Parcelable
 * part carries groups through an Android Parcel.
 */
package com.talsatra.app.talsatra.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talsatra.app.talsatra.common.widget.form.ProductOption;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of a product's options shown as one form item (type, see FormItemFactory), with the
 * prices of its options (a hidden one is not listed in an order).
 */
public class ProductOptionGroup implements Parcelable {
    public int id;
    public int type;
    public String title;
    public List<ProductOption> options = new ArrayList<>();
    public List<ProductOptionPrice> prices = new ArrayList<>();

    public static List<ProductOptionGroup> fromJson(JSONArray array) {
        List<ProductOptionGroup> groups = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            ProductOptionGroup group = new ProductOptionGroup();
            group.id = json.optInt("id");
            group.type = json.optInt("type");
            group.title = json.optString("title");
            JSONArray options = json.optJSONArray("options");
            for (int j = 0; options != null && j < options.length(); j++) {
                JSONObject option = options.optJSONObject(j);
                // Each option is parsed with its group's JSON as well. A price entry holding the
                // option's id and hidden flag is then added at the same index.
                group.options.add(ProductOption.fromJson(option, json));
                ProductOptionPrice price = new ProductOptionPrice();
                price.id = option.optInt("id");
                price.hidden = option.optBoolean("hidden");
                group.prices.add(price);
            }
            groups.add(group);
        }
        return groups;
    }

    /** The chosen or filled options of the groups, as ProductOption.toJson gives them. */
    public static String chosen(List<ProductOptionGroup> groups) {
        // Options are collected in group order, then option order. With nothing chosen, the empty
        // list is still passed to ProductOption.toJson.
        List<ProductOption> chosen = new ArrayList<>();
        for (ProductOptionGroup group : groups) {
            for (ProductOption option : group.options) {
                if (option.value != null) chosen.add(option);
            }
        }
        return ProductOption.toJson(chosen);
    }

    /**
     * Package-private; code outside the model package gets groups from fromJson or from a Parcel.
     */
    ProductOptionGroup() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. prices is not in the parcel, so a group
     * read back has an empty prices list.
     */
    protected ProductOptionGroup(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        title = in.readString();
        options = in.createTypedArrayList(ProductOption.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeTypedList(options);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are flagged.
        return 0;
    }

    public static final Creator<ProductOptionGroup> CREATOR = new Creator<ProductOptionGroup>() {
        @Override
        public ProductOptionGroup createFromParcel(Parcel in) {
            return new ProductOptionGroup(in);
        }

        @Override
        public ProductOptionGroup[] newArray(int size) {
            return new ProductOptionGroup[size];
        }
    };
}
