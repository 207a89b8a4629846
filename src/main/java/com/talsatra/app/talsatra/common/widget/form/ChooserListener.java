/*
 * Each event is a chain of default methods in which every method hands its arguments to the next,
 * ending in an empty method. A page overrides whichever name it uses. Overriding an earlier link
 * stops the call from reaching the later ones, and a page that overrides none of them ignores the
 * event.
 */
package com.talsatra.app.talsatra.common.widget.form;

import android.content.Context;

/**
 * What a form item tells the page that shows it. The pages name the same events differently, so
 * each event's first method is the one the items call and it hands on to the page's name for it.
 * getContext is the page's own (a Fragment's), used to build the item's views.
 */
public interface ChooserListener {
    /**
     * Must return a usable context by the time a FormItem is constructed, since the item builds
     * its views from it at once.
     */
    Context getContext();

    /** An upload option wants a file chosen. */
    default void onChooseFile(ProductOption option) {
        chooseImage(option);
    }

    default void chooseImage(ProductOption option) {
        onFileOptionSelected(option);
    }

    default void onFileOptionSelected(ProductOption option) {
    }

    /** The customer removed an uploaded file (key) of an option. */
    default void onOptionValueChanged(int optionId, String key, String value) {
        submitOption(optionId, key, value);
    }

    default void submitOption(int optionId, String key, String value) {
    }

    /** A choice was taken (true) or dropped (false), or text typed; value is the name or text. */
    default void onOptionToggled(int id, boolean availability, Object value) {
        onValueChanged(id, availability, value);
    }

    default void onValueChanged(int id, boolean availability, Object value) {
        onItemEvent(id, availability, value);
    }

    default void onItemEvent(int id, boolean availability, Object value) {
    }

    /** Two numbers of an option changed. */
    default void onDimensionChanged(int width, int height) {
        // Arguments pass on by position: width arrives in onQuantityChanged as optionId and height
        // as quantity.
        onQuantityChanged(width, height);
    }

    default void onQuantityChanged(int optionId, int quantity) {
        onSelectionChanged(optionId, quantity);
    }

    default void onSelectionChanged(int itemId, int selectionIndex) {
    }
}
