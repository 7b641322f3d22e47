/*
 * Carries a numeric code, a typed data payload and a message.
 */
package com.jalmetec.common.bean;

public class Result<T> {
    public int code;

    public T data;

    public String msg;
}
