/*
 * Maps an option group's type code to the form item that edits it: the two choice types share
 * FormItem, and typed or uploaded values share EditableOptionGroupView.
 */
package com.talsatra.app.talsatra.common.widget.form;

/**
 * Picks the form item of an option group type: 1 one choice, 2 several choices, 5 text, 6 an
 * image, 8 files. Other types have no item (null).
 */
public class FormItemFactory {

    public static FormItem create(int type, ChooserListener listener) {
        switch (type) {
            case 1:
            case 2:
                return new FormItem(type, listener);
            case 5:
            case 6:
            case 8:
                return new EditableOptionGroupView(type, listener);
            // Types 3, 4, 7 and any other code land here, so callers must handle null.
            default:
                return null;
        }
    }
}
