/*
 * Wraps an enum that maps eleven module constants to fixed numeric string IDs, which value()
 * returns unchanged.
 */
package com.weldera.android;

/**
 * 模块名称 和 对应模块ID的映射枚举
 */
public class ModulIDEnum {

    public enum Modul_ID {
        CUSTOMER_ID("284"),
        SALESLEAD_ID("283"),
        LINKMAN_ID("285"),
        EXPENSES_ID("336"),
        BUSINESS_ID("286"),
        ACTIVITYTASK_ID("289"),
        ACTIVITYEVENT_ID("290"),
        ACTIVITY_ID("292"),
        PRODUCT_ID("301"),
        ORDER_ID("303"),
        COMPLAINT_ID("312");
        private final String value;

        private Modul_ID(String value) {
            this.value = value;
        }

        /**
         * Returns the ID as a string; for example CUSTOMER_ID gives "284".
         */
        public String value() {
            return this.value;
        }
    }
}
