/*
 * Fetches an outbound device activation code from StationApi, shows it, and counts down the
 * seconds until it expires. onCreate builds the views, binds the back button and sends the
 * request. On success the code and the expiry length are stored, and updateCountdown starts a tick
 * that reposts itself on the shared handler. remainingSeconds is the only state the tick reads and
 * lowers. onDestroy clears the handler so that no pending tick is left queued after the activity
 * is destroyed.
 */
package com.dratavia.poststation.mine;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.dratavia.poststation.api.vo.ActivationCodeVO;
import com.mybase.view.BaseActivity;

import app.util.DialogUtil;
import app.net.api.StationApi;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.listeners.ViewClickListener;

public class ActiveOutboundDeviceActivity extends BaseActivity {
    public TextView activeCodeView;

    public TextView expiredSecondView;

    public TextView titleView;

    /**
     * Seconds left before the code expires; set from the server reply and lowered by one on each
     * tick.
     */
    public int remainingSeconds = 0;

    /**
     * Created on the thread that builds the activity, so delayed ticks run on that thread and may
     * update views.
     */
    public Handler handler = new Handler();

    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void handleClick(View view) {
            switch (view.getId()) {
                case R.id.iv_top_back:
                    ActiveOutboundDeviceActivity.this.finish();
                    return;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindClickListeners();
        requestActiveCode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending tick; without this the reposting countdown would keep being
        // scheduled after the page is destroyed.
        this.handler.removeCallbacksAndMessages(null);
    }

    public final void initViews() {
        setContentView(R.layout.active_outbound_device_activity);
        this.titleView = findViewById(R.id.tv_top_title);
        this.titleView.setText("出库仪激活码");
        this.activeCodeView = findViewById(R.id.outbound_device_active_code);
        this.expiredSecondView = findViewById(R.id.expired_second);
    }

    public final void bindClickListeners() {
        findViewById(R.id.iv_top_back).setOnClickListener(this.clickListener);
    }

    public final void requestActiveCode() {
        DialogUtil.showDialog(this, R.string.dialog_loading);
        ApiClient.getInstance().createService(StationApi.class).getActivationCode()
                .enqueue(new BaseCallback<ActivationCodeVO>() {

                    @Override
                    public void onError(ActivationCodeVO data, String errMsg) {}

                    @Override
                    public void onSuccess(ActivationCodeVO data, String msg, Long timestamp) {
                        // No countdown is started for a page that is already closing.
                        if (ActiveOutboundDeviceActivity.this.isFinishing()) {
                            return;
                        }
                        ActiveOutboundDeviceActivity.this.activeCodeView.setText(data.getActivationCode());
                        // Stored before the first tick so that updateCountdown shows the full
                        // value before lowering it.
                        ActiveOutboundDeviceActivity.this.remainingSeconds = data.getExpireSeconds().intValue();
                        ActiveOutboundDeviceActivity.this.updateCountdown();
                    }
                });
    }

    // Ticks once per second until the activation code expires
    public final void updateCountdown() {
        // Trace with 3: the counter shows 3, then 2, then 1, a second apart. The next tick sees 0
        // and shows the expired text in red. A value of 0 or less goes straight to the expired
        // state.
        if (this.remainingSeconds > 0) {
            this.expiredSecondView.setText(this.remainingSeconds + "秒后失效");
            this.remainingSeconds--;
            // Each tick schedules exactly one successor, so only one chain runs per call to
            // updateCountdown.
            this.handler.postDelayed(() -> updateCountdown(), 1000L);
        } else {
            this.handler.removeCallbacksAndMessages(null);
            this.expiredSecondView.setTextColor(getResources().getColor(R.color.red_ec1b26));
            this.expiredSecondView.setText("已失效");
        }
    }
}
