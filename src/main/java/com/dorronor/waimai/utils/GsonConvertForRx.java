package com.dorronor.waimai.utils;

import com.dorronor.common.utils.BaseResponse;
import com.google.gson.Gson;

import io.reactivex.functions.Function;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Parses a response body into T, the type argument of the anonymous subclass. A BaseResponse whose error is
 * not 0 becomes a ServerErrorException carrying the server's message.
 */
public abstract class GsonConvertForRx<T> implements Function<String, T> {

    @Override
    public T apply(String json) throws Exception {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        T t = new Gson().fromJson(json, type);
        if (t instanceof BaseResponse && ((BaseResponse<?>) t).error != 0) {
            throw new ServerErrorException(((BaseResponse<?>) t).message);
        }
        return t;
    }

    public static class ServerErrorException extends IllegalStateException {
        public ServerErrorException(String message) {
            super(message);
        }
    }
}
