/*
 * Checks the code of a Result stream without unwrapping it. Code 10000 passes the whole Result on,
 * and any other code throws RequestFailedException carrying that code and msg, which subscribers
 * receive through onError.
 */
package com.dalnoria.funpet.http;

import com.jalmetec.common.bean.Result;
import com.jalmetec.common.http.exception.RequestFailedException;
import com.jalmetec.common.model.ErrorResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * 返回实体是Result,没有数据返回
 */

public class EmptyTransformer<T extends Result> implements ObservableTransformer<T, T> {
    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.map(result -> {
            if (result.code != 10000) {
                throw new RequestFailedException(new ErrorResult(result.code, result.msg));
            }
            return result;
        });
    }
}
