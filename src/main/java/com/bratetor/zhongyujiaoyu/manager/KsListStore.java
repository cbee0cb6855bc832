/*
 * Replaces the saved department list in one transaction, keeping each department's image URL and
 * doctor-list URL. There is no read method here.
 */
package com.bratetor.zhongyujiaoyu.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratetor.zhongyujiaoyu.callback.TextCallback;
import com.bratetor.zhongyujiaoyu.model.DocListInfo;

import java.util.List;

/**
 * 科室列表的本地保存：科室图片URL和它的医生列表URL。回调在调用线程上同步返回。
 */
public class KsListStore extends SQLiteOpenHelper {
    private static final String DB_NAME = "ks.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "ks";

    public KsListStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids keep rows in the order the list was saved.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "officeimage TEXT, doctorlist TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * 用新的科室列表替换已保存的，成功后onSuccess。
     */
    public void saveKsList(List<DocListInfo> ksList, TextCallback callback) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The old rows are deleted inside the transaction, so if any insert fails, the old
            // list is kept. An empty list clears the table and reports success.
            db.delete(TABLE, null, null);
            for (DocListInfo ks : ksList) {
                ContentValues values = new ContentValues();
                values.put("officeimage", ks.getOfficeimage());
                values.put("doctorlist", ks.getDoctorlist());
                // insertOrThrow makes a failed insert throw, which sends it to the catch and rolls
                // back.
                db.insertOrThrow(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            callback.onError(e.getMessage());
            return;
        } finally {
            db.endTransaction();
        }
        callback.onSuccess();
    }
}
