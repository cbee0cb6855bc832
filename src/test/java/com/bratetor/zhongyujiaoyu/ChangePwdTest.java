/*
 * Drives the password-reset screen through Robolectric against the test server held by the base
 * class. The tests cover a full reset with the code the server issued, the validation message for
 * each missing or malformed field in turn, and the screen's behaviour when the server refuses or
 * fails. Each test uses its own phone number. Results are checked on the screen (button label,
 * finishing state, overlay visibility) and at the server, by logging in with the old and new
 * passwords and comparing the status codes returned.
 */
package com.bratetor.zhongyujiaoyu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bratetor.zhongyujiaoyu.activity.ChangePwdMyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Resetting the password with the SMS code. */
public class ChangePwdTest extends AccountTestCase {

    @Test
    public void resetPasswordWithCode() throws Exception {
        // The account is created first so the reset has a user to change; its original password
        // 123456 is tried again at the end.
        signUp("13800000501", "123456");
        // setup() takes the activity through create, start and resume. The controller is kept so
        // the screen can be destroyed later in the test.
        ActivityController<ChangePwdMyActivity> screen = Robolectric.buildActivity(ChangePwdMyActivity.class).setup();
        Activity change = screen.get();
        type(change, R.id.et_phone, "13800000501");
        // Requesting a code with a well-formed number yields the log_text message and starts the
        // button's countdown.
        assertEquals(text(R.string.log_text), tap(change, R.id.btn_get));
        // Advancing the main looper by one second lets the countdown's first tick rewrite the
        // button.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The label is built from yanzheng_sended, the remaining seconds and the second string;
        // after this first tick it reads 60.
        assertEquals(text(R.string.yanzheng_sended) + "60" + text(R.string.second),
                ((Button) change.findViewById(R.id.btn_get)).getText().toString());

        // The code is read back from the test server's record of the last code it sent to this
        // number, so the reset uses a valid code.
        type(change, R.id.et_yanzheng, server.lastCode("13800000501"));
        type(change, R.id.et_pwd1, "abc123");
        type(change, R.id.et_pwd2, "abc123");
        // A successful change reports change_suc and finishes the activity.
        assertEquals(text(R.string.change_suc), tap(change, R.id.btn_ok));
        assertTrue(change.isFinishing());
        // the countdown runs on after the screen is gone, and does nothing
        screen.pause().stop().destroy();
        // Sixty seconds of looper time let every remaining tick run after destroy; the test fails
        // if any of them throws.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // The new password logs in with 200, while the old one now gets 201.
        assertEquals(200, login("13800000501", "abc123", "device-a"));
        assertEquals(201, login("13800000501", "123456", "device-a"));
    }

    @Test
    public void resetPasswordChecksEachField() throws Exception {
        // Each tap below leaves exactly one field wrong, so together the assertions fix the
        // validation order: phone present, phone format, code, first password, its format, second
        // password, then match.
        signUp("13800000502", "123456");
        Activity change = Robolectric.buildActivity(ChangePwdMyActivity.class).setup().get();
        assertEquals(text(R.string.phone_empty), tap(change, R.id.btn_get));
        assertEquals(text(R.string.phone_empty), tap(change, R.id.btn_ok));
        type(change, R.id.et_phone, "12800000502");
        // 12800000502 fails the phone format check, while 13800000502 passes it.
        assertEquals(text(R.string.phone_right), tap(change, R.id.btn_get));
        type(change, R.id.et_phone, "13800000502");
        assertEquals(text(R.string.code_empty), tap(change, R.id.btn_ok));
        type(change, R.id.et_yanzheng, "000000");
        assertEquals(text(R.string.pwd_empty), tap(change, R.id.btn_ok));
        type(change, R.id.et_pwd1, "abc");
        // "abc" fails the password format check, while "abc123" passes it and moves the error on
        // to the empty second field.
        assertEquals(text(R.string.orpwd_format), tap(change, R.id.btn_ok));
        type(change, R.id.et_pwd1, "abc123");
        assertEquals(text(R.string.orpwd_empty), tap(change, R.id.btn_ok));
        type(change, R.id.et_pwd2, "abc124");
        assertEquals(text(R.string.not_sim), tap(change, R.id.btn_ok));

        // a code that was never sent: the server keeps the old password
        type(change, R.id.et_pwd2, "abc123");
        // The server refuses the code, so the screen shows change_failed and stays open.
        assertEquals(text(R.string.change_failed), tap(change, R.id.btn_ok));
        assertFalse(change.isFinishing());
        // The original password still logs in, showing that the server left it unchanged.
        assertEquals(200, login("13800000502", "123456", "device-a"));
    }

    @Test
    public void resetPasswordWhenTheServerFails() throws Exception {
        // No account is signed up here; the two server answers are scripted per path with
        // answerWith.
        ActivityController<ChangePwdMyActivity> screen = Robolectric.buildActivity(ChangePwdMyActivity.class).setup();
        Activity change = screen.get();
        // rr_main is the screen's root layout. Its last child is taken below as the wait overlay.
        ViewGroup root = change.findViewById(R.id.rr_main);
        type(change, R.id.et_phone, "13800000503");
        // no code sent: the button reads as before
        server.answerWith("comm/code.php", 200, "{\"code\":201}");
        click(change, R.id.btn_get);
        // waitUntil polls until the label is back to get_num after the 201 answer.
        waitUntil(() -> text(change, R.id.btn_get).equals(text(R.string.get_num)));
        // no answer: the wait overlay (shown last) goes
        server.answerWith("bg/change_pwd.php", 500, "");
        type(change, R.id.et_yanzheng, "000000");
        type(change, R.id.et_pwd1, "abc123");
        type(change, R.id.et_pwd2, "abc123");
        // A 500 with an empty body yields the http_error message.
        assertEquals(text(R.string.http_error), tap(change, R.id.btn_ok));
        View overlay = root.getChildAt(root.getChildCount() - 1);
        assertEquals(View.GONE, overlay.getVisibility());
        // an answer that comes once the screen is gone (the backend waits for its lock) does nothing
        synchronized (server) {
            click(change, R.id.btn_get);
            screen.pause().stop().destroy();
        }
        // The overlay must still be hidden once that late answer has been handled.
        waitUntil(() -> overlay.getVisibility() == View.GONE);
    }
}
