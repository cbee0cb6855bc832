// Stands in for the community SDK: a community user as the app reads and sends it.
package com.umeng.comm.core.beans;

import java.io.Serializable;

public class CommUser implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String iconUrl;
    public int age;
    // 未设置性别时按男性显示，界面按 gender.toString() 选中单选框
    public Gender gender = Gender.MALE;
    public boolean isFollowed;

    public String getId() {
        return id;
    }

    public enum Gender {
        MALE("male"), FEMALE("female");

        private final String value;

        Gender(String value) {
            this.value = value;
        }

        /**
         * "male" or "female" to the enum; any other text gives null.
         */
        public static Gender convertToEnum(String value) {
            for (Gender gender : values()) {
                if (gender.value.equals(value)) {
                    return gender;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
