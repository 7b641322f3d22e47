/*
 * Lets subclasses supply just onNext: onError and onComplete do nothing when called.
 */
package com.jalmetec.common.callback;

import io.reactivex.observers.DisposableObserver;

public abstract class BaseDisposableObserver<T> extends DisposableObserver<T> {

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
