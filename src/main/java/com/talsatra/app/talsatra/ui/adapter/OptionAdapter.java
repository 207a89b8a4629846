/*
 * Adapts OrderOption data to the base OptionAdapter in the adapter package, which takes
 * OrderDetailItem rows. Each option's label and value are copied into one row before the base
 * constructor runs.
 */
package com.talsatra.app.talsatra.ui.adapter;

import android.content.Context;

import com.talsatra.app.talsatra.model.OrderDetailItem;
import com.talsatra.app.talsatra.model.OrderOption;

import java.util.ArrayList;
import java.util.List;

/**
 * An order's options as the label/value rows of adapter.OptionAdapter.
 */
public class OptionAdapter extends com.talsatra.app.talsatra.adapter.OptionAdapter {

    public OptionAdapter(Context context, List<OrderOption> options) {
        // Static, because nothing of this object can be used before super returns.
        super(toRows(options));
    }

    /**
     * Keeps the options' order, one row per option. An empty list gives an empty row list.
     */
    private static List<OrderDetailItem> toRows(List<OrderOption> options) {
        List<OrderDetailItem> rows = new ArrayList<>();
        for (OrderOption option : options) {
            rows.add(new OrderDetailItem(option.label, option.value));
        }
        return rows;
    }
}
