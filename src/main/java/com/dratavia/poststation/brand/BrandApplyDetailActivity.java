/*
 * Shows one brand's entry settings and balance, and lets the user edit them, view bills or
 * recharge. onCreate takes the BrandVO from the intent, shows its name, wires the buttons and
 * loads the entry from the server. bindBrandEntry writes the result into the views and into
 * brand's own entry object. The edit, bill and recharge screens are all started with request code
 * 1000. onActivityResult reloads the entry when one returns RESULT_OK or 1111, and 1111 also shows
 * a payment success dialog.
 */
package com.dratavia.poststation.brand;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dratavia.poststation.R;
import com.dratavia.poststation.api.vo.BrandEntryVO;
import com.dratavia.poststation.api.vo.BrandVO;
import com.dratavia.poststation.mine.WalletBrandActivity;
import com.dratavia.poststation.payment.PaymentActivity;
import com.mybase.view.BaseActivity;

import app.listeners.ViewClickListener;
import app.util2.NumberFormatUtil;
import app.net.api.BrandApi;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.ui.payment.PaySuccessDialog;

public class BrandApplyDetailActivity extends BaseActivity {
    public TextView topRightText;
    public TextView brandNameText;
    public TextView courierPhoneText;
    public TextView signText;
    public TextView useCourierPhoneText;
    public TextView moneyText;
    public TextView storePriceText;
    public LinearLayout storePriceLayout;
    public TextView smsFeeText;
    public LinearLayout smsFeeLayout;
    public PaySuccessDialog paySuccessDialog;

    /**
     * Set only by readIntentExtras; initViews, every click handler and loadBrandEntry read its
     * name or key, so a missing extra leaves it null and initViews fails on it.
     */
    public BrandVO brand;

    public final ViewClickListener clickListener = new ViewClickListener() {
        @Override
        @SuppressLint("NonConstantResourceId")
        public void handleClick(View v) {
            switch (v.getId()) {

                case R.id.iv_top_back: finish(); break;

                case R.id.tv_top_right:
                    // The whole brand, including entry values refreshed by bindBrandEntry, is
                    // passed under BrandVO's class name, the key BrandApplyUpdateActivity reads.
                    Intent intent = new Intent(BrandApplyDetailActivity.this, BrandApplyUpdateActivity.class);
                    intent.putExtra(BrandVO.class.getName(), brand);
                    startActivityForResult(intent, 1000);
                    break;
                // 账单
                case R.id.btn_bill:
                    // The bill screen gets the brand key and name under brand_key and brand_name.
                    Bundle billBundle = new Bundle();
                    billBundle.putString("brand_key", brand.getKey());
                    billBundle.putString("brand_name", brand.getName());
                    openActivityForResult(WalletBrandActivity.class, billBundle, 1000);
                    break;
                // 充值
                case R.id.btn_recharge:
                    Bundle bundle = new Bundle();
                    bundle.putString("brand_key", brand.getKey());
                    bundle.putString("brand_name", brand.getName());
                    // The recharge bundle carries the same two keys plus payer set to 0.
                    bundle.putInt("payer", 0);
                    openActivityForResult(PaymentActivity.class, bundle, 1000);
                    break;
            }
        }
    };

    /**
     * Requests the entry for brand's key; only a successful response reaches bindBrandEntry, and
     * onError leaves the screen as it is.
     */
    public final void loadBrandEntry() {
        ApiClient.getInstance().createService(BrandApi.class)
                .getBrandEntryDetail(brand.getKey())
                .enqueue(new BaseCallback<BrandEntryVO>() {
                    @Override
                    public void onSuccess(BrandEntryVO brandEntryVO, String messageInfo, Long timestamp) {
                        bindBrandEntry(brandEntryVO);
                    }

                    @Override
                    public void onError(BrandEntryVO object, String errorMessage) {

                    }
                });
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The caller must store the brand under this activity's simple class name; a
                // missing intent, bundle or entry leaves brand null.
                brand = (BrandVO)bundle.getSerializable(BrandApplyDetailActivity.class.getSimpleName());
            }
        }
    }

    public final void bindClickListeners() {
        findViewById(R.id.iv_top_back).setOnClickListener(clickListener);
        topRightText.setOnClickListener(clickListener);
        findViewById(R.id.btn_bill).setOnClickListener(clickListener);
        findViewById(R.id.btn_recharge).setOnClickListener(clickListener);
    }

    public final void initViews() {
        TextView title = findViewById(R.id.tv_top_title);
        // Title and brand name come from the intent's BrandVO, so they show before the server
        // responds.
        title.setText(brand.getName() + "入驻");

        topRightText = findViewById(R.id.tv_top_right);
        topRightText.setText("编辑");

        brandNameText = findViewById(R.id.tv_brand_name);
        brandNameText.setText(brand.getName());
        courierPhoneText = findViewById(R.id.tv_courier_phone);
        signText = findViewById(R.id.tv_sign);
        useCourierPhoneText = findViewById(R.id.tv_useCourierPhone);
        moneyText = findViewById(R.id.tv_money);
        storePriceText = findViewById(R.id.tv_store_price);
        smsFeeText = findViewById(R.id.tv_sms_fee);
        storePriceLayout = findViewById(R.id.ll_store_price);
        smsFeeLayout = findViewById(R.id.ll_sms_fee);
    }

    /**
     * 绑定品牌入驻信息
     * @param data 品牌入驻信息
     */
    public void bindBrandEntry(BrandEntryVO data) {
        // The edit screen is handed brand, so it takes the reloaded values too.
        brand.getEntry().setCourierPhone(data.getCourierPhone());
        brand.getEntry().setHelpSign(data.getHelpSign());
        brand.getEntry().setSmsUseCourierPhone(data.getSmsUseCourierPhone());
        courierPhoneText.setText(data.getCourierPhone());
        // helpSign and smsUseCourierPhone are compared with equals on the returned objects, so
        // both must be non-null; 1 selects the first text and any other value selects the second.
        signText.setText(data.getHelpSign().equals(1) ? "已开通" : "未开通");
        useCourierPhoneText.setText(
                data.getSmsUseCourierPhone().equals(1) ? "短信中使用快递员手机号" : "短信中使用驿站手机号");
        moneyText.setText("￥" + NumberFormatUtil.formatMoney(data.getBalance()));

        // 未配置保管费付费方
        if (data.getStoreFeePayer() == null) {
            storePriceLayout.setVisibility(View.GONE);
        } else {
            // Unboxing is safe because null was handled above; payer 0 shows the row with the
            // store price, and any other value, such as 1, hides it.
            if (data.getStoreFeePayer() == 0) {
                storePriceLayout.setVisibility(View.VISIBLE);
                storePriceText.setText("￥" + NumberFormatUtil.formatMoney(data.getStorePrice()));
            } else {
                storePriceLayout.setVisibility(View.GONE);
            }
        }

        // 未进行短信配置
        if (data.getSmsFeePayer() == null) {
            smsFeeLayout.setVisibility(View.GONE);
        } else {
            // The SMS fee row uses the opposite value: it shows only for payer 1 and is hidden for
            // null or any other value.
            if (data.getSmsFeePayer() == 1) {
                smsFeeLayout.setVisibility(View.VISIBLE);
                smsFeeText.setText("￥" + NumberFormatUtil.formatMoney(data.getSmsFee()));
            } else {
                smsFeeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示缴费成功提示
     */
    public final void showPaySuccessDialog() {
        // The dialog is built once and reused for later successful payments.
        if (paySuccessDialog == null) {
            PaySuccessDialog.PaySuccessDialogBuilder builder = new PaySuccessDialog.PaySuccessDialogBuilder();
            builder.setTitle("缴费成功");
            paySuccessDialog = builder.build();
        }
        paySuccessDialog.show(getSupportFragmentManager(), "showPaySuccessDialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked; all three launched screens use 1000, so any of them
        // returning RESULT_OK refreshes the entry.
        if (RESULT_OK == resultCode) {
            loadBrandEntry();
        } else if (1111 == resultCode) {
            loadBrandEntry();
            showPaySuccessDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brand_apply_detail_activity);
        // readIntentExtras must precede initViews, which reads brand, and setContentView must
        // precede both so their view lookups resolve.
        readIntentExtras();
        initViews();
        bindClickListeners();
        loadBrandEntry();
    }
}
