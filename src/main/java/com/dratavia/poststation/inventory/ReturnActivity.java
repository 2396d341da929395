/*
 * Lets the operator look up a package by scanning or typing its number, shows its brand logo,
 * phone, number and pickup code in a panel, and asks the server to return it on confirmation.
 * Scans and manual entry both go through queryPackInfo, whose successful reply stores the pack and
 * renders the panel. Confirm sends returnPack with the stored pack's number, and success hides the
 * panel again. While the panel is visible, scans are ignored and the edit button refuses to open
 * the dialog, so one pack is handled at a time. A two-second scanLocked flag, cleared through the
 * handler, drops repeated scans.
 */
package com.dratavia.poststation.inventory;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.dratavia.poststation.api.vo.PackVO;
import com.dratavia.poststation.common.BaseScanPackNoActivity;
import com.dratavia.poststation.widget.CircleImageView;

import widget.dialog.DialogUtils;
import app.listeners.ViewClickListener;
import app.logging.DebugLog;
import app.util.DialogUtil;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.net.api.PackApi;
import app.util2.ImageLoader;
import app.util2.KeyboardUtil;
import app.util2.PatternValidator;
import app.util2.ToastUtil;

public class ReturnActivity extends BaseScanPackNoActivity {
    /**
     * View fields are bound in initContent and stay null until it runs.
     */
    public View backButton;
    public ImageView editButton;
    public View flashlightButton;
    public CircleImageView brandLogo;
    public View currentPackLayout;
    public TextView packNoText;
    public TextView mobileText;
    public TextView pickupCodeText;

    public EditText packNoEdit;
    public Dialog inputDialog;
    public PackVO pack;
    /**
     * Set true after a scan is accepted and reset by unlockScan 2000 ms later.
     */
    public boolean scanLocked = false;
    public String packNo = "";
    /**
     * Created with the activity, so its posts run on that thread's looper; onDestroy removes every
     * pending post.
     */
    public Handler handler = new Handler();

    /**
     * Cancel action of the input dialog; empties the field so the next opening starts blank.
     */
    private void clearPackNoInput() {
        packNoEdit.setText("");
    }

    /**
     * Confirm action of the input dialog; unlike scans, typed text is only trimmed, not checked
     * with PatternValidator, before the query.
     */
    private void submitPackNo() {
        packNo = packNoEdit.getText().toString().trim();
        queryPackInfo(packNo);
        packNoEdit.setText("");
    }

    private void unlockScan() {
        scanLocked = false;
    }

    /**
     * Does nothing until a preview query has stored a pack; otherwise it fills the panel and makes
     * it visible.
     */
    public final void renderPackInfo() {
        if (pack == null) return;
        currentPackLayout.setVisibility(View.VISIBLE);
        ImageLoader.load(pack.getBrand().getLogo(), brandLogo);
        mobileText.setText(pack.getPhone());
        packNoText.setText(pack.getNo());
        pickupCodeText.setText(pack.getPickupCode());
    }

    /**
     * The dialog and packNoEdit are created once on first use and reused, so clearPackNoInput and
     * submitPackNo only run after this has built them.
     */
    public final void showEditDialog() {
        if (inputDialog == null) {
            @SuppressLint("InflateParams") View editDialogContent = LayoutInflater.from(this).inflate(R.layout.inventory_dialog_edit_pack_no, null);
            packNoEdit = editDialogContent.findViewById(R.id.et_pack_no);
            TextView message = editDialogContent.findViewById(R.id.tv_message);
            message.setText("无法扫描的单号请手动输入");
            message.setVisibility(View.VISIBLE);
            inputDialog = DialogUtils.showContentDialog(this, "单号退件", editDialogContent, true, this::clearPackNoInput, this::submitPackNo);
        }
        KeyboardUtil.showKeyboard(packNoEdit, this);
        inputDialog.show();
    }

    /**
     * Shows the submitting dialog, then posts the return for the stored pack; on success, hiding
     * the panel lets scans and manual entry work again.
     */
    public final void submitReturn() {
        if (pack == null) return;
        DialogUtil.showDialog(ReturnActivity.this, R.string.dialog_submiting);
        ApiClient.getInstance().createService(PackApi.class)
                .returnPack(pack.getNo())
                .enqueue(new BaseCallback<Void>() {
                    @Override
                    public void onError(Void result, String message) {
                        handleTexts(message, "退件失败");
                    }

                    @Override
                    public void onSuccess(Void result, String message, Long timestamp) {
                        handleText("退件成功");
                        currentPackLayout.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void initContent() {
        setContentView(R.layout.inventory_return_layout);

        backButton = findViewById(R.id.iv_back);
        editButton = findViewById(R.id.iv_edit);
        flashlightButton = findViewById(R.id.iv_flashlight_state);
        brandLogo = findViewById(R.id.iv_brand_logo);
        currentPackLayout = findViewById(R.id.layout_current_pack);
        packNoText = findViewById(R.id.tv_pack_no);
        mobileText = findViewById(R.id.tv_mobile);
        pickupCodeText = findViewById(R.id.tv_pickup_code);

        bindClickListeners();
    }

    /**
     * Guards run in order: scan lock, any DialogUtil dialog, visible panel, open input dialog.
     * Example: a valid scan at 0 s queries and locks; another at 1.5 s is dropped; one at 2.5 s is
     * accepted if the panel is hidden. A badly formatted code only shows a message and does not
     * lock.
     */
    @Override
    public void onScanned(String scanResult) {
        if (scanLocked) return;
        if (DialogUtil.isDialogShowing()) return;
        if (currentPackLayout.getVisibility() == View.VISIBLE) return;

        if (inputDialog != null && inputDialog.isShowing()) return;
        if (!PatternValidator.isCode(scanResult)) {
            handleText("运单号格式不正确");
        } else {
            queryPackInfo(scanResult);
            DebugLog.debugError(TAG, "decoder:" + "[bar" + ":" + scanResult);
            // Ignore further scans for two seconds
            scanLocked = true;
            handler.postDelayed(this::unlockScan, 2000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending unlockScan so it does not run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Fetches the return preview; success replaces pack and redraws the panel, while the empty
     * error branch leaves screen and pack unchanged.
     */
    public final void queryPackInfo(String scanResult) {
        ApiClient.getInstance().createService(PackApi.class).
                getBackPreview(scanResult).
                enqueue(new BaseCallback<PackVO>() {
                    @Override
                    public void onSuccess(PackVO result, String message, Long timestamp) {
                        pack = result;
                        renderPackInfo();
                    }

                    @Override
                    public void onError(PackVO result, String message) {
                    }
                });
    }

    public final void bindClickListeners() {
        backButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        flashlightButton.setOnClickListener(clickListener);
        findViewById(R.id.tv_confirm_return).setOnClickListener(clickListener);
        findViewById(R.id.tv_cancel_return).setOnClickListener(clickListener);

    }

    /**
     * Cancel hides the panel without any server call; edit is refused while a pack is shown.
     */
    public ViewClickListener clickListener = new ViewClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void handleClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case R.id.iv_edit:
                    if (currentPackLayout.getVisibility() == View.VISIBLE) {
                        ToastUtil.show("请先确认或取消当前扫描的包裹");
                    } else {
                        showEditDialog();
                    }
                    break;
                case R.id.iv_flashlight_state:
                    // The selected state is flipped first so toggleLight gets the new state: off
                    // becomes selected and passes true.
                    flashlightButton.setSelected(!flashlightButton.isSelected());
                    toggleLight(flashlightButton.isSelected());
                    break;
                case R.id.tv_confirm_return:
                    submitReturn();
                    break;
                case R.id.tv_cancel_return:
                    currentPackLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };
}
