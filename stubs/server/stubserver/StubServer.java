// Stand-in for the app's backend: the server behind ServerApi.BASE_URL (bg/*.php) and its SMS code
// sender (comm/code.php). A small HTTP server on 127.0.0.1 and a free port, with users, SMS codes,
// the udid of each user's last login and the orders in memory; departments, doctors, services and
// the newest app version come from stubs/data.json (System property "stubs.data" overrides the path).
// It also serves the images (img/...: a small solid PNG) and the apk (apk/...: a few bytes) it hands
// out, and the portraits uploaded to the community stand-in (portrait/...: the PNG uploaded).
// Nothing here ever pays: an order leaves "unpaid" (-1) only through a test's call of markPaid.
// A test may make one path fail as a real backend can: answerWith gives it a status and body of its own.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.umeng.comm.core.CommunitySDK;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Charset LATIN_1 = Charset.forName("ISO-8859-1");
    private static final String OTHER_DEVICE = "您的账号已在其他设备登录，请重新登录";
    /**
     * An APK is a zip archive and these eight bytes do not make a complete one, so Android's
     * package installer cannot install what the apk/ paths return.
     */
    private static final byte[] APK = {'P', 'K', 3, 4, 's', 't', 'u', 'b'};

    private final JsonObject data;
    private final Random random = new Random();
    private final Map<String, JsonObject> users = new HashMap<>();        // phone -> phone, pwd, nickname, umid
    private final Map<String, String> codes = new HashMap<>();            // phone -> SMS code not yet used
    private final Map<String, String> loginUdids = new HashMap<>();       // phone -> udid of the last login
    private final Map<String, JsonObject> orders = new LinkedHashMap<>(); // id -> order (OrderInfo shape)
    private final Map<String, String> homeVisits = new HashMap<>();       // doctor username -> schedule JSON text
    private final List<Map<String, String>> doctorApplications = new ArrayList<>();
    private int nextOrderId = 1001;
    private HttpServer server;

    public StubServer() throws IOException {
        try (Reader reader = new InputStreamReader(
                new FileInputStream(System.getProperty("stubs.data", "stubs/data.json")), UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonObject doctor : list("doctors")) {
            homeVisits.put(str(doctor, "username"), doctor.has("homevisit") ? doctor.get("homevisit").toString() : "");
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** What ServerApi.BASE_URL is set to, e.g. "http://127.0.0.1:PORT/bg/". */
    public String getBaseUrl() {
        return root() + "bg/";
    }

    /** The code comm/code.php last sent to this phone and not yet used, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The payment: the only way an unpaid order (-1) becomes paid (1, waiting for a doctor). */
    public synchronized void markPaid(String orderId) {
        JsonObject order = orders.get(orderId);
        if (order == null || status(order) != -1) {
            throw new IllegalArgumentException("no unpaid order " + orderId);
        }
        order.addProperty("orderstatus", "1");
        order.addProperty("paydate", now());
        order.addProperty("payid", "T" + orderId);
    }

    /** The ids of this user's orders, oldest first. */
    public synchronized List<String> orderIds(String username) {
        List<String> ids = new ArrayList<>();
        for (JsonObject order : orders.values()) {
            if (str(order, "username").equals(username)) {
                ids.add(str(order, "id"));
            }
        }
        return ids;
    }

    /** The order's status ("-1" unpaid, "1".."7", "-2" cancelled/refunded), or null. */
    public synchronized String orderStatus(String orderId) {
        JsonObject order = orders.get(orderId);
        return order == null ? null : str(order, "orderstatus");
    }

    /** The doctor applications register_doc.php has received, oldest first. */
    public synchronized List<Map<String, String>> doctorApplications() {
        return new ArrayList<>(doctorApplications);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", png(path));
            } else if (path.startsWith("/portrait/")) {
                CommunitySDK community = CommunitySDK.getCurrent();
                byte[] png = community == null ? null : community.getPortrait(path);
                if (png == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
                } else {
                    send(exchange, 200, "image/png", png);
                }
            } else if (path.startsWith("/apk/")) {
                send(exchange, 200, "application/vnd.android.package-archive", APK);
            } else {
                Map<String, String> params = params(exchange);
                String body;
                synchronized (this) {
                    JsonObject answer = answer(path, params);
                    body = answer == null ? null : answer.toString();
                }
                if (body == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", body.getBytes(UTF_8));
                }
            }
        } finally {
            exchange.close();
        }
    }

    private JsonObject answer(String path, Map<String, String> p) {
        if (path.equals("/comm/code.php")) {
            return code(p);
        }
        if (!path.startsWith("/bg/")) {
            return null;
        }
        String name = path.substring("/bg/".length());
        // 该用户最近一次是在别的设备上登录的
        String udid = loginUdids.get(p.get("username"));
        if (!name.equals("login.php") && !name.equals("register.php") && p.containsKey("udid")
                && udid != null && !udid.equals(p.get("udid"))) {
            return obj("error", OTHER_DEVICE);
        }
        switch (name) {
            case "login.php":
                return login(p);
            case "register.php":
                return register(p);
            case "change_pwd.php":
                return changePassword(p);
            case "age.php":
                return obj("resultCode", p.containsKey("age") && p.get("age").matches("\\d+") ? 200 : 201);
            case "ks_list_ad.php":
                return departments();
            case "doclist.php":
                return doctorList(p.get("ks"));
            case "find_doc.php":
                return findDoctor(p.get("username"));
            case "find_price.php":
                return prices();
            case "order.php":
                return createOrder(p);
            case "find_nopay.php":
                return ongoingOrders(p.get("username"));
            case "find_order.php":
                return findOrders(p);
            case "change_order.php":
                return changeOrder(p);
            case "pay/signatures_url.php":
                return alipaySignature(p);
            case "wxpay.php":
                return wxPrepay(p);
            case "wxrefund.php":
                return wxRefund(p);
            case "config.php":
                return config(p);
            case "register_doc.php":
                doctorApplications.add(new HashMap<>(p));
                return obj("resultcode", 200);
            case "version.php":
                return version(p.get("versioncode"));
            default:
                return null;
        }
    }

    // 短信验证码：打印到日志代替短信
    private JsonObject code(Map<String, String> p) {
        String phone = p.get("username");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[stub server] SMS to " + phone + ": 验证码 " + code);
        return obj("code", 200);
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject user = users.get(p.get("username"));
        if (user == null || !str(user, "pwd").equals(p.get("password"))) {
            return obj("resultscode", 201);
        }
        loginUdids.put(p.get("username"), p.get("udid"));
        return obj("resultscode", 200, "result", userInfo(user));
    }

    private JsonObject register(Map<String, String> p) {
        String phone = p.get("username");
        if (users.containsKey(phone)) {
            return obj("resultscode", 202);
        }
        if (!useCode(phone, p.get("yzm"))) {
            return obj("resultscode", 203);
        }
        String tail = phone.length() > 4 ? phone.substring(phone.length() - 4) : phone;
        JsonObject user = obj("phone", phone, "pwd", p.get("password"), "nickname", "用户" + tail, "umid", val(p, "umid"));
        users.put(phone, user);
        return obj("resultscode", 200, "result", userInfo(user));
    }

    private JsonObject changePassword(Map<String, String> p) {
        JsonObject user = users.get(p.get("username"));
        if (user == null) {
            return obj("resultCode", 202);
        }
        if (!useCode(p.get("username"), p.get("yzm"))) {
            return obj("resultCode", 203);
        }
        user.addProperty("pwd", p.get("password"));
        return obj("resultCode", 200);
    }

    private boolean useCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private JsonObject departments() {
        JsonArray result = new JsonArray();
        for (JsonObject department : list("departments")) {
            result.add(obj("officeimage", url(str(department, "image")),
                    "doctorlist", doctorListUrl(str(department, "id"))));
        }
        return obj("resultcode", 200, "result", result);
    }

    private JsonObject doctorList(String department) {
        JsonArray result = new JsonArray();
        for (JsonObject doctor : list("doctors")) {
            if (str(doctor, "department").equals(department)) {
                result.add(doctorInfo(doctor));
            }
        }
        return obj("resultcode", 200, "result", result);
    }

    // 按医生的用户名或社区 id 查找；这样查到的医生不属于哪个科室列表，url 为空
    private JsonObject findDoctor(String name) {
        for (JsonObject doctor : list("doctors")) {
            if (str(doctor, "username").equals(name) || str(doctor, "umid").equals(name)) {
                JsonObject info = doctorInfo(doctor);
                info.addProperty("url", "");
                return obj("resultcode", 200, "result", info);
            }
        }
        return obj("resultcode", 404);
    }

    private JsonObject prices() {
        JsonArray result = new JsonArray();
        for (JsonObject service : list("services")) {
            result.add(obj("serviceid", str(service, "serviceid"), "servicename", str(service, "servicename"),
                    "servicedes", str(service, "servicedes"), "minmoney", str(service, "minmoney"),
                    "maxmoney", str(service, "maxmoney"), "image", url(str(service, "image"))));
        }
        return obj("resultcode", 200, "result", result);
    }

    // 咨询订单（fid 1）的 serviceid 是医生的用户名，金额为医生的咨询费；其余订单的金额为套餐的最低价
    private JsonObject createOrder(Map<String, String> p) {
        if (!users.containsKey(p.get("username"))) {
            return obj("resutlcode", 201);
        }
        String fid = val(p, "fid");
        String doctorName = fid.equals("1") ? val(p, "serviceid") : "";
        JsonObject priced = fid.equals("1") ? find("doctors", "username", doctorName) : find("services", "serviceid", val(p, "pid"));
        String money = priced == null ? "" : str(priced, fid.equals("1") ? "expenses" : "minmoney");
        String id = String.valueOf(nextOrderId++);
        JsonObject order = obj("id", id, "username", p.get("username"), "docusername", doctorName, "fid", fid,
                "pid", val(p, "pid"), "serviceiddescription", val(p, "serviceiddescription"),
                "paymessage", val(p, "paymessage"), "totalmoney", money, "builddate", now(), "paydate", "",
                "orderstatus", "-1", "payid", "");
        orders.put(id, order);
        return obj("resutlcode", 200, "result", order);
    }

    // 进行中：已支付(1)到服务结束(5)
    private JsonObject ongoingOrders(String username) {
        JsonArray result = new JsonArray();
        for (JsonObject order : ordersOf(username)) {
            if (status(order) >= 1 && status(order) <= 5) {
                result.add(order);
            }
        }
        return obj("resultcode", 200, "result", result);
    }

    private JsonObject findOrders(Map<String, String> p) {
        JsonArray result = new JsonArray();
        for (JsonObject order : ordersOf(p.get("username"))) {
            if (matches(p, "doctorname", order, "docusername") && matches(p, "pid", order, "pid")
                    && matches(p, "fid", order, "fid") && matches(p, "orderid", order, "id")
                    && matches(p, "orderstatus", order, "orderstatus")) {
                result.add(order);
            }
        }
        return obj("resultcode", 200, "result", result);
    }

    // 未支付的只能取消(-2)；已支付的每次往后走一步，直到关闭(7)；取消、关闭的不再变
    private JsonObject changeOrder(Map<String, String> p) {
        JsonObject order = orders.get(p.get("orderid"));
        if (order == null || !str(order, "username").equals(p.get("username"))) {
            return obj("resutlcode", 404);
        }
        int from = status(order);
        int to;
        try {
            to = Integer.parseInt(p.get("orderstatus"));
        } catch (NumberFormatException e) {
            return obj("resutlcode", 403);
        }
        boolean allowed = from == -1 ? to == -2 : from >= 1 && from < 7 && to == from + 1;
        if (!allowed) {
            return obj("resutlcode", 403);
        }
        order.addProperty("orderstatus", String.valueOf(to));
        return obj("resutlcode", 200, "result", order);
    }

    // 支付宝：只给未支付的订单一个签好的订单串，不会因此支付
    private JsonObject alipaySignature(Map<String, String> p) {
        JsonObject order = orders.get(p.get("out_trade_no"));
        if (order == null || status(order) != -1) {
            return obj("resultcode", 404);
        }
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(p).entrySet()) {
            signed.append(signed.length() == 0 ? "" : "&").append(entry.getKey()).append("=\"").append(entry.getValue()).append('"');
        }
        // The sign is a SHA-1 hex digest of the sorted parameter string with no key, whereas
        // Alipay order strings carry an RSA signature made with the merchant's private key, so
        // Alipay's SDK would not accept this string as signed.
        signed.append("&sign=\"").append(sha1(signed.toString())).append('"');
        return obj("resultcode", 200, "result", signed.toString());
    }

    // 微信：给未支付的订单一个预支付单，不会因此支付；total_fee 以分计，须等于订单金额（元）
    private JsonObject wxPrepay(Map<String, String> p) {
        JsonObject order = orders.get(p.get("out_trade_no"));
        if (order == null || status(order) != -1) {
            return obj("resultcode", 201, "result", obj("retcode", -1, "retmsg", "订单不存在或已支付"));
        }
        if (val(p, "body").isEmpty() || !fen(str(order, "totalmoney")).equals(val(p, "total_fee"))) {
            return obj("resultcode", 201, "result", obj("retcode", -2, "retmsg", "缺少商品描述或金额不符"));
        }
        // The appid is a fixed value, and the sign added below is a SHA-1 digest of this object's
        // JSON text, whereas WeChat Pay signs the sorted key=value fields together with the
        // merchant key using MD5 or HMAC-SHA256, so the WeChat client would reject this prepay.
        JsonObject prepay = obj("appid", "YOUR_WX_APP_ID", "partnerid", "stub-partner",
                "prepayid", "wx" + now() + str(order, "id"), "noncestr", Long.toHexString(random.nextLong()),
                "timestamp", now(), "package", "Sign=WXPay");
        prepay.addProperty("sign", sha1(prepay.toString()));
        return obj("resultcode", 200, "result", prepay);
    }

    // 只有该用户进行中的已支付订单能退款，退款后为用户取消(-2)
    private JsonObject wxRefund(Map<String, String> p) {
        JsonObject order = orders.get(p.get("out_trade_no"));
        if (order == null || !str(order, "username").equals(p.get("username"))
                || status(order) < 1 || status(order) > 5) {
            return obj("resultcode", "FAIL");
        }
        order.addProperty("orderstatus", "-2");
        return obj("resultcode", "SUCCESS");
    }

    // 医生的上门时间表
    private JsonObject config(Map<String, String> p) {
        if (find("doctors", "username", p.get("username")) == null) {
            return obj("resultcode", 404);
        }
        homeVisits.put(p.get("username"), val(p, "homevisit"));
        return obj("resultcode", 200);
    }

    private JsonObject version(String asked) {
        JsonObject newest = data.getAsJsonObject("version");
        int versionCode = newest.get("versioncode").getAsInt();
        if (asked == null || !asked.matches("\\d+") || versionCode <= Integer.parseInt(asked)) {
            return obj("resultcode", 201);
        }
        return obj("resultcode", 200, "url", url(str(newest, "url")), "versioncode", versionCode,
                "mincode", str(newest, "mincode"), "versionname", str(newest, "versionname"),
                "remark", str(newest, "remark"));
    }

    private JsonObject userInfo(JsonObject user) {
        return obj("phone", str(user, "phone"), "nickname", str(user, "nickname"), "umid", str(user, "umid"));
    }

    private JsonObject doctorInfo(JsonObject doctor) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"username", "nickname", "hos", "title", "grouptitle", "notice", "expenses",
                "umid", "groupid", "sec_No"}) {
            info.addProperty(key, str(doctor, key));
        }
        info.addProperty("homevisitlist", homeVisits.get(str(doctor, "username")));
        info.addProperty("url", doctorListUrl(str(doctor, "department")));
        return info;
    }

    private String doctorListUrl(String department) {
        return getBaseUrl() + "doclist.php?ks=" + department;
    }

    private List<JsonObject> ordersOf(String username) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject order : orders.values()) {
            if (str(order, "username").equals(username)) {
                result.add(0, order);// 新的在前
            }
        }
        return result;
    }

    private static boolean matches(Map<String, String> p, String param, JsonObject order, String field) {
        return !p.containsKey(param) || p.get(param).equals(str(order, field));
    }

    private static int status(JsonObject order) {
        return Integer.parseInt(str(order, "orderstatus"));
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray(name)) {
            result.add(element.getAsJsonObject());
        }
        return result;
    }

    private JsonObject find(String name, String key, String value) {
        for (JsonObject item : list(name)) {
            if (str(item, key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // 数据文件中的相对路径在回答时变成本服务器的地址
    private String url(String path) {
        return path.isEmpty() || path.startsWith("http://") || path.startsWith("https://") ? path : root() + path;
    }

    private static String fen(String yuan) {
        return yuan.matches("\\d+(\\.\\d{1,2})?") ? new BigDecimal(yuan).movePointRight(2).toPlainString() : "";
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static String str(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static String val(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key) : "";
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof JsonElement) {
                object.add(key, (JsonElement) value);
            } else if (value instanceof Number) {
                object.addProperty(key, (Number) value);
            } else if (value == null) {
                object.add(key, JsonNull.INSTANCE);
            } else {
                object.addProperty(key, value.toString());
            }
        }
        return object;
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // 参数：查询串，加上表单（Volley 的 getParams，UTF-8）或 multipart 的正文
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body.toByteArray(), LATIN_1);
        if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=") && text.startsWith("--")) {
            String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
            Pattern namePattern = Pattern.compile("[; ]name=\"([^\"]*)\"");
            for (String part : text.split(Pattern.quote("--" + boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                Matcher name = namePattern.matcher(headerEnd < 0 ? "" : part.substring(0, headerEnd));
                if (!name.find()) {
                    continue;
                }
                String value = part.substring(headerEnd + 4);
                value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
                params.put(name.group(1), part.substring(0, headerEnd).contains("filename=")
                        ? "file:" + value.length() + " bytes" : new String(value.getBytes(LATIN_1), UTF_8));
            }
        } else {
            parseForm(new String(body.toByteArray(), UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // 16x16 的纯色 PNG，颜色由路径决定
    private static byte[] png(String path) throws IOException {
        int rgb = path.hashCode() & 0xFFFFFF;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            pixels.write(0);
            for (int x = 0; x < 16; x++) {
                pixels.write(rgb >> 16);
                pixels.write(rgb >> 8);
                pixels.write(rgb);
            }
        }
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(compressed);
        deflater.write(pixels.toByteArray());
        deflater.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] content) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(LATIN_1));
        crc.update(content);
        png.write(ByteBuffer.allocate(4).putInt(content.length).array());
        png.write(type.getBytes(LATIN_1));
        png.write(content);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /**
     * Until the next start, this path (e.g. "bg/find_nopay.php") is answered with this HTTP status and
     * body; like every answer, only while no other thread holds this server's lock.
     */
    public synchronized void answerWith(String path, final int status, final String body) {
        try {
            server.removeContext("/" + path);
        } catch (IllegalArgumentException none) {
            // the path had no answer of its own yet
        }
        server.createContext("/" + path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                synchronized (StubServer.this) {
                    send(exchange, status, "application/json; charset=utf-8", body.getBytes(UTF_8));
                }
                exchange.close();
            }
        });
    }
}
