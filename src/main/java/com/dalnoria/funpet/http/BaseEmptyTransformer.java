/*
 * Combines the code check of EmptyTransformer with ScheduleTransformer for Result streams that
 * carry no data, so callers need one compose step, and the check always runs first.
 */
package com.dalnoria.funpet.http;

import com.gardetia.mvp.base.ScheduleTransformer;
import com.jalmetec.common.bean.Result;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * 返回实体是Result,没有数据返回
 */

public class BaseEmptyTransformer<T extends Result> implements ObservableTransformer<T, T> {
    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.compose(new EmptyTransformer<T>())
                .compose(new ScheduleTransformer<T>());
    }
}
