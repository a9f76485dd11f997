package com.dorronor.mall.model;

import java.util.List;

/** The open teams of a group-buy product. */
public class PintuanInfoBean {
    /** A team: its members' faces, the size it needs (number), how many joined (count), and its end (seconds). */
    public static class PintuanGroupInfo {
        public String group_id, number, count, end_time;
        public List<String> face;
    }
}
