/*
 * Narrows the parent RequestCallback by fixing its error type to ErrorResult.
 */
package com.jalmetec.common.callback;

import com.jalmetec.common.model.ErrorResult;

public interface RequestCallback<T> extends com.gardetia.mvp.callback.RequestCallback<T, ErrorResult> {
}
