/*
 * Chat contact on top of EMContact that adds an avatar string and an initial letter filled lazily
 * on first read. Equality and hash codes depend only on the username, so same-named instances act
 * as one key in sets and maps. toString shows the nick, or the username when the nick is null.
 */
package com.bratetor.zhongyujiaoyu.domain;

import com.hyphenate.chat.EMContact;
import com.bratetor.zhongyujiaoyu.until.UserInfoLoader;

/**
 * 用户基础信息
 */
public class EaseUser extends EMContact {

    public EaseUser(String username) {
        this.username = username;
    }

    /** 用户头像 */
    protected String avatar;
    /** 用户名首字母 */
    protected String initialLetter;
    
    public String getInitialLetter() {
        // When still null, UserInfoLoader.setUserInitialLetter is given this user first, and the
        // field is read only after it returns.
        if (initialLetter == null) {
            UserInfoLoader.setUserInitialLetter(this);
        }
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }

    public String getAvatar() {
        return avatar;
    }
    
    public void setAvatar(String avatar) {
    	this.avatar = avatar;
    }

    @Override
    public  int hashCode() {
        return 17 * getUsername().hashCode();
    }

    @Override
    public  boolean equals(Object obj) {
        return obj != null && (obj instanceof EaseUser) && (getUsername().equals(((EaseUser) obj).getUsername()));
    }

    @Override
    public String toString(){
    	return nick == null ? username : nick;
    }
}
