package com.talsatra.app.talsatra.ui.adapter;

/**
 * The view of an option's upload slot; the order form keeps them by option id.
 */
public class UploadSlot {
}
