/*
 * RxJava observer that turns stream events into RequestCallback steps tied to an optional
 * BaseView. beforeRequest runs when the subscription starts. Each value goes to requestSuccess, or
 * to requestError if it is null. Errors are mapped to an ErrorResult carrying the server_error
 * text. The default steps show and hide progress on the view and toast errors, falling back to
 * ToastUtils when the view is null.
 */
package com.dalnoria.funpet.http;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.gardetia.mvp.base.BaseView;
import com.gardetia.mvp.utils.ToastUtils;
import com.dalnoria.funpet.R;
import com.jalmetec.common.app.App;
import com.jalmetec.common.callback.RequestCallback;
import com.jalmetec.common.model.ErrorResult;

import io.reactivex.observers.DisposableObserver;

public abstract class BaseSubscriber<T> extends DisposableObserver<T> implements RequestCallback<T> {

    private BaseView baseView;

    public BaseSubscriber(BaseView baseView) {
        this.baseView = baseView;
    }

    @Override
    protected void onStart() {
        super.onStart();
        beforeRequest();
    }

    @Override
    public void onComplete() {
        requestComplete();
        if (!isDisposed()) {
            dispose();
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            try {
                ErrorResult errorResult = new ErrorResult();
                // An HttpException keeps its HTTP status as the code, and every other throwable
                // gets code 0; all cases share the same server_error message.
                errorResult.code = httpException.code();
                errorResult.res = App.getContext().getString(R.string.server_error);
                requestError(errorResult);
            } catch (Exception e1) {
                requestError(new ErrorResult(0, App.getContext().getString(R.string.server_error)));

            }
        } else {
            requestError(new ErrorResult(0, App.getContext().getString(R.string.server_error)));

        }
        requestComplete();
        if (!isDisposed()) {
            dispose();
        }
    }

    @Override
    public void onNext(T value) {
        if (value == null) {
            requestError(new ErrorResult(0, App.getContext().getString(R.string.server_error)));
        } else {
            requestSuccess(value);
        }
        // requestComplete runs after every value and again from onComplete or onError, so
        // overrides must tolerate being called more than once per request.
        requestComplete();
    }

    @Override
    public void beforeRequest() {
        if (baseView != null) {
            baseView.showProgress(App.getContext().getString(R.string.loading));
        }
    }

    @Override
    public void requestError(ErrorResult errorResult) {
        if (baseView != null) {
            baseView.toast(errorResult.res);
        } else {
            ToastUtils.toastShort(App.getContext(), errorResult.res);
        }
    }

    @Override
    public void requestComplete() {
        if (baseView != null) {
            baseView.hideProgress();
        }
    }
}
