/*
 * Only onSuccess is abstract; onError and onRawResponse default to doing nothing, so a caller
 * implements just the events it handles.
 */
package com.talsatra.app.talsatra.common.callback;

import com.talsatra.app.talsatra.model.ApiResponse;

/**
 * The one callback of every request and picker. A server answer, successful or not, arrives through
 * onSuccess (callers test response.success); onError is for a request that got no answer at all.
 */
public interface ResultCallback {
    void onSuccess(ApiResponse response);

    default void onError(String message) {}

    default void onRawResponse(String body) {}
}
