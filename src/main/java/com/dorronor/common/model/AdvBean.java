/*
 * Plain fields filled by JSON parsing; each item pairs a title and photo with a link.
 */
package com.dorronor.common.model;

import java.util.List;

/** client/adv/start: the start-up ads. */
public class AdvBean {
    public List<Item> items;

    public static class Item {
        public String title;
        public String photo;
        public String link;
    }
}
