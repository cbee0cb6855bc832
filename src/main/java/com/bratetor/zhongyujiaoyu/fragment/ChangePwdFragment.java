/*
 * Resets a password by phone: the user requests a verification code, then submits phone, code and
 * a new password entered twice. Both requests go through AppRegistry's NetworkHelper, with one
 * LoadingView shown before sending and hidden on every reply. Errors arrive on two paths that
 * share the errorMessage field: pwdErrorListener stores a server message and posts it to
 * toastHandler, while the Volley errorListener shows a generic network toast only when no such
 * message is stored, then clears it. A successful code request disables the button and starts
 * countdownHandler's 60-second tick chain.
 */
package com.bratetor.zhongyujiaoyu.fragment;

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
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bratetor.zhongyujiaoyu.AppRegistry;
import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.d.ApiCallbacks;
import com.bratetor.zhongyujiaoyu.model.ChangeResult;
import com.bratetor.zhongyujiaoyu.model.CodeResult;
import com.bratetor.zhongyujiaoyu.until.PreferenceStore;
import com.bratetor.zhongyujiaoyu.until.ToastUtil;
import com.bratetor.zhongyujiaoyu.until.ValidateUtil;
import com.bratetor.zhongyujiaoyu.widget.LoadingView;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改密码
 */
public class ChangePwdFragment extends Fragment implements View.OnClickListener {
    private EditText phoneEdit, codeEdit, newPwdEdit, confirmPwdEdit;//手机，验证码，新密码，确认密码
    private Button getCodeButton, okButton, backButton;//获取验证，确定，返回

    private LoadingView loadingView;
    private RelativeLayout rootLayout;//全部布局

    /**
     * Trimmed copies of both password fields, refreshed on every OK click before the checks use
     * them.
     */
    private String newPassword, confirmPassword;
    private PreferenceStore preferences;
    /**
     * Seconds left before another code may be requested; ticks count it down and reset it to 60 at
     * zero.
     */
    private int countdownSeconds = 60;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_changepwd, container,
				false);
		phoneEdit = (EditText) view.findViewById(R.id.et_phone);

		codeEdit = (EditText) view.findViewById(R.id.et_yanzheng);
		newPwdEdit = (EditText) view.findViewById(R.id.et_pwd1);
		confirmPwdEdit = (EditText) view.findViewById(R.id.et_pwd2);

		getCodeButton = (Button) view.findViewById(R.id.btn_get);
		okButton = (Button) view.findViewById(R.id.btn_ok);
		backButton = (Button) view.findViewById(R.id.btn_back);

		rootLayout = (RelativeLayout) view.findViewById(R.id.rr_main);

		// Built hidden; each request shows it, and every response, error and password-error path
		// hides it again.
		loadingView = new LoadingView(rootLayout, getActivity(), getString(R.string.dialog_wait), false);
		loadingView.hide();

		bindListeners();

		return view;
	}

	private void bindListeners() {
		getCodeButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:// 提交修改密码
			newPassword = newPwdEdit.getText().toString().trim();
			confirmPassword = confirmPwdEdit.getText().toString().trim();
			// Checks stop at the first failure, each with its own toast, in this order: phone,
			// code, new password, its format, confirmation, match. Phone and code are tested
			// untrimmed, so spaces alone pass; two non-empty passwords that pass the format check
			// but differ reach the mismatch toast.
			if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
				ToastUtil.showToast(getActivity(), getString(R.string.phone_empty));
			} else if (TextUtils.isEmpty(codeEdit.getText().toString())) {
				ToastUtil.showToast(getActivity(), getString(R.string.code_empty));
			} else if (TextUtils.isEmpty(newPassword)) {
				ToastUtil.showToast(getActivity(), getString(R.string.pwd_empty));
			} else if (!ValidateUtil.isValidPassword(newPassword)) {
				ToastUtil.showToast(getActivity(), getString(R.string.orpwd_format));
			}else if (TextUtils.isEmpty(confirmPassword)) {
				ToastUtil.showToast(getActivity(), getString(R.string.orpwd_empty));
			}  else if (!newPassword.equals(confirmPassword)) {
				ToastUtil.showToast(getActivity(), getString(R.string.not_sim));
			} else{
				// The request reads the fields again untrimmed, so the password sent may keep
				// spaces that the checks removed.
				loadingView.show();
				submitPasswordChange();
			}
			break;
		case R.id.btn_get:// 获取验证码
			// The phone must be non-empty and pass ValidateUtil.isPhoneNumber on the trimmed text before
			// a code is requested. The button text is cleared while the request is running.
			if(!TextUtils.isEmpty(phoneEdit.getText().toString())) {
				if (ValidateUtil.isPhoneNumber(phoneEdit.getText().toString().trim())) {
					getCodeButton.setText("");
					loadingView.show();
					requestVerifyCode();
				}else {
					ToastUtil.showToast(getActivity(), getString(R.string.phone_right));
				}
			}else {
				ToastUtil.showToast(getActivity(), getString(R.string.phone_empty));
			}
			break;
		case R.id.btn_back:// 返回
			getActivity().finish();
			break;
		}
	}
    /**
     * Handles message 1 from pwdErrorListener: hides the loading view and toasts the stored
     * errorMessage on the Looper of the thread that built this fragment.
     */
    Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loadingView.hide();
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Hides the loading view. The generic network-error toast appears only when pwdErrorListener
     * has stored no message for this request; the stored message is cleared here.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadingView.hide();
            // getActivity and isAdded keep the toast from running once the fragment has left its
            // activity.
            if (getActivity() != null && isAdded()&& errorMessage.equals("")) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.http_error), Toast.LENGTH_LONG).show();
                Log.e("volley", error.toString());
            }
            errorMessage = "";
        }
    };

    /**
     * Empty means no password error is pending; set by pwdErrorListener, read by toastHandler and
     * errorListener, and reset only by errorListener.
     */
    private String errorMessage = "";
    private ApiCallbacks.PasswordErrorListener pwdErrorListener = new ApiCallbacks.PasswordErrorListener() {
        @Override
        public void onPasswordError(String error) {
            // Serves both the code request and the password change; display is deferred to
            // toastHandler instead of touching views here.
            Log.e("pwderror", error);
            errorMessage = error;
            toastHandler.sendEmptyMessage(1);
        }
    };

	private void submitPasswordChange() {
		Response.Listener<ChangeResult> listener = new Response.Listener<ChangeResult>() {
			@Override
			public void onResponse(ChangeResult response) {
				handleResult(response);
			}

			public void handleResult(ChangeResult result) {
				// The loading view is hidden before the detach check. Code 200 alone counts as
				// success and closes the screen; any other code toasts a failure and keeps it
				// open.
				loadingView.hide();
				if (getActivity() == null || !isAdded()) {
					return;
				}
				if (result.getResultCode() == 200) {
					ToastUtil.showToast(getActivity(), getString(R.string.change_suc));
					getActivity().finish();
				} else {
					ToastUtil.showToast(getActivity(), getString(R.string.change_failed));
				}
			}
		};
		// Sends the untrimmed phone, new password and code with the same two error listeners the
		// code request uses.
		AppRegistry.getInstance().getNetworkHelper()
		.changePassword(phoneEdit.getText().toString(), newPwdEdit.getText().toString(), codeEdit.getText().toString(),listener,errorListener,pwdErrorListener);
	}

	/**
	 * The phone format was checked on trimmed text, but the untrimmed text is sent, together with
	 * Constant.Udid.
	 */
	private void requestVerifyCode() {
		Response.Listener<CodeResult> listener = new Response.Listener<CodeResult>() {
			@Override
			public void onResponse(CodeResult response) {
				handleCodeResult(response);
			}

			public void handleCodeResult(CodeResult result) {
				loadingView.hide();
				if (getActivity() == null || !isAdded()) {
					return;
				}
				// On code 200 the button is disabled and the countdown starts, with its first tick
				// one second later. Any other code restores the button's label.
				if (result.getCode() == 200) {
					ToastUtil.showToast(getActivity(), getString(R.string.log_text));
					getCodeButton.setEnabled(false);
					countdownHandler.sendEmptyMessageDelayed(1, 1000);
					Log.e("RegisterFragment","suc");
				} else {
					getCodeButton.setText(getString(R.string.get_num));
				}
			}
		};
		AppRegistry.getInstance().getNetworkHelper()
		.getCode(phoneEdit.getText().toString(), Constant.Udid, listener,errorListener,pwdErrorListener);
	}

	/**
	 * Each call queues another tick chain; two chains both decrement countdownSeconds, so it would
	 * fall by two per second.
	 */
	public void startCountdown() {
		countdownHandler.sendEmptyMessageDelayed(1, 1000);
	}

	/**
	 * Ticks are dropped once the fragment is detached, and since nothing is reposted the chain
	 * ends there.
	 */
	Handler countdownHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			if (getActivity() != null && ChangePwdFragment.this.isAdded()) {
				// Message 1 is a tick. It shows the remaining seconds, decrements and reschedules
				// itself every 1000 ms. Starting from 60, the label counts 60 down to 1 over about
				// a minute, then resets to 60, restores the request label and enables the button.
				if (msg.what == 1) {
					if (countdownSeconds > 0) {
						getCodeButton.setText(getString(R.string.yanzheng_sended) + countdownSeconds + getString(R.string.second));
						countdownSeconds--;
						countdownHandler.sendEmptyMessageDelayed(1, 1000);
					} else {
						// At zero nothing is rescheduled, which ends the chain and reopens the
						// button.
						countdownSeconds = 60;
						getCodeButton.setText(getString(R.string.get_num));
						getCodeButton.setEnabled(true);
					}

				} else {
					// Any other message clears the code field and resets counter and label, but
					// leaves the button's enabled state as it is.
					codeEdit.setText("");
					countdownSeconds = 60;
					getCodeButton.setText(getString(R.string.get_num));

				}
			}
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name for Umeng tracking.
		MobclickAgent.onPageStart("ChangePwdFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChangePwdFragment");
	}
}
