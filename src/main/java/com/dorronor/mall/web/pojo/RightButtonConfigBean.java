/*
 * Page button entries for configRightButton; toString returns only the title.
 */
package com.dorronor.mall.web.pojo;

public class RightButtonConfigBean {
    public String title, function_name, params;

    @Override
    public String toString() {
        return title;
    }
}
