/*
 * Plain pair of an option id and its hidden flag, built by ProductOptionGroup.fromJson.
 */
package com.talsatra.app.talsatra.model;

/**
 * A priced choice of a product option group; a hidden one is not shown among an order's options.
 */
public class ProductOptionPrice {
    public int id;
    public boolean hidden;
}
