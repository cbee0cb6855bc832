package com.bratetor.zhongyujiaoyu;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bratetor.zhongyujiaoyu.activity.LoginMyActivity;
import com.bratetor.zhongyujiaoyu.d.RequestHooks;
import com.bratetor.zhongyujiaoyu.d.ServerApi;
import com.bratetor.zhongyujiaoyu.model.CodeResult;
import com.bratetor.zhongyujiaoyu.model.Result;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.bratetor.zhongyujiaoyu.widget.WheelView;
import com.hyphenate.chat.EMClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The host's part for every test: the backend stand-in with ServerApi pointed at it, the
 * permissions the app asks for, a fresh ChatDataManager for this test's application, and the
 * app's own sign-up and sign-in flows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StubServer server;

    @Before
    public void setUpHost() throws Exception {
        server = new StubServer();
        server.start();
        ServerApi.BASE_URL = server.getBaseUrl();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
        // ChatDataManager is a process-wide singleton; each test has its own application.
        Field instance = ChatDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ChatDataManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDownHost() {
        EMClient.getInstance().logout(true, null);
        server.stop();
    }

    /**
     * Runs the main looper, its clock moving with the time waited, until the condition holds
     * (Volley answers on its own threads).
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Signs the phone up at the backend with the code that code.php sent to it; its community id is
     * the phone, as the sign-up screen registers it.
     */
    protected void signUp(final String phone, String pwd) throws Exception {
        final Object[] answer = new Object[1];
        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                answer[0] = error;
            }
        };
        RequestHooks.RequestCallback none = new RequestHooks.RequestCallback() {
            @Override
            public void onPasswordError(String message) {
            }
        };
        ServerApi api = AppRegistry.getInstance().getNetworkHelper();
        api.getCode(phone, "1", new Response.Listener<CodeResult>() {
            @Override
            public void onResponse(CodeResult result) {
                answer[0] = result;
            }
        }, onError, none);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        answer[0] = null;
        api.register(phone, pwd, "udid-" + phone, server.lastCode(phone), phone, new Response.Listener<Result>() {
            @Override
            public void onResponse(Result result) {
                answer[0] = result;
            }
        }, onError, none);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        assertEquals(200, ((Result) answer[0]).getResultscode());
    }

    /** Signs up, then signs in through the login screen; returns the activity it opens. */
    protected Activity signIn(String phone) throws Exception {
        signUp(phone, "123456");
        final Activity login = Robolectric.buildActivity(LoginMyActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.ed_pwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Shadows.shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        return open(Shadows.shadowOf(login).getNextStartedActivity());
    }

    /** Starts the activity an intent names, as the system would. */
    protected static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Taps the view that opens a WheelView dialog, scrolls the wheel to the item as a finger would
     * (-1: no scroll) and taps OK.
     */
    protected static void pickOnWheel(Activity activity, int id, int item) {
        click(activity, id);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        WheelView wheel = (WheelView) picker.findViewById(R.id.wheel_view_wv);
        if (item >= 0) {
            wheel.scrollTo(0, item * ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
            wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}
