package com.gardetia.mvp.callback;

/**
 * Request lifecycle: before, success with T or error with E, then complete.
 */
public interface RequestCallback<T, E> {
    void beforeRequest();

    void requestSuccess(T data);

    void requestError(E error);

    void requestComplete();
}
