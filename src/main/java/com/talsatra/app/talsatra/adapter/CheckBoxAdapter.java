/*
 * Shows a checkable list of BannerItem rows whose checked state comes from a SparseBooleanArray
 * keyed by item id, not by position. setItems swaps in a new list and state map together and
 * redraws every row. Tapping a row flips its box and reports the item id with the new state to the
 * listener.
 */
package com.talsatra.app.talsatra.adapter;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.model.BannerItem;
import com.talsatra.app.talsatra.ui.holder.CheckBoxHolder;

import java.util.List;

public class CheckBoxAdapter extends RecyclerView.Adapter<CheckBoxHolder> {

	public interface OnCheckedListener {
		void onCheckedChanged(int optionId, boolean checked);
	}


	private List<BannerItem> items;
	private OnCheckedListener listener;
	/**
	 * Read only in onBindViewHolder; an id with no entry reads as false, so rows show unchecked
	 * until setItems supplies a map that marks them.
	 */
	private SparseBooleanArray checkedStates = new SparseBooleanArray();

	public CheckBoxAdapter(List<BannerItem> items, OnCheckedListener listener) {
		this.items = items;
		this.listener = listener;
	}

	@Override
	public CheckBoxHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.checkbox_item, parent, false);

		return new CheckBoxHolder(view);
	}

	@Override
	public void onBindViewHolder(final CheckBoxHolder holder, int position) {
		final BannerItem item = items.get(position);

		holder.checkBox.setChecked(
				checkedStates.get(item.id)
		);

		// The whole row toggles, not only the box; the position is looked up at click time, so a
		// row that has moved still reports its current item.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				holder.checkBox.setChecked(
						!holder.checkBox.isChecked()
				);

				listener.onCheckedChanged(items.get(holder.getAdapterPosition()).id, holder.checkBox.isChecked());
			}
		});


		holder.title.setText(item.title);
	}

	public void setItems(List<BannerItem> items, SparseBooleanArray checkedStates) {
		this.items = items;
		this.checkedStates = checkedStates;

		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
