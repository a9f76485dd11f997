/*
 * Data holder for the app info reply; AppBottomBar reads ConfigBean.content for its tabs and
 * builds its default tabs with the two-argument ContentBean.
 */
package com.dorronor.waimai.model;

import java.util.List;

/** client/app/info: the bottom bar's tabs (config[0].content) and the app's settings. */
public class AppFooterBean {
    private List<ConfigBean> config;
    private String addr_so;
    private String city;
    public String paotui_order_link;

    public List<ConfigBean> getConfig() {
        return config;
    }

    public String getAddr_so() {
        return addr_so;
    }

    public String getCity() {
        return city;
    }

    public static class ConfigBean {
        public List<ContentBean> content;

        public static class ContentBean {
            public String title;
            public String type;
            public String icon;
            public String icon_selected;
            public String link;

            /**
             * Sets only title and type; icon, icon_selected and link stay null, so such a tab
             * loads no icon.
             */
            public ContentBean(String title, String type) {
                this.title = title;
                this.type = type;
            }
        }
    }
}
