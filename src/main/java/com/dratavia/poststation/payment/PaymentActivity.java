/*
 * Collects an amount and a pay method, creates a payment order on the server, and hands the
 * returned app pay request to PayManager for either Alipay or WeChat. The server's order id is
 * kept in merOrderId. Each time the screen resumes, for example on return from the payment app,
 * that order is queried, and a successful query sets result 1111 and closes the screen. Until an
 * order has been created, resuming does nothing.
 */
package com.dratavia.poststation.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.dratavia.poststation.api.vo.AddPaymentVO;
import com.mybase.view.BaseActivity;

import java.math.BigDecimal;

import app.net.api.PaymentApi;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.util2.PatternValidator;
import app.util2.ToastUtil;
import app.listeners.ViewClickListener;
import app.logging.DebugLog;
import common.json.core.JsonUtil;
import common.json.core.PayHelper;
import common.pay.unify.plugin.PayManager;
import common.pay.unify.plugin.PayRequest;

public class PaymentActivity extends BaseActivity {

    public TextView titleView;
    public RadioGroup payTypeGroup;
    public EditText amountInput;
    public TextView payButton;


    /**
     * Filled from the extras brand_name, brand_key and payer. Absent keys give empty strings and
     * -1, while absent extras leave null and 0.
     */
    public String brandName, brandKey;
    public int payer;
    /**
     * Stays empty until submitPayment's request succeeds. checkPayResult treats it as the sign
     * that there is an order to verify.
     */
    public String merOrderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which puts brandName into the title.
        readIntentExtras();
        initViews();
        bindClickListeners();
    }

    /**
     * 生命周期为resumed 回到前台时调用 检验是否支付成功
     */
    @Override
    public void onResume() {
        super.onResume();
        DebugLog.debugError("AddPaymentVO", "回到了前台111");
        checkPayResult();
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                brandName = bundle.getString("brand_name", "");
                brandKey = bundle.getString("brand_key", "");
                payer = bundle.getInt("payer", -1);
            }
        }
    }

    public final void bindClickListeners() {
        findViewById(R.id.iv_top_back).setOnClickListener(clickListener);
        payButton.setOnClickListener(clickListener);
    }

    public final void initViews() {
        setContentView(R.layout.payment_activity);
        titleView = findViewById(R.id.tv_top_title);
        titleView.setText(brandName + "缴费");

        payTypeGroup = findViewById(R.id.rg_pay_type);
        amountInput = findViewById(R.id.et_amount);
        payButton = findViewById(R.id.tv_pay);
    }

    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void handleClick(View v) {
            switch (v.getId()) {
                case R.id.iv_top_back:
                    finish();
                    break;
                case R.id.tv_pay:
                    submitPayment();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 创建支付订单
     */
    public final void submitPayment() {

        String amountStr = this.amountInput.getText().toString().trim();
        // Rejects empty input, text PatternValidator does not accept as a decimal, and zero or
        // negative values such as 0.00.
        if (TextUtils.isEmpty(amountStr) || !PatternValidator.isDecimal(amountStr) || Float.valueOf(amountStr) <= 0) {
            ToastUtil.showToast("请输入正确的金额");
            return;
        }
        // Set to 1 when the Alipay radio button is checked, and 0 for any other checked button or
        // none.
        int payType;

        //支付宝和个人微信
        payType = payTypeGroup.getCheckedRadioButtonId() == R.id.rb_ali_pay ? 1 : 0;

        // Converts yuan text to whole cents: 12.34 becomes 1234. Extra digits are dropped, so
        // 1.005 becomes 100.
        long amount = new BigDecimal(amountStr).movePointRight(2).longValue();

        ApiClient.getInstance().createService(PaymentApi.class).
                createPaymentOrder(brandKey, payType, amount, payer)
                .enqueue(new BaseCallback<AddPaymentVO>() {
                    @Override
                    public void onSuccess(AddPaymentVO data, String message, Long timestamp) {
                        DebugLog.debugError("AddPaymentVO", new JsonUtil().toJson(data));
                        // Stored before dispatching, so the next onResume can query this order
                        // even if the payment app never reports back.
                        merOrderId = data.getMerOrderId();
                        PayHelper payHelper = new PayHelper();
                        // init must come before getSerializer. The nested appPayRequest object is
                        // serialized to the JSON string that PayManager receives.
                        payHelper.init();
                        String appPayRequest = payHelper.getSerializer().toJson(data.getAppPayRequest());
                        // The server's msgType picks the channel: trade.precreate goes to Alipay,
                        // wx.appPreOrder goes to WeChat, and anything else only shows a failure
                        // toast.
                        if (data.getMsgType().equals("trade.precreate")) {
                            sendAlipayRequest(appPayRequest);
                        } else if (data.getMsgType().equals("wx.appPreOrder")) {
                            sendWechatRequest(appPayRequest);
                        } else {
                            ToastUtil.showToast("下单失败，请联系管理员");
                        }

                    }

                    @Override
                    public void onError(AddPaymentVO data, String message) {

                    }
                });
    }


    public final void checkPayResult() {
        // No order exists yet, as on the first resume after onCreate, so there is nothing to
        // check.
        if (TextUtils.isEmpty(merOrderId)) {
            return;
        }
        ApiClient.getInstance().
                createService(PaymentApi.class).
                queryPaymentOrder(merOrderId)
                .enqueue(new BaseCallback<Object>() {
                    @Override
                    public void onSuccess(Object data, String message, Long timestamp) {
                        DebugLog.debugError("AddPaymentVO", "checkPay:" + new JsonUtil().toJson(data));
                        // Any successful response closes the screen with 1111. The returned data
                        // is only logged, not inspected.
                        setResult(1111);
                        finish();
                    }

                    @Override
                    public void onError(Object data, String message) {
                        // merOrderId stays set, so the next resume queries the same order again.
                        ToastUtil.showToast(message);
                    }
                });
    }

    /**
     * @param data 待发起的交易订单请求
     */
    public final void sendAlipayRequest(String data) {
        PayRequest request = new PayRequest();
        // Builds the same request as sendWechatRequest. Only the type string differs: 02 here, 01
        // there.
        request.type = "02";
        request.content = data;
        PayManager.getInstance(this).send(request);
    }


    /**
     * @param data 待发起的交易订单请求
     */
    public final void sendWechatRequest(String data) {
        PayRequest request = new PayRequest();
        request.type = "01";
        request.content = data;
        PayManager.getInstance(this).send(request);
    }


}
