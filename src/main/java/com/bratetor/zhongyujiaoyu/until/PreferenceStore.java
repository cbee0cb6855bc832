/*
 * Wraps one SharedPreferences file behind an eagerly created singleton. init must run before any
 * read or write, because until then the preferences field is null. Objects are stored by
 * Java-serializing them, Base64-encoding the bytes and saving that text under the key; readObject
 * reverses these steps.
 */
package com.bratetor.zhongyujiaoyu.until;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 本地存储（SharedPreferences）。只有一个实例：init之前取得的引用在init之后同样可用。
 * 对象以Java序列化后的Base64文本保存，所以必须是Serializable。
 */
public class PreferenceStore {
    private static final String PREFS_NAME = "zhongyu";
    private static final PreferenceStore instance = new PreferenceStore();
    /**
     * Set only by init; calling init again points the singleton at the same-named file through the
     * newly given context.
     */
    private SharedPreferences preferences;

    private PreferenceStore() {
    }

    public static PreferenceStore getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * 未保存时返回""
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * 未保存时返回0
     */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    /**
     * Stored under the key "cookie"; read it back with getString("cookie").
     */
    public void saveCookie(String cookie) {
        putString("cookie", cookie);
    }

    /**
     * 存入init时的存储；context只为与调用方一致。
     */
    public void saveObject(Context context, String key, Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the stream, so toByteArray below returns the complete serialized
            // form.
            out.close();
            putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
        } catch (IOException e) {
            // On failure, for example with an object that is not Serializable, the previous value
            // under the key is left unchanged.
            e.printStackTrace();
        }
    }

    /**
     * 未保存或无法读出时返回null
     */
    public Object readObject(Context context, String key) {
        String text = getString(key);
        // A key that was never saved reads as an empty string and returns null without decoding.
        if (text.equals("")) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
