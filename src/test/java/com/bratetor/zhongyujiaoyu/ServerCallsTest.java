package com.bratetor.zhongyujiaoyu;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bratetor.zhongyujiaoyu.callback.ResultCallback;
import com.bratetor.zhongyujiaoyu.d.MultipartPostRequest;
import com.bratetor.zhongyujiaoyu.d.RequestHooks;
import com.bratetor.zhongyujiaoyu.d.ServerApi;
import com.bratetor.zhongyujiaoyu.model.ChangeResult;
import com.bratetor.zhongyujiaoyu.model.DoctorInfoEaseList;
import com.bratetor.zhongyujiaoyu.model.ErrorResult;
import com.bratetor.zhongyujiaoyu.model.ImageResult;
import com.bratetor.zhongyujiaoyu.model.OrderResponseInfo;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.bratetor.zhongyujiaoyu.until.ImageFile;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The server calls nothing on screen makes yet: doctor registration, the doctor's home-visit
 * configuration, the age, the payment signature, and the multipart upload request.
 */
public class ServerCallsTest extends AppTestCase {
    private final ServerApi api = AppRegistry.getInstance().getNetworkHelper();

    @Test
    public void registerDoctorConfigAndAge() throws Exception {
        Object[] answer = new Object[1];
        api.registerDoctor("aWRjYXJk", this.<ImageResult>into(answer), errors(answer), none());
        await(answer);
        Map<String, String> application = server.doctorApplications().get(0);
        assertEquals("aWRjYXJk", application.get("idCard"));
        assertEquals("13900000000", application.get("username"));

        String schedule = "{\"monday\":{\"night\":\"18:00-20:00\"}}";
        api.updateConfig("udid-1", "13900000003", schedule, this.<ErrorResult>into(answer), errors(answer), none());
        await(answer);
        api.findDoctor("13900000003", this.<DoctorInfoEaseList>into(answer), errors(answer), none());
        assertEquals(schedule, ((DoctorInfoEaseList) await(answer)).getResult().getHomevisitlist());

        api.updateAge(30, this.<ChangeResult>into(answer), errors(answer), none());
        assertEquals(200, ((ChangeResult) await(answer)).getResultCode());
        api.updateAge(-1, this.<ChangeResult>into(answer), errors(answer), none());
        assertEquals(201, ((ChangeResult) await(answer)).getResultCode());
    }

    @Test
    public void requestPayGivesTheSignedOrderOnly() throws Exception {
        signUp("13800000801", "123456");
        Object[] answer = new Object[1];
        api.createOrder("13800000801", "13900000001", "1", "", "咨询", "udid-13800000801", "用户0801", "",
                this.<OrderResponseInfo>into(answer), errors(answer), none());
        String orderId = ((OrderResponseInfo) await(answer)).getResult().getId();

        final String[] paid = new String[2];
        ResultCallback<String> callback = new ResultCallback<String>() {
            public void onValue(String value) {
                paid[0] = value;
            }

            public void onError(String errorMessage) {
                paid[1] = errorMessage;
            }
        };
        ChatDataManager.getInstance().requestPay(orderId, "咨询", "30", callback);
        waitUntil(() -> paid[0] != null);
        assertTrue(paid[0], paid[0].contains("out_trade_no=\"" + orderId + "\""));
        assertTrue(paid[0], paid[0].contains("total_fee=\"3000\""));
        assertTrue(paid[0], paid[0].contains("&sign=\""));
        assertEquals("-1", server.orderStatus(orderId));

        ChatDataManager.getInstance().requestPay("999999", "咨询", "30", callback);
        waitUntil(() -> paid[1] != null);
        assertEquals("404", paid[1]);
    }

    @Test
    public void multipartBodyCarriesParamsAndFiles() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("username", "13900000000");
        params.put("hos", "青医附院");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        List<ImageFile> images = Arrays.asList(new ImageFile("image/png", png), new ImageFile("image/jpeg", new byte[]{9, 8}));
        Object[] answer = new Object[1];
        MultipartPostRequest<ImageResult> request = new MultipartPostRequest<>(ServerApi.BASE_URL + "register_doc.php",
                ImageResult.class, images, this.<ImageResult>into(answer), errors(answer), params);

        String type = request.getBodyContentType();
        assertTrue(type, type.startsWith("multipart/form-data; boundary="));
        String boundary = "--" + type.substring(type.indexOf('=') + 1);
        String body = new String(request.getBody(), "ISO-8859-1");
        assertTrue(body, body.startsWith(boundary));
        assertTrue(body.endsWith(boundary + "--\r\n"));
        assertTrue(body, body.contains("name=\"13900000000idCard\"; filename=\"13900000000idCard.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n" + new String(png, "ISO-8859-1") + "\r\n" + boundary));
        assertTrue(body, body.contains("name=\"13900000000proCard\"; filename=\"13900000000proCard.png\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n\u0009\u0008\r\n" + boundary));

        Zhongyu.getInstance().addToRequestQueue(request);
        assertTrue(await(answer) instanceof ImageResult);
        Map<String, String> received = server.doctorApplications().get(0);
        assertEquals("青医附院", received.get("hos"));
        assertEquals("file:" + png.length + " bytes", received.get("13900000000idCard"));
        assertEquals("file:2 bytes", received.get("13900000000proCard"));

        // with no image the parameters go url-encoded, and the request says so
        String plain = new MultipartPostRequest<>(ServerApi.BASE_URL, ImageResult.class, null, null, null, params).getBodyContentType();
        assertTrue(plain, plain.startsWith("application/x-www-form-urlencoded"));
    }

    private <T> Response.Listener<T> into(Object[] answer) {
        answer[0] = null;
        return response -> answer[0] = response;
    }

    private static Response.ErrorListener errors(Object[] answer) {
        return error -> answer[0] = error;
    }

    private static RequestHooks.RequestCallback none() {
        return message -> { };
    }

    private static Object await(final Object[] answer) throws Exception {
        waitUntil(() -> answer[0] != null);
        if (answer[0] instanceof VolleyError) {
            throw (VolleyError) answer[0];
        }
        return answer[0];
    }
}
