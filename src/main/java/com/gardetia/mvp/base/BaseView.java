package com.gardetia.mvp.base;

import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * View side of a request: loading/progress states, messages and a lifecycle binding for streams.
 */
public interface BaseView {
    void hideLoadingView();

    void showLoadingView();

    void showProgress(String content);

    void hideProgress();

    void snake(String msg);

    String getStr(int res);

    void toast(String msg);

    void toast(int msg);

    <E> LifecycleTransformer<E> bindLifecycle();
}
