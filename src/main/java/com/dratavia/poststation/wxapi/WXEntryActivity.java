/*
 * Activity that receives callbacks from the WeChat open SDK and handles the result of launching a
 * mini program. onCreate and onNewIntent both hand the incoming intent to the SDK, which calls
 * onReq or onResp on this activity. onResp forwards the response to WXUtil's handler and finishes
 * this activity. When the returned data holds a success marker, it also sets a result on the
 * current activity and finishes it; otherwise it shows a toast.
 */
package com.dratavia.poststation.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dratavia.poststation.R;
import com.mybase.view.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util2.ToastUtil;
import app.activity.ActivityStack;
import lib.wx.api.core.WXUtil;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxpai_activity_wx_entry);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step when this instance is reused for a later callback.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
    @Override
    public void onReq(BaseReq req) {

    }
    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG,"WXEntryActivity --- onResp");
        // Only mini program launch responses are handled, and every other type is ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
            String extraData =launchMiniProResp.extMsg;
            Log.e(TAG,"WXEntryActivity onResp   ---   "+extraData);
            WXUtil.getInstance(this).getRespHandler().handleResp(this,resp);
            finish();
            // Success means extMsg contains errCode "0000". A null or empty message counts as not
            // completed and shows the "支付未完成" toast.
            if (!TextUtils.isEmpty(extraData) && extraData.contains("\"errCode\":\"0000\"")){
                //成功
                Activity currentActivity = ActivityStack.getInstance().currentActivity();
                // The activity that ActivityStack reports as current gets result code 1111 and is
                // then finished.
                currentActivity.setResult(1111);
                currentActivity.finish();
            }else{
                ToastUtil.show("支付未完成");
            }
        }
    }
}
