/*
 * Both onCreate and onNewIntent hand their intent to the WeChat API object obtained from
 * ChatDataManager, and the API calls back onResp with the result. The activity sets no content
 * view and ends itself from onResp.
 */
package com.bratetor.zhongyujiaoyu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果：微信支付完成后打开此页。支付成功(errCode 0)时置Constant.PAYRESULT为1，其余结果不变；
 * 随后关闭，支付页恢复时据此继续。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = ChatDataManager.getInstance().registerWxApi(this);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery when the existing instance
        // receives the intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Constant.PAYRESULT = 1;
        }
        // Runs for every response type and error code, so a cancelled or failed payment also
        // returns at once to the previous screen, with PAYRESULT left as it was.
        finish();
    }
}
