/*
 * Plain holder pairing a label with its value; both fields are public and set once by the
 * constructor.
 */
package com.talsatra.app.talsatra.model;

/**
 * One label/value row of the order summary on the payment page.
 */
public class OrderDetailItem {
    public String label;
    public String value;

    public OrderDetailItem(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
