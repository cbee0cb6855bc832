/*
 * Runs the registration screen. The user enters a phone number, a verification code, a password
 * and its confirmation, and taps an agreement toggle. Requesting a code locks the code button
 * behind a one-second countdown once the server accepts. On submit the input is checked in a fixed
 * order, and the phone is logged into the community SDK as its own account. The returned community
 * id is then sent with the register request, and result code 200 opens the next step. Network
 * failures and server error messages arrive through two listeners that share errorMessage so that
 * only one toast appears per failure.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bratetor.zhongyujiaoyu.AppRegistry;
import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.Zhongyu;
import com.bratetor.zhongyujiaoyu.activity.RegisterNextMyActivity;
import com.bratetor.zhongyujiaoyu.activity.StatementMyActivity;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.d.ApiCallbacks;
import com.bratetor.zhongyujiaoyu.model.CodeResult;
import com.bratetor.zhongyujiaoyu.model.Result;
import com.bratetor.zhongyujiaoyu.until.ToastUtil;
import com.bratetor.zhongyujiaoyu.until.ValidateUtil;
import com.bratetor.zhongyujiaoyu.widget.LoadingView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.login.LoginListener;

public class RegisterFragment extends Fragment {
private Button agreeButton,nextButton,lastButton;
private EditText phoneEdit,pwdEdit,codeEdit,orPwdEdit;
/**
 * Flipped by each tap on the agreement button; submit refuses to go on unless it is true.
 */
private Boolean agreed=false;
private LoadingView loadingView;
//发送验证码按钮
private Button codeButton;
private RelativeLayout rootLayout;
private TextView stateText;

/**
 * Holds the community user id once the SDK login succeeds and is sent with the register request;
 * it stays empty until then.
 */
private String umengId="";
/**
 * Runs from 60 down to 1 on the code button, then is set back to 60 so a later send starts over.
 */
private int countdownSeconds=60;   //用于设置「发送验证码」的倒计时
private boolean enabled=false;
private Activity activity = getActivity();
@Nullable
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View view=inflater.inflate(R.layout.fragment_register_one,container,false);
		bindViews(view);
	setListeners();
	return view;
}
	private void bindViews(View view) {
		rootLayout= (RelativeLayout)view.findViewById(R.id.rr_main);
		// The loading overlay sits on the root layout and is hidden at once; it is shown before
		// each network call and hidden again by the response and error listeners.
		loadingView=new LoadingView(rootLayout,getActivity(),getString(R.string.dialog_wait),false);
		loadingView.hide();
		agreeButton= (Button) view.findViewById(R.id.btn_duihao);
		nextButton= (Button) view.findViewById(R.id.btn_improve);
		lastButton = (Button) view.findViewById(R.id.btn_last);
		phoneEdit= (EditText) view.findViewById(R.id.ed_phone);
		pwdEdit= (EditText) view.findViewById(R.id.ed_pwd);
		codeEdit= (EditText) view.findViewById(R.id.ed_code);
		orPwdEdit= (EditText) view.findViewById(R.id.ed_orpwd);
		codeButton= (Button) view.findViewById(R.id.btn_code);
		// Submit starts disabled; only the agreement tap below can make it clickable again.
		nextButton.setClickable(false);   //设置按钮为不可点击
		nextButton.setBackgroundResource(R.drawable.btn_false);
		stateText= (TextView) view.findViewById(R.id.state);
	}
	private void setListeners(){
		agreeButton.setOnClickListener(new ClickListener());
		nextButton.setOnClickListener(new ClickListener());
		codeButton.setOnClickListener(new ClickListener());
		lastButton.setOnClickListener(new ClickListener());
		stateText.setOnClickListener(new ClickListener());
	}
	/**
	 * One listener class serves all five clickable views and dispatches on view id; it keeps no
	 * state, so the separate instances made in setListeners behave the same.
	 */
	private class ClickListener implements  android.view.View.OnClickListener{
		@Override
		public void onClick(View view) {
			switch (view.getId()){
				case R.id.btn_last:
					getActivity().finish();
				break;
				case R.id.state:
					Intent intent=new Intent(getActivity(), StatementMyActivity.class);    //跳入声明界面
					getActivity().startActivity(intent);
					break;
				case R.id.btn_duihao:
					// The submit button's state is worked out only here, so it becomes clickable
					// only when agreement is switched on while all four fields already hold text;
					// for example, tapping with an empty code field leaves submit disabled but
					// still shows the agreement icon as selected.
					agreed=!agreed;    //设置是否同意的布尔值
					if (agreed&& !TextUtils.isEmpty(phoneEdit.getText().toString())&&!TextUtils.isEmpty(codeEdit.getText().toString())
								&&!TextUtils.isEmpty(pwdEdit.getText().toString())&&!TextUtils.isEmpty(orPwdEdit.getText().toString())){
								nextButton.setClickable(true);
								nextButton.setBackgroundResource(R.drawable.btn_backgroud);
								agreeButton.setBackgroundResource(R.drawable.login_select);
								}else {
								nextButton.setClickable(false);
								nextButton.setBackgroundResource(R.drawable.btn_false);
								agreeButton.setBackgroundResource(agreed?R.drawable.login_select:R.drawable.login_false);
										}
					break;
				case R.id.btn_code:      // 对验证码发送的点击事件
					// The overlay is shown before the request, and sendCode's listeners hide it.
					loadingView.show();
					sendCode();
					break;
				case R.id.btn_improve:    //点击「提交」按钮
					// Checks run in a fixed order and stop at the first failure, each with its own
					// toast: phone present, phone format, code present, password present, password
					// format, confirmation present, password equal to confirmation, and agreement
					// given.
					if (!TextUtils.isEmpty(phoneEdit.getText())){
						if (ValidateUtil.isPhoneNumber(phoneEdit.getText().toString().trim())){
							if (!TextUtils.isEmpty(codeEdit.getText())){
								if (!TextUtils.isEmpty(pwdEdit.getText())){
									if (ValidateUtil.isValidPassword(pwdEdit.getText().toString().trim())){
										if (!TextUtils.isEmpty(orPwdEdit.getText())){
											if (pwdEdit.getText().toString().equals(orPwdEdit.getText().toString())){
												if (agreed){
													loadingView.show();
													// The phone goes into the shared constant before the
													// community login; registration itself runs only
													// after that login completes.
													Constant.MYPHONE=phoneEdit.getText().toString();
													loginToUmeng();
												}else {
													ToastUtil.showToast(getActivity(),getString(R.string.agree_deal));
												}
											}else {
												ToastUtil.showToast(getActivity(),getString(R.string.not_sim));
											}
										}else {
											ToastUtil.showToast(getActivity(),getString(R.string.orpwd_empty));
										}
									}else {
										ToastUtil.showToast(getActivity(),getString(R.string.orpwd_format));
									}
								}else {
								ToastUtil.showToast(getActivity(),getString(R.string.pwd_empty));
								}
							}else {
								ToastUtil.showToast(getActivity(),getString(R.string.code_empty));
							}
						}else {
							ToastUtil.showToast(getActivity(),getString(R.string.phone_right));
						}
					}else {
						ToastUtil.showToast(getActivity(),getString(R.string.phone_empty));
					}
				}
			}
		}

	/* 注册 */
	private void register(){
		// Sends phone, password, device Udid, code and the community id to the register call; the
		// result listener, not this method, decides what happens next.
		Log.e("phone",phoneEdit.getText().toString());
		Log.e("udid",Constant.Udid);
		Log.e("code",codeEdit.getText().toString());
		Log.e("umid",umengId);
		Response.Listener listener=new Response.Listener<Result>() {
			@Override
			public void onResponse(Result response) {
				Log.e("response",String.valueOf(response));
				 // 取消显示加载的视图
				loadingView.hide();
				// Only result code 200 moves on: the phone goes to the next step as the user_phone
				// extra, and the activity is finished so that Back does not return here. Any other
				// code shows a failure toast and leaves the form as it is.
				if (response.getResultscode()==200){
					ToastUtil.showToast(getActivity(),getString(R.string.register_suc));
					Intent intent=new Intent(getActivity(), RegisterNextMyActivity.class);    // 跳到注册下一步界面
					intent.putExtra("user_phone",phoneEdit.getText().toString());
					getActivity().startActivity(intent);
					getActivity().finish();
					}else {
					ToastUtil.showToast(getActivity(),getString(R.string.user_register_error));    //注册未成功的话
					}
			}
		};
		AppRegistry.getInstance().getNetworkHelper().register(phoneEdit.getText().toString(),pwdEdit.getText().toString(), Constant.Udid,codeEdit.getText().toString(),umengId,listener,volleyErrorListener,passwordErrorListener);
	}

	/* 发送验证码 */
	private void sendCode(){
		// Asks for a verification code for the phone in the field, together with the device Udid,
		// using the same two error listeners as register.
		Response.Listener listener=new Response.Listener<CodeResult>() {
			@Override
			public void onResponse(CodeResult response) {
				loadingView.hide();
				// Any code other than 200 only hides the overlay, so the code button stays
				// clickable.
				if (response.getCode()==200){
					ToastUtil.showToast(getActivity(), getString(R.string.log_text));
					// The countdown starts only after the server accepts the send. The first tick
					// comes one second later; the button takes no taps until the countdown ends.
					countdownHandler.sendEmptyMessageDelayed(1,1000);   // 开始倒计时
					codeButton.setClickable(false);
					Log.e("RegisterFragment","suc");

				}
			}
		};
		AppRegistry.getInstance().getNetworkHelper().getCode(phoneEdit.getText().toString(),Constant.Udid,listener,volleyErrorListener,passwordErrorListener);
	}

	/**
	 * Takes message 1 from the password-error listener, hides the overlay and shows errorMessage
	 * as a toast; the guard skips the toast once the fragment is detached.
	 */
	Handler resultHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 1:
					loadingView.hide();
					if (getActivity() == null || !isAdded()) break;
					Toast.makeText(getActivity(),errorMessage,Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * Drives the countdown with one message per second. The first tick shows 60 and leaves 59, and
	 * the tick showing 1 leaves 0. The next tick brings back the tips text, re-enables the button
	 * and resets the count, about 61 seconds after the send succeeded.
	 */
	Handler countdownHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1){
				if (countdownSeconds>0){
					// When the fragment is detached no further message is posted, so the countdown
					// stops at its current value.
					if (getActivity() != null && isAdded()) {
						codeButton.setText(countdownSeconds + getString(R.string.seconds));
						countdownSeconds--;
						countdownHandler.sendEmptyMessageDelayed(1, 1000);
					}
				}else if (getActivity() != null && isAdded()) {
					codeButton.setText(getString(R.string.tips));
					codeButton.setClickable(true);
					countdownSeconds = 60;
				}
			}else {
				// Any other message id only resets the count to 60.
				countdownSeconds=60;
			}
		}
	};
	/**
	 * Shared by the two error listeners: a non-empty value means the password-error path has
	 * already reported this failure.
	 */
	private String errorMessage="";

	/**
	 * Stores the server's message first, so that resultHandler and the network-error listener can
	 * both see it.
	 */
	private ApiCallbacks.PasswordErrorListener passwordErrorListener=new ApiCallbacks.PasswordErrorListener() {
		@Override
		public void onPasswordError(String s) {
			Log.e("pwderror",s);
			errorMessage=s;
			resultHandler.sendEmptyMessage(1);
		}
	};
	private Response.ErrorListener volleyErrorListener=new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			if (getActivity() != null && isAdded()) {
				loadingView.hide();
				//如果passwordErrorListener执行了就不再提示网络错误，否则可能多次出现网络连接异常提示。
				if (errorMessage.equals("")) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.http_error), Toast.LENGTH_LONG).show();
					Log.e("volley", volleyError.toString());
				}
				// Cleared after each network error so the next failure is judged afresh.
				errorMessage="";
			}
		}
	};


	/**
	 * Logs into the community SDK with the phone number as both the user name and the id.
	 */
	private void loginToUmeng(){
		CommUser user = new CommUser();
		user.name = phoneEdit.getText().toString();
		user.id= phoneEdit.getText().toString();
		// 以手机号作为自有账号登录友盟社区，成功后再注册
		Zhongyu.getInstance().getCommunitySDK().loginToUmengServerBySelfAccount(getActivity(), user, new LoginListener() {
			@Override
			public void onStart() {

			}
			@Override
			public void onComplete(int code, CommUser commUser) {
				// Code 0 means the login succeeded; the returned id becomes umengId before
				// register runs, so the request carries it. Any other code hides the overlay,
				// shows the network-error toast and skips registration.
				if (code==0){
					Log.e("longingCmServer","suc");
					Log.e("umid",umengId);
					umengId=commUser.id;
					register();
				}else {
					loadingView.hide();
					Toast.makeText(getActivity(),getActivity().getString(R.string.http_error),Toast.LENGTH_LONG).show();
				}
			}
		});

	}


	/**
	 * Page start here and page end in onPause use the same name, so the analytics agent pairs the
	 * time spent on this screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegisterFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterFragment");
	}
}
