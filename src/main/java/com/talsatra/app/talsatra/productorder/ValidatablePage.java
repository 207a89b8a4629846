/*
 * The next button checks a page with isValid, then calls apply to save it.
 */
package com.talsatra.app.talsatra.productorder;

public interface ValidatablePage {
    boolean isValid();

    void apply();
}
