/*
 * Runs the registration screen end to end against the test server: requesting an SMS code, the
 * countdown on the code button, the order in which the form is checked, and what happens when the
 * code is wrong or the community service is down. Time moves forward by idling Robolectric's main
 * looper, and the real code is read from the test server, so the success path needs no fixed code.
 */
package com.bratetor.zhongyujiaoyu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bratetor.zhongyujiaoyu.activity.RegisterMyActivity;
import com.bratetor.zhongyujiaoyu.activity.RegisterNextMyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Signing up with the SMS code. */
public class SignUpTest extends AccountTestCase {

    /**
     * Reads the code button's label, which shows the countdown while a code is pending.
     */
    private static String codeButton(Activity register) {
        return ((Button) register.findViewById(R.id.btn_code)).getText().toString();
    }

    @Test
    public void signUpWithCodeOpensNextStep() throws Exception {
        Activity register = Robolectric.buildActivity(RegisterMyActivity.class).setup().get();
        type(register, R.id.ed_phone, "13800000401");
        assertEquals(text(R.string.log_text), tap(register, R.id.btn_code));
        // One second of looper time lets the first countdown tick run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("60" + text(R.string.seconds), codeButton(register));
        assertFalse(register.findViewById(R.id.btn_code).isClickable());
        // At 59 seconds the countdown is still running; by 62 it has reset to the tips label and
        // the button is clickable again, so the whole count lasts about a minute.
        ShadowLooper.idleMainLooper(58, TimeUnit.SECONDS);
        assertTrue(codeButton(register).endsWith(text(R.string.seconds)));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(text(R.string.tips), codeButton(register));
        assertTrue(register.findViewById(R.id.btn_code).isClickable());

        // The code comes from the test server's record of the SMS it sent to this phone.
        type(register, R.id.ed_code, server.lastCode("13800000401"));
        type(register, R.id.ed_pwd, "abc123");
        type(register, R.id.ed_orpwd, "abc123");
        // Ticking the agreement box is the last requirement before submitting.
        click(register, R.id.btn_duihao);
        assertEquals(text(R.string.register_suc), tap(register, R.id.btn_improve));
        Intent next = next(register);
        assertEquals(RegisterNextMyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000401", next.getStringExtra("user_phone"));
        assertTrue(register.isFinishing());
        assertNotNull(open(next).findViewById(R.id.btn));
        // A 200 login with the new password shows the account was created on the server.
        assertEquals(200, login("13800000401", "abc123", "device-a"));
    }

    @Test
    public void signUpChecksEachField() throws Exception {
        Activity register = Robolectric.buildActivity(RegisterMyActivity.class).setup().get();
        click(register, R.id.btn_duihao);// agreed, fields still empty
        assertEquals(R.drawable.login_select,
                Shadows.shadowOf(register.findViewById(R.id.btn_duihao).getBackground()).getCreatedFromResId());
        // The second click clears the agreement again, so the last check below reports agree_deal.
        click(register, R.id.btn_duihao);
        // Each tap reports only the first failing check, so filling the fields one at a time walks
        // the order: phone empty, phone format, code empty, password empty, password format,
        // confirmation empty, mismatch, agreement.
        assertEquals(text(R.string.phone_empty), tap(register, R.id.btn_improve));
        type(register, R.id.ed_phone, "12800000402");
        assertEquals(text(R.string.phone_right), tap(register, R.id.btn_improve));
        type(register, R.id.ed_phone, "13800000402");
        assertEquals(text(R.string.code_empty), tap(register, R.id.btn_improve));
        type(register, R.id.ed_code, "1");
        assertEquals(text(R.string.pwd_empty), tap(register, R.id.btn_improve));
        type(register, R.id.ed_pwd, "abc");
        assertEquals(text(R.string.orpwd_format), tap(register, R.id.btn_improve));
        type(register, R.id.ed_pwd, "abc123");
        assertEquals(text(R.string.orpwd_empty), tap(register, R.id.btn_improve));
        type(register, R.id.ed_orpwd, "abc124");
        assertEquals(text(R.string.not_sim), tap(register, R.id.btn_improve));
        type(register, R.id.ed_orpwd, "abc123");
        assertEquals(text(R.string.agree_deal), tap(register, R.id.btn_improve));

        tap(register, R.id.btn_code);
        String code = server.lastCode("13800000402");
        // Typing 111111 when the real code is 000000, and 000000 otherwise, guarantees the typed
        // code differs from the one sent.
        type(register, R.id.ed_code, code.equals("000000") ? "111111" : "000000");
        click(register, R.id.btn_duihao);
        assertEquals(text(R.string.user_register_error), tap(register, R.id.btn_improve));
        // 201 on login shows the wrong code left no account behind.
        assertEquals(201, login("13800000402", "abc123", "device-a"));

        Zhongyu.getInstance().getCommunitySDK().setReachable(false);
        // With the community service unreachable, the same tap ends in http_error.
        assertEquals(text(R.string.http_error), tap(register, R.id.btn_improve));
        ViewGroup main = (ViewGroup) register.findViewById(R.id.rr_main);
        // The loading view must be gone again once the failure is reported.
        assertEquals(View.GONE, main.getChildAt(main.getChildCount() - 1).getVisibility());// the loading view
    }
}
