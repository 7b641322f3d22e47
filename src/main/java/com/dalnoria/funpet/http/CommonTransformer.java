/*
 * Unwraps Result<T> responses into their data. Code 10000 counts as success, and any other code
 * throws RequestFailedException with the server's code and msg.
 */
package com.dalnoria.funpet.http;

import com.jalmetec.common.bean.Result;
import com.jalmetec.common.http.exception.RequestFailedException;
import com.jalmetec.common.model.ErrorResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public class CommonTransformer<T> implements ObservableTransformer<Result<T>, T> {


    @Override
    public ObservableSource<T> apply(Observable<Result<T>> upstream) {
        return upstream.map(result -> {
            if (result.code != 10000) {
                throw new RequestFailedException(new ErrorResult(result.code, result.msg));
            }
            // RxJava 2 rejects a null returned from map, so a success with null data reaches
            // subscribers as an error.
            return result.data;
        });
    }
}
