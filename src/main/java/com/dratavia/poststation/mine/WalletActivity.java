/*
 * Shows the wallet overview as a list: one station entry built locally, followed by the brands
 * returned by BrandApi, each row with a logo, a name and a balance. onCreate builds the views,
 * wires the listeners and then loads. A pull-to-refresh, or a RESULT_OK return from
 * WalletBrandActivity, reruns loadWalletData, which clears and refills the shared brands list
 * before notifying the adapter. Tapping a row opens WalletBrandActivity with that row's key and
 * name, so the station row passes an empty key.
 */
package com.dratavia.poststation.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.dratavia.poststation.R;
import com.dratavia.poststation.api.vo.BrandVO;
import com.dratavia.poststation.widget.CircleImageView;
import com.mybase.view.BaseActivity;

import app.net.api.BrandApi;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.util2.ImageLoader;
import app.util2.NumberFormatUtil;
import app.util2.ToastUtil;
import app.listeners.ItemClickListener;
import app.listeners.ViewClickListener;
import widget.adapter.ItemViewHolder;
import widget.adapter.SingleLayoutAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class WalletActivity extends BaseActivity {

    private ListView brandList;

    private PtrClassicFrameLayout refreshLayout;

    private TextView rightText;

    /**
     * Handed to brandAdapter in initViews and indexed by position on item clicks; loadWalletData
     * clears and refills this same list and then calls notifyDataSetChanged.
     */
    private List<BrandVO> brands = new ArrayList<>();

    private SingleLayoutAdapter<BrandVO> brandAdapter;

    ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void handleClick(View v) {
            int id = v.getId();

            switch (id) {
                case R.id.iv_top_back:
                    finish();
                    break;
                case R.id.tv_top_right:
                    // The top-right text only shows a toast; it opens no screen.
                    ToastUtil.showToast("查看所有账单");
                    break;
            }
        }
    };

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void handleItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Position 0 is the station entry built in loadWalletData with an empty key, so
            // opening it makes WalletBrandActivity send no brandKey filter and pass payer 1 to
            // payment.
            final BrandVO vo = brands.get(position);
            if (vo == null) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("brand_key", vo.getKey());
            bundle.putString("brand_name", vo.getName());
            // Request code 1000 is not checked on return: onActivityResult reloads on any
            // RESULT_OK, which WalletBrandActivity sets whenever it exits through onBackPressed.
            openActivityForResult(WalletBrandActivity.class, bundle, 1000);
        }
    };


    private void bindListeners() {
        brandList.setOnItemClickListener(itemClickListener);

        rightText.setOnClickListener(clickListener);
        findViewById(R.id.iv_top_back).setOnClickListener(clickListener);

        //初始化刷新控件
        refreshLayout.setLastUpdateTimeRelateObject(this);
        // A pull posts refreshAndReload with zero delay, so it runs on a later pass of the UI
        // thread's queue rather than inside onRefreshBegin; the callbacks of loadWalletData end
        // the refresh indicator.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            private void refreshAndReload() {
                refreshLayout.setFooterVisibility(false);
                loadWalletData();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshLayout.postDelayed(() -> refreshAndReload(), 0);
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.mine_wallet_activity);
        ((TextView) findViewById(R.id.tv_top_title)).setText("我的钱包");
        rightText = findViewById(R.id.tv_top_right);

        brandList = findViewById(R.id.lv_brand);
        refreshLayout = findViewById(R.id.pull_refresh_view);

        //初始化品牌列表
        brandAdapter = new SingleLayoutAdapter<BrandVO>(this, R.layout.mine_wallet_brand_item, brands) {
            @Override
            public void convert(ItemViewHolder holder, BrandVO data, int position) {
                if (data == null) {
                    return;
                }

                CircleImageView brandLogo = holder.getView(R.id.iv_brand_logo);
                ImageLoader.load(data.getLogo(), brandLogo);

                holder.setText(R.id.tv_brand_name, data.getName());
                // getEntry() supplies the balance; for the station row it is the entry built from
                // the callback's message string.
                holder.setText(R.id.tv_money, "￥" + NumberFormatUtil.formatMoney(data.getEntry().getBalance()));
            }
        };

        brandList.setAdapter(brandAdapter);
    }

    private void loadWalletData() {
        BrandApi brandApi = ApiClient.getInstance().createService(BrandApi.class);
        brandApi.listBrandEntries().enqueue(new BaseCallback<List<BrandVO>>() {
            @Override
            public void onSuccess(List<BrandVO> data, String balance, Long timestamp) {
                // Clearing first means each successful load replaces the whole list, with the
                // station row at index 0 and then the brands in response order.
                brands.clear();

                // The station wallet is not part of the brand response. Its balance arrives as the
                // callback's message string and is parsed here, so "12.50" becomes 12.50.
                BrandVO stationBrand = new BrandVO();
                stationBrand.setKey("");
                stationBrand.setName("驿站");
                BrandVO.ListBrandEntryVO stationEntry = new BrandVO.ListBrandEntryVO();
                stationEntry.setBalance(new BigDecimal(balance));
                stationBrand.setEntry(stationEntry);
                brands.add(stationBrand);

                brands.addAll(data);

                refreshLayout.refreshComplete();
                brandAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(List<BrandVO> object, String error) {
                // A failed load only stops the pull indicator; the rows from the previous load
                // stay visible.
                refreshLayout.refreshComplete();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            loadWalletData();
        }
    }

// -- Activity callbacks ---------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
        // initViews must run before bindListeners, which uses brandList, rightText and
        // refreshLayout assigned there; the first load runs without any pull gesture.
        loadWalletData();
    }

}
