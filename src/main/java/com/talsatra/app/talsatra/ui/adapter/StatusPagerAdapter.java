/*
 * Builds one OrdersFragment per OrderStatusItem, passing the item's status as text, and uses the
 * item's title as the page title. getTabView inflates a separate tab view per position, showing
 * the order count on a badge whose background is the item's icon; the caller attaches it to the
 * matching tab. The order of the items sets the order of the pages.
 */
package com.talsatra.app.talsatra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.dashboard.orders.OrdersFragment;
import com.talsatra.app.talsatra.model.OrderStatusItem;

import java.util.List;

/**
 * One page per order status, each listing the orders in that status; getTabView gives the tab its
 * title and the number of orders on the status's badge.
 */
public class StatusPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private List<OrderStatusItem> items;

    public StatusPagerAdapter(FragmentManager fragmentManager, int behavior, Context context, List<OrderStatusItem> items) {
        super(fragmentManager, behavior);
        this.context = context;
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls this when it needs a fragment for the position, e.g. status 3 becomes
        // the argument "3".
        return OrdersFragment.newInstance(String.valueOf(items.get(position).status));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).title;
    }

    public View getTabView(int position) {
        OrderStatusItem item = items.get(position);
        // Inflated without a parent, so the view stays detached until the caller places it in a
        // tab.
        View view = LayoutInflater.from(context).inflate(R.layout.item_status_tab, null);
        TextView count = view.findViewById(R.id.item_status_tab_txt_count);
        count.setText(String.valueOf(item.count));
        count.setBackground(item.icon);
        ((TextView) view.findViewById(R.id.item_status_tab_txt_title)).setText(item.title);
        return view;
    }
}
