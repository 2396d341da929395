/*
 * Shows one wallet's balance and a paged invoice list, with a recharge button that leads to
 * PaymentActivity. readIntentExtras takes the brand key and name and seeds queryParams.
 * resetAndFetch clears the page token and bumps refreshCount; fetchInvoices then sends queryParams
 * with the current token, appends each page, and decides from the returned token whether more
 * pages exist. Startup, pulls and returns from payment go through resetAndFetch, while load-more
 * calls fetchInvoices directly. Leaving through back sets RESULT_OK so the caller reloads.
 */
package com.dratavia.poststation.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.dratavia.poststation.R;
import com.dratavia.poststation.api.vo.Invoice;
import com.dratavia.poststation.api.vo.InvoiceVO;
import com.dratavia.poststation.payment.PaymentActivity;
import com.dratavia.poststation.widget.CircleImageView;
import com.mybase.view.BaseActivity;

import app.ui.payment.PaySuccessDialog;
import app.net.api.InvoiceApi;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.util2.ImageLoader;
import app.util2.InvoiceLabels;
import app.util2.NumberFormatUtil;
import app.listeners.ViewClickListener;
import widget.adapter.ItemViewHolder;
import widget.adapter.SingleLayoutAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WalletBrandActivity extends BaseActivity {

    //参数
    private String brandName;

    private String brandKey;

    //ui
    private TextView brandNameText;

    private TextView balanceText;

    private TextView rechargeButton;

    private ListView invoiceList;

    private PtrClassicFrameLayout refreshLayout;

    private PaySuccessDialog payDialog;

    //data
    private List<Invoice> invoices = new ArrayList<>();

    /**
     * Reused by every request: brandKey is added once, only when the key is non-empty, while size
     * and token are rewritten on each fetchInvoices call.
     */
    private HashMap<String, String> queryParams = new HashMap<>();

    /**
     * Empty means the next response is treated as a first page; otherwise it holds the token from
     * the last response, sent to get the following page.
     */
    private String pageToken = "";

    /**
     * Counts resetAndFetch calls. A response to a request sent before the latest reset is dropped.
     */
    private int refreshCount = 0;

    private Integer pageSize = 10;

    private SingleLayoutAdapter<Invoice> invoiceAdapter;

    ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void handleClick(View v) {
            int id = v.getId();

            switch (id) {
                case R.id.iv_top_back:
                    onBackPressed();
                    break;
                case R.id.tv_recharge:
                    Bundle bundle = new Bundle();
                    bundle.putString("brand_key", brandKey);
                    bundle.putString("brand_name", brandName);
                    // payer is 1 when brandKey is empty and 0 otherwise; the key and name are
                    // passed on as received.
                    bundle.putInt("payer", TextUtils.isEmpty(brandKey) ? 1 : 0);
                    openActivityForResult(PaymentActivity.class, bundle, 1000);
                    break;
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both RESULT_OK and result code 1111 reload from the first page, which also refreshes the
        // balance; only 1111 also shows the success dialog, and the request code is not checked.
        if (resultCode == RESULT_OK) {
            resetAndFetch();
        } else if (resultCode == 1111) {
            resetAndFetch();
            //显示充值成功弹窗
            showPaySuccessDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // Setting RESULT_OK before finishing makes WalletActivity reload its balances; the top
        // back button routes here too, so both exits do this.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

// -- Activity callbacks ---------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before initViews because initViews puts brandName into brandNameText;
        // with no extras, brandName stays null and no brandKey filter is added.
        readIntentExtras();
        initViews();
        bindClickListeners();
        resetAndFetch();
    }

// -------------------------------------------------------------------------------------------------------------------

    private void readIntentExtras() {
        Intent intent = getIntent();

        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();

        if (bundle == null) {
            return;
        }

        // Missing keys default to empty strings, and an empty key leaves queryParams without
        // brandKey.
        brandName = bundle.getString("brand_name", "");
        brandKey = bundle.getString("brand_key", "");

        if (!TextUtils.isEmpty(brandKey)) {
            queryParams.put("brandKey", brandKey);
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.iv_top_back).setOnClickListener(clickListener);
        rechargeButton.setOnClickListener(clickListener);
    }

    private void initViews() {
        setContentView(R.layout.mime_wallet_brand_activity);

        //初始化标题
        ((TextView) findViewById(R.id.tv_top_title)).setText("钱包");

        invoiceList = findViewById(R.id.lv_invoice_list);
        refreshLayout = findViewById(R.id.pull_refresh_view);
        balanceText = findViewById(R.id.tv_balance_amount);
        rechargeButton = findViewById(R.id.tv_recharge);

        //初始化品牌名称
        brandNameText = findViewById(R.id.tv_brand_name);
        brandNameText.setText(brandName);


        invoiceAdapter = new SingleLayoutAdapter<Invoice>(this, R.layout.mine_wallet_brand_invoice_item, invoices) {
            @Override
            public void convert(ItemViewHolder holder, Invoice data, int position) {
                if (data == null) {
                    return;
                }
                CircleImageView brandLogo = holder.getView(R.id.iv_brand_logo);

                // An empty brandKey on the invoice selects the bundled ic_default image instead of
                // loading a brand logo.
                if (!TextUtils.isEmpty(data.getBrandKey())) {//非驿站 logo
                    ImageLoader.load(data.getBrandLogo(), brandLogo);
                } else {
                    brandLogo.setImageResource(R.mipmap.ic_default);
                }

                holder.setText(R.id.tv_invoice_type, InvoiceLabels.getTypeLabel(data));

                holder.setText(R.id.tv_invoice_time, InvoiceLabels.getTimeText(data));
                holder.setText(R.id.tv_invoice_owner, InvoiceLabels.getOwnerLabel(data));
                // The amount text goes through formatMoneyAbs and the sign shows as colour:
                // negative amounts get red_ec1b26, while zero and positive get green_2fdc5b;
                // compareTo needs a non-null amount.
                holder.setText(R.id.tv_invoice_money, "￥" + NumberFormatUtil.formatMoneyAbs(data.getAmount()));
                holder.setTextColor(R.id.tv_invoice_money, data.getAmount().compareTo(BigDecimal.ZERO) < 0 ? R.color.red_ec1b26 : R.color.green_2fdc5b);
            }
        };
        invoiceList.setAdapter(invoiceAdapter);

        //初始化刷新控件
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            private void refreshAndFetch() {
                refreshLayout.setFooterVisibility(false);
                resetAndFetch();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshLayout.postDelayed(() -> refreshAndFetch(), 0);
            }
        });

        //初始化加载控件
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchInvoices();
                    }
                }, 0);
            }
        });
    }

    // 重置并加载
    private void resetAndFetch() {
        pageToken = "";
        // Example: a load-more is sent while the count is 2; a pull raises it to 3, so the
        // load-more reply, carrying 2, is discarded.
        refreshCount++;
        fetchInvoices();
    }

    // 请求数据
    private void fetchInvoices() {
        // The token is the empty string for a first page, and otherwise the token from the
        // previous reply.
        queryParams.put("size", pageSize + "");
        if (pageToken != null) {
            queryParams.put("token", pageToken);
        }

        InvoiceApi invoiceApi = ApiClient.getInstance().createService(InvoiceApi.class);
        final int sentRefresh = refreshCount;
        invoiceApi.getInvoicePage(queryParams).enqueue(new BaseCallback<InvoiceVO>() {
            @Override
            public void onSuccess(InvoiceVO data, String message, Long timestamp) {
                // A load-more overtaken by a pull (or any request sent before the latest reset)
                // is dropped.
                if (sentRefresh != refreshCount) return;
                // An empty pageToken at reply time marks a first page: the balance comes from this
                // reply, the pull indicator stops, load-more is re-enabled, and the old rows are
                // cleared before appending.
                if (TextUtils.isEmpty(pageToken)) {
                    showBalance(NumberFormatUtil.formatMoney(data.getBalance()));
                    refreshLayout.refreshComplete();
                    if (!refreshLayout.isLoadMoreEnable()) {
                        refreshLayout.setLoadMoreEnable(true);
                    }
                    invoices.clear();
                }

                // The new token decides the footer: empty means this was the last page. Example: a
                // first page with 10 rows and token "t1" gives loadMoreComplete(true); a later
                // page with an empty token gives loadMoreComplete(false).
                pageToken = data.getPage().getToken();
                invoices.addAll(data.getPage().getList());
                invoiceAdapter.notifyDataSetChanged();

                // 空空如也
                if (invoices.size() == 0) {
                    // An empty list after appending shows the empty footer, whatever the token is.
                    refreshLayout.showEmptyFooter("暂无账单记录");
                } else if (TextUtils.isEmpty(pageToken)) {// 没有更多
                    refreshLayout.loadMoreComplete(false);
                } else if (!TextUtils.isEmpty(pageToken)) {// 还有更多
                    refreshLayout.loadMoreComplete(true);
                }
            }

            @Override
            public void onError(InvoiceVO object, String error) {
                if (sentRefresh != refreshCount) return;
                // BaseCallback has shown the message; the request's indicator stops so the user can
                // pull or load again.
                if (TextUtils.isEmpty(pageToken)) {
                    refreshLayout.refreshComplete();
                } else {
                    refreshLayout.loadMoreComplete(true);
                }
            }
        });
    }

    private void showBalance(String balance) {
        // Example: balance "12.50" gives "￥12.50"; index 0 (the currency sign) gets 14dip, and
        // indices 1 to 5 get 23dip because the second span ends at 1 + 5.
        String src = String.format("%s%s", "￥", balance);
        SpannableStringBuilder builder = new SpannableStringBuilder(src);

        // 货币符号 小号字体
        AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(14, true);
        // 金额 大号字体
        AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(23, true);
        builder.setSpan(sizeSpan1, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(sizeSpan2, 1, 1 + balance.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        balanceText.setText(builder);
    }

    private void showPaySuccessDialog() {
        // The dialog is built once and reused after later successful payments.
        if (payDialog == null) {
            PaySuccessDialog.PaySuccessDialogBuilder builder = new PaySuccessDialog.PaySuccessDialogBuilder();
            builder.setTitle("缴费成功");
            payDialog = builder.build();
        }
        payDialog.show(getSupportFragmentManager(), "showPaySuccessDialog");
    }
}
