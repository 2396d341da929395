/*
 * Shows the list of courier brand entries fetched from BrandApi, with pull-to-refresh and a count
 * line above the list. onCreate finds the views, wires the adapter and listeners, then starts the
 * first load. Later loads come from a pull gesture or from a successful return from the detail
 * screen. brandList is shared by the adapter and the network callback, which refills it in place
 * and notifies the adapter, so the adapter is never recreated. Tapping a row opens the detail
 * screen for that brand.
 */
package com.dratavia.poststation.brand;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.mybase.view.BaseActivity;

import app.listeners.ItemClickListener;
import app.listeners.ViewClickListener;
import app.brand.adapter.BrandListAdapter;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.net.api.BrandApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 快递品牌列表页面
 */
public class BrandManageActivity extends BaseActivity {

    public TextView countText;
    public ListView listView;
    /**
     * Owned by this activity and handed to the adapter once; every load clears and refills this
     * same instance so the adapter sees the new rows.
     */
    public List<BrandVO> brandList = new ArrayList<>();
    public BrandListAdapter adapter;
    public PtrClassicFrameLayout refreshLayout;


    public ViewClickListener backClickListener = new ViewClickListener() {
        @Override
        public void handleClick(View v) {
            if (v.getId() == R.id.iv_top_back) {
                finish();
            }
        }
    };

    public ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void handleItemClick(AdapterView<?> parent, View v, int position, long id) {
            // position indexes brandList directly because the adapter is built over this same
            // list; a null entry is ignored.
            BrandVO brand = brandList.get(position);
            if (brand == null) {
                return;
            }
            Bundle bundle = new Bundle();
            // The brand travels as a Serializable extra keyed by the detail activity's simple
            // class name, so the detail screen must read it under that same key; request code 1000
            // marks the call.
            bundle.putSerializable(BrandApplyDetailActivity.class.getSimpleName(), brand);
            openActivityForResult(BrandApplyDetailActivity.class, bundle, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: setupList uses listView and refreshLayout found by initViews, and the
        // callback in loadBrands uses the adapter created by setupList.
        initViews();
        setupList();
        loadBrands();
    }

    public final void setupList() {
        adapter = new BrandListAdapter(this, brandList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        findViewById(R.id.iv_top_back).setOnClickListener(backClickListener);
        refreshLayout.setLastUpdateTimeRelateObject(BrandManageActivity.this);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A zero delay still runs the reload on a later pass of the main thread's message
                // loop, not inside the refresh callback itself.
                refreshLayout.postDelayed(() -> reloadBrands(), 0);
            }

            private void reloadBrands() {
                refreshLayout.setFooterVisibility(false);
                loadBrands();
            }
        });
    }

    public final void initViews() {
        setContentView(R.layout.brand_manage_activity);
        TextView titleText = findViewById(R.id.tv_top_title);
        titleText.setText("快递入驻");
        countText = findViewById(R.id.tv_brand_count);
        listView = findViewById(R.id.lv_brand);
        refreshLayout = findViewById(R.id.pull_refresh_view);
    }

    public final void loadBrands() {
        // 登记列表
        ApiClient.getInstance().createService(BrandApi.class).listBrandEntries().enqueue(new BaseCallback<List<BrandVO>>() {
            @Override
            public void onSuccess(List<BrandVO> list, String message, Long timestamp) {
                // The whole list is replaced on each success, so a refresh shows exactly the
                // entries the server returned.
                brandList.clear();
                brandList.addAll(list);
                refreshLayout.refreshComplete();
                adapter.notifyDataSetChanged();
                showBrandCount(brandList.size());
            }

            @Override
            public void onError(List<BrandVO> list, String message) {
                // On failure only the refresh indicator is stopped; the previous rows and count
                // stay on screen.
                refreshLayout.refreshComplete();
            }
        });
    }

    public final void showBrandCount(int size) {
        String content = String.valueOf(size);
        // For size 12 this builds "共12个快递品牌"; the whole text is coloured gray_99 first, then
        // characters 1 to 3 (end exclusive), the "12", are recoloured gray_33.
        String text = String.format("%s%s%s", "共", content, "个快递品牌");
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan textSpan = new ForegroundColorSpan(getResources().getColor(R.color.gray_99));
        builder.setSpan(textSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan numberSpan = new ForegroundColorSpan(getResources().getColor(R.color.gray_33));
        // 数量部分紧跟在首字“共”之后
        builder.setSpan(numberSpan, 1, content.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        countText.setText(builder);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result, whatever the request code, triggers a reload so changes made on
        // the detail screen appear in the list.
        if (resultCode == Activity.RESULT_OK) {
            loadBrands();
        }
    }
}
