/*
 * Generic reply envelope that has only getters; data carries the payload typed by T. code and
 * timestamp are boxed, so they can be null rather than 0.
 */
package com.dratavia.poststation.api.common.model;

/**
 * Reply envelope of every api call: {code, msg, data, timestamp}.
 */
public class Result<T> {
    private Integer code;
    private String msg;
    private T data;
    private Long timestamp;

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
