/*
 * Subclasses CommUser and adds setters, so a local copy can be edited.
 */
package com.bratetor.zhongyujiaoyu.model;

import com.umeng.comm.core.beans.CommUser;

/**
 * 社区用户的本地副本，以 "cm_userinfo" 存入 PreferenceStore
 */
public class MyCommUser extends CommUser {

    /**
     * These setters write protected fields inherited from CommUser.
     */
    public void setAge(int age) {
        this.age = age;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setGender(CommUser.Gender gender) {
        this.gender = gender;
    }
}
