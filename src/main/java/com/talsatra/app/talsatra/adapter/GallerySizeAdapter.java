/*
 * Shows the available gallery sizes as a single-choice list, each row labelled with width then
 * height. The selection lives in each GallerySize's selected flag. A tap clears every flag, sets
 * the tapped one, hands that size to the listener and redraws. setSizes swaps in a new list.
 */
package com.talsatra.app.talsatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.model.GallerySize;
import com.talsatra.app.talsatra.ui.holder.GallerySizeHolder;

import java.util.List;
import java.util.Locale;

public class GallerySizeAdapter extends RecyclerView.Adapter<GallerySizeHolder> {

	public interface OnSizeSelectedListener {
		void onSizeSelected(GallerySize gallerySize);
	}


	private List<GallerySize> sizes;
	/**
	 * Used only to load the two background drawables in onBindViewHolder.
	 */
	private Context context;
	private OnSizeSelectedListener listener;

	public GallerySizeAdapter(List<GallerySize> sizes, Context context, OnSizeSelectedListener listener) {
		this.sizes = sizes;
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Can also be called from outside to drop the current choice; with an empty list it does
	 * nothing.
	 */
	public void clearSelection() {
		//Clear selected state
		for (int i = 0; i < sizes.size(); i++) {
			sizes.get(i).selected = false;
			notifyItemChanged(i);
		}
	}

	@Override
	public GallerySizeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.gallery_size_item, parent, false);

		return new GallerySizeHolder(view);
	}

	@Override
	public void onBindViewHolder(final GallerySizeHolder holder, int position) {
		final GallerySize size = sizes.get(position);
		final double width = size.width;
		final double height = size.height;

		// Width is inserted before height, each as a double, so sizes of 2 and 1.5 appear as 2.0
		// and 1.5.
		String sizeStr = String.format(Locale.getDefault(), "%s در %s متر", width, height);
		holder.sizeText.setText(sizeStr);

		//Apply selected state
		if (size.selected) {
			holder.sizeText.setBackground(
					androidx.core.content.ContextCompat.getDrawable(context, R.drawable.direction_type_selected_background)
			);
		} else {
			holder.sizeText.setBackground(
					androidx.core.content.ContextCompat.getDrawable(context, R.drawable.background_border_gray)
			);
		}


		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no listener a tap changes nothing, not even the highlight.
				if (listener != null) {
					//Clear selected state
					clearSelection();

					//Apply selected state
					sizes.get(holder.getAdapterPosition()).selected = true;
					listener.onSizeSelected(sizes.get(holder.getAdapterPosition()));
					notifyDataSetChanged();
				}
			}
		});
	}

	public void setSizes(List<GallerySize> sizes) {
		this.sizes = sizes;

		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return sizes.size();
	}


}
