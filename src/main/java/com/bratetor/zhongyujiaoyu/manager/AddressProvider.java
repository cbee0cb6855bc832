/*
 * Stores addresses in a one-table SQLite database and reads them back as Address objects, sorted
 * by ascending _id. getDefaultAddress is the same query limited to one row. addAddress writes the
 * new row id back into the Address, and updateAddress later uses that id to find the row.
 */
package com.bratetor.zhongyujiaoyu.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratetor.zhongyujiaoyu.callback.TextCallback;
import com.bratetor.zhongyujiaoyu.model.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货（上门）地址的本地保存，按保存顺序列出；第一条是默认地址。回调在调用线程上同步返回。
 */
public class AddressProvider extends SQLiteOpenHelper {
    private static final String DB_NAME = "address.db";
    /**
     * If this version is raised, onUpgrade drops the table, and every saved address is lost.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "address";

    public AddressProvider(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With AUTOINCREMENT, ids are never reused, so sorting by _id gives the order in which
        // addresses were saved.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, phone TEXT, address TEXT, postcode TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * 所有保存的地址，按保存顺序。
     */
    public List<Address> getAddressList() {
        return query(null);
    }

    /**
     * 第一条保存的地址；没有时是一个空的Address（各字段为null）。
     */
    public Address getDefaultAddress() {
        // A limit of "1" with _id ASC returns the lowest id, which is the oldest saved address.
        List<Address> addresses = query("1");
        // The empty Address returned here has id 0, which matches no AUTOINCREMENT row.
        return addresses.size() > 0 ? addresses.get(0) : new Address();
    }

    /**
     * 保存新地址并记下它的id，成功后onSuccess。
     */
    public void addAddress(Address address, TextCallback callback) {
        long id;
        try {
            // insertOrThrow throws SQLException on failure instead of returning -1, so failures go
            // through the catch below.
            id = getWritableDatabase().insertOrThrow(TABLE, null, toValues(address));
        } catch (SQLException e) {
            callback.onError(e.getMessage());
            return;
        }
        // The long row id is narrowed to int to fit Address.id.
        address.setId((int) id);
        callback.onSuccess();
    }

    /**
     * 按id改写一条已保存的地址，成功后onSuccess；没有这条地址时onError。
     */
    public void updateAddress(Address address, TextCallback callback) {
        int rows;
        try {
            // An Address that was never saved has id 0, matches no row, and ends in onError("no
            // address").
            rows = getWritableDatabase().update(TABLE, toValues(address), "_id = ?",
                    new String[]{String.valueOf(address.getId())});
        } catch (SQLException e) {
            callback.onError(e.getMessage());
            return;
        }
        if (rows > 0) {
            callback.onSuccess();
        } else {
            callback.onError("no address");
        }
    }

    /**
     * A null limit returns every row; a limit of "1" returns only the first.
     */
    private List<Address> query(String limit) {
        List<Address> addresses = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE,
                new String[]{"_id", "name", "phone", "address", "postcode"},
                null, null, null, null, "_id ASC", limit);
        try {
            while (cursor.moveToNext()) {
                Address address = new Address();
                address.setId(cursor.getInt(0));
                address.setName(cursor.getString(1));
                address.setPhone(cursor.getString(2));
                address.setAddress(cursor.getString(3));
                address.setPostcode(cursor.getString(4));
                addresses.add(address);
            }
        } finally {
            cursor.close();
        }
        return addresses;
    }

    /**
     * _id is left out, so inserts let SQLite assign it and updates leave it unchanged.
     */
    private ContentValues toValues(Address address) {
        ContentValues values = new ContentValues();
        values.put("name", address.getName());
        values.put("phone", address.getPhone());
        values.put("address", address.getAddress());
        values.put("postcode", address.getPostcode());
        return values;
    }
}
