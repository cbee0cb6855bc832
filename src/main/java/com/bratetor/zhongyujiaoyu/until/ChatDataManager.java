/*
 * Wraps the Hyphenate chat client as a process-wide singleton that sends, reads and counts chat
 * messages and turns incoming messages and disconnects into broadcasts and notifications. It also
 * issues the app's network requests for departments, doctors, orders, prices and payment through
 * the network helper from AppRegistry, caching some results in stores and shared maps. Each
 * request kind keeps its pending callback in one field: a success handler delivers and clears it,
 * CallbackErrorListener clears only the callback it was built with, and a password error fails
 * every pending callback at once through the handler. init must run first, on a thread with a
 * Looper, because getInstance returns null until then and the handlers bind to that thread.
 * Department loading is a chain: save the list, then fetch one image per department through
 * handler messages 2 and 3.
 */
package com.bratetor.zhongyujiaoyu.until;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.NetUtils;
import com.bratetor.zhongyujiaoyu.AppRegistry;
import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.Zhongyu;
import com.bratetor.zhongyujiaoyu.activity.MainActivity;
import com.bratetor.zhongyujiaoyu.activity.NavigationActivity;
import com.bratetor.zhongyujiaoyu.d.ApiCallbacks.PasswordErrorListener;
import com.bratetor.zhongyujiaoyu.callback.DocPicCallback;
import com.bratetor.zhongyujiaoyu.callback.DoctorListCallback;
import com.bratetor.zhongyujiaoyu.callback.DoctorOperationCallback;
import com.bratetor.zhongyujiaoyu.callback.ImageCallback;
import com.bratetor.zhongyujiaoyu.callback.PairCallback;
import com.bratetor.zhongyujiaoyu.callback.ResultCallback;
import com.bratetor.zhongyujiaoyu.callback.TextCallback;
import com.bratetor.zhongyujiaoyu.callback.TypedCallback;
import com.bratetor.zhongyujiaoyu.callback.ValueCallback;
import com.bratetor.zhongyujiaoyu.constant.ChatConstants;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.model.DocCmPic;
import com.bratetor.zhongyujiaoyu.model.DocListInfo;
import com.bratetor.zhongyujiaoyu.model.DocResInfo;
import com.bratetor.zhongyujiaoyu.model.DoctorInfo;
import com.bratetor.zhongyujiaoyu.model.DoctorInfoEaseList;
import com.bratetor.zhongyujiaoyu.model.EaseAtMessageHelper;
import com.bratetor.zhongyujiaoyu.model.KsListResult;
import com.bratetor.zhongyujiaoyu.model.KsPicInfo;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;
import com.bratetor.zhongyujiaoyu.model.OrderListInfo;
import com.bratetor.zhongyujiaoyu.model.OrderPay;
import com.bratetor.zhongyujiaoyu.model.OrderResponseInfo;
import com.bratetor.zhongyujiaoyu.model.OrderingInfo;
import com.bratetor.zhongyujiaoyu.model.PriceListResult;
import com.bratetor.zhongyujiaoyu.model.PriceResult;
import com.bratetor.zhongyujiaoyu.model.UserInfo;
import com.bratetor.zhongyujiaoyu.manager.DatabaseHelper;
import com.bratetor.zhongyujiaoyu.manager.DocCmPicStore;
import com.bratetor.zhongyujiaoyu.manager.KsListStore;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.comm.core.db.ctrl.impl.DatabaseAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Handler.Callback only to serve as the callback of callbackHandler. Incoming SDK
 * events reach this object because initServices registers it as both connection and message
 * listener.
 */
public class ChatDataManager implements Handler.Callback, EMConnectionListener, EMMessageListener {
    /**
     * Set once by init and never reset, so every caller shares one instance and the Context it was
     * created with.
     */
    private static ChatDataManager instance;
    private Context context;
    /**
     * Read by loadOrderList and loadPriceList to restore the stored "userinfo" object before a
     * request.
     */
    private PreferenceStore storageHelper;
    /**
     * Filled by loadKsImage and keyed by each department's doctor-list URL. Images load one after
     * another, so the insertion order kept by LinkedHashMap follows ksList order, and a repeated
     * URL overwrites the earlier entry.
     */
    private Map<String, KsPicInfo> ksPicMap = new LinkedHashMap<>();
    private EMChatManager chatManager;
    private EMClient emClient;
    private Handler callbackHandler;
    private int ksCount;
    /**
     * Assigned only after the department list has been saved to ksStore. loadKsImage and handler
     * case 3 read it, so it must be set before message 2 or 3 is sent.
     */
    private List<DocListInfo> ksList;
    private DocCmPicStore docCmStore;
    /**
     * Refreshed from preferences by loadOrderList and loadPriceList. loadOrderingInfo reads it
     * without reloading, so it depends on one of those having run first.
     */
    private UserInfo userInfo;
    private ImageLoader imageLoader;

    /**
     * Converts a decimal id to its base-62 text form.
     */
    public static String toBase62(String usid) {
        // Long.valueOf throws NumberFormatException for text that is not a decimal long. A value
        // of zero or below skips the push loop and yields an empty string.
        long osid = Long.valueOf(usid);
        long b = 62;
        // A long has at most 11 base-62 digits, because 62^11 exceeds Long.MAX_VALUE, so 100 slots
        // are never filled.
        long[] stack = new long[100];
        int stack_ptr = 0;
        // Pushes remainders least significant first. For "125": 125 % 62 = 1 and 125 / 62 = 2,
        // then 2 % 62 = 2 and 2 / 62 = 0, so the stack holds [1, 2].
        while (osid > 0) { // push loop
            stack[stack_ptr++] = osid % b;
            osid = osid / b;
        }
        String data = "";
        // Index 0 to 9 map to digits, 10 to 35 to lowercase and 36 to 61 to uppercase, so the
        // digit value 10 becomes 'a' and 36 becomes 'A'.
        String DIC = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // Pops the most significant digit first, so [1, 2] becomes "2" then "21", and 2 * 62 + 1 =
        // 125.
        while (stack_ptr > 0) { // pop loop
            // Java evaluates arguments left to right, so the pre-decrement in the first argument
            // also applies to the index read in the second. That makes substring return exactly
            // one character.
            data = data + DIC.substring((int) stack[--stack_ptr], (int) stack[stack_ptr] + 1);
        }
        return data;
    }

    /**
     * initServices registers this object with the SDK before callbackHandler exists. The field
     * initializer for handler has already run, so it binds to the calling thread's Looper.
     */
    private ChatDataManager(Context context) {
        this.context = context;
        initServices();
        callbackHandler = new Handler(this);
    }

    private IWXAPI wxApi;
    /**
     * Only the first call creates the instance. Later calls are ignored, even when they pass a
     * different Context.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (ChatDataManager.class) {
                if (instance == null) {
                    instance = new ChatDataManager(context);
                }
            }
        }
    }
    /**
     * Each call creates and registers a fresh IWXAPI for the given context, replaces wxApi and
     * returns it.
     */
    public IWXAPI registerWxApi(Context c) {
        wxApi = WXAPIFactory.createWXAPI(c, "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID"); // 注册APP
        return wxApi;
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    /**
     * Returns null until init has run.
     */
    public static ChatDataManager getInstance() {
        return instance;
    }

    private Map<String, Bitmap> bitmapCache = new HashMap<>();

    /**
     * Collaborators come from the PreferenceStore, EMClient and AppRegistry singletons, so those
     * must be ready before init. Without the two add...Listener calls, none of the connection or
     * message callbacks below would fire.
     */
    private void initServices() {
        storageHelper = PreferenceStore.getInstance();
        chatManager = EMClient.getInstance().chatManager();
        emClient=EMClient.getInstance();
        ksStore = AppRegistry.getInstance().getKsStore();
        docStore = AppRegistry.getInstance().getDbHelper();
        docCmStore = AppRegistry.getInstance().getDocCmPicStore();
        emClient.addConnectionListener(this);
        chatManager.addMessageListener(this);
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected(int errorCode) {
        // Code 207 is ignored entirely. Code 206 broadcasts "action_demo_delete". Any other code
        // only checks network availability and takes no action.
        if (errorCode != 207) {
            if (errorCode == 206) {
                Intent intent = new Intent();
                intent.setAction("action_demo_delete");
                context.sendBroadcast(intent);
            } else if (NetUtils.hasNetwork(Constant.Global_Context)) {
            }
        }
    }

    /**
     * Attaches a status callback so the caller can track send progress of a message built
     * elsewhere.
     */
    public void setMessageCallback(EMMessage message, EMCallBack callback) {
        message.setMessageStatusCallback(callback);
    }
    /**
     * Returns the same message object so the caller can follow its status or pass it on.
     */
    public EMMessage sendMessage(EMMessage message){
        chatManager.sendMessage(message);
        return message;
    }

    /**
     * send text message
     *
     * @param content        text message content
     * @param toChatUsername target user name or group id
     * @return created message
     */
    public EMMessage sendTextMessage(String content, String toChatUsername) {
        // Builds and queues the message in one step. The returned object is the one the SDK
        // updates as sending progresses.
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        chatManager.sendMessage(message);
        return message;
    }

    /**
     * send voice message
     *
     * @param filePath       voice file path
     * @param length         voice length
     * @param toChatUsername target user name or group id
     * @return created message
     */
    public EMMessage sendVoiceMessage(String filePath, int length, String toChatUsername) {
        EMMessage message = EMMessage.createVoiceSendMessage(filePath, length, toChatUsername);
        chatManager.sendMessage(message);
        return message;
    }

    /**
     * send video message
     *
     * @param videoPath      video path
     * @param thumbPath      thumb nail file path
     * @param length         video length
     * @param toChatUsername target user name or group id
     * @return created message
     */
    public EMMessage sendVideoMessage(String videoPath, String thumbPath, int length, String toChatUsername) {
        EMMessage message = EMMessage.createVideoSendMessage(videoPath, thumbPath, length, toChatUsername);
        chatManager.sendMessage(message);
        return message;
    }

    /**
     * send image message
     *
     * @param imagePath      file path
     * @param toChatUsername target user name or group id
     * @return created message
     */
    public EMMessage sendImageMessage(String imagePath, String toChatUsername) {
        // The false argument asks the SDK to send a compressed image rather than the original
        // file.
        EMMessage message = EMMessage.createImageSendMessage(imagePath, false, toChatUsername);
        chatManager.sendMessage(message);
        return message;
    }

    public EMMessage sendCmdMessage(String action,String toUsername){
        // Command messages carry only the action string in their body, so no text content is
        // added.
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
        cmdMsg.setReceipt(toUsername); //target是要接收透传消息的用户的username
        cmdMsg.addBody(cmdBody);
        chatManager.sendMessage(cmdMsg);
        return cmdMsg;
    }

    /**
     * Shared across both parsing branches and across all messages in a batch. It is reused to hold
     * the orderStatus value after the command is read.
     */
    String lastCommand = "";
    @Override
    public void onMessageReceived(List<EMMessage> list) {
        Log.e("eeeee", "pushmessage");
        for (EMMessage message : list) {
             String from = message.getFrom();
            if (Constant.APPING == 2) {
                try{
                    // getStringAttribute throws HyphenateException when the attribute is absent.
                    // That jumps to the catch, which posts a notification opening MainActivity
                    // instead.
                    lastCommand = message.getStringAttribute("command");
                    if (!lastCommand.equals("") && lastCommand != null) {
                        if (lastCommand.equals("updateOrderStatusMessage")) {
                            lastCommand = message.getStringAttribute("orderStatus");
                            // Status "7" drops the sender's entry from orderMap before the
                            // notification, so screens reading the map no longer see that order.
                            if (lastCommand.equals("7")) {
                                ChatDataManager.getInstance().getOrderMap().remove(from);
                            }
                            Intent it = new Intent(Constant.Global_Context, NavigationActivity.class);
                            PendingIntent pi = PendingIntent.getActivity(Constant.Global_Context, 0, it, 0);
                            showNotification(pi);
                        }
                    }
                } catch (HyphenateException e) {
                    Intent it = new Intent(Constant.Global_Context, MainActivity.class);
                    PendingIntent pi = PendingIntent.getActivity(Constant.Global_Context, 0, it, 0);
                    showNotification(pi);
                    e.printStackTrace();
                }
            }
            // Messages from DOCTOR_ASSISTANT skip both broadcasts below.
            if (!from.equals(ChatConstants.DOCTOR_ASSISTANT)){
                try {
                    lastCommand = message.getStringAttribute("command");
                    if (!lastCommand.equals("") && lastCommand != null) {
                        if (lastCommand.equals("updateOrderStatusMessage")) {
                            lastCommand = message.getStringAttribute("orderStatus");
                            if (lastCommand.equals("7")) {
                                ChatDataManager.getInstance().getOrderMap().remove(from);
                            }
                            // Sent only for order-status commands, separately from the general
                            // receive broadcast in finally.
                            Intent intent = new Intent();
                            intent.setAction("action_demo_doc_message");
                            context.sendBroadcast(intent);
                        }
                    }
                } catch (HyphenateException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when the command attribute is missing. It runs once per qualifying
                    // message, and each time it parses the whole batch, not just the current
                    // message.
                    EaseAtMessageHelper.get().parseMessages(list);
                    Intent intent = new Intent();
                    intent.setAction("action_demo_receive_message");
                    context.sendBroadcast(intent);
                }
            }
        }
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {
    }

    @Override
    public void onMessageReadAckReceived(List<EMMessage> list) {

    }

    @Override
    public void onMessageDeliveryAckReceived(List<EMMessage> list) {

    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {

    }
    /**
     * Every order in a 200 response is stored under the same DOCTOR_ASSISTANT key, so only the
     * last order in the list remains in orderMap.
     */
    private void loadOrderingInfo() {
        ChatDataManager.getInstance().loadOrdering(userInfo.getPhone(), new ValueCallback<OrderingInfo>() {
            @Override
            public void onValue(OrderingInfo value) {
                if (value.getResultcode() == 200) {
                    if (value.getResult().size() > 0) {
                        for (OrderInfo o : value.getResult()) {
                            ChatDataManager.getInstance().getOrderMap().put(ChatConstants.DOCTOR_ASSISTANT, o);
                        }
                    }
                }
            }

            @Override
            public void onError(String value) {

            }
        });
    }
    /**
     * Records the message and posts what = 1. Handler case 1 then fails every pending callback,
     * not only the one whose request hit the password error.
     */
    private PasswordErrorListener pwdErrorListener = new PasswordErrorListener() {
        @Override
        public void onPasswordError(String value) {
            Log.e("pwderror", value);
            lastError = value;
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Passing null to CallbackErrorListener means a network error here matches and clears no
     * pending callback. The response itself is only logged.
     */
    private void loadDoctorInfo(String username) {
        Response.Listener<DoctorInfoEaseList> doctorListener = new Response.Listener<DoctorInfoEaseList>() {
            @Override
            public void onResponse(DoctorInfoEaseList response) {
                onDoctorInfo(response);
            }

            public void onDoctorInfo(DoctorInfoEaseList value) {
                if (value == null) {
                    Log.e("docinfo", "null");
                } else {
                    if (value.getResult() == null) {
                        Log.e("docinfo.result", "null");
                    } else {
                        if (value.getResult().getGroupid().equals("33")) {
                        }
                    }

                }
            }
        };
        AppRegistry.getInstance().getNetworkHelper().findDoctor(username, doctorListener, new CallbackErrorListener(null), pwdErrorListener);
    }
    /**
     * Hands the given messages to the SDK to be stored in its local conversations.
     */
    public void importMessages(List<EMMessage> list){
        chatManager.importMessages(list);
    }

    /**
     * Every notification reuses notificationId, so a new one replaces the previous one.
     * FLAG_AUTO_CANCEL removes it when tapped.
     */
    private void showNotification(PendingIntent it) {
        NotificationManager nm = (NotificationManager)
                Constant.Global_Context	.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification.Builder	(Constant.Global_Context	).setSmallIcon(R.drawable.ic_launcher)
                .setTicker	(Constant.Global_Context	.getString(R.string.ticker))
                .setContentTitle	(Constant.Global_Context	.getString(R.string.title))
                .setContentText("This is the notification message")
                .setContentIntent(it).setNumber(1).getNotification();
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        nm.notify(notificationId, n);
    }
    private int notificationId = 19172430;

    /**
     * Index of the next department image to fetch. It is reset to 0 only in handler case 3 after a
     * complete run.
     */
    private int ksIndex = 0;

    public  List<EMMessage> getAllMessages(String userName){
        return chatManager.getConversation(userName).getAllMessages();
    }

    /**
     * Pages older messages out of the local database, pageSize at a time, starting before
     * startMessageId.
     */
    public List<EMMessage> loadMoreMessages(String userName,String startMessageId,int pageSize){
        return chatManager.getConversation(userName).loadMoreMsgFromDB(startMessageId,pageSize);
    }

    public int getUnreadCount(String userName){
        return chatManager.getConversation(userName).getUnreadMsgCount();
    }

    /**
     * Clears the unread state of the whole conversation, then marks msgId again, so the
     * conversation reports no unread messages afterwards.
     */
    public void  markConversationRead(String userName,String msgId){

        EMConversation conversation = chatManager.getConversation(userName);
        conversation.markAllMessagesAsRead();
        conversation.markMessageAsRead(msgId);
    }

    /**
     * Asks the SDK for the conversation's total count. getMessageCount below counts only the
     * messages currently loaded in memory, so the two can differ.
     */
    public int getAllMsgCount(String userName){
        return chatManager.getConversation(userName).getAllMsgCount();
    }

    public int getMessageCount(String userName){
        return chatManager.getConversation(userName).getAllMessages().size();
    }

    public void  removeMessage(String userName,EMMessage message){
        chatManager.getConversation(userName).removeMessage(message.getMsgId());
    }
    private String lastError = "";
    /**
     * Fetches the image for ksList[index] and stores it under that entry's doctor-list URL. Only
     * one image request is outstanding at a time. With three departments: 0 loads, ksIndex becomes
     * 1 and message 2 loads 1, then ksIndex 2 loads 2, then ksIndex 3 equals size and message 3
     * reports success.
     */
    private void loadKsImage(int index) {
        Zhongyu.getInstance().getImageLoader().get(ksList.get(index).getOfficeimage(), VolleyUility.getMyImageListener(ksList.get(index).getDoctorlist(), new ImageCallback() {
            @Override
            public void onImageLoaded(String doctorListUrl, Bitmap bitmap) {
                KsPicInfo dp = new KsPicInfo();
                dp.setUrl(doctorListUrl);
                dp.setBitmap(bitmap);
                ksPicMap.put(doctorListUrl, dp);
                ksIndex++;
                if (ksIndex == ksList.size()) {
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onLoadFailed() {
                // A failed image sends no handler message, so the chain stops here with
                // ksListListener told "getImageError".
                ksListListener.onError("getImageError");
                Log.e("getImage", "error");
            }
        }));
    }

    private int pendingRetries = 0;
    private int failedCount = 0;
    private Map<String, Bitmap> avatarCache = new HashMap<>();
    private Map<String, String> nameMap = new HashMap<>();
    /**
     * Keyed by chat username and exposed live through getOrderMap. Entries disappear when a status
     * "7" command arrives from that user.
     */
    private Map<String, OrderInfo> orderMap = new HashMap<>();
    /**
     * Created during construction, so it runs on the thread that called init. What 1 fails all
     * pending requests, what 2 fetches the next department image and what 3 finishes the image
     * chain.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Every pending callback is told "DataTypeError" or "dataTypeError" and its field
                // is nulled, so each request kind can be started afresh.
                case 1:
                    if (docResListener != null) {
                        Log.e("docListListener", "error");
                        docResListener.onError("DataTypeError");
                        docResListener = null;
                    }
                    if (ksListListener != null) {
                        Log.e("dataReadyListener", "error");
                        ksListListener.onError("DataTypeError");
                        ksListListener = null;
                    }
                    if (doctorInfoListener != null) {
                        Log.e("doctorListeners", "error");
                        doctorInfoListener.onInvalidData("DataTypeError");
                        doctorInfoListener = null;
                    }
                    if (orderResponseListener != null) {
                        Log.e("orderResponses", "error");
                        orderResponseListener.onError("dataTypeError");
                        orderResponseListener = null;
                    }
                    if (orderingListener != null) {
                        Log.e("orderLoadResponses", "error");
                        orderingListener.onError("dataTypeError");
                        orderingListener = null;
                    }
                    if (orderListListener != null) {
                        Log.e("orderListRes", "error");
                        orderListListener.onError("dataTypeError");
                        orderListListener = null;
                    }
                    if (priceListListener != null) {
                        Log.e("priceListResults", "error");
                        priceListListener.onError("dataTypeError");
                        priceListListener= null;
                    }
                    if (payListener != null) {
                        Log.e("publicResults", "error");
                        payListener.onError("dataTypeError");
                        payListener= null;
                    }
                    break;
                case 2:
                    // Uses the current ksIndex, which loadKsImage advanced before posting this
                    // message.
                    loadKsImage(ksIndex);
                    break;
                case 3:
                    // For an empty list, loadKsList posts 3 directly and ksIndex 0 equals size 0,
                    // so success fires without any image request.
                    if (ksIndex == ksList.size()){
                        Log.e("isok", "isok");
                        ksIndex = 0;
                        ksListListener.onSuccess();
                        ksListListener = null;
                    }
                    break;
            }
        }
    };
    // 只告诉出错的那个请求的callback，别的请求的callback还在等自己的结果
    private class CallbackErrorListener implements Response.ErrorListener {
        /**
         * Compared by identity with each pending-callback field, so only the field still holding
         * this exact object is failed and cleared. A null callback matches nothing because every
         * check first requires a non-null field.
         */
        private final Object callback;

        CallbackErrorListener(Object callback) {
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (ksListListener != null && ksListListener == callback) {
                Log.e("dataReadyListener", "error");
                // The department list always reports "getImageError", whatever the Volley error
                // was.
                ksListListener.onError("getImageError");
                ksListListener = null;
            }
            if (docResListener != null && docResListener == callback) {
                Log.e("doctorListeners", "error");
                docResListener.onError(error.toString());
                docResListener = null;
            }
            if (doctorInfoListener != null && doctorInfoListener == callback) {
                Log.e("doctorListeners", "error");
                doctorInfoListener.onError(error.toString());
                doctorInfoListener = null;
            }
            if (orderResponseListener != null && orderResponseListener == callback) {
                Log.e("orderResponses", "error");
                orderResponseListener.onError(error.toString());
                orderResponseListener = null;
            }
            if (orderingListener != null && orderingListener == callback) {
                Log.e("orderLoadResponses", "error");
                orderingListener.onError(error.toString());
                orderingListener = null;
            }
            if (orderListListener!= null && orderListListener == callback) {
                orderListListener.onError(error.toString());
                orderListListener= null;
            }
            if (priceListListener!= null && priceListListener == callback) {
                priceListListener.onError(error.toString());
                priceListListener= null;
            }
            if (payListener!= null && payListener == callback) {
                payListener.onError(error.toString());
                payListener= null;
            }
        }
    }
    /**
     * Held until the department list and all its images have loaded or failed. Handler case 1,
     * case 3 and CallbackErrorListener all clear it.
     */
    private TextCallback ksListListener;
    /**
     * Success needs three steps: a 200 response, a successful save to ksStore, then every image
     * loaded. A failed save only shows a toast, so the callback is never called.
     */
    public void loadKsList(TextCallback callback) {
        ksListListener = callback;
        Response.Listener<KsListResult> resultListener = new Response.Listener<KsListResult>() {
            @Override
            public void onResponse(KsListResult response) {
                onKsList(response);
            }

            public void onKsList(final KsListResult result) {
                if (result.getResultcode() == 200) {
                    ksCount = result.getResult().size();
                    ksStore.saveKsList(result.getResult(), new TextCallback() {
                        @Override
                        public void onSuccess() {
                            ksList = result.getResult();
                            // A non-empty list starts the image chain at ksIndex. An empty list
                            // goes straight to completion.
                            handler.sendEmptyMessage(ksList.size() > 0 ? 2 : 3);
                        }

                        @Override
                        public void onError(String value) {
                            ToastUtil.showToast(Constant.Global_Context, value);
                        }
                    });
                } else {
                    Log.e("getKsList", "error");
                    // A non-200 result passes the result code as the error text.
                    ksListListener.onError(String.valueOf(result.getResultcode()));
                    ksListListener = null;
                }
            }
        };
        AppRegistry.getInstance().getNetworkHelper().getKsList(resultListener, new CallbackErrorListener(callback), pwdErrorListener);
    }

    public Map<String, KsPicInfo> getKsPicMap() {
        return ksPicMap;
    }
    private DatabaseAPI databaseApi;
    /**
     * Local store that loadDocResources saves each doctor list into before reporting it.
     */
    private DatabaseHelper docStore;

    public Map<String, Bitmap> getBitmapCache() {
        return bitmapCache;
    }

    /**
     * Set by loadDocResources. Success is delivered through the method's own callback parameter,
     * so only failure paths clear this field.
     */
    private DoctorListCallback docResListener;

    /**
     * A 200 response is saved to docStore and then delivered. An empty result skips the save and
     * delivers an empty list. Any other code reaches onError with the code as text. If the save
     * fails, the callback is never called.
     */
    public void loadDocResources(String url, final DoctorListCallback callback) {
        docResListener = callback;
        Response.Listener<DocResInfo> docResInfoResListener;
        docResInfoResListener = new Response.Listener<DocResInfo>() {
            @Override
            public void onResponse(DocResInfo response) {
                onDocResInfo(response);
            }

            public void onDocResInfo(DocResInfo value) {
                if (value.getResultcode() == 200) {
                    final List<DoctorInfo> list = new ArrayList<DoctorInfo>();
                    if (value.getResult().size() > 0) {
                        for (int i = 0; i < value.getResult().size(); i++) {
                            DoctorInfo docInfo = value.getResult().get(i);
                            // Each doctor is stamped with the request url before saving.
                            docInfo.setUrl(url);
                            list.add(docInfo);
                        }
                        docStore.saveDoctorList(list, new TextCallback() {
                            @Override
                            public void onSuccess() {
                                callback.onLoaded(list);
                            }

                            @Override
                            public void onError(String value) {

                            }
                        });
                    } else {
                        callback.onLoaded(list);
                    }
                } else {
                    callback.onError(String.valueOf(value.getResultcode()));
                }
            }

        };
        AppRegistry.getInstance().getNetworkHelper().getDocResInfo(url, docResInfoResListener, new CallbackErrorListener(callback), pwdErrorListener);
    }

    public Map<String, Bitmap> getAvatarCache() {
        return avatarCache;
    }

    public Map<String, String> getNameMap() {
        return nameMap;
    }

    /**
     * Returns the live map, so changes made by callers and by onMessageReceived are seen by
     * everyone.
     */
    public Map<String, OrderInfo> getOrderMap() {
        return orderMap;
    }

    /**
     * Fetches the user's community profile, saves the returned picture URL into docCmStore, and
     * delivers the saved record to callback from the store's own callback.
     */
    public void fetchUserPicture(String userName, final DocPicCallback callback) {
        imageLoader = Zhongyu.getInstance().getImageLoader();
        Zhongyu.getInstance().getCommunitySDK().fetchUserProfile(userName, ToolbarHelper.createProfileListener(userName, new PairCallback() {
            @Override
            public void onResult(String userName, String url) {
                Log.e(userName,url);
                final DocCmPic docCmPic = new DocCmPic();
                docCmPic.setUmid(userName);
                docCmPic.setPicUrl(url);
                docCmStore.saveDocCmPic(docCmPic, new DocPicCallback() {
                    @Override
                    public void onPicSelected(DocCmPic pic) {
                        Log.e("dddd",pic.getPicUrl());
                        callback.onPicSelected(pic);
                    }
                });
            }
        }));
    }

    public void fetchUserProfileData(String userName, final DocPicCallback callback) {
        imageLoader = Zhongyu.getInstance().getImageLoader();
        Zhongyu.getInstance().getCommunitySDK().fetchUserProfile(userName, ToolbarHelper.createProfileListener(userName, new PairCallback() {
            @Override
            public void onResult(String userName, String url) {
                Log.e(userName,url);
                final DocCmPic docCmPic = new DocCmPic();
                docCmPic.setUmid(userName);
                docCmPic.setPicUrl(url);
            }
        }));
    }

    DoctorOperationCallback doctorInfoListener;

    /**
     * The callback is called only when both the response and its result are non-null. Otherwise
     * only a log line is written and the callback stays pending.
     */
    public void loadDoctorList(String username, final DoctorOperationCallback callback) {
        doctorInfoListener = callback;
        Response.Listener<DoctorInfoEaseList> doctorListener = new Response.Listener<DoctorInfoEaseList>() {
            @Override
            public void onResponse(DoctorInfoEaseList response) {
                onDoctorList(response);
            }

            public void onDoctorList(DoctorInfoEaseList value) {
                if (value == null) {
                    Log.e("docinfo", "null");
                } else {
                    if (value.getResult() == null) {
                        Log.e("docinfo.result", "null");
                    } else {
                        if (callback == null) {
                            Log.e("doctorListeners", "null");
                        } else {
                            callback.onDoctorSelected(value.getResult());
                            // The identity check matters because a later loadDoctorList call may
                            // have replaced the field. Clearing it unconditionally would drop that
                            // newer callback.
                            if (doctorInfoListener == callback) {
                                doctorInfoListener = null;
                            }
                        }
                    }

                }
            }
        };
        AppRegistry.getInstance().getNetworkHelper().findDoctor(username, doctorListener, new CallbackErrorListener(callback), pwdErrorListener);
    }

    /**
     * Shared by submitOrder and changeOrderStatus. If either is called while the other is pending,
     * the later callback replaces the earlier one.
     */
    TypedCallback<OrderResponseInfo> orderResponseListener;
    /**
     * Forwards all order fields to createOrder and hands the raw response to the callback whatever
     * its result code.
     */
    public void submitOrder(String username, String serviceId, String fid, String pid,
                            String description, String udid, String nickname, String payMessage,
                            TypedCallback<OrderResponseInfo> callback) {
        orderResponseListener = callback;
        Response.Listener<OrderResponseInfo> responseListener = new Response.Listener<OrderResponseInfo>() {
            @Override
            public void onResponse(OrderResponseInfo response) {
                onOrderResponse(response);
            }

            public void onOrderResponse(OrderResponseInfo value) {
                orderResponseListener.onValue(value);
                orderResponseListener = null;
            }
        };
        AppRegistry.getInstance().getNetworkHelper().createOrder(username, serviceId, fid, pid, description, udid, nickname, payMessage, responseListener, new CallbackErrorListener(callback), pwdErrorListener);
    }
    ValueCallback<OrderingInfo> orderingListener;

    /**
     * Queries unpaid orders for the given user and device id and delivers the response unchecked.
     */
    public void loadOrdering(String user, ValueCallback<OrderingInfo> callback) {
        orderingListener = callback;
        Response.Listener<OrderingInfo> orderingInfoListener = new Response.Listener<OrderingInfo>() {
            @Override
            public void onResponse(OrderingInfo response) {
                onOrderingInfo(response);
            }

            public void onOrderingInfo(OrderingInfo value) {
                orderingListener.onValue(value);
                orderingListener = null;
            }
        };
        AppRegistry.getInstance().getNetworkHelper().findUnpaidOrders(user, Constant.Udid, orderingInfoListener, new CallbackErrorListener(callback), pwdErrorListener);
    }
    TypedCallback<OrderListInfo> orderListListener;
    /**
     * Reloads userinfo using the passed context, because the user's phone number is the account
     * key for the query.
     */
    public void loadOrderList(Context context,String doctorName, String fid, String pid, String orderId, String orderStatus, TypedCallback<OrderListInfo> callback) {
        userInfo = (UserInfo) storageHelper.readObject(context, "userinfo");
        orderListListener = callback;
        Response.Listener<OrderListInfo> orderListInfoListener = new Response.Listener<OrderListInfo>() {
            @Override
            public void onResponse(OrderListInfo response) {
                onOrderListInfo(response);
            }

            public void onOrderListInfo(OrderListInfo value) {
                orderListListener.onValue(value);
                orderListListener = null;
            }
        };
        AppRegistry.getInstance().getNetworkHelper().findOrders(userInfo.getPhone(), doctorName, pid, fid, orderId, orderStatus, Constant.Udid, orderListInfoListener, new CallbackErrorListener(callback), pwdErrorListener);
    }

    /**
     * The response is delivered only if orderResponseListener is still set. A prior clear by case
     * 1 or CallbackErrorListener leaves the response only logged.
     */
    public void changeOrderStatus(String userName, String orderId, String orderStatus, TypedCallback<OrderResponseInfo> callback) {
        orderResponseListener = callback;
        Response.Listener<OrderResponseInfo> responseInfoListener = new Response.Listener<OrderResponseInfo>() {
            @Override
            public void onResponse(OrderResponseInfo response) {
                onOrderResponse(response);
            }

            public void onOrderResponse(OrderResponseInfo value) {
                Log.e("resss", String.valueOf(value.getResutlcode()));
                if (value != null) {
                    Log.e("3333", "notnull");
                    if (orderResponseListener != null) {
                        Log.e("orderResponses", "!!!null");
                        orderResponseListener.onValue(value);
                        orderResponseListener = null;
                    } else {
                        Log.e("orderResponses", "null");
                    }
                } else {
                    Log.e("3333", "null");
                }
            }
        };
        AppRegistry.getInstance().getNetworkHelper().changeOrder(userName, Constant.Udid, orderId, orderStatus, responseInfoListener, new CallbackErrorListener(callback), pwdErrorListener);
    }

    TypedCallback<List<PriceResult>> priceListListener;

    /**
     * Only a non-empty price list reaches the callback. An empty one calls nothing and leaves
     * priceListListener set.
     */
    public void loadPriceList(TypedCallback<List<PriceResult>> callback) {
        userInfo = (UserInfo) storageHelper.readObject(context, "userinfo");
        priceListListener = callback;
        Response.Listener<PriceListResult> resultListener;
        resultListener = new Response.Listener<PriceListResult>() {
            @Override
            public void onResponse(PriceListResult response) {
                onPriceListResult(response);
            }

            public void onPriceListResult(final PriceListResult result) {
                if (result.getResult().size() > 0) {
                    if (priceListListener != null) {
                        priceListListener.onValue(result.getResult());
                        priceListListener = null;
                    } else {
                        Log.e("priceListResults", "null");
                    }
                }
            }
        };
        AppRegistry.getInstance().getNetworkHelper().findPrice(userInfo.getPhone(), Constant.Udid, resultListener, new CallbackErrorListener(callback), pwdErrorListener);
    }
    ResultCallback payListener;
    /**
     * A result code of 200 delivers the result through onValue. Any other code is passed as text
     * to onError. Both paths clear payListener.
     */
    public void requestPay(String orderId, String productName, String price, ResultCallback<String> callback) {
        payListener = callback;
        Response.Listener<OrderPay> orderPayListener;
        orderPayListener = new Response.Listener<OrderPay>() {
            @Override
            public void onResponse(OrderPay response) {
                onPayResult(response);
            }

            public void onPayResult(OrderPay result) {
                if (result.getResultcode() == 200) {
                    payListener.onValue(result.getResult());
                    payListener = null;
                } else {
                    payListener.onError(String.valueOf(result.getResultcode()));
                    payListener = null;
                }
            }
        };
        AppRegistry.getInstance().getNetworkHelper().getPaySignature(orderId, productName, price, orderPayListener, new CallbackErrorListener(callback), pwdErrorListener);
    }

    /**
     * Department-list store, assigned in initServices and used by loadKsList before the image
     * chain starts.
     */
    private KsListStore ksStore;
}
