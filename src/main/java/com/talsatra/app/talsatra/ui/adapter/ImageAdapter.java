/*
 * Shows a row of thumbnails whose paths are relative to ApiConstants.FILE_HOST, loaded with
 * Picasso. Taps call an ImageClickListener, which decides what to do. GalleryAdapter is one such
 * use.
 */
package com.talsatra.app.talsatra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.config.ApiConstants;

import java.util.List;

/**
 * A row of images given by their paths on the file host; a tap hands the path to the listener.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {
    private Context context;
    private List<String> urls;
    /**
     * Called with the relative path, not the full URL, so callers add the host themselves.
     */
    private ImageClickListener listener;

    public ImageAdapter(Context context, List<String> urls, ImageClickListener listener) {
        this.context = context;
        this.urls = urls;
        this.listener = listener;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        final String url = urls.get(position);
        // Each image is scaled to 200 by 200 pixels and cropped from the center. Every thumbnail
        // is square whatever the source shape.
        Picasso.get().load(ApiConstants.FILE_HOST + url).resize(200, 200).centerCrop().into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is captured at bind time, so a recycled row reports the image it now
                // shows.
                listener.onImageClick(url);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; there is no null check here.
        return urls.size();
    }

    public interface ImageClickListener {
        void onImageClick(String url);
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ImageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.item_image_img);
        }
    }
}
