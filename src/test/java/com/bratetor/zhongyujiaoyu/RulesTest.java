/*
 * Checks the validation and base-62 helpers directly with fixed inputs, and the network helper's
 * error routing against the test server after a real sign-up and login. The last test depends on
 * its call order: log in as device-a, then query from device-b, then from device-a.
 */
package com.bratetor.zhongyujiaoyu;

import com.android.volley.VolleyError;
import com.bratetor.zhongyujiaoyu.model.OrderingInfo;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.bratetor.zhongyujiaoyu.until.ValidateUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the sign-in, sign-up and password screens rest on. */
public class RulesTest extends AccountTestCase {

    @Test
    public void validateUtilChecksPhonePasswordAndName() {
        // Eleven-digit mobiles starting 13, 15 and 18 pass, as does a landline with area code and
        // hyphen; a 12 prefix, ten or twelve digits, or a letter fail.
        assertTrue(ValidateUtil.isPhoneNumber("13812345678"));
        assertTrue(ValidateUtil.isPhoneNumber("15812345678"));
        assertTrue(ValidateUtil.isPhoneNumber("18812345678"));
        assertTrue(ValidateUtil.isPhoneNumber("010-12345678"));
        assertFalse(ValidateUtil.isPhoneNumber("12812345678"));
        assertFalse(ValidateUtil.isPhoneNumber("1381234567"));
        assertFalse(ValidateUtil.isPhoneNumber("138123456789"));
        assertFalse(ValidateUtil.isPhoneNumber("1381234567a"));

        // Passwords are six to sixteen letters or digits: five or seventeen characters fail, as do
        // an underscore or a space.
        assertTrue(ValidateUtil.isValidPassword("abc123"));
        assertTrue(ValidateUtil.isValidPassword("ABCdef1234567890"));
        assertFalse(ValidateUtil.isValidPassword("abc12"));
        assertFalse(ValidateUtil.isValidPassword("ABCdef12345678901"));
        assertFalse(ValidateUtil.isValidPassword("abc_123"));
        assertFalse(ValidateUtil.isValidPassword("abc 123"));

        // Names accept Chinese characters, letters, digits and underscores; an empty name, a space
        // or punctuation fails.
        assertTrue(ValidateUtil.isValidName("张三_Li3"));
        assertFalse(ValidateUtil.isValidName(""));
        assertFalse(ValidateUtil.isValidName("张 三"));
        assertFalse(ValidateUtil.isValidName("Li!"));
    }

    @Test
    public void toBase62GivesEveryMobileNumberSixCharacters() {
        // 61 is the top single digit, Z, and 62 rolls over to 10. Numbers from 13 to 19 billion
        // lie between 62^5 = 916,132,832 and 62^6 = 56,800,235,584, so they take six characters;
        // f3Vopa is 15·62^5 + 3·62^4 + 57·62^3 + 24·62^2 + 25·62 + 10 = 13800000000.
        assertEquals("Z", ChatDataManager.toBase62("61"));
        assertEquals("10", ChatDataManager.toBase62("62"));
        assertEquals("f3Vopa", ChatDataManager.toBase62("13800000000"));
        assertEquals("ebMFRm", ChatDataManager.toBase62("13000000000"));
        assertEquals("kJQ3WT", ChatDataManager.toBase62("18999999999"));
    }

    /** A body with "error" reaches the callback with its text and fails the request; others parse. */
    @Test
    public void postRequestSendsErrorBodiesToTheCallback() throws Exception {
        signUp("13800000301", "123456");
        assertEquals(200, login("13800000301", "123456", "device-a"));
        Object[] answer = new Object[3];// response, Volley error, callback message
        AppRegistry.getInstance().getNetworkHelper().findUnpaidOrders("13800000301", "device-b",
                info -> answer[0] = info, error -> answer[1] = error, message -> answer[2] = message);
        // Device-b differs from the device-a login, so the server answers with an error body,
        // which must reach both the Volley error's message and the callback, and never arrive as a
        // parsed response.
        waitUntil(() -> answer[1] != null);
        assertEquals("您的账号已在其他设备登录，请重新登录", answer[2]);
        assertEquals(answer[2], ((VolleyError) answer[1]).getMessage());
        assertNull(answer[0]);

        // answer[1] still holds the first error, so the second wait keys on answer[0]; only
        // answer[2] is cleared, to show the success path leaves the callback untouched.
        answer[2] = null;
        AppRegistry.getInstance().getNetworkHelper().findUnpaidOrders("13800000301", "device-a",
                info -> answer[0] = info, error -> answer[1] = error, message -> answer[2] = message);
        waitUntil(() -> answer[0] != null);
        assertEquals(200, ((OrderingInfo) answer[0]).getResultcode());
        assertNull(answer[2]);
    }
}
