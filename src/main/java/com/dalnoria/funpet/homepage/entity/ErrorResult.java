/*
 * Holds an int error code paired with a response string.
 */
package com.dalnoria.funpet.homepage.entity;

public class ErrorResult {
    public ErrorResult() {
    }

    public ErrorResult(int code, String res) {
        this.code = code;
        this.res = res;
    }

    public int code;
    public String res;
}
