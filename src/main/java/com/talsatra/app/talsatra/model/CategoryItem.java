/*
 * A plain record of one tile; Category fills it and sets type 2 in its constructor.
 */
package com.talsatra.app.talsatra.model;

/**
 * One tile of a category row or grid: type 1 a product, 2 a sub-category, 3 a banner product.
 */
public class CategoryItem {
    public int id;
    public String title;
    public int type;
    public String image;
}
