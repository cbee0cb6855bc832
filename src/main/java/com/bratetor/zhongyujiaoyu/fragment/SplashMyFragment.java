/*
 * Runs the app's startup screen. On first display it gets the phone-state permission where the
 * platform needs it, builds a device identifier and asks the server whether an update is needed.
 * Once no update blocks it, navigateNext sends new users to the guide. Signed-in users go through
 * a chain of logins: the app's own server, the Umeng community, then the chat server. After that
 * it loads the avatar, the contact list and open orders, then opens the main screen. Each step
 * starts the next from its success callback, most failures end the activity on the login screen,
 * and the steps share state through fields, preferences and static Constant values.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.bratetor.zhongyujiaoyu.AppRegistry;
import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.Zhongyu;
import com.bratetor.zhongyujiaoyu.activity.GuideActivity;
import com.bratetor.zhongyujiaoyu.activity.LoginMyActivity;
import com.bratetor.zhongyujiaoyu.activity.MainActivity;
import com.bratetor.zhongyujiaoyu.d.ApiCallbacks;
import com.bratetor.zhongyujiaoyu.constant.BitmapCache;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.callback.ImageCallback;
import com.bratetor.zhongyujiaoyu.callback.TextCallback;
import com.bratetor.zhongyujiaoyu.callback.ValueCallback;
import com.bratetor.zhongyujiaoyu.model.CheckUpdate;
import com.bratetor.zhongyujiaoyu.model.MyCommUser;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;
import com.bratetor.zhongyujiaoyu.model.OrderingInfo;
import com.bratetor.zhongyujiaoyu.model.Result;
import com.bratetor.zhongyujiaoyu.model.UserInfo;
import com.bratetor.zhongyujiaoyu.service.DownLoadService;
import com.bratetor.zhongyujiaoyu.until.ToastUtil;
import com.bratetor.zhongyujiaoyu.until.VolleyUility;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.bratetor.zhongyujiaoyu.until.PreferenceStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.login.LoginListener;
import com.umeng.comm.core.nets.uitls.JsonObjectUtils;
import com.umeng.comm.core.utils.CommonUtils;

public class SplashMyFragment extends BaseMyFragment {

    /**
     * Read from preferences in navigateNext. Every later login step takes the phone and password
     * from it, so none of them may run before navigateNext has loaded it.
     */
    private UserInfo userInfo;
    private PreferenceStore prefs;
    /**
     * The last update answer from the server. onActivityResult reads its version code when the
     * user chooses to ignore that version.
     */
    private CheckUpdate checkUpdate;
    /**
     * Request code given to both update dialogs through setTargetFragment and matched again in
     * onActivityResult.
     */
    private static final int versionRequestCode = 2;
    /**
     * This app's installed version code, filled in by checkVersion and compared with the server's
     * minimum and latest codes. It stays 0 if the package lookup fails.
     */
    private int versionCode;
    /**
     * Download address from the last update answer, handed to the download service by
     * startDownload.
     */
    private String apkUrl;
    private final String tag = "SplashFragment";
    /**
     * The community user as renamed by updateProfile, kept here only so the success callback can
     * log it.
     */
    CommUser commUser;
    /**
     * Created with no Looper argument, so it runs on the thread that creates the fragment, the UI
     * thread, and callbacks use it to get back there. Message 1 comes from pwdErrorCallback and
     * shows the server's message before returning to login. Message 2 comes after the chat login
     * succeeds and starts loading the avatar, the contact list and the orders.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The message can arrive after the fragment has been detached, and then there
                    // is no activity to show a toast in or to finish.
                    if (getActivity() == null || !isAdded()) break;
                    ToastUtil.showToast(getActivity(),errorMessage);
                    Intent intent = new Intent(getActivity(), LoginMyActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    break;
                case 2:
                    // Loads the avatar URL that loginUmeng or updateProfile put into
                    // Constant.COMM_USER. Success and failure both go on to the contact list, so a
                    // missing avatar does not stop startup; only a failed list load sends the user
                    // back to login.
                    Zhongyu.getInstance().getImageLoader().get(Constant.COMM_USER.iconUrl, VolleyUility.getMyImageListener(Constant.COMM_USER.iconUrl, new ImageCallback() {
                        @Override
                        public void onImageLoaded(String url, Bitmap bitmap) {
                            // Kept in a static field, so the bitmap outlives this fragment.
                            BitmapCache.avatarBitmap = bitmap;
                            if (ChatDataManager.getInstance() != null) {
                                ChatDataManager.getInstance().loadKsList(new TextCallback() {
                                    @Override
                                    public void onSuccess() {
                                        loadOrders();
                                    }

                                    @Override
                                    public void onError(String message) {
                                        if (getActivity() != null && isAdded()){
                                            ToastUtil.showToast(getActivity(), getString(R.string.network_weak));
                                            Intent intent = new Intent(getActivity(), LoginMyActivity.class);
                                            getActivity().startActivity(intent);
                                            getActivity().finish();
                                        }
                                    }
                                });
                            }
                        }

                        // On failure BitmapCache.avatarBitmap keeps whatever value it had before,
                        // which the log line below prints.
                        @Override
                        public void onLoadFailed() {
                            if (ChatDataManager.getInstance() != null) {
                                ChatDataManager.getInstance().loadKsList(new TextCallback() {
                                    @Override
                                    public void onSuccess() {
                                        Log.e("bitmap2",String.valueOf(BitmapCache.avatarBitmap));
                                        loadOrders();
                                    }

                                    @Override
                                    public void onError(String message) {
                                        if (getActivity() != null && isAdded()){
                                            ToastUtil.showToast(getActivity(), getString(R.string.network_weak));
                                            Intent intent = new Intent(getActivity(), LoginMyActivity.class);
                                            getActivity().startActivity(intent);
                                            getActivity().finish();
                                        }
                                    }
                                });
                            } else {
                                // Without the chat data manager there is no contact list to load,
                                // so startup cannot go on and falls back to the login screen.
                                Intent intent = new Intent(getActivity(), LoginMyActivity.class);
                                getActivity().startActivity(intent);
                                getActivity().finish();
                                Log.e("MyBitmap", "error");
                            }
                        }
                    }));
                    break;
            }
        }
    };


    /**
     * The whole startup chain begins here. From Android 6.0 (M), READ_PHONE_STATE is a runtime
     * permission, so it is checked first. On earlier versions it is granted at install, so the
     * device id is built at once. Both paths meet in collectDeviceId.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);

        // Must be set before any callback in the chain runs, since nearly every step reads or
        // writes preferences through it.
        prefs = PreferenceStore.getInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("sdk", "sdk");
            checkPermissions();
        } else {
            collectDeviceId();
        }
        return view;
    }

    //更新Umeng社区用户资料
    private void updateProfile(CommUser comm) {
        // Keeps the first two and last four characters of the current name with "XX" between them,
        // so "13812345678" becomes "13XX5678". The next line appends the base-62 form of the
        // phone, the same value loginUmeng compares the name's ending with.
        String name = comm.name.substring(0, 2) + "XX" + comm.name.substring(comm.name.length() - 4);
        name = name + ChatDataManager.getInstance().toBase62(userInfo.getPhone());
        comm.name = name;
        commUser = comm;
        Zhongyu.getInstance().getCommunitySDK().updateUserProfile(comm, new Listeners.CommListener<com.umeng.comm.core.nets.Response>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(com.umeng.comm.core.nets.Response response) {
                // errCode 0 means the update succeeded. The user parsed from the reply, not the
                // local copy, becomes Constant.COMM_USER. Only its non-null fields and a
                // non-negative age are copied into MyCommUser, which is saved under "cm_userinfo".
                if (response.errCode == 0) {
                    Log.e("update_users","suc");
                    CommUser cm_user = JsonObjectUtils.jsonToCommUser(response.mJsonObject);
                    MyCommUser mycommUser = new MyCommUser();
                    if (cm_user.age >= 0) {
                        mycommUser.setAge(cm_user.age);
                    }
                    if (cm_user.name != null) {
                        mycommUser.setName(cm_user.name);
                    }
                    if (cm_user.iconUrl != null) {
                        mycommUser.setIconUrl(cm_user.iconUrl);
                    }
                    if (cm_user.gender != null) {
                        mycommUser.setGender(cm_user.gender);
                    }
                    Constant.COMM_USER = cm_user;
                    Log.e("commUser", SplashMyFragment.this.commUser.toString());
                    prefs.saveObject(getActivity(), "cm_userinfo", mycommUser);
                    // The chat login starts only after the community profile is settled, so the
                    // avatar URL used by handler message 2 is already set.
                    loginIm();
                } else {
                    Log.e("update_users","error");
                    if (getActivity() != null && isAdded()){
                        ToastUtil.showToast(getActivity(), getString(R.string.http_error));
                        Intent intent = new Intent(getActivity(), LoginMyActivity.class);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                }
            }
        });
    }


    /**
     * Signs in to the community with the phone number as both id and name. If the returned name
     * does not end with the encoded phone, updateProfile renames the user first. Otherwise the
     * user is stored right away. Both paths set Constant.COMM_USER, save "cm_userinfo" and
     * continue with loginIm.
     */
    private void loginUmeng() {
        CommUser user = new CommUser();
        user.name = userInfo.getPhone();
        user.id = userInfo.getPhone();
        Zhongyu.getInstance().getCommunitySDK().loginToUmengServerBySelfAccount(getActivity(), user, new LoginListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(int code, CommUser commUser) {
                if (code == 0) {
                    Log.e("cmlogin is suc", String.valueOf(commUser));
                    // 用户名末尾6位与手机号编码不一致时重新设置用户名
                    if (!commUser.name.substring(commUser.name.length() - 6, commUser.name.length()).equals(ChatDataManager.toBase62(userInfo.getPhone()))) {
                        Log.e("gotoresgisterCm", "yyyy");
                        Log.e("name1", commUser.name.substring(commUser.name.length() - 6, commUser.name.length()));
                        Log.e("name2", ChatDataManager.toBase62(userInfo.getPhone()));
                        updateProfile(commUser);
                    } else {
                        // The same copy as in updateProfile's success branch: null fields and a
                        // negative age are left unset in the saved record.
                        MyCommUser mycommUser = new MyCommUser();
                        if (commUser.age >= 0) {
                            mycommUser.setAge(commUser.age);
                        }
                        if (commUser.name != null) {
                            mycommUser.setName(commUser.name);
                        }
                        if (commUser.iconUrl != null) {
                            mycommUser.setIconUrl(commUser.iconUrl);
                        }
                        if (commUser.gender != null) {
                            mycommUser.setGender(commUser.gender);
                        }
                        Constant.COMM_USER = commUser;
                        Log.e("commUser", commUser.toString());
                        prefs.saveObject(getActivity(), "cm_userinfo", mycommUser);
                        loginIm();
                    }

                } else {
                    // A non-zero code ends startup on the login screen, but only while the
                    // fragment is still attached.
                    if (getActivity() != null && isAdded()){
                        ToastUtil.showToast(getActivity(), getString(R.string.user_error));
                        Intent intent = new Intent(getActivity(), LoginMyActivity.class);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                }
            }
        });
    }

    /**
     * Checks the saved phone and password again with the app's server and sends the device id
     * built by collectDeviceId. A resultscode of 200 continues with loginUmeng. Any other code, a
     * network error (errorListener) or a password error (pwdErrorCallback) ends on the login
     * screen.
     */
    private void verifyLogin() {
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Result result = (Result) response;
                if (result.getResultscode() == 200) {
                    loginUmeng();
                } else {
                    if (getActivity() != null && isAdded()){
                        ToastUtil.showToast(getActivity(), getString(R.string.user_error));
                        Intent intent = new Intent(getActivity(), LoginMyActivity.class);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                }
            }
        };
        AppRegistry.getInstance()
                .getNetworkHelper().login(tag, userInfo.getPhone(), userInfo.getPwd(), Constant.Udid, listener, errorListener, pwdErrorCallback);
    }

    /**
     * When the permission is missing and the system asks for a rationale, a dialog explains it: OK
     * requests the permission and Cancel goes to login. Otherwise it asks directly. Request code
     * 10 links the request to onRequestPermissionsResult. If the permission is already granted, it
     * goes straight to collectDeviceId.
     */
    private void checkPermissions() {
        Log.d("RegisterNextFragment", "checkPermission");
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.phone_state_permission_not_granted))
                        .setPositiveButton(getString(android.R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(getActivity(),
                                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                                10);
                                    }
                                })
                        .setNegativeButton(getString(android.R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getActivity(), LoginMyActivity.class);
                                        getActivity().startActivity(intent);
                                        getActivity().finish();
                                    }
                                }).show();
            } else {
                Log.d("RegisterNextFragment", "requestPermissions");
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                        10);
            }
        } else {
            collectDeviceId();
        }
    }

    /**
     * Builds Constant.Udid by joining the IMEI, the Android ID, the Wi-Fi MAC, the Bluetooth
     * address and a digit string taken from build fields. A source whose system service or adapter
     * is absent keeps its empty starting value. It runs once the phone-state permission is
     * available, then starts the version check.
     */
    private void collectDeviceId() {
        String imei = "";
        String androidId = "";
        String macId = "";
        String btId = "";
        StringBuffer sbDeviceInfo = new StringBuffer();
        TelephonyManager tm = (TelephonyManager) Constant.Global_Context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            imei = tm.getDeviceId();
        }
        if (Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID) != null) {
            androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        WifiManager wm = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            macId = wm.getConnectionInfo().getMacAddress();
        }
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (ba != null) {
            btId = ba.getAddress();
        }
        // Each of the 13 Build fields adds the last digit of its length: a MODEL of 12 characters
        // adds 2, and a BRAND of 6 adds 6. After the fixed "35" prefix this always gives 13 more
        // digits.
        sbDeviceInfo.append("35").append(Build.BOARD.length() % 10).append(Build.BRAND.length() % 10).append(Build.CPU_ABI.length() % 10).append(Build.DEVICE.length() % 10).append(Build.DISPLAY.length() % 10).append(Build.HOST.length() % 10).append(Build.ID.length() % 10).append(Build.MANUFACTURER.length() % 10).append(Build.MODEL.length() % 10).append(Build.PRODUCT.length() % 10).append(Build.TAGS.length() % 10).append(Build.TYPE.length() % 10).append(Build.USER.length() % 10);
        // The joined string is what verifyLogin later sends as the device id.
        Constant.Udid = imei + androidId + macId + btId + sbDeviceInfo.toString();
        Log.e("--did--", Constant.Udid);
        // The version check comes next, and its answer decides whether login goes ahead.
        checkVersion(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(tag, "onRequestPermissioinResult");
        switch (requestCode) {
            case 10:
                // An empty result array, as when the request is interrupted, counts as denied and
                // leads to the login screen.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    collectDeviceId();
                } else {
                    Intent intent = new Intent(getActivity(), LoginMyActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
                break;
        }
    }

    /**
     * The last step before the main screen. Orders whose fid is "1" go into the shared order map,
     * keyed by docusername; others are skipped. On resultcode 200 it stores "login_id" = "1",
     * which navigateNext checks on the next launch, and opens MainActivity. Any other code goes
     * through onError to the login screen.
     */
    private void loadOrders() {
        ChatDataManager.getInstance().loadOrdering(userInfo.getPhone(), new ValueCallback<OrderingInfo>() {
            @Override
            public void onValue(OrderingInfo info) {
                if (info.getResultcode() == 200) {
                    if (info.getResult().size() > 0) {
                        for (OrderInfo order : info.getResult()) {
                            if (order.getFid().equals("1")) {
                                ChatDataManager.getInstance().getOrderMap().put(order.getDocusername(), order);
                            }
                        }
                    }
                    if (getActivity() != null && isAdded()){
                        Toast.makeText(getActivity(), getActivity().getString(R.string.login_suc), Toast.LENGTH_LONG).show();
                        prefs.putString("login_id", "1");
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                } else {
                    onError(String.valueOf(info.getResultcode()));
                }
            }

            @Override
            public void onError(String message) {
                if (getActivity() != null && isAdded()){
                    ToastUtil.showToast(getActivity(), getString(R.string.network_weak));
                    Intent intent = new Intent(getActivity(), LoginMyActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Logs in to the chat server with the same phone and password. On success it loads the stored
     * groups and conversations. It then sends message 2 so the avatar and contact loading run in
     * handleMessage on the UI thread.
     */
    private void loginIm() {

        EMClient.getInstance().login(userInfo.getPhone(), userInfo.getPwd(), new EMCallBack() {

            @Override
            public void onSuccess() {
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                Log.d("main", "登录聊天服务器成功！");
                CommonUtils.isLogin(getActivity());
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.e("progress", "Pro");
            }

            @Override
            public void onError(int code, String message) {
                Log.d("main", "登录聊天服务器失败！");
                Log.e("error", message);
                // The chat SDK calls back on its own thread; the toast and the next screen wait for the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && isAdded()){
                            Toast.makeText(getActivity(), getActivity().getString(R.string.http_error), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getActivity(), LoginMyActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                });
            }
        });

    }

    /**
     * Page start here and page end in onPause use the same name so Umeng analytics can pair them.
     */
    @Override
    public void onResume() {
        super.onResume();
        //友盟
        MobclickAgent.onPageStart("SplashMyFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashMyFragment");
    }

    /**
     * Reads the installed versionCode and asks the server for update information. For installed
     * version 5: a mincode of "6" forces the update; a mincode of "3" with versioncode 7 offers an
     * optional one; a versioncode of 5 goes on to navigateNext. A non-200 reply also goes on to
     * navigateNext.
     */
    private void checkVersion(boolean firstTime) {
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            versionCode = packageManager.getPackageInfo(getActivity().getPackageName(), 0
            ).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The reply can arrive after the fragment has left its activity, and then nothing
                // can be shown or started.
                if (getActivity() == null) {
                    return;
                }
                checkUpdate = (CheckUpdate) response;
                if (checkUpdate.getResultcode() == 200) {
                    Log.e(tag, "new version");
                    apkUrl = checkUpdate.getUrl();
                    // Stored by onActivityResult when the user ignores an optional update. This
                    // check comes before the mincode test, so a matching code skips both dialogs.
                    int apkCodeIgnore = prefs.getInt("apkCodeIgnore");
                    if (checkUpdate.getVersioncode() == apkCodeIgnore) {
                        navigateNext();
                        return;
                    }
                    if (Integer.valueOf(checkUpdate.getMincode()) > versionCode) {
                        showForcedUpdate(checkUpdate);
                    } else if (checkUpdate.getVersioncode() > versionCode) {
                        showOptionalUpdate(checkUpdate);
                    } else {
                        navigateNext();
                    }
                } else {
                    navigateNext();
                }
            }
        };
        AppRegistry.getInstance().getNetworkHelper().checkUpdate(versionCode, listener, errorListener,pwdErrorCallback);
    }

    /**
     * Shows the update dialog that can be declined or ignored, and its choice comes back through
     * onActivityResult under versionRequestCode. Setting cancelable to false leaves only the
     * dialog's buttons to close it. commitAllowingStateLoss lets the dialog be added even if the
     * network reply arrives after the activity saved its state.
     */
    private void showOptionalUpdate(CheckUpdate checkUpdate) {
        VersionDialogFragment fragment = VersionDialogFragment.newInstance(
                String.format(getString(R.string.title_newversion),
                        checkUpdate.getVersionname()), checkUpdate.getRemark(), true);
        fragment.setTargetFragment(this, versionRequestCode);
        fragment.setCancelable(false);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(fragment, "VersionDialog.ALERTDIALOG");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same wiring as showOptionalUpdate but with VersionDialogMustFragment. Its RESULT_UPDATE
     * makes onActivityResult start the download and close the activity.
     */
    private void showForcedUpdate(CheckUpdate checkUpdate) {
        VersionDialogMustFragment fragment = VersionDialogMustFragment.newInstance(
                String.format(getString(R.string.title_newversion),
                        checkUpdate.getVersionname()), checkUpdate.getRemark(), true);
        fragment.setTargetFragment(this, versionRequestCode);
        fragment.setCancelable(false);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(fragment, "VersionDialog.ALERTDIALOG");
        transaction.commitAllowingStateLoss();
    }

    /**
     * The guide screen opens until "COME" holds "1". After that, a "login_id" of "1", set by
     * loadOrders, means the saved user is loaded, local stores are set up and the stored
     * credentials are checked again. Without it, the login screen opens.
     */
    private void navigateNext() {
        if (!prefs.getString("COME").equals("1")) {
            startActivity(new Intent(getActivity(), GuideActivity.class));
            getActivity().finish();
        } else {
            if (prefs.getString("login_id").equals("1")) {
                // userInfo must be loaded here, because verifyLogin and every step after it read
                // the phone and password from it.
                userInfo = (UserInfo) prefs.readObject(getActivity(), "userinfo");
                Log.e("userinfo", String.valueOf(userInfo));
                AppRegistry.getInstance().getDbHelper().init();
                AppRegistry.getInstance().getDocCmPicStore().init();
                Constant.MYPHONE = userInfo.getPhone();
                verifyLogin();
            } else {
                Intent intent = new Intent(getActivity(), LoginMyActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        }
    }

    /**
     * Hands apkUrl to DownLoadService, so the download goes on after this activity finishes.
     */
    private void startDownload() {
        Intent intent = new Intent(getActivity(), DownLoadService.class);
        intent.putExtra("apkUrl", apkUrl);
        getActivity().startService(intent);
    }

    /**
     * Receives the update dialogs' choice. A result other than RESULT_OK returns at once and
     * startup stays on this screen. RESULT_UPDATE downloads and finishes the activity. An OK
     * choice also downloads but lets startup go on. With the ignore flag, the version code is
     * stored so checkVersion skips it next time.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case versionRequestCode:
                // The choice comes back as a resource id, with android.R.string.cancel as the
                // default when the extra is absent.
                int result = data.getIntExtra("VersionDialog.RESULT", android.R.string.cancel);
                boolean ignoreVersion = data.getBooleanExtra("VersionDialog.IGNORE", false);
                if (result == VersionDialogMustFragment.RESULT_UPDATE) {
                    startDownload();
                    getActivity().finish();
                } else {
                    if (result == android.R.string.ok) {
                        startDownload();
                    } else if (ignoreVersion && checkUpdate != null) {
                        prefs.putInt("apkCodeIgnore", checkUpdate.getVersioncode());
                    }
                    // Every branch except RESULT_UPDATE goes on with startup, even while a
                    // download runs.
                    navigateNext();
                }
                break;
        }
    }
    /**
     * Set by pwdErrorCallback. errorListener shows its generic network toast only while this is
     * empty, so a password error does not get a second toast.
     */
    private String errorMessage = "";
    /**
     * Passed to both login and checkUpdate. It sends message 1 so the toast and the move to the
     * login screen happen in handleMessage.
     */
    ApiCallbacks.PasswordErrorListener pwdErrorCallback = new ApiCallbacks.PasswordErrorListener() {
        @Override
        public void onPasswordError(String msg) {
            Log.e("pwderror", msg);
            errorMessage = msg;
            handler.sendEmptyMessage(1);
        }
    };
    /**
     * Shared by verifyLogin and checkVersion, so a network failure returns to login even during
     * the version check.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (getActivity() != null && isAdded()){
                if (errorMessage.equals("")) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.http_error), Toast.LENGTH_LONG).show();
                    Log.e("volley", error.toString());
                }
                Intent intent = new Intent(getActivity(), LoginMyActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        }
    };
}
