/*
 * Holds the answer of one home/data request and is built by MenuItem.fetchHomeData. It has no
 * setters, so the three counts and the menu list are fixed at construction. The menu list is the
 * one passed in, not a copy.
 */
package com.talsatra.app.talsatra.model;

import java.util.List;

/**
 * What home's menu strip is built from: the numbers of articles, news and templates, and the
 * company's own menu pages.
 */
public class HomeData {
    private int articlesCount;
    private int newsCount;
    private int templatesCount;
    private List<MenuItem> menuItems;

    public HomeData(int articlesCount, int newsCount, int templatesCount, List<MenuItem> menuItems) {
        this.articlesCount = articlesCount;
        this.newsCount = newsCount;
        this.templatesCount = templatesCount;
        this.menuItems = menuItems;
    }

    public int getArticlesCount() {
        return articlesCount;
    }

    public int getNewsCount() {
        return newsCount;
    }

    public int getTemplatesCount() {
        return templatesCount;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }
}
