package com.bratetor.zhongyujiaoyu;

import android.app.Activity;

import com.bratetor.zhongyujiaoyu.activity.LoginMyActivity;
import com.bratetor.zhongyujiaoyu.activity.MainActivity;
import com.bratetor.zhongyujiaoyu.model.UserInfo;
import com.bratetor.zhongyujiaoyu.until.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Signing in on the login screen. */
public class SignInTest extends AccountTestCase {

    @Test
    public void signInOpensMainAndKeepsTheSignIn() throws Exception {
        Activity main = signIn("13800000201");
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(text(R.string.login_suc), ShadowToast.getTextOfLatestToast());
        PreferenceStore prefs = PreferenceStore.getInstance();
        assertEquals("1", prefs.getString("login_id"));
        assertEquals("13800000201", ((UserInfo) prefs.readObject(main, "userinfo")).getPhone());
    }

    @Test
    public void signInTellsWhatIsWrong() throws Exception {
        Activity login = Robolectric.buildActivity(LoginMyActivity.class).setup().get();
        assertEquals(text(R.string.phone_empty), tap(login, R.id.btn_login));
        type(login, R.id.ed_phone, "13800000202");
        assertEquals(text(R.string.pwd_empty), tap(login, R.id.btn_login));

        signUp("13800000202", "123456");
        type(login, R.id.ed_pwd, "654321");
        assertEquals(text(R.string.user_error), tap(login, R.id.btn_login));
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
