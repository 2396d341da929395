/*
 * Lets an operator check out a package by scanning its number or typing it in. A scan or a typed
 * entry goes to queryPack, which looks the number up on the server. On success it stores the
 * result in outboundPack and shows it in the current-pack panel. Confirming calls submitOutbound,
 * and the list of other pending packages it returns replaces packs and is shown through the list
 * adapter. While the current panel is visible, scans and manual entry are refused, and a
 * two-second lock in scanBlocked limits repeated lookups.
 */
package com.dratavia.poststation.inventory;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.dratavia.poststation.api.vo.PackOutboundVO;
import com.dratavia.poststation.api.vo.PackVO;
import com.dratavia.poststation.common.BaseScanPackNoActivity;
import com.dratavia.poststation.widget.CircleImageView;

import app.net.api.PackApi;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.util2.ImageLoader;
import app.util2.KeyboardUtil;
import app.util2.PatternValidator;
import app.util2.ToastUtil;
import app.util.DialogUtil;
import widget.adapter.ItemViewHolder;
import widget.adapter.SingleLayoutAdapter;
import widget.dialog.DialogUtils;
import app.listeners.ViewClickListener;
import app.logging.DebugLog;

import java.util.ArrayList;
import java.util.List;

//单号出库
public class OutboundActivity extends BaseScanPackNoActivity {

    /**
     * Runs the delayed unlock after a scan; onDestroy clears its queue so that callback cannot run
     * after the activity is gone.
     */
    public Handler handler = new Handler();
    /**
     * Set for two seconds after an accepted scan; onScanned drops every result while it is true.
     */
    public boolean scanBlocked = false;

    /** 出库页面其他包裹数据集 */
    public ArrayList<PackVO> packs = new ArrayList<>();

    /** 没扫到的时候手动输入单号出库 */
    public Dialog dialog;
    /**
     * Created only when showEditDialog first builds the dialog, so submitPackNo and
     * clearPackNoInput depend on that having run.
     */
    public EditText etPackNo;

    /** 上一次尝试输入的单号 */
    public String lastPackNo = "";

    /** 待出库的包裹信息 */
    public PackOutboundVO outboundPack;

    public View current;
    public CircleImageView ivLogo;
    public TextView tvMobile, tvPackNo, tvCode;
    public SingleLayoutAdapter<PackVO> mAdapter;
    public ListView listView;
    public TextView otherPacks;
    public ImageView edit;
    public View back, flashlight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending post, including a scan unlock still waiting.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super so the caller sees RESULT_OK whenever back is used,
        // including from the back icon.
        setResult(RESULT_OK);

        super.onBackPressed();
    }

    @Override
    public void initContent() {
        setContentView(R.layout.inventory_outbound_layout);

        back = findViewById(R.id.iv_back);
        edit = findViewById(R.id.iv_edit);
        flashlight = findViewById(R.id.iv_flashlight_state);

        ivLogo = findViewById(R.id.iv_brand_logo);
        current = findViewById(R.id.layout_current_pack);
        tvPackNo = findViewById(R.id.tv_pack_no);
        tvMobile = findViewById(R.id.tv_mobile);
        tvCode = findViewById(R.id.tv_pickup_code);
        otherPacks = findViewById(R.id.tv_other_packs);

        listView = findViewById(R.id.lv_pack);
        // The adapter keeps the packs list itself, so showOtherPacks refills that list in place
        // and notifies instead of swapping in a new one.
        mAdapter = new SingleLayoutAdapter<PackVO>(this, R.layout.inventory_outboud_pack_item, packs) {
            @Override
            public void convert(ItemViewHolder holder, PackVO item, int position) {
                // A null entry leaves its row as the recycled view had it.
                if (item != null) {
                    CircleImageView ivLogo = holder.getView(R.id.iv_brand_logo);
                    ImageLoader.load(item.getBrand().getLogo(), ivLogo);
                    TextView mobile = holder.getView(R.id.tv_mobile);
                    mobile.setText(item.getPhone());
                    holder.setText(R.id.tv_order_number, item.getNo());
                    holder.setText(R.id.tv_pickup_code, item.getPickupCode());
                }
            }
        };
        listView.setAdapter(mAdapter);

        bindClickListeners();
    }

    @Override
    public void onScanned(String result) {
        // Each guard drops the scan silently; only a bad format produces a message, and it does
        // not set the lock.
        if (scanBlocked) return;
        if (DialogUtil.isDialogShowing()) return;
        if (current.getVisibility() == View.VISIBLE) return;
        if (dialog != null && dialog.isShowing()) return;
        if (!PatternValidator.isCode(result)) {
            handleText("运单号格式不正确");
            return;
        }
        // The lookup is asynchronous; the lock below starts as soon as the request is sent, not
        // when it answers.
        queryPack(result);

        DebugLog.debugInfo(TAG, "decoder:[bar:" + result);
        scanBlocked = true;
        // For example, a valid scan at 0 ms blocks every scan until the unlock runs at about 2000
        // ms.
        handler.postDelayed(this::unlockScan, 2000L);
    }

    private void unlockScan() {
        scanBlocked = false;
    }

    public ViewClickListener listener = new ViewClickListener() {
        @Override
        @SuppressLint("NonConstantResourceId")
        public void handleClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.iv_edit:
                    // Same rule as the scan guard: no new number while a shown package is still
                    // awaiting confirm or cancel.
                    if (current.getVisibility() == View.VISIBLE) {
                        ToastUtil.showToast("请先确认或取消当前扫描的包裹");
                       return;
                    }
                    showEditDialog();
                    break;

                case R.id.iv_flashlight_state:
                    // The view's selected flag doubles as the light state: it is flipped first,
                    // then read to drive toggleLight.
                    flashlight.setSelected(!flashlight.isSelected());
                    toggleLight(flashlight.isSelected());
                    break;
                case R.id.tv_cancel_outbound:
                    // Only hides the panel; outboundPack keeps the old package until the next
                    // successful query replaces it.
                    current.setVisibility(View.GONE);
                    break;
                case R.id.tv_confirm_outbound:
                    submitOutbound();
                    break;
            }
        }
    };

    private void submitPackNo() {
        // The trimmed number is kept in lastPackNo and the field is cleared right after the
        // request is sent.
        lastPackNo = etPackNo.getText().toString().trim();

        queryPack(lastPackNo);
        etPackNo.setText("");
    }

    /**
     * Runs on every dismiss so the dialog opens empty next time.
     */
    private void clearPackNoInput(DialogInterface dialog) {
        etPackNo.setText("");
    }

    /**
     * 单号出库显示包裹
     */
    public final void showOutboundPack() {
        // Nothing to show until a queryPack call has succeeded.
        if (outboundPack == null) return;
        current.setVisibility(View.VISIBLE);
        otherPacks.setVisibility(View.GONE);
        // The list is hidden so only the package awaiting a decision is on screen.
        listView.setVisibility(View.GONE);

        PackVO pack = outboundPack.getPack();
        ImageLoader.load(pack.getBrand().getLogo(), ivLogo);
        tvMobile.setText(pack.getPhone());
        tvPackNo.setText(pack.getNo());
        tvCode.setText(pack.getPickupCode());
    }

    /**
     * 显示单号输入窗
     */
    public final void showEditDialog() {
        // The dialog is built once and reused; later calls only raise the keyboard and show it
        // again.
        if (dialog == null) {
            View v = LayoutInflater.from(this)
                    .inflate(R.layout.inventory_dialog_edit_pack_no, null);
            etPackNo = v.findViewById(R.id.et_pack_no);
            TextView message = v.findViewById(R.id.tv_message);
            message.setText("无法扫描的单号请手动输入");
            message.setVisibility(View.VISIBLE);
            dialog = DialogUtils.showContentDialog(this, "单号出库", v, true,
                    () -> {}, this::submitPackNo);
            dialog.setOnDismissListener(this::clearPackNoInput);
        }
        KeyboardUtil.showKeyboard(etPackNo, this);
        dialog.show();
    }

    /**
     *  单号出库后显示其它待出库的包裹
     */
    public final void showOtherPacks(List<PackVO> data) {
        // With no other packages, the panel is hidden and the list stays hidden as
        // showOutboundPack left it.
        if (data == null || data.size() == 0) {
            current.setVisibility(View.GONE);
            return;
        }
        current.setVisibility(View.GONE);
        otherPacks.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        // For example, three returned packages give a header counting 3.
        otherPacks.setText("您还有" + data.size() + "个包裹待出库:");
        packs.clear();
        packs.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 单号出库
     */
    public final void submitOutbound() {
        // A no-op if no package has been looked up yet.
        if (outboundPack == null) return;

        DialogUtil.showDialog(this, R.string.dialog_submiting);
        ApiClient.getInstance().createService(PackApi.class)
                .outbound(outboundPack.getPack().getNo()).enqueue(new BaseCallback<List<PackVO>>() {
            @Override
            public void onSuccess(List<PackVO> data, String msg, Long time) {
                // On success the panel closes and the remaining packages appear before the message
                // shows.
                showOtherPacks(data);
                // 出库成功
                handleText("出库成功");
            }

            // On failure the panel stays visible, so the user can confirm again or cancel.
            @Override
            public void onError(List<PackVO> data, String msg) {
                // 失败
                handleText("出库失败");
            }
        });
    }

    /**
     * 出库前检验
     */
    public final void queryPack(String packNo) {
        ApiClient.getInstance().createService(PackApi.class)
                .requestOutOssSign(packNo).enqueue(new BaseCallback<PackOutboundVO>(true) {
            @Override
            public void onSuccess(PackOutboundVO data, String msg, Long time) {
                // Each successful lookup replaces the package waiting for confirmation.
                outboundPack = data;
                showOutboundPack();
            }

            @Override
            public void onError(PackOutboundVO data, String msg) {
                // The server message is shown as given, and the previous outboundPack is left as
                // it was.
                handleText(msg);
            }
        });
    }

    /**
     * Must run after initContent has found the views; the confirm and cancel buttons are looked up
     * here directly instead of being kept in fields.
     */
    public final void bindClickListeners() {
        back.setOnClickListener(listener);
        edit.setOnClickListener(listener);
        flashlight.setOnClickListener(listener);
        findViewById(R.id.tv_confirm_outbound).setOnClickListener(listener);
        findViewById(R.id.tv_cancel_outbound).setOnClickListener(listener);
    }
}
