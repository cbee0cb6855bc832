/*
 * Looks up nicknames and avatars in ChatDataManager's shared name map and bitmap cache, both keyed
 * by user name. When an entry is missing, it falls back to the user name itself or the app icon.
 */
package com.bratetor.zhongyujiaoyu.until;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.R;

/**
 * 会话和联系人列表里的昵称与头像，取自ChatDataManager已知的医生。
 */
public class UserDisplayUtils {

    /**
     * 显示名：名字表里的昵称，没有时用用户名
     */
    public static String getUserInfo(String username) {
        // A missing entry and an entry stored as null both fall back to the user name.
        String nick = ChatDataManager.getInstance().getNameMap().get(username);
        return nick != null ? nick : username;
    }

    public static void setUserNick(String username, TextView textView) {
        textView.setText(getUserInfo(username));
    }

    /**
     * 缓存里没有此人的头像时显示应用图标
     */
    public static void setUserAvatar(Context context, String username, ImageView imageView) {
        Bitmap bitmap = ChatDataManager.getInstance().getBitmapCache().get(username);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.ic_launcher);
        }
    }
}
