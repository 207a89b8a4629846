/*
 * Parses gallery images from JSON and carries them between Android components as a Parcelable.
 * fromJson hands each image's id down to its sizes, so every GallerySize knows which image it
 * belongs to. The parcel constructor reads the fields in exactly the order writeToParcel writes
 * them: id, path, then the typed list of sizes.
 */
package com.talsatra.app.talsatra.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An image of a gallery (path on the file host) with the sizes it can be printed in.
 */
public class GalleryImage implements Parcelable {
    public int id;
    public String path;
    public List<GallerySize> sizes = new ArrayList<>();

    static List<GalleryImage> fromJson(JSONArray array) {
        List<GalleryImage> images = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            GalleryImage image = new GalleryImage();
            image.id = json.optInt("id");
            image.path = json.optString("path");
            // Passing image.id here is what fills GallerySize.imageId, so it must come after the
            // id is read or every size would get 0.
            image.sizes = GallerySize.fromJson(json.optJSONArray("sizes"), image.id);
            images.add(image);
        }
        return images;
    }

    /**
     * Package-private, so outside this package images come only from fromJson or from a parcel.
     */
    GalleryImage() {
    }

    protected GalleryImage(Parcel in) {
        id = in.readInt();
        path = in.readString();
        sizes = in.createTypedArrayList(GallerySize.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeTypedList(sizes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GalleryImage> CREATOR = new Creator<GalleryImage>() {
        @Override
        public GalleryImage createFromParcel(Parcel in) {
            return new GalleryImage(in);
        }

        @Override
        public GalleryImage[] newArray(int size) {
            return new GalleryImage[size];
        }
    };
}
