/*
 * Runs the login screen against the test server and the stubbed chat and community services,
 * checking the toast each outcome raises. Accounts come from the base class's signUp before or
 * during each test. One test swaps the app's community SDK field by reflection and restores it
 * before the next step, so each later failure comes only from its own stub.
 */
package com.bratetor.zhongyujiaoyu;

import android.app.Activity;

import com.bratetor.zhongyujiaoyu.activity.LoginMyActivity;
import com.bratetor.zhongyujiaoyu.activity.MainActivity;
import com.bratetor.zhongyujiaoyu.model.UserInfo;
import com.bratetor.zhongyujiaoyu.until.PreferenceStore;
import com.hyphenate.chat.EMClient;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Signing in on the login screen. */
public class SignInTest extends AccountTestCase {

    @Test
    public void signInOpensMainAndKeepsTheSignIn() throws Exception {
        Activity main = signIn("13800000201");
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(text(R.string.login_suc), ShadowToast.getTextOfLatestToast());
        PreferenceStore prefs = PreferenceStore.getInstance();
        // Sign-in stores both a login id and the serialized user info, read back here through the
        // same preference store.
        assertEquals("1", prefs.getString("login_id"));
        assertEquals("13800000201", ((UserInfo) prefs.readObject(main, "userinfo")).getPhone());
    }

    @Test
    public void signInTellsWhatIsWrong() throws Exception {
        Activity login = Robolectric.buildActivity(LoginMyActivity.class).setup().get();
        // Checks run in field order: the empty phone is reported before the password is looked at.
        assertEquals(text(R.string.phone_empty), tap(login, R.id.btn_login));
        type(login, R.id.ed_phone, "13800000202");
        assertEquals(text(R.string.pwd_empty), tap(login, R.id.btn_login));

        // The account is created after the screen is up, so only the typed password differs from
        // the stored one, which gives user_error.
        signUp("13800000202", "123456");
        type(login, R.id.ed_pwd, "654321");
        assertEquals(text(R.string.user_error), tap(login, R.id.btn_login));
        // A rejected password starts nothing and leaves the login screen open.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        type(login, R.id.ed_phone, "138");
        // With a password present, a three-digit phone fails the format check.
        assertEquals(text(R.string.phone_right), tap(login, R.id.btn_login));
    }

    @Test
    public void failedSignInGivesTheFormBack() throws Exception {
        signUp("13800000203", "123456");
        Activity login = Robolectric.buildActivity(LoginMyActivity.class).setup().get();
        type(login, R.id.ed_phone, "13800000203");
        type(login, R.id.ed_pwd, "123456");
        // the community refuses the profile update
        java.lang.reflect.Field sdk = Zhongyu.class.getDeclaredField("communitySDK");
        sdk.setAccessible(true);
        Object community = sdk.get(Zhongyu.getInstance());
        // The replacement SDK completes updateUserProfile at once with a nonzero errCode, so the
        // refusal arrives within the tap itself.
        sdk.set(Zhongyu.getInstance(), new CommunitySDK() {
            @Override
            public void updateUserProfile(CommUser user, Listeners.CommListener<Response> listener) {
                Response refused = new Response();
                refused.errCode = 1;
                listener.onComplete(refused);
            }
        });
        assertEquals(text(R.string.http_error), tap(login, R.id.btn_login));
        assertTrue(usable(login));
        // Restoring the original SDK keeps the next two cases from failing at the profile step
        // again.
        sdk.set(Zhongyu.getInstance(), community);
        // the chat server is out of reach
        EMClient.getInstance().failNextLogin();
        assertEquals(text(R.string.http_error), tap(login, R.id.btn_login));
        assertTrue(usable(login));
        // the departments don't load
        server.answerWith("bg/ks_list_ad.php", 500, "");
        assertEquals(text(R.string.network_weak), tap(login, R.id.btn_login));
        assertTrue(usable(login));
    }

    /**
     * The form counts as usable only when the button takes clicks and the phone field takes focus,
     * meaning the failure did not leave the screen locked.
     */
    private static boolean usable(Activity login) {
        return login.findViewById(R.id.btn_login).isClickable() && login.findViewById(R.id.ed_phone).isFocusable();
    }
}
