/*
 * Holds one print size, either parsed from a gallery image's JSON or set by the customer, and
 * passes it between components as a Parcelable. Width and height are changed through setWidth and
 * setHeight, which keep hasDimensions true only when both are above zero. writeToParcel and the
 * parcel constructor must list the fields in the same order. selected is not among those fields,
 * so a size read back from a parcel is unselected.
 */
package com.talsatra.app.talsatra.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A print size of a banner in metres. A size of a gallery image is read only; a custom one is the
 * customer's own width and height.
 */
public class GallerySize implements Parcelable {
    public double width;
    public double height;
    /**
     * This flag is derived, not set. For example, setWidth(2) on a new size leaves it false
     * because height is still 0, and a later setHeight(1) makes it true.
     */
    public boolean hasDimensions;
    public boolean readOnly;
    public boolean selected;
    public boolean customSize;
    /** The gallery image this size is of; 0 for the customer's own file or size. */
    public int imageId;

    public GallerySize() {
    }

    static List<GallerySize> fromJson(JSONArray array, int imageId) {
        List<GallerySize> sizes = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            GallerySize size = new GallerySize();
            // A missing or non-numeric width or height becomes 0, which leaves hasDimensions
            // false.
            size.setWidth(json.optDouble("width", 0));
            size.setHeight(json.optDouble("height", 0));
            // A size without read_only counts as read only.
            size.readOnly = json.optBoolean("read_only", true);
            size.imageId = imageId;
            sizes.add(size);
        }
        return sizes;
    }

    public void setWidth(double width) {
        this.width = width;
        hasDimensions = width > 0 && height > 0;
    }

    public void setHeight(double height) {
        this.height = height;
        hasDimensions = width > 0 && height > 0;
    }

    public void setCustomSize(boolean customSize) {
        this.customSize = customSize;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    protected GallerySize(Parcel in) {
        width = in.readDouble();
        height = in.readDouble();
        hasDimensions = in.readInt() == 1;
        readOnly = in.readInt() == 1;
        customSize = in.readInt() == 1;
        imageId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(width);
        dest.writeDouble(height);
        dest.writeInt(hasDimensions ? 1 : 0);
        dest.writeInt(readOnly ? 1 : 0);
        dest.writeInt(customSize ? 1 : 0);
        dest.writeInt(imageId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GallerySize> CREATOR = new Creator<GallerySize>() {
        @Override
        public GallerySize createFromParcel(Parcel in) {
            return new GallerySize(in);
        }

        @Override
        public GallerySize[] newArray(int size) {
            return new GallerySize[size];
        }
    };
}
