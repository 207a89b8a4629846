/*
 * Plain holder for one status tab, with every field public and set together by the constructor;
 * nothing here fetches or counts orders.
 */
package com.talsatra.app.talsatra.model;

import android.graphics.drawable.Drawable;

/**
 * One tab of the dashboard's status pager: the number of orders in a status, its title and badge.
 */
public class OrderStatusItem {
    public int count;
    public String title;
    public Drawable icon;
    public int status;

    public OrderStatusItem(int count, String title, Drawable icon, int status) {
        this.count = count;
        this.title = title;
        this.icon = icon;
        this.status = status;
    }
}
