/*
 * Lists gallery images in a RecyclerView, loading each one through Picasso from the file host
 * joined with the image's path. A tap on a row reports its current adapter position to the
 * optional listener. setImages replaces the list and redraws all rows.
 */
package com.talsatra.app.talsatra.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.config.ApiConstants;
import com.talsatra.app.talsatra.model.GalleryImage;
import com.talsatra.app.talsatra.ui.holder.GalleryImageHolder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GalleryImageAdapter extends RecyclerView.Adapter<GalleryImageHolder> {

	public interface OnImageClickListener {
		void onImageClick(int position);
	}


	private List<GalleryImage> images;
	private OnImageClickListener listener;

	public GalleryImageAdapter(List<GalleryImage> images, OnImageClickListener listener) {
		this.images = images;
		this.listener = listener;
	}

	@Override
	public GalleryImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.gallery_image_item, parent, false);
		GalleryImageHolder holder = new GalleryImageHolder(view);

		return holder;
	}

	@Override
	public void onBindViewHolder(final GalleryImageHolder holder, int position) {
		final GalleryImage image = images.get(position);

		// Both views are hidden on each bind and made visible only in onSuccess() below. If onError
		// runs instead, the row stays blank.
		holder.imageView.setVisibility(View.INVISIBLE);
		holder.placeholderView.setVisibility(View.INVISIBLE);
		// A new listener is set on each bind, so a recycled row reports its own position; with no
		// listener the tap is ignored.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onImageClick(holder.getAdapterPosition());
				}
			}
		});

		// The URL is FILE_HOST followed directly by image.path, with no separator added here.
		Picasso.get().load(ApiConstants.FILE_HOST + image.path)
				.into(holder.imageView, new Callback() {
					@Override
					public void onError(Exception e) {

					}

					@Override
					public void onSuccess() {
						holder.imageView.setVisibility(View.VISIBLE);
						holder.placeholderView.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Replaces the list reference and redraws every row; later changes to the passed list show
	 * only after another notify call.
	 */
	public void setImages(List<GalleryImage> images) {
		this.images = images;

		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return images.size();
	}


}
