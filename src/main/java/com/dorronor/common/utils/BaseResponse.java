package com.dorronor.common.utils;

/** The envelope of every backend answer: {"error": 0, "message": "...", "data": {...}}. */
public class BaseResponse<T> {
    public int error;
    public String message;
    public T data;

    public T getData() {
        return data;
    }
}
