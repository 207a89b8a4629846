/*
 * Shows a text input for each BannerItem, prefilled from a SparseIntArray keyed by item id, and
 * reports each edit as the item id and full text. setValues swaps the items and stored values
 * together and redraws. Typing reaches only the listener; the stored map changes only through
 * setValues.
 */
package com.talsatra.app.talsatra.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.model.BannerItem;
import com.talsatra.app.talsatra.ui.holder.TextFieldHolder;

import java.util.List;

public class TextFieldAdapter extends RecyclerView.Adapter<TextFieldHolder> {

	private List<BannerItem> items;
	private OnValueChangedListener listener;
	private SparseIntArray values = new SparseIntArray();

	public TextFieldAdapter(List<BannerItem> items, OnValueChangedListener listener) {
		this.items = items;
		this.listener = listener;
	}

	@Override
	public TextFieldHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.text_field_item, parent, false);
		TextFieldHolder holder = new TextFieldHolder(view);

		return holder;
	}

	@Override
	public void onBindViewHolder(final TextFieldHolder holder, int position) {
		final BannerItem item = items.get(position);

		holder.label.setText(item.title);

		// A missing id reads as 0, and 0 is shown as an empty field, so an id absent from the map
		// looks the same as one stored as 0.
		String valueStr = String.valueOf(values.get(item.id));
		if (valueStr.equals("0")) {
			valueStr = "";
		}

		// The watcher of an earlier bind of this recycled row is removed first, so restoring the
		// text reports nothing.
		if (holder.input.getTag() instanceof TextWatcher) {
			holder.input.removeTextChangedListener((TextWatcher) holder.input.getTag());
		}
		holder.input.setText(valueStr);
		// Fires on every character change with the whole current text; for example, typing 1 then
		// 2 reports 1 and then 12.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				if (listener != null) {
					listener.onValueChanged(
							items.get(holder.getAdapterPosition()).id, charSequence.toString()
					);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		};
		holder.input.addTextChangedListener(watcher);
		// The tag keeps this watcher so the next bind of the same view can remove it before
		// setting new text.
		holder.input.setTag(watcher);

	}

	public void setValues(List<BannerItem> items, SparseIntArray values) {
		this.items = items;
		this.values = values;

		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}


	/**
	 * Values arrive as raw strings, which may be empty or not numeric; any parsing happens in the
	 * listener.
	 */
	public interface OnValueChangedListener {
		void onValueChanged(int optionId, String value);
	}

}
