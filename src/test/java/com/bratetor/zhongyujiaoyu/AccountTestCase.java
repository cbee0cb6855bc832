package com.bratetor.zhongyujiaoyu;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bratetor.zhongyujiaoyu.model.Result;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** What the start, sign-in, sign-up and password tests share: typing, tapping for a toast, the next screen. */
public abstract class AccountTestCase extends AppTestCase {

    protected static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the view and returns the text of the first toast it brings. */
    protected static String tap(Activity activity, int id) throws Exception {
        ShadowToast.reset();
        click(activity, id);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next activity this one starts, once it does. */
    protected static Intent next(Activity activity) throws Exception {
        waitUntil(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** The backend's answer to a login from the device with this udid (200 signed in, 201 wrong). */
    protected static int login(String phone, String pwd, String udid) throws Exception {
        Object[] answer = new Object[1];
        AppRegistry.getInstance().getNetworkHelper().login("test", phone, pwd, udid,
                result -> answer[0] = result, error -> answer[0] = error, message -> { });
        waitUntil(() -> answer[0] != null);
        return ((Result) answer[0]).getResultscode();
    }
}
