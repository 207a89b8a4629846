package com.talsatra.app.talsatra.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.model.GalleryImage;
import com.talsatra.app.talsatra.ui.holder.GalleryImageHolder;
import com.squareup.picasso.e_2;
import com.squareup.picasso.u;

import java.util.List;

public class GalleryImageAdapter extends RecyclerView.g_2<GalleryImageHolder> {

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
	public GalleryImageHolder p(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.gallery_image_item, parent, false);
		GalleryImageHolder holder = new GalleryImageHolder(view);

		return holder;
	}

	@Override
	public void n(final GalleryImageHolder holder, int position) {
		final GalleryImage image = images.get(position);

		// Both views are hidden on each bind and made visible only in b() below. If a(Exception)
		// runs instead, the row stays blank.
		holder.imageView.setVisibility(View.INVISIBLE);
		holder.placeholderView.setVisibility(View.INVISIBLE);
		holder.a.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener is optional. When it is null, taps are ignored.
				if (listener != null) {
					listener.onImageClick(holder.n());
				}
			}
		});

		u.h().l("https://app.example/" + image.path)
				.h(holder.imageView, new e_2() {
					@Override
					public void a(Exception e) {

					}

					@Override
					public void b() {
						holder.imageView.setVisibility(View.VISIBLE);
						holder.placeholderView.setVisibility(View.VISIBLE);
					}
				});
	}

	public void setImages(List<GalleryImage> images) {
		// The list reference is kept, not copied, so later changes made by the caller show on the
		// next bind.
		this.images = images;

		h();
	}

	@Override
	public int c() {
		return images.size();
	}


}
