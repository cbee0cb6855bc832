/*
 * Runs the phone-and-password login screen as a chain of asynchronous steps, each started from the
 * success callback of the one before. A valid form first signs in to the Umeng community SDK, and
 * the returned name may be rewritten. Next come the app's own server and then the Hyphenate chat
 * server. After that the Handler loads the community avatar, ChatDataManager's list and the user's
 * orders, saves the user and opens MainActivity. The steps share fields: userInfo, filled by the
 * server login and saved at the end, and errorText, written by the password-error callback and
 * read by the Handler and errorListener. On any failure the loading view is hidden and a toast is
 * shown, and most failure paths re-enable the inputs.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.bratetor.zhongyujiaoyu.AppRegistry;
import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.Zhongyu;
import com.bratetor.zhongyujiaoyu.activity.ChangePwdMyActivity;
import com.bratetor.zhongyujiaoyu.activity.LoginMyActivity;
import com.bratetor.zhongyujiaoyu.activity.MainActivity;
import com.bratetor.zhongyujiaoyu.activity.RegisterMyActivity;
import com.bratetor.zhongyujiaoyu.constant.BitmapCache;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.d.ApiCallbacks;
import com.bratetor.zhongyujiaoyu.callback.ActionCallback;
import com.bratetor.zhongyujiaoyu.callback.ImageCallback;
import com.bratetor.zhongyujiaoyu.callback.TextCallback;
import com.bratetor.zhongyujiaoyu.callback.ValueCallback;
import com.bratetor.zhongyujiaoyu.model.DoctorInfoEaseList;
import com.bratetor.zhongyujiaoyu.model.MyCommUser;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;
import com.bratetor.zhongyujiaoyu.model.OrderingInfo;
import com.bratetor.zhongyujiaoyu.model.Result;
import com.bratetor.zhongyujiaoyu.model.UserInfo;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.bratetor.zhongyujiaoyu.until.BitmapLoader;
import com.bratetor.zhongyujiaoyu.until.PreferenceStore;
import com.bratetor.zhongyujiaoyu.until.ToastUtil;
import com.bratetor.zhongyujiaoyu.until.ValidateUtil;
import com.bratetor.zhongyujiaoyu.until.VolleyUility;
import com.bratetor.zhongyujiaoyu.widget.LoadingView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.login.LoginListener;
import com.umeng.comm.core.nets.uitls.JsonObjectUtils;

public class LoginFragment extends Fragment {
    /**
     * Used both as the request tag for the server login and as the page name reported to
     * MobclickAgent.
     */
    private final String logTag="LoginFragment";
    private PreferenceStore preferences;
    private ImageView backgroundView;
    private RelativeLayout mainLayout;
    private TextView registerText;
    private EditText phoneEdit;
    private EditText pwdEdit;
    private TextView forgetText;
    private Button loginButton;
    private LoadingView loadingView;
    private BitmapLoader bitmapLoader;
    /**
     * Set to "LoginFragment" when a login starts; if the user cancels the loading view, it is
     * handed to loadingView.setStringTag.
     */
    private String loadingTag;
    /**
     * Latest password text captured in onTextChanged; afterTextChanged reads its length to decide
     * whether the button is enabled.
     */
    private CharSequence inputSequence;
    private Boolean loginFlag=false;
    private UserInfo userInfo;
    private String errorMessage="";
    /**
     * Written by errorCallback, shown by Handler message 1, and checked by errorListener so a
     * password error is not followed by a second, generic toast.
     */
    private String errorText="";
    /**
     * Holds the profile after updateCmProfile has rewritten its name.
     */
    CommUser commUser;
    /**
     * Handler message codes: 1 means a password error (text in errorText), 2 means chat login
     * succeeded, and 3 means community or chat login failed.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    loadingView.hide();
                    ToastUtil.showToast(getActivity(), errorText);
                    break;
                case 2:
                    // The avatar URL comes from Constant.COMM_USER, set by loginCmServer or
                    // updateCmProfile. Both the loaded and failed branches go on to loadKsList, so
                    // a missing avatar does not stop login; only the loaded branch stores the
                    // bitmap in BitmapCache.
                    Zhongyu.getInstance().getImageLoader().get(Constant.COMM_USER.iconUrl, VolleyUility.getMyImageListener(Constant.COMM_USER.iconUrl, new ImageCallback() {
                        @Override
                        public void onImageLoaded(String url, Bitmap bitmap) {
                            BitmapCache.bitmap = bitmap;
                            // Without a ChatDataManager instance the chain ends here with only a
                            // log entry.
                            if(ChatDataManager.getInstance()!=null){
                                ChatDataManager.getInstance().loadKsList(new TextCallback() {
                                    @Override
                                    public void onSuccess() {
                                        loadOrdersAndEnter();
                                    }

                                    @Override
                                    public void onError(String result) {
                                        loadingView.hide();
                                        if(getActivity()!=null&&isAdded()){
                                            ToastUtil.showToast(getActivity(),getString(R.string.network_weak));
                                        }
                                        enableInput();
                                    }
                                });
                            }else{
                                loadingView.hide();
                                Log.e("MyBitmap","error");
                            }
                        }

                        @Override
                        public void onLoadFailed() {
                            if(ChatDataManager.getInstance()!=null){
                                ChatDataManager.getInstance().loadKsList(new TextCallback() {
                                    @Override
                                    public void onSuccess() {
                                        Log.e("bitmap2",""+BitmapCache.bitmap);
                                        loadOrdersAndEnter();
                                    }

                                    @Override
                                    public void onError(String result) {
                                        loadingView.hide();
                                        if(getActivity()!=null&&isAdded()){
                                            ToastUtil.showToast(getActivity(),getString(R.string.network_weak));
                                        }
                                        enableInput();
                                    }
                                });
                            }else{
                                Log.e("MyBitmap","error");
                            }

                        }
                    }));
                    break;
                case 3:
                    loadingView.hide();
                    Toast.makeText(getActivity(), getActivity().getString(R.string.http_error),
                            Toast.LENGTH_LONG).show();
                    enableInput();
                    break;
            }
        }
    };

    /**
     * Identity sent to the community SDK; loginCmServer sets both name and id to the typed phone,
     * and the id is later reported to MobclickAgent.
     */
    CommUser loginUser=new CommUser();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_login, container,false);
        preferences =PreferenceStore.getInstance();

        initViews(view);
        setListeners();

        return view;
    }

    //初始化控件
    private void initViews(View view) {
        mainLayout=(RelativeLayout)view.findViewById(R.id.rr_main);
        // The loading overlay sits on mainLayout and is cancelable; cancelling it runs the
        // listener below, which re-enables the inputs.
        loadingView=new LoadingView(mainLayout,getActivity(),getString(R.string.dialog_wait),false);
        loadingView.hide();
        loadingView.setCancelable(true);
        loadingView.setListener(new ActionCallback() {
            @Override
            public void onAction() {
                loadingView.setStringTag(loadingTag);
                enableInput();
            }
        });

        phoneEdit=(EditText)view.findViewById(R.id.ed_phone);
        pwdEdit=(EditText)view.findViewById(R.id.ed_pwd);
        registerText=(TextView)view.findViewById(R.id.new_register);
        loginButton=(Button)view.findViewById(R.id.btn_login);
        forgetText=(TextView)view.findViewById(R.id.text_forget);
        // The button starts unclickable and greyed; only the password watcher in setListeners
        // turns it on.
        loginButton.setClickable(false);
        loginButton.setBackgroundResource(R.drawable.btn_false);

        backgroundView=(ImageView)view.findViewById(R.id.bitmapCache);
        bitmapLoader=BitmapLoader.getInstance();
        Bitmap b =bitmapLoader.loadBitmap(R.drawable.login_backgroud,getActivity());
        backgroundView.setImageBitmap(b);
    }

    //设置监听
    private void setListeners() {
        ClickHandler clickHandler=new ClickHandler();
        registerText.setOnClickListener(clickHandler);
        loginButton.setOnClickListener(clickHandler);
        forgetText.setOnClickListener(clickHandler);
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputSequence=s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only when the phone field is non-blank and the password
                // has at least six characters. Example: "12345" disables it and "123456" enables
                // it. With a blank phone the state is left unchanged, and edits to the phone field
                // alone never re-run this check.
                if(!TextUtils.isEmpty(phoneEdit.getText().toString().trim())){
                    if(inputSequence.length()==6||inputSequence.length()>6){
                        loginButton.setBackgroundResource(R.drawable.btn_backgroud);
                        loginButton.setClickable(true);
                    }else{
                        loginButton.setBackgroundResource(R.drawable.btn_false);
                        loginButton.setClickable(false);
                    }
                }
            }
        });
    }

    //点击监听器
    private class ClickHandler implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.new_register:
                    Intent intent=new Intent(getActivity(),RegisterMyActivity.class);
                    getActivity().startActivity(intent);
                    break;
                case R.id.btn_login:
                    // Checks run in this order: an empty phone shows phone_empty; a phone that
                    // fails ValidateUtil shows phone_right; an empty password shows pwd_empty;
                    // only otherwise does login start.
                    if(!TextUtils.isEmpty(phoneEdit.getText())){
                        if(!ValidateUtil.isPhoneNumber(phoneEdit.getText().toString())){
                            ToastUtil.showToast(getActivity(),getString(R.string.phone_right));
                        }else if(!TextUtils.isEmpty(pwdEdit.getText())){
                            loadingView.show();
                            // Stored globally before any network call, so the value remains even
                            // if the login later fails.
                            Constant.MYPHONE=phoneEdit.getText().toString();
                            // Inputs are locked before the chain starts because later steps
                            // re-read phoneEdit and pwdEdit at each stage; edits mid-chain would
                            // send different values to different servers.
                            disableInput();
                            loadingTag="LoginFragment";
                            loginCmServer();

                        }else{
                            ToastUtil.showToast(getActivity(),getString(R.string.pwd_empty));
                        }
                    }else{
                        ToastUtil.showToast(getActivity(),getString(R.string.phone_empty));
                    }
                    break;
                case R.id.text_forget:
                    Intent intent2=new Intent(getActivity(),ChangePwdMyActivity.class);
                    getActivity().startActivity(intent2);
                    break;
            }
        }
    }

    //失能点击
    private void disableInput(){
        // Both fields lose focusability, the button stops taking clicks and the loading view takes
        // focus instead.
        phoneEdit.setFocusable(false);
        phoneEdit.setFocusableInTouchMode(false);
        pwdEdit.setFocusable(false);
        pwdEdit.setFocusableInTouchMode(false);
        loginButton.setClickable(false);
        loadingView.setFocusable(true);
        loadingView.setFocusableInTouchMode(true);
    }

    //使能点击
    private void enableInput(){
        // Restores focus and clicks only; the button background and the loading view's focus are
        // left as they are.
        phoneEdit.setFocusable(true);
        phoneEdit.setFocusableInTouchMode(true);
        pwdEdit.setFocusable(true);
        pwdEdit.setFocusableInTouchMode(true);
        loginButton.setClickable(true);
    }

    //获得订单信息
    private void loadOrdersAndEnter() {
        // Requires userInfo, which loginMyServer fills before chat login, and a ChatDataManager
        // instance, which the Handler checks before calling this method.
        ChatDataManager.getInstance().loadOrdering(userInfo.getPhone(), new ValueCallback<OrderingInfo>() {
            @Override
            public void onValue(OrderingInfo result) {
                // Only result code 200 counts as success; any other code is passed as a string to
                // onError, which shows network_weak.
                if (result.getResultcode() == 200) {
                    if (result.getResult().size() > 0) {
                        for (OrderInfo info : result.getResult()) {
                            // Only orders whose fid is "1" are kept, keyed by doctor user name; a
                            // later order for the same doctor replaces an earlier one in the map.
                            if (info.getFid().equals("1")) {
                                ChatDataManager.getInstance().getOrderMap().put(info.getDocusername(),info);
                            }
                        }
                    }
                    // The response may arrive after the fragment is detached; in that case nothing
                    // is saved and no navigation happens.
                    if (getActivity() != null && isAdded()) {
                        ToastUtil.showToast(getActivity(), getString(R.string.login_suc));
                        // Saves userInfo, including the phone and password copied into it by
                        // loginMyServer, and marks login_id as "1". The login activity is then
                        // finished so Back does not return to it.
                        preferences.saveObject(getActivity(), "userinfo", userInfo);
                        preferences.putString("login_id", "1");
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                } else {
                    onError(String.valueOf(result.getResultcode()));
                }
            }

            @Override
            public void onError(String result) {
                loadingView.hide();
                if(getActivity()!=null&&isAdded()){
                    ToastUtil.showToast(getActivity(),getString(R.string.network_weak));
                }
                enableInput();
            }
        });
    }

    //用电话号让群组ID获得群组信息
    private void fetchDoctorInfo(final String mymobile) {
        Response.Listener<DoctorInfoEaseList> listener=new Response.Listener<DoctorInfoEaseList>() {
            @Override
            public void onResponse(DoctorInfoEaseList docinfo) {
                if(docinfo==null){
                    Log.e("docinfo","null");
                }else{
                    if(docinfo.getResult()==null){
                        Log.e("docinfo.result","null");
                    }else{
                        if(docinfo.getResult().getGroupid().equals("33")){

                        }

                    }
                }

            }
        };
        // Shares errorListener and errorCallback with the login request, so failures here also
        // reach the login error handling.
        AppRegistry.getInstance().getNetworkHelper().findDoctor(mymobile,listener,errorListener, errorCallback);
    }


    //umeng-comm的登陆
    private void loginCmServer(){
        Log.e("start","loginCmServer");
        // The phone number serves as both community user name and id.
        loginUser.name=phoneEdit.getText().toString();
        loginUser.id=phoneEdit.getText().toString();
        Zhongyu.getInstance().getCommunitySDK().loginToUmengServerBySelfAccount(getActivity(), loginUser, new LoginListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(int code, CommUser commUser) {
                // Code 0 means the community login succeeded; any other code posts message 3.
                if(code==0){
                    Log.e("longingCmServer","suc");
                    // Compares the last six characters of the returned name with
                    // ChatDataManager.toBase62 of the phone. The name must be at least six
                    // characters long here for substring to succeed.
                    String nameSuffix=commUser.name.substring(commUser.name.length()-6,commUser.name.length());
                    String phoneCode= ChatDataManager.toBase62(phoneEdit.getText().toString());
                    if(nameSuffix.equals(phoneCode)){
                        // Copies only fields that are set: age only when non-negative, and the
                        // others only when non-null.
                        MyCommUser mycommUser=new MyCommUser();
                        if(commUser.age>=0){
                            mycommUser.setAge(commUser.age);
                        }
                        if(commUser.name!=null){
                            mycommUser.setName(commUser.name);
                        }
                        if(commUser.iconUrl!=null){
                            mycommUser.setIconUrl(commUser.iconUrl);
                        }
                        if(commUser.gender!=null){
                            mycommUser.setGender(commUser.gender);
                        }
                        // Read by Handler message 2 to fetch the avatar.
                        Constant.COMM_USER =commUser;
                        preferences.saveObject(getActivity(), "cm_userinfo", mycommUser);
                        MobclickAgent.onProfileSignIn(loginUser.id);
                        loginMyServer();
                    }else{
                        Log.e("gotoresgisterCm","yyyy");
                        Log.e("name1",commUser.name.substring(commUser.name.length()-6,commUser.name.length()));
                        Log.e("name2",ChatDataManager.toBase62(phoneEdit.getText().toString()));
                        // On a mismatch the profile is renamed first, and updateCmProfile
                        // continues the chain on success.
                        updateCmProfile(commUser);
                    }

                }else{
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    //更新用户信息
    private void updateCmProfile(CommUser profile){
        // Keeps the first two and last four characters around "XX". Example: "13812345678" becomes
        // "13"+"XX"+"5678" = "13XX5678", and the base-62 code of the phone is then appended, so
        // the next login's six-character suffix check can match.
        String maskedName=profile.name.substring(0,2)+"XX"+profile.name.substring(profile.name.length()-4);
        profile.name=maskedName+ChatDataManager.toBase62(phoneEdit.getText().toString());
        commUser=profile;
        Zhongyu.getInstance().getCommunitySDK().updateUserProfile(profile, new Listeners.CommListener() {
            @Override
            public void onStart() {

            }
            @Override
            public void onComplete(Object o) {
                // errCode 0 means success; the user is rebuilt from the response JSON rather than
                // from the local profile.
                com.umeng.comm.core.nets.Response response=(com.umeng.comm.core.nets.Response)o;
                if(response.errCode==0){
                    Log.e("update_users","suc");
                    CommUser user=JsonObjectUtils.jsonToCommUser(response.mJsonObject);
                    MyCommUser mycommUser=new MyCommUser();
                    if(user.age>=0){
                        mycommUser.setAge(user.age);
                    }
                    if(user.name!=null){
                        mycommUser.setName(user.name);
                    }
                    if(user.iconUrl!=null){
                        mycommUser.setIconUrl(user.iconUrl);
                    }
                    if(user.gender!=null){
                        mycommUser.setGender(user.gender);
                    }
                    // Mirrors the matching-name branch of loginCmServer: publish the user
                    // globally, persist the copy, report sign-in, then log in to the app server.
                    Constant.COMM_USER =user;
                    preferences.saveObject(getActivity(), "cm_userinfo", mycommUser);
                    MobclickAgent.onProfileSignIn(loginUser.id);
                    loginMyServer();
                }else{
                    Log.e("update_users","error");
                    loadingView.hide();
                    ToastUtil.showToast(getActivity(),getString(R.string.http_error));
                    enableInput();
                }
            }
        });
    }

    //自己服务器的登陆
    private void loginMyServer(){
        Log.e("start","longingMyserver");
        Response.Listener<Result> listener=new Response.Listener<Result>() {
            @Override
            public void onResponse(Result result) {
                // Result code 200 means the credentials were accepted and getResult holds the
                // user.
                if(result.getResultscode()==200){
                    userInfo=result.getResult();
                    Log.e("user",userInfo.getNickname());
                    // Phone and password are copied from the fields so that loadOrdersAndEnter
                    // persists them with the user.
                    userInfo.setPhone(phoneEdit.getText().toString());
                    userInfo.setPwd(pwdEdit.getText().toString());
                    // Chat login starts only after the app server accepts the credentials.
                    loginChatServer();
                }
                else{
                    loadingView.hide();
                    enableInput();
                    ToastUtil.showToast(getActivity(),getString(R.string.user_error));
                }
            }
        };
        // Sends phone, password and Constant.Udid, tagged with logTag; network failures go to
        // errorListener and rejected passwords go to errorCallback.
        AppRegistry.getInstance().getNetworkHelper().login(logTag,phoneEdit.getText().toString(),pwdEdit.getText().toString(), Constant.Udid, listener, errorListener, errorCallback);
    }

    private void loginChatServer(){
        // The chat account uses the same phone and password as the app server.
        EMClient.getInstance().login(phoneEdit.getText().toString(), pwdEdit.getText().toString(), new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                // Groups and conversations are loaded into memory before message 2 continues the
                // chain on the Handler's thread.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                Log.e("bitmap1",""+BitmapCache.bitmap);
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.e("progress","Pro");
            }

            @Override
            public void onError(int code, String message) {
                Log.d("main", "登录聊天服务器失败！");
                Log.e("error",message);
                // Message 3 hides the loading view, shows http_error and re-enables input.
                handler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * Hides the overlay and re-enables input when the fragment is attached. The generic toast
     * appears only when no password error text is pending, and errorText is cleared afterwards
     * even when the fragment is detached.
     */
    private Response.ErrorListener errorListener=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            //增加页面判断
            if(getActivity()!=null&&isAdded()){
                loadingView.hide();
                enableInput();
                if(errorText.equals("")){
                    Toast.makeText(getActivity(), getActivity().getString(R.string.http_error),
                            Toast.LENGTH_LONG).show();
                    Log.e("volley",volleyError.toString());
                }
            }
            errorText="";
        }
    };
    /**
     * Records the server's message and posts message 1, so the toast is shown from the Handler
     * rather than from the network callback.
     */
    private ApiCallbacks.PasswordErrorListener errorCallback=new ApiCallbacks.PasswordErrorListener() {
        @Override
        public void onPasswordError(String result) {
            Log.e("pwderror", result);
            errorText=result;
            handler.sendEmptyMessage(1);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("SplashFragment", "onRequestPermissioinResult");
        switch(requestCode){
            case 10:
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.phone_state_permission_not_granted)).show();
                }else{
                    Intent intent = new Intent(getActivity(), LoginMyActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
        }
    }

    /**
     * With READ_PHONE_STATE already granted, MainActivity starts directly. When a rationale is
     * due, a dialog's OK asks again through ActivityCompat on the activity, so that result goes to
     * the activity, and Cancel finishes the activity. Otherwise the fragment's own
     * requestPermissions sends the result to onRequestPermissionsResult above.
     */
    private void checkPhonePermission(){
        Log.d("SplashFragment", "checkPermission");
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)!=PackageManager.PERMISSION_GRANTED){
            if(shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)){
                new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.phone_state_permission_not_granted)).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 10);
                    }
                }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                }).show();
            }else{
                Log.d("SplashFragment", "requestPermissions");
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 10);
            }
        }else{
            Intent intent = new Intent(getActivity(), MainActivity.class);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so analytics records the time spent on this page.
        MobclickAgent.onPageStart(logTag);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(logTag);
    }




}
