/*
 * Returns the path of the app-specific external pictures folder after creating it. mkdirs just
 * returns false when the folder already exists.
 */
package com.bratetor.zhongyujiaoyu.until;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtil {
    /**
     * 应用在外部存储上的图片目录（相机和裁剪程序写入这里），不存在时创建
     */
    public static String getImageDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
