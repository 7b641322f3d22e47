package com.jalmetec.common.http.exception;

import com.jalmetec.common.model.ErrorResult;

/**
 * Ends a stream whose result code is not a success, carrying the server's code and message.
 */
public class RequestFailedException extends RuntimeException {
    public final ErrorResult errorResult;

    public RequestFailedException(ErrorResult errorResult) {
        super(errorResult.res);
        this.errorResult = errorResult;
    }
}
