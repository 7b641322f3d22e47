package com.jalmetec.common.model;

/**
 * The same code/res holder as the app's homepage.entity.ErrorResult, under the module's name.
 */
public class ErrorResult extends com.dalnoria.funpet.homepage.entity.ErrorResult {
    public ErrorResult() {
    }

    public ErrorResult(int code, String res) {
        super(code, res);
    }
}
