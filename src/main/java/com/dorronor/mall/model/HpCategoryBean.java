/*
 * Parses the category module that MallCateVpAdapter pages through; the JSON key "default" lands in
 * defaultX because default is a Java keyword.
 */
package com.dorronor.mall.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HpCategoryBean {
    public List<ContentBean> content;
    @SerializedName("default")
    public String defaultX;
    public String background_color;

    public static class ContentBean {
        public String banner, title, function_name, params, advlink;
    }
}
