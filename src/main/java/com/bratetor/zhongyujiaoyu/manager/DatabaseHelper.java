/*
 * Caches doctors in SQLite, storing each one as its full Gson JSON alongside the username, umid
 * and list URL used to look it up. Saving a list replaces the rows under that list's URLs inside a
 * single transaction. The lookups by username or umid return the most recently inserted matching
 * row through deliver. A null URL is stored as "" both in writes and in list deletes, so the two
 * always agree.
 */
package com.bratetor.zhongyujiaoyu.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratetor.zhongyujiaoyu.callback.DoctorCallback;
import com.bratetor.zhongyujiaoyu.callback.DoctorsLoadCallback;
import com.bratetor.zhongyujiaoyu.callback.TextCallback;
import com.bratetor.zhongyujiaoyu.model.DoctorInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生的本地缓存：每个医生以其JSON保存，按用户名、umid和所属医生列表的URL查找。
 * 回调都在调用线程上同步返回。
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "doctor.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "doctor";
    private final Gson gson = new Gson();

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Because the key is (username, url), the same doctor can have one row per list plus one
     * standalone row; a CONFLICT_REPLACE insert overwrites the row with the same pair.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // url为空串表示不属于任何科室列表（单独插入的医生）
        db.execSQL("CREATE TABLE " + TABLE + " (username TEXT NOT NULL, umid TEXT, "
                + "url TEXT NOT NULL DEFAULT '', json TEXT NOT NULL, PRIMARY KEY (username, url))");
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
        // The first getWritableDatabase call runs onCreate, so calling init early keeps table
        // creation out of later queries.
        getWritableDatabase();
    }

    /**
     * 用新列表替换同一列表URL下的医生，成功后onSuccess。
     */
    public void saveDoctorList(List<DoctorInfo> doctors, TextCallback callback) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // All deletes run before any insert; if the loops were merged, a second doctor with
            // the same URL would delete the doctor just inserted. For example, two doctors under
            // URL A delete A twice, then both are inserted.
            for (DoctorInfo doctor : doctors) {
                db.delete(TABLE, "url = ?", new String[]{urlOf(doctor)});
            }
            for (DoctorInfo doctor : doctors) {
                // If the list holds the same username twice under one URL, the later entry
                // replaces the earlier one.
                db.insertWithOnConflict(TABLE, null, toValues(doctor), SQLiteDatabase.CONFLICT_REPLACE);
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

    /**
     * 某个医生列表URL下保存的医生；没有时是空列表。
     */
    public void queryDoctors(String url, DoctorsLoadCallback callback) {
        // The table has no INTEGER PRIMARY KEY, so ordering uses the implicit rowid; a replaced
        // row gets a new rowid and moves to the end.
        callback.onLoaded(query("url = ?", url, "rowid ASC", null));
    }

    /**
     * 按用户名查找：找到时onDoctorSelected，没有时onError。
     */
    public void queryDoctor(String username, DoctorCallback callback) {
        // If the username appears under several URLs, rowid DESC with limit "1" returns the row
        // written most recently.
        deliver(query("username = ?", username, "rowid DESC", "1"), callback);
    }

    /**
     * 按umid查找：找到时onDoctorSelected，没有时onError。
     */
    public void findDoctor(String umid, DoctorCallback callback) {
        deliver(query("umid = ?", umid, "rowid DESC", "1"), callback);
    }

    /**
     * 保存（或替换）单个医生，成功后onSuccess。
     */
    public void insertDoctor(DoctorInfo doctor, TextCallback callback) {
        try {
            getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(doctor),
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLException e) {
            callback.onError(e.getMessage());
            return;
        }
        callback.onSuccess();
    }

    private void deliver(List<DoctorInfo> found, DoctorCallback callback) {
        if (found.size() > 0) {
            callback.onDoctorSelected(found.get(0));
        } else {
            callback.onError("no data");
        }
    }

    /**
     * 列表按保存顺序；单个查找取最近保存的一条。
     */
    private List<DoctorInfo> query(String selection, String value, String orderBy, String limit) {
        List<DoctorInfo> doctors = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"json"}, selection,
                new String[]{value == null ? "" : value}, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                // Each doctor is rebuilt from the stored JSON, including its url field, not from
                // the separate key columns.
                doctors.add(gson.fromJson(cursor.getString(0), DoctorInfo.class));
            }
        } finally {
            cursor.close();
        }
        return doctors;
    }

    private ContentValues toValues(DoctorInfo doctor) {
        ContentValues values = new ContentValues();
        values.put("username", doctor.getUsername());
        values.put("umid", doctor.getUmid());
        values.put("url", urlOf(doctor));
        values.put("json", gson.toJson(doctor));
        return values;
    }

    private static String urlOf(DoctorInfo doctor) {
        // Mapping null to "" satisfies the NOT NULL url column and keeps deletes and keys
        // consistent.
        return doctor.getUrl() == null ? "" : doctor.getUrl();
    }
}
