/*
 * Caches each doctor's community avatar URL by umid. requestPicUrl first reads the table. On a
 * miss it asks the community SDK for the profile, then saves the result through saveDocCmPic
 * before passing the pair on. On a hit, the callback runs before requestPicUrl returns.
 */
package com.bratetor.zhongyujiaoyu.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratetor.zhongyujiaoyu.Zhongyu;
import com.bratetor.zhongyujiaoyu.callback.DocPicCallback;
import com.bratetor.zhongyujiaoyu.callback.PairCallback;
import com.bratetor.zhongyujiaoyu.model.DocCmPic;
import com.bratetor.zhongyujiaoyu.until.ToolbarHelper;

/**
 * 医生社区头像的本地保存：umid对应头像URL。没有保存的头像从社区资料里取，取到后保存。
 */
public class DocCmPicStore extends SQLiteOpenHelper {
    private static final String DB_NAME = "doccmpic.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "doccmpic";

    public DocCmPicStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Since umid is the primary key, each umid has at most one row, and saving again replaces
        // it.
        db.execSQL("CREATE TABLE " + TABLE + " (umid TEXT PRIMARY KEY, picurl TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * 打开（必要时创建）数据库。
     */
    public void init() {
        getWritableDatabase();
    }

    /**
     * 保存（或替换）一个医生的头像URL，然后把它交给回调。
     */
    public void saveDocCmPic(DocCmPic docCmPic, DocPicCallback callback) {
        ContentValues values = new ContentValues();
        values.put("umid", docCmPic.getUmid());
        values.put("picurl", docCmPic.getPicUrl());
        // The callback runs after this call no matter what the insert returns.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        callback.onPicSelected(docCmPic);
    }

    /**
     * 回调得到(umid, 头像URL)：先查本地保存的，没有时取社区资料并保存。
     */
    public void requestPicUrl(String umid, final PairCallback callback) {
        String picUrl = null;
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"picurl"}, "umid = ?",
                new String[]{umid}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                picUrl = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        // picUrl is null both when no row exists and when the stored picurl is null, so either
        // case triggers a fetch.
        if (picUrl != null) {
            callback.onResult(umid, picUrl);
            return;
        }
        // The profile listener comes from ToolbarHelper; the pair it returns is saved, then passed
        // to the caller.
        Zhongyu.getInstance().getCommunitySDK().fetchUserProfile(umid, ToolbarHelper.createProfileListener(umid, new PairCallback() {
            @Override
            public void onResult(String userName, String url) {
                DocCmPic docCmPic = new DocCmPic();
                // The pair's first value becomes the saved umid key.
                docCmPic.setUmid(userName);
                docCmPic.setPicUrl(url);
                saveDocCmPic(docCmPic, new DocPicCallback() {
                    @Override
                    public void onPicSelected(DocCmPic pic) {
                        callback.onResult(pic.getUmid(), pic.getPicUrl());
                    }
                });
            }
        }));
    }
}
