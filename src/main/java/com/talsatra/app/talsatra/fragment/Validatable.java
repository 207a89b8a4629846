package com.talsatra.app.talsatra.fragment;

/**
 * A single check that reports whether the implementer's current state passes validation.
 */
public interface Validatable {
    boolean isValid();
}
