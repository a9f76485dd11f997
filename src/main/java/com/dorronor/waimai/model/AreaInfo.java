/*
 * Buildings with their rooms; each toString returns the title, so both can be shown and joined as
 * plain text.
 */
package com.dorronor.waimai.model;

import java.util.List;

/** Buildings and their rooms, shown by name. */
public class AreaInfo {
    public static class AddressBean {
        private String a_id, title;
        private List<HouseBean> house;

        public String getA_id() {
            return a_id;
        }

        public List<HouseBean> getHouse() {
            return house;
        }

        @Override
        public String toString() {
            // ReceiveAddressActivity joins building then room into the house text through this.
            return title;
        }

        public static class HouseBean {
            private String h_id, title;

            public String getH_id() {
                return h_id;
            }

            @Override
            public String toString() {
                return title;
            }
        }
    }
}
