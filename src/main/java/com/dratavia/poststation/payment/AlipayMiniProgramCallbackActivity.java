/*
 * Reads the result carried in the data URI that reopens this screen after an Alipay mini program
 * payment, turns its errCode into a user message, and closes itself. An empty message means
 * success: the activity then returned by ActivityStack gets result code 1111 and is finished. Any
 * other outcome only shows a toast.
 */
package com.dratavia.poststation.payment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.dratavia.poststation.R;

import app.util2.ToastUtil;
import app.logging.DebugLog;
import app.activity.ActivityStack;

/**
 * 打开支付宝小程序被挂起的Activity，处理支付宝小程序回调
 */
public class AlipayMiniProgramCallbackActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_mini_program_callback);
        //处理小程序回调参数
        handleCallback();
    }

    /**
     * 处理小程序回调参数
     */
    public final void handleCallback() {
        // A null intent gives 支付未完成. A missing data URI or errCode parameter makes a call inside
        // the try throw, which ends as 支付出现异常.
        Intent intent = getIntent();
        String msg = "";
        if (intent != null) {
            try {
                Uri uri = intent.getData();
                //全路径
                String url = uri.toString();
                //错误码
                String errCode = uri.getQueryParameter("errCode");
                //错误描述
                String errStr = uri.getQueryParameter("errStr");
                // Only 0000 leaves msg empty, and that is the one path that closes the current
                // activity below. An unlisted code such as 2001 gives 支付未完成, 错误码：2001.
                if (errCode.equals("0000")) {//支付成功
                    msg = "";
                } else if (errCode.equals("1000")) {//支付已经取消
                    msg = "支付已经取消";
                } else if (errCode.equals("1002")) {//网络连接错误
                    msg = "网络连接错误";
                } else if (errCode.equals("1003")) {//支付客户端未安装
                    msg = "支付客户端未安装";
                } else {
                    msg = "支付未完成, 错误码：" + errCode;
                }
                DebugLog.debugError("ALIPAY##", "errCode:" + errCode + " errStr:" + errStr + " url:" + url);
            } catch (Exception e) {
                e.getStackTrace();
                msg = "支付出现异常";
            }
        } else {
            msg = "支付未完成";
        }
        // This screen finishes on every path, before the current activity is looked up and before
        // any toast is shown.
        finish();
        if (TextUtils.isEmpty(msg)) {
            Activity activity = ActivityStack.getInstance().currentActivity();
            DebugLog.debugError("ALIPAY##", "activity:" + activity.getClass().getSimpleName());
            activity.setResult(1111);
            activity.finish();
        } else {
            ToastUtil.showToast(msg);
        }
    }
}
