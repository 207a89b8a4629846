/*
 * Displays order detail entries as read-only label and value rows, one for each OrderDetailItem in
 * list order. setOptions replaces the list and redraws all rows; nothing here reacts to taps.
 */
package com.talsatra.app.talsatra.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.model.OrderDetailItem;
import com.talsatra.app.talsatra.ui.holder.OptionHolder;

import java.util.List;

public class OptionAdapter extends RecyclerView.Adapter<OptionHolder> {

	private List<OrderDetailItem> options;

	public OptionAdapter(List<OrderDetailItem> options) {
		this.options = options;
	}

	@Override
	public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.order_details_option_item, parent, false);

		return new OptionHolder(view);
	}

	@Override
	public void onBindViewHolder(final OptionHolder holder, int position) {
		final OrderDetailItem option = options.get(position);

		// Both fields are set on every bind, so a recycled row shows only the current entry's
		// text.
		holder.labelView.setText(option.label);
		holder.valueView.setText(option.value);
	}

	public void setOptions(List<OrderDetailItem> options) {
		this.options = options;

		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return options.size();
	}


}
