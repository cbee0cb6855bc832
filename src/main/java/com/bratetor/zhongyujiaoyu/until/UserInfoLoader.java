/*
 * Sets an EaseUser's initial letter from the text its toString returns.
 */
package com.bratetor.zhongyujiaoyu.until;

import com.bratetor.zhongyujiaoyu.domain.EaseUser;

public class UserInfoLoader {
    /**
     * 首字母取显示名（昵称或用户名）的第一个字符：A-Z（不分大小写），其他都归为"#"
     */
    public static void setUserInitialLetter(EaseUser user) {
        String name = user.toString();
        String letter = "#";
        if (name != null && name.length() > 0) {
            char first = Character.toUpperCase(name.charAt(0));
            // For example, "li" gives "L", while "9a", "_x" or a name starting with a Chinese
            // character gives "#".
            if (first >= 'A' && first <= 'Z') {
                letter = String.valueOf(first);
            }
        }
        user.setInitialLetter(letter);
    }
}
