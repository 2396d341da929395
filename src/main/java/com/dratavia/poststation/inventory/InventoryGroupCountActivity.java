/*
 * Shows per-brand parcel counts for one of three views, chosen by the int extra group_type_key: 1
 * for today's inbound, 0 for today's outbound and 2 for stock over the last 60 days. onCreate runs
 * readIntent, initViews, setupList and loadData in that order, because the title needs groupType,
 * the adapter needs the views and a load result needs the adapter. loadData fetches counts from
 * PackApi and puts a summary row first in the groups list the adapter shares. Tapping a row opens
 * PackListActivity filtered by that brand, and a successful return from it triggers a reload.
 */
package com.dratavia.poststation.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.dratavia.poststation.R;
import com.dratavia.poststation.api.common.model.Result;
import com.dratavia.poststation.api.vo.BrandGroupCount;
import com.dratavia.poststation.api.vo.PackBrandCountVO;
import com.mybase.view.BaseActivity;

import app.net.api.PackApi;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.util2.DateUtils;
import app.util.Constants;
import widget.adapter.ItemViewHolder;
import widget.adapter.SingleLayoutAdapter;
import app.listeners.ItemClickListener;
import app.listeners.ViewClickListener;

import com.chanven.lib.cptr.PtrDefaultHandler;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class InventoryGroupCountActivity extends BaseActivity {

    public ListView listView;

    public PtrClassicFrameLayout refreshLayout;

    public SingleLayoutAdapter<BrandGroupCount> adapter;

    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than replaced; after a load, index 0 is the total row.
     */
    public List<BrandGroupCount> groups = new ArrayList<>();

    /**
     * Stays -1 when the extra is absent or holds another value; then no title is set and loadData
     * makes no request.
     */
    public int groupType = -1;

    public String titleText = "";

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
        public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
            BrandGroupCount group = groups.get(position);
            if (group != null) {
                Bundle b = new Bundle();
                // The total row has an empty key, so its title is just titleText. A brand row
                // named A gets "A" followed by titleText.
                b.putString("title", TextUtils.isEmpty(group.getKey()) ? titleText : group.getName() + titleText);
                b.putString("brand_key", group.getKey());
                // Views 1 and 0 pass DateUtils.formatDateOrNow(null) as the in-day or out-day
                // filter. View 2 instead filters by status TYPE_NONE and asks the list to show
                // selection.
                if (groupType == 1) {
                    b.putString("query_in_day", DateUtils.formatDateOrNow(null));
                } else if (groupType == 0) {
                    b.putString("query_out_day", DateUtils.formatDateOrNow(null));
                } else if (groupType == 2) {
                    b.putString("query_status", Constants.TYPE_NONE + "");
                    b.putBoolean("query_select_show", true);
                }
                // Request code 1000 is not checked on return; onActivityResult reloads on any
                // RESULT_OK.
                openActivityForResult(PackListActivity.class, b, 1000);
            }
        }
    };

    /**
     * 列表初始化
     */
    public final void setupList() {
        adapter = new SingleLayoutAdapter<BrandGroupCount>(this, R.layout.inventory_group_count_item, groups) {
            @Override
            public void convert(ItemViewHolder holder, BrandGroupCount group, int position) {
                if (group != null) {
                    holder.setText(R.id.tv_group_name, group.getName());
                    holder.setText(R.id.tv_group_count, group.getCount() + "");
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        findViewById(R.id.iv_top_back).setOnClickListener(backClickListener);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // doRefresh is posted rather than called directly, so the load starts on a later
                // pass of the message loop instead of inside the pull callback.
                refreshLayout.postDelayed(() -> doRefresh(), 0);
            }

            private void doRefresh() {
                refreshLayout.setFooterVisibility(false);
                loadData();
            }
        });
    }

    /**
     * Must run after readIntent, because the header title is filled from titleText only here. It
     * also looks up the list and refresh views that setupList uses.
     */
    public final void initViews() {
        setContentView(R.layout.inventory_group_count_activity);
        ((TextView) findViewById(R.id.tv_top_title)).setText(titleText);
        listView = findViewById(R.id.lv_inventory_group_count);
        refreshLayout = findViewById(R.id.pull_refresh_view);
    }

    public final void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                groupType = bundle.getInt("group_type_key", -1);
                if (groupType == 1) {
                    titleText = "今日入库";
                } else if (groupType == 0) {
                    titleText = "今日出库";
                } else if (groupType == 2) {
                    titleText = "近60日库存";
                }
            }
        }
    }

    public final void loadData() {
        PackApi api = ApiClient.getInstance().createService(PackApi.class);
        // call stays null for any groupType other than 0, 1 or 2, and then nothing is requested.
        Call<Result<PackBrandCountVO>> call = null;
        if (groupType == 1) {
            call = api.getInCountByBrand();
        } else if (groupType == 0) {
            call = api.getOutCountByBrand();
        } else if (groupType == 2) {
            call = api.getStockCountByBrand();
        }
        if (call != null) {
            call.enqueue(new BaseCallback<PackBrandCountVO>() {
                @Override
                public void onSuccess(PackBrandCountVO data, String msg, Long time) {
                    // The list is cleared only on success, so a failed reload keeps the earlier
                    // rows on screen.
                    groups.clear();

                    // A summary row with an empty key and the screen title carries
                    // data.getTotal(). It is added before the brand rows so that it appears first.
                    BrandGroupCount total = new BrandGroupCount();
                    total.setCount(data.getTotal());
                    total.setKey("");
                    total.setName(titleText);
                    groups.add(total);

                    groups.addAll(data.getList());

                    // Both callbacks end the pull-to-refresh animation; only the success path
                    // changes the data.
                    refreshLayout.refreshComplete();
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(PackBrandCountVO data, String msg) {
                    refreshLayout.refreshComplete();
                }
            });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 重新加载
            loadData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // read
        readIntent();

        // views
        initViews();

        // setup list
        setupList();

        // init data
        loadData();
    }
}
