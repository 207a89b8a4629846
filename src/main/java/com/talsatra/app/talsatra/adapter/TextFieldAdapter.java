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

public class TextFieldAdapter extends RecyclerView.g_2<TextFieldHolder> {

	private List<BannerItem> items;
	private OnValueChangedListener listener;
	private SparseIntArray values = new SparseIntArray();

	public TextFieldAdapter(List<BannerItem> items, OnValueChangedListener listener) {
		this.items = items;
		this.listener = listener;
	}

	@Override
	public TextFieldHolder p(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.text_field_item, parent, false);
		TextFieldHolder holder = new TextFieldHolder(view);

		return holder;
	}

	@Override
	public void n(final TextFieldHolder holder, int position) {
		final BannerItem item = items.get(position);

		holder.label.setText(item.title);

		// SparseIntArray returns 0 for an absent id, and 0 is shown empty. A stored 0 and a
		// missing value therefore look the same.
		String valueStr = String.valueOf(values.get(item.id));
		if (valueStr.equals("0")) {
			valueStr = "";
		}

		holder.input.setText(valueStr);
		// setText runs before this bind's watcher is added, so the restored text is not reported
		// by it.
		holder.input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// The raw text is sent on every change, including an empty string. Parsing is left
				// to the listener.
				if (listener != null) {
					listener.onValueChanged(
							items.get(holder.n()).id, charSequence.toString()
					);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

	}

	public void setValues(List<BannerItem> items, SparseIntArray values) {
		this.items = items;
		// The values map is replaced, not merged. Ids missing from it show an empty field.
		this.values = values;

		h();
	}

	@Override
	public int c() {
		return items.size();
	}


	public interface OnValueChangedListener {
		void onValueChanged(int optionId, String value);
	}

}
