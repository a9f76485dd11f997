package com.dorronor.common.listener;

/** Row tap of a BaseRvAdapter. */
public interface BaseListener<T> {
    void onItemClick(int position, T data);
}
