/*
 * Collects the app's server calls. Each method puts its arguments into a string map, wraps it with
 * the matching reply class in a PostRequest (a WxPayRequest for wxPay), and hands it to the shared
 * queue from Zhongyu.getInstance(). Replies and failures come back through the listener, error
 * listener and RequestCallback the caller passes, so no method returns a value. Most endpoints are
 * relative paths appended to BASE_URL; getCode derives its address from BASE_URL, and
 * getDocResInfo takes a full URL from the caller. Only login queues its request under a tag.
 */
package com.bratetor.zhongyujiaoyu.d;

import com.android.volley.Response;
import com.bratetor.zhongyujiaoyu.AppRegistry;
import com.bratetor.zhongyujiaoyu.Zhongyu;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.d.RequestHooks.RequestCallback;
import com.bratetor.zhongyujiaoyu.model.ChangeResult;
import com.bratetor.zhongyujiaoyu.model.CheckUpdate;
import com.bratetor.zhongyujiaoyu.model.CodeResult;
import com.bratetor.zhongyujiaoyu.model.DocResInfo;
import com.bratetor.zhongyujiaoyu.model.DoctorInfoEaseList;
import com.bratetor.zhongyujiaoyu.model.ErrorResult;
import com.bratetor.zhongyujiaoyu.model.ImageResult;
import com.bratetor.zhongyujiaoyu.model.KsListResult;
import com.bratetor.zhongyujiaoyu.model.OrderListInfo;
import com.bratetor.zhongyujiaoyu.model.OrderPay;
import com.bratetor.zhongyujiaoyu.model.OrderResponseInfo;
import com.bratetor.zhongyujiaoyu.model.OrderingInfo;
import com.bratetor.zhongyujiaoyu.model.PriceListResult;
import com.bratetor.zhongyujiaoyu.model.Result;
import com.bratetor.zhongyujiaoyu.model.WxReFund;
import com.bratetor.zhongyujiaoyu.until.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

public class ServerApi {

    /**
     * Public and not final, so it can be reassigned at run time. Every relative path below is
     * appended to it directly, which is why it ends with a slash and the paths start without one.
     */
    public static String BASE_URL = "https://api.app.example/bg/";//请求地址
    @SuppressWarnings("unused")
    public final static String VERSION_PATH = "version.php";
    public static final String WX_REFUND_PATH = "wxrefund.php";

    @SuppressWarnings("unused")
    private PreferenceStore session = AppRegistry.getInstance().getSettingsManager();
    public final static String LIST_URL = "http://list.app.example/list.php?fid=41";
    public final static String WSQ_BASE_URL = "https://rest.wsq.umeng.com";
    //圈子URL地址
    public final static String FOLLOW_PATH = "/0/user/follow";
    public final static String UNFOLLOW_PATH = "/0/user/unfollow";
    public final static String FOLLOWS_PATH = "/0/user/follows";

    /**
     * Relative paths, each used by exactly one method below and joined to BASE_URL.
     */
    private static final String LOGIN_PATH = "login.php";//登录
    private static final String REGISTER_PATH = "register.php";//注册
    private static final String KS_LIST_PATH = "ks_list_ad.php";//获取科室分类列表和广告ID
    private static final String CHANGE_PWD_PATH = "change_pwd.php";//修改密码
    private static final String AGE_PATH = "age.php";//更新年龄
    private static final String FIND_DOC_PATH = "find_doc.php";
    private static final String FIND_PRICE_PATH = "find_price.php";//获得所有套餐的价格
    private static final String ORDER_PATH = "order.php";//预定订单
    private static final String FIND_NOPAY_PATH = "find_nopay.php";//查询未完成订单详情
    private static final String FIND_ORDER_PATH = "find_order.php";//获取订单列表
    private static final String CHANGE_ORDER_PATH = "change_order.php";//修改订单
    private static final String SIGNATURES_PATH = "pay/signatures_url.php";//获取支付宝签名
    private static final String REGISTER_DOC_PATH = "register_doc.php";//上传图片
    private static final String WXPAY_PATH = "wxpay.php";//微信支付
    private static final String CONFIG_PATH = "config.php";

    /**
     * 用户登陆，请求以tag加入请求队列
     */
    public void login(String tag, String userName, String password, String udid, Response.Listener<Result> listener,
                      Response.ErrorListener errorListener, RequestCallback callback) {
        //创建HashMap , 存放url参数
        Map param = new HashMap<>();
        // param is a raw Map, so its entries are unchecked; every value put here is a String. All
        // three values are sent even when empty.
        param.put("username", userName);
        param.put("password", password);
        param.put("udid", udid);

        //自定义Request
        PostRequest<Result> request = new PostRequest<>(BASE_URL
                + LOGIN_PATH, Result.class,
                listener, errorListener, callback, param);

        //添加请求队列
        Zhongyu.getInstance().addToRequestQueue(request, tag);
    }

    /**
     * 用户注册
     *
     * @param userName
     * @param passWord
     * @param udid
     * @param listener
     * @param errorListener
     * @param callback
     */
    public void register(String userName, String passWord, String udid, String yzm, String umid, Response.Listener<Result> listener,
                         Response.ErrorListener errorListener, RequestCallback callback) {
        //创建HashMap , 存放url参数
        Map param = new HashMap<>();
        param.put("username", userName);
        param.put("password", passWord);
        param.put("udid", udid);
        param.put("yzm", yzm);
        // An empty umid leaves the key out of the request; a null umid throws NullPointerException
        // here before anything is queued.
        if (!umid.equals("")) {
            param.put("umid", umid);
        }

        //自定义Request
        PostRequest<Result> request = new PostRequest<>(BASE_URL
                + REGISTER_PATH,
                Result.class,
                listener,
                errorListener, callback, param);

        //添加请求队列
        Zhongyu.getInstance().addToRequestQueue(request);
    }

    public void getCode(String numbel, String did, Response.Listener<CodeResult> listener,
                        Response.ErrorListener errorListener, RequestCallback callback) {
        Map param = new HashMap<>();
        // The number is sent under username, the same key that login and register use.
        param.put("username", numbel);
        param.put("did", did);
        PostRequest<CodeResult> request = new PostRequest<>(BASE_URL.replace("bg/", "comm/code.php"), CodeResult.class, listener, errorListener, callback, param);
        Zhongyu.getInstance().addToRequestQueue(request);
    }

    /**
     * 修改密码
     *
     * @param numbel
     * @param newPass
     * @param listener
     * @param errorListener
     * @param callback
     */
    public void changePassword(String numbel, String newPass, String yzm, Response.Listener<ChangeResult> listener,
                               Response.ErrorListener errorListener, RequestCallback callback) {
        Map param = new HashMap<>();
        param.put("username", numbel);
        param.put("password", newPass);
        // The yzm value goes under the same key that register uses.
        param.put("yzm", yzm);

        PostRequest<ChangeResult> request = new PostRequest<>(BASE_URL
                + CHANGE_PWD_PATH, ChangeResult
                .class, listener, errorListener, callback, param);
        Zhongyu.getInstance().addToRequestQueue(request);
    }

    public void getKsList(Response.Listener<KsListResult> listener, Response.ErrorListener errorListener, RequestCallback callback) {
        // No parameter map is sent; the request is given null for it.
        PostRequest<KsListResult> request = new PostRequest<>(BASE_URL
                + KS_LIST_PATH, KsListResult.class, listener, errorListener, callback, null);
        Zhongyu.getInstance().addToRequestQueue(request);
    }

    public void getDocResInfo(String url, Response.Listener<DocResInfo> listener,
                              Response.ErrorListener errorListener, RequestCallback callback) {
        Map param = new HashMap<>();
        // The udid comes from Constant.Udid rather than from an argument, and the URL is used as
        // given, without BASE_URL.
        param.put("udid", Constant.Udid);

        PostRequest<DocResInfo> request = new PostRequest<>(url, DocResInfo.class, listener, errorListener, callback, param);
        Zhongyu.getInstance().addToRequestQueue(request);
    }

    /**
     * 更新年龄
     *
     * @param age
     * @param listener
     * @param errorListener
     * @param callback
     */
    public void updateAge(int age, Response.Listener<ChangeResult> listener,
                          Response.ErrorListener errorListener, RequestCallback callback) {
        Map param = new HashMap<>();
        // Converted to text because every value sent in these maps is a String.
        param.put("age", String.valueOf(age));
        // Only age is sent; no user or udid key goes with it.
        PostRequest<ChangeResult> request = new PostRequest<>(BASE_URL
                + AGE_PATH, ChangeResult
                .class, listener, errorListener, callback, param);
        Zhongyu.getInstance().addToRequestQueue(request);
    }

    public void findDoctor(String name, Response.Listener<DoctorInfoEaseList> listener,
                           Response.ErrorListener errorListener, RequestCallback callback) {
        Map param = new HashMap<>();
        // The name is sent under the username key.
        param.put("username", name);

        PostRequest<DoctorInfoEaseList> request = new PostRequest<>(BASE_URL
                + FIND_DOC_PATH, DoctorInfoEaseList.class, listener, errorListener, callback, param);
        Zhongyu.getInstance().addToRequestQueue(request);
    }

    /**
     * 查询套餐分类及价格
     *
     * @param username
     * @param udid
     * @param listener
     * @param errorListener
     * @param callback
     */
    public void findPrice(String username, String udid, Response.Listener<PriceListResult> listener,
                          Response.ErrorListener errorListener, RequestCallback callback) {
        Map param = new HashMap<>();
        // Unlike getDocResInfo, the udid here comes from the caller.
        param.put("udid", udid);
        param.put("username", username);
        PostRequest<PriceListResult> request = new PostRequest<>(BASE_URL
                + FIND_PRICE_PATH, PriceListResult.class, listener, errorListener, callback, param);

        Zhongyu.getInstance().addToRequestQueue(request);
    }

    /**
     * 预定服务
     *
     * @param username
     * @param serviceid
     * @param fid
     * @param pid
     * @param serviceiddescription
     * @param udid
     * @param nickname
     * @param paymessage
     * @param listener
     * @param errorListener
     * @param callback
     */
    public void createOrder(String username, String serviceid, String fid, String pid, String serviceiddescription, String udid, String nickname, String paymessage,
                            Response.Listener<OrderResponseInfo> listener, Response.ErrorListener errorListener, RequestCallback callback) {
        Map param = new HashMap<>();
        param.put("username", username);
        // serviceid is optional and an empty string omits it, while every other field is always
        // sent, even when empty.
        if (!serviceid.equals("")) {
            param.put("serviceid", serviceid);
        }
        param.put("fid", fid);
        param.put("pid", pid);
        param.put("serviceiddescription", serviceiddescription);
        param.put("udid", udid);
        param.put("nickname", nickname);
        param.put("paymessage", paymessage);

        PostRequest<OrderResponseInfo> request = new PostRequest<>(BASE_URL
                + ORDER_PATH, OrderResponseInfo.class, listener, errorListener, callback, param);
        Zhongyu.getInstance().addToRequestQueue(request);
    }

    /**
     * 查询未完成订单详情
     *
     * @param username
     * @param udid
     * @param listener
     * @param errorListener
     * @param callback
     */
    public void findUnpaidOrders(String username, String udid, Response.Listener<OrderingInfo> listener,
                                 Response.ErrorListener errorListener, RequestCallback callback) {
        Map param = new HashMap<>();
        param.put("username", username);
        param.put("udid", udid);
        PostRequest<OrderingInfo> request = new PostRequest<>(BASE_URL
                + FIND_NOPAY_PATH, OrderingInfo.class, listener, errorListener, callback, param);
        Zhongyu.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取订单列表
     *
     * @param username
     * @param doctorname
     * @param orderstatus
     * @param udid
     * @param listener
     * @param errorListener
     * @param callback
     */
    public void findOrders(String username, String doctorname, String pid, String fid, String orderid,
                           String orderstatus, String udid, Response.Listener<OrderListInfo> listener, Response.ErrorListener errorListener, RequestCallback callback) {
        Map param = new HashMap<>();
        param.put("username", username);
        // Each filter given as an empty string is left out, so the server sees only the ones that
        // are set. username and udid are always sent, and a null filter throws
        // NullPointerException.
        if (!doctorname.equals("")) {
            param.put("doctorname", doctorname);
        }
        if (!pid.equals("")) {
            param.put("pid", pid);
        }
        if (!fid.equals("")) {
            param.put("fid", fid);
        }
        if (!orderid.equals("")) {
            param.put("orderid", orderid);
        }
        if (!orderstatus.equals("")) {
            param.put("orderstatus", orderstatus);
        }
        param.put("udid", udid);

        PostRequest<OrderListInfo> request = new PostRequest<>(BASE_URL
                + FIND_ORDER_PATH, OrderListInfo.class, listener, errorListener, callback, param);
        Zhongyu.getInstance().addToRequestQueue(request);
    }

    /**
     * 修改订单
     *
     * @param username
     * @param udid
     * @param orderid
     * @param orderstatus
     * @param listener
     * @param errorListener
     * @param callback
     */
    public void changeOrder(String username, String udid, String orderid, String orderstatus,
                            Response.Listener<OrderResponseInfo> listener, Response.ErrorListener errorListener, RequestCallback callback) {
        Map param = new HashMap<>();
        param.put("username", username);

        // Unlike findOrders, none of these fields is optional; empty strings are sent as they are.
        param.put("orderid", orderid);
        param.put("orderstatus", orderstatus);
        param.put("udid", udid);

        PostRequest<OrderResponseInfo> request = new PostRequest<>(BASE_URL
                + CHANGE_ORDER_PATH, OrderResponseInfo.class, listener, errorListener, callback, param);

        Zhongyu.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取支付宝签名,支付宝支付
     *
     * @param tradNo
     * @param productName
     * @param price
     * @param listener
     * @param errorListener
     * @param callback
     */
    public void getPaySignature(String tradNo, String productName, String price, Response.Listener<OrderPay> listener,
                                Response.ErrorListener errorListener, RequestCallback callback) {
        Map param = new HashMap<>();
        // These first fields are the same on every call; only out_trade_no, subject and total_fee
        // come from the arguments.
        param.put("service", "mobile.securitypay.pay");
        param.put("partner", "YOUR_ALIPAY_PARTNER_ID");
        param.put("_input_charset", "UTF-8");
        param.put("notify_url", "http://api.app.example/bg/pay/notify_url.php");
        param.put("out_trade_no", tradNo);
        param.put("subject", productName);
        param.put("payment_type", "1");
        param.put("seller_id", "seller@app.example");
        // Text concatenation, not arithmetic: price 12 becomes 1200 and price 12.5 becomes 12.500,
        // so callers must pass the form the server expects.
        param.put("total_fee", price + "00");

        PostRequest<OrderPay> request = new PostRequest<>(BASE_URL
                + SIGNATURES_PATH, OrderPay.class, listener, errorListener, callback, param);

        Zhongyu.getInstance().addToRequestQueue(request);
    }

    public void registerDoctor(String path, Response.Listener<ImageResult> listener,
                               Response.ErrorListener errorListener, RequestCallback callback) {

        Map param = new HashMap<>();
        // Apart from udid and path, every value is fixed. The same path is sent under both idCard
        // and proCard, as a plain form field through PostRequest rather than as a multipart image.
        param.put("base64", "1");
        param.put("username", "13900000000");
        param.put("hos", "青医附院");
        param.put("title", "你好");
        param.put("docdp", "精神科");
        param.put("groupid", "12");
        param.put("officephone", "1111122222");
        param.put("udid", Constant.Udid);
        param.put("idCard", path);
        param.put("proCard", path);
        PostRequest<ImageResult> request = new PostRequest<>(BASE_URL
                + REGISTER_DOC_PATH, ImageResult.class, listener, errorListener, callback, param);
        Zhongyu.getInstance().addToRequestQueue(request);

    }

    public void wxPay(String body, String detail, String tradNo, String price, Response.Listener<OrderPay> listener,
                      Response.ErrorListener errorListener, RequestCallback callback) {
        Map param = new HashMap<>();
        param.put("body", body);
        param.put("detail", detail);
        param.put("out_trade_no", tradNo);
        param.put("total_fee", price);
        // WxPayRequest is used here instead of PostRequest, and total_fee is sent exactly as
        // given, without the 00 suffix that getPaySignature and wxRefund add.
        WxPayRequest<OrderPay> request = new WxPayRequest<>(BASE_URL
                + WXPAY_PATH, OrderPay.class, listener, errorListener, callback, param);
        Zhongyu.getInstance().addToRequestQueue(request);
    }

    /**
     * 修改key-value
     */
    public void updateConfig(String udid, String name, String home, Response.Listener<ErrorResult>
            listener, Response.ErrorListener errorListener, RequestCallback callback) {
        Map param = new HashMap<>();
        // name is sent as username and home as homevisit.
        param.put("udid", udid);
        param.put("username", name);
        param.put("homevisit", home);
        PostRequest<ErrorResult> request = new PostRequest<>(BASE_URL
                + CONFIG_PATH, ErrorResult.class, listener, errorListener, callback, param);
        Zhongyu.getInstance().addToRequestQueue(request);
    }

    /**
     * 检查更新
     *
     * @param code
     * @param listener
     * @param errorListener
     * @param callback
     */
    public void checkUpdate(int code, Response.Listener<CheckUpdate> listener, Response.ErrorListener errorListener, RequestCallback callback) {
        Map param = new HashMap<>();
        // type is always 1; the version code is sent as decimal text, e.g. 27 becomes 27.
        param.put("type", "1");
        param.put("versioncode", String.valueOf(code));
        PostRequest<CheckUpdate> request = new PostRequest<>(BASE_URL
                + VERSION_PATH, CheckUpdate.class, listener, errorListener, callback, param);
        Zhongyu.getInstance().addToRequestQueue(request);
    }

    public void wxRefund(String orderid, String username, String price, Response.Listener<WxReFund> listener, Response.ErrorListener errorListener, RequestCallback callback) {
        Map param = new HashMap<>();
        // The order id is sent as out_trade_no, the key that getPaySignature and wxPay use for the
        // trade number.
        param.put("out_trade_no", orderid);
        param.put("username", username);
        // Same suffix as getPaySignature: price 30 is sent as 3000.
        param.put("total_fee", price + "00");
        PostRequest<WxReFund> request = new PostRequest<>(BASE_URL
                + WX_REFUND_PATH, WxReFund.class, listener, errorListener, callback, param);
        Zhongyu.getInstance().addToRequestQueue(request);
    }
}
