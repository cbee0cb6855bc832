/*
 * Keeps one shared set of app services built from a Context: preferences, the server API, a
 * database helper and three stores. Until init runs, getInstance returns an object made by the
 * empty constructor, and all its getters return null, so init must come first. Each later init
 * builds a new set and replaces the shared one.
 */
package com.bratetor.zhongyujiaoyu;

import android.content.Context;

import com.bratetor.zhongyujiaoyu.d.ServerApi;
import com.bratetor.zhongyujiaoyu.manager.AddressProvider;
import com.bratetor.zhongyujiaoyu.manager.DatabaseHelper;
import com.bratetor.zhongyujiaoyu.manager.KsListStore;
import com.bratetor.zhongyujiaoyu.manager.DocCmPicStore;
import com.bratetor.zhongyujiaoyu.until.PreferenceStore;

public class AppRegistry {
    /**
     * Created empty up front, so getInstance never returns null, even before init.
     */
    private static AppRegistry instance = new AppRegistry();
    private Context context;// 全局Context
    private KsListStore ksStore;
    private PreferenceStore settingsManager;
    private ServerApi networkHelper;
    private DatabaseHelper dbHelper;
    private DocCmPicStore docCmPicStore;
    private AddressProvider addressProvider;

    private AppRegistry() {

    }

    private AppRegistry(Context context) {
        this.context = context;
        // Set before the services are built, so a getInstance call made from the constructors
        // below already returns this object, with the fields not yet assigned still null.
        instance = this;
        settingsManager = PreferenceStore.getInstance();
        PreferenceStore.init(context);
        networkHelper = new ServerApi();
        ksStore = new KsListStore(context);
        dbHelper = new DatabaseHelper(context);
        docCmPicStore = new DocCmPicStore(context);
        addressProvider = new AddressProvider(context);
    }

    public static AppRegistry getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // Objects handed out by the old instance's getters stay with their holders; only later
        // getInstance calls see the new set.
        instance = new AppRegistry(context);
    }

    public PreferenceStore getSettingsManager() {
        return settingsManager;
    }

    public ServerApi getNetworkHelper() {
        return networkHelper;
    }

    public KsListStore getKsStore() {
        return ksStore;
    }

    public DatabaseHelper getDbHelper() {
        return dbHelper;
    }

    public DocCmPicStore getDocCmPicStore() {
        return docCmPicStore;
    }

    public AddressProvider getAddressProvider() {
        return addressProvider;
    }
}
