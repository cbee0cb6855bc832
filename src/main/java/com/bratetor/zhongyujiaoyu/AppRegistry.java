package com.bratetor.zhongyujiaoyu;

import android.content.Context;

import com.bratetor.zhongyujiaoyu.d.ServerApi;
import com.bratetor.zhongyujiaoyu.manager.AddressProvider;
import com.bratetor.zhongyujiaoyu.manager.DatabaseHelper;
import com.bratetor.zhongyujiaoyu.manager.NetworkClient;
import com.bratetor.zhongyujiaoyu.manager.Notifier;
import com.bratetor.zhongyujiaoyu.until.PreferenceStore;

/**
 * Process-wide holder for shared helpers. Until init(Context) runs, getInstance() returns an
 * instance whose context and helpers are all null.
 */
public class AppRegistry {
    private static AppRegistry instance = new AppRegistry();
    private Context context;// 全局Context
    private NetworkClient chatHelper;
    private PreferenceStore settingsManager;
    private ServerApi networkHelper;
    private DatabaseHelper dbHelper;
    private Notifier notifier;
    private AddressProvider imManager;

    private AppRegistry() {

    }

    private AppRegistry(Context context) {
        this.context = context;
        instance = this;
        settingsManager = PreferenceStore.getInstance();
        // The store reference is taken before PreferenceStore.init(context) is called.
        PreferenceStore.init(context);
        networkHelper = new ServerApi();
        chatHelper = new NetworkClient(context);
        dbHelper = new DatabaseHelper(context);
        notifier = new Notifier(context);
        imManager = new AddressProvider(context);
    }

    public static AppRegistry getInstance() {
        return instance;
    }

    /**
     * Each call builds a new instance, so references from an earlier getInstance() keep the old
     * helpers.
     */
    public static void init(Context context) {
        instance = new AppRegistry(context);
    }

    public PreferenceStore getSettingsManager() {
        return settingsManager;
    }

    public ServerApi getNetworkHelper() {
        return networkHelper;
    }

    public NetworkClient getChatHelper() {
        return chatHelper;
    }

    public DatabaseHelper getDbHelper() {
        return dbHelper;
    }

    public Notifier getNotifier() {
        return notifier;
    }

    public AddressProvider getImManager() {
        return imManager;
    }
}
