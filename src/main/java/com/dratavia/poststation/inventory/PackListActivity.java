/*
 * Shows packages as a paged list with pull-to-refresh and load-more, filtered by values from the
 * launching intent and, optionally, from a query dialog. readParams fills the shared query map,
 * the title and showQuerySelect; initViews and bindListeners read those, so they follow it, and
 * onCreate then calls refreshList. Every page request goes through loadPackPage, which sends query
 * with the current token; each response either replaces or extends packList. refreshCount lets
 * responses from superseded refreshes be discarded, and applyQuery rewrites query from the
 * dialog's choices and refreshes from the first page.
 */
package com.dratavia.poststation.inventory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.dratavia.poststation.R;
import com.dratavia.poststation.api.common.model.PageToken;
import com.dratavia.poststation.api.vo.PackVO;
import com.dratavia.poststation.common.ScanBarCodeActivity;
import com.dratavia.poststation.widget.CircleImageView;
import com.mybase.view.BaseActivity;

import app.json.convert.JsonConverter;
import widget.adapter.ItemViewHolder;
import widget.adapter.SingleLayoutAdapter;
import app.listeners.ViewClickListener;
import app.logging.DebugLog;
import ui.popup.menu.ActionPopup;
import com.chanven.lib.cptr.PtrDefaultHandler;
import app.util.Constants;
import app.inventory.dialog.PackQueryDialog;
import app.net.api.PackApi;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.util2.DateUtils;
import app.util2.ImageLoader;
import app.util2.PackUtil;
import app.util2.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PackListActivity extends BaseActivity {

    public ListView listView;
    public PtrClassicFrameLayout refreshLayout;
    public SingleLayoutAdapter<PackVO> adapter;
    public TextView topRightView, titleView;
    public ActionPopup queryMenu;
    public PackQueryDialog queryDialog;
    public String takeCode;
    /**
     * Last selections applied from the query dialog, kept as the dialog reports them so
     * showQueryDialog can reset the reused dialog to them; the request values derived from them
     * live in query.
     */
    public Integer doorDelivery, inDay, smsStatus;

    public ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public void handleClick(View v) {
            switch (v.getId()) {
                case R.id.tv_top_right:
                    // The popup is built on the first tap and reused afterwards; position 0 opens
                    // the query dialog, position 1 only shows a not-yet-available toast, and other
                    // positions do nothing.
                    if (queryMenu == null) {
                        queryMenu = new ActionPopup(PackListActivity.this);
                        queryMenu.inflate(R.menu.inventory_query_select_menu);
                        queryMenu.setOnActionSelectedListener((view, position) -> {
                            onQueryMenuItem(view, position);
                        });
                    }
                    queryMenu.show(topRightView);
                    break;

                case R.id.iv_top_back:
                    finish();
                    break;
            }
        }

        private void onQueryMenuItem(View view, int position) {
            switch (position) {
                case 0:
                    showQueryDialog();
                    break;
                case 1:
                    ToastUtil.show("暂未开放");
                    break;
            }
        }
    };

    public List<PackVO> packList = new ArrayList<>();
    /**
     * Parameters for every page request: readParams seeds the filters, applyQuery rewrites them,
     * and loadPackPage writes size and token before each call, so first-page and later requests
     * share this map.
     */
    public HashMap<String, String> query = new HashMap<>();
    /**
     * Paging cursor: empty means the next response is treated as the first page and replaces
     * packList; a non-empty value, taken from the last response, continues after it.
     */
    public String token = "";
    /**
     * Counts refreshList calls. A response to a request sent before the latest refresh is dropped.
     */
    public int refreshCount = 0;
    public String title = "库存";
    public Integer pageSize = 10;
    public boolean showQuerySelect = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which reads title and showQuerySelect, and before the first
        // request, which sends the filters put into query here.
        readParams();

        initViews();
        // bindListeners uses refreshLayout, which initViews looks up, so the order matters.
        bindListeners();
        refreshList();
    }

    public final void readParams() {
        // 参数
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                // Each extra is optional; an absent or empty string keeps the default title or
                // leaves that filter out of query.
                String title = bundle.getString("title", "");
                if (!TextUtils.isEmpty(title)) {
                    this.title = title;
                }
                showQuerySelect = bundle.getBoolean("query_select_show", false);

                String brandKey = bundle.getString("brand_key", "");
                if (!TextUtils.isEmpty(brandKey)) {
                    query.put("brandKey", brandKey);
                }

                String inDay = bundle.getString("query_in_day", "");
                if (!TextUtils.isEmpty(inDay)) {
                    query.put("inDay", inDay);
                }

                String outDay = bundle.getString("query_out_day", "");
                if (!TextUtils.isEmpty(outDay)) {
                    query.put("outDay", outDay);
                }

                String status = bundle.getString("query_status", "");
                if (!TextUtils.isEmpty(status)) {
                    query.put("status", status);
                }

                String smsStatus = bundle.getString("query_sms_status", "");
                if (!TextUtils.isEmpty(smsStatus)) {
                    query.put("smsStatus", smsStatus);
                }

                String detention = bundle.getString("query_detention", "");
                if (!TextUtils.isEmpty(detention)) {
                    query.put("detention", detention);
                }
            }
        }
    }

    public final void bindListeners() {
        findViewById(R.id.iv_top_back).setOnClickListener(onClickListener);

        // The top-right view is only looked up and given its icon when showQuerySelect is set, so
        // its click is bound under the same condition.
        if (showQuerySelect) {
            findViewById(R.id.tv_top_right).setOnClickListener(onClickListener);
        }

        // 刷新 && 加载更多
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Posting with zero delay runs the refresh on a later turn of the main loop
                // instead of inside the library's callback; the load-more footer is hidden while
                // the list restarts from the first page.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setFooterVisibility(false);
                        refreshList();
                    }
                }, 0);
            }
        });
        refreshLayout.setOnLoadMoreListener(() -> {
            scheduleLoadMore();
        });
    }

    private void scheduleLoadMore() {
        // Load-more continues from the current token without touching refreshCount, so a pull
        // started while it is pending makes its response be ignored.
        refreshLayout.postDelayed(() -> loadMore(), 0);
    }

    private void loadMore() {
        loadPackPage();
    }

    public final void initViews() {
        setContentView(R.layout.inventory_pack_list_activity);

        titleView = findViewById(R.id.tv_top_title);
        titleView.setText(title);

        listView = findViewById(R.id.lv_list);

        refreshLayout = findViewById(R.id.pull_refresh_view);
        if (showQuerySelect) {
            topRightView = findViewById(R.id.tv_top_right);
            topRightView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.head_more, 0, 0, 0);
        }

        // ListView adapter
        adapter = new SingleLayoutAdapter<PackVO>(this, R.layout.inventory_pack_list_item, packList) {

            @Override
            public void convert(ItemViewHolder holder, final PackVO pack, int position) {
                if (pack != null) {
                    // A tap opens the details screen, passing only the pack's id under pack_id.
                    holder.setOnClickListener(R.id.layout_content, new ViewClickListener() {
                        @Override
                        public void handleClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("pack_id", pack.getId());
                            openActivity(PackDetailsActivity.class, bundle);
                        }
                    });

                    // 快递品牌
                    CircleImageView brandLogo = holder.getView(R.id.iv_brand_logo);
                    ImageLoader.load(pack.getBrand().getLogo(), brandLogo);

                    // 取件人手机号
                    holder.setText(R.id.tv_mobile, PackUtil.formatPhone(pack.getPhone()));

                    // 包裹编号
                    holder.setText(R.id.tv_pack_no, pack.getNo());

                    // 短信提醒
                    if (pack.getSmsStatus().equals(Constants.TYPE_INVALID)) {
                        holder.setTextColor(R.id.iv_sms_status, R.color.gray_99);
                        holder.setText(R.id.iv_sms_status, "不发送");
                    } else {
                        holder.setTextColor(R.id.iv_sms_status,
                                pack.getSmsStatus().equals(Constants.TYPE_DEFAULT) ? R.color.red_ec1b26 : R.color.gray_99);
                        holder.setText(R.id.iv_sms_status, Constants.SEND_STATUS_LABELS[pack.getSmsStatus()]);
                    }

                    // 是否需要派送
                    if (pack.getDoorDelivery() != null && pack.getDoorDelivery() == 1) {
                        holder.setVisible(R.id.tv_door_delivery, true);
                        holder.setText(R.id.tv_door_delivery, "需派送");
                    } else {
                        holder.setVisible(R.id.tv_door_delivery, false);
                    }

                    String detainStatus = "";
                    String statusStr = "";
                    // The text set here is replaced further down, where the label's final text and
                    // color are chosen; detainStatus and statusStr start empty, so a status
                    // matching no case ends as an empty gray label.
                    if (pack.getDetainedDays() != null && pack.getDetainedDays() > 1
                            && pack.getStatus().equals(Constants.TYPE_NONE)) {
                        statusStr = "滞留" + pack.getDetainedDays() + "天";
                        holder.setText(R.id.tv_status_desc, statusStr);
                    } else {
                        holder.setText(R.id.tv_status_desc, "");
                    }

                    // 取件码
                    holder.setText(R.id.tv_pickup_code, pack.getPickupCode());

                    // 到件时间
                    holder.setText(R.id.tv_time, DateUtils.formatSmart(pack.getInAt()));

                    // 状态
                    if (pack.getStatus().equals(Constants.TYPE_NONE)) {
                        if (pack.getDetainedDays() != null && pack.getDetainedDays() >= 1) {
                            detainStatus = "滞留" + pack.getDetainedDays() + "天";
                        } else {
                            statusStr = "待出库";
                        }
                    } else if (pack.getStatus().equals(Constants.TYPE_TWO)) {
                        statusStr = "已退件";
                    }
                    if (pack.getStatus().equals(Constants.TYPE_ONE)) {
                        statusStr = "已出库";
                    }
                    if (!TextUtils.isEmpty(detainStatus)) {
                        holder.setTextColor(R.id.tv_status_desc, R.color.red_ec1b26);
                        holder.setText(R.id.tv_status_desc, detainStatus);
                    } else {
                        holder.setTextColor(R.id.tv_status_desc, R.color.gray_99);
                        holder.setText(R.id.tv_status_desc, statusStr);
                    }

                    // Upload state appears only when helpSign is non-zero, read from inStatus,
                    // outStatus or backStatus by status: null shows 待上传 in gray, 1 shows 上传成功 in
                    // gray, 0 shows 上传失败 in red, and any other number shows 上传失败 but stays gray.
                    if (pack.getHelpSign() != null && pack.getHelpSign() != 0) {
                        if (pack.getStatus().equals(Constants.TYPE_NONE)) {
                            holder.setVisible(R.id.tv_sync_status, true);

                            holder.setTextColor(R.id.tv_sync_status,
                                    (pack.getInStatus() != null && pack.getInStatus().intValue() == 0) ? R.color.red_ec1b26 : R.color.gray_99);
                            statusStr = pack.getInStatus() == null ? "待上传"
                                    : (pack.getInStatus().intValue() == 1 ? "上传成功" : "上传失败");

                            holder.setText(R.id.tv_sync_status, statusStr);

                        } else if (pack.getStatus().equals(Constants.TYPE_ONE)) {
                            holder.setVisible(R.id.tv_sync_status, true);
                            holder.setTextColor(R.id.tv_sync_status,
                                    (pack.getOutStatus() != null && pack.getOutStatus().intValue() == 0) ? R.color.red_ec1b26 : R.color.gray_99);
                            statusStr = pack.getOutStatus() == null ? "待上传"
                                    : (pack.getOutStatus().intValue() == 1 ? "上传成功" : "上传失败");
                            holder.setText(R.id.tv_sync_status, statusStr);
                        } else if (pack.getStatus().equals(Constants.TYPE_TWO)) {
                            holder.setVisible(R.id.tv_sync_status, true);

                            holder.setTextColor(R.id.tv_sync_status,
                                    (pack.getBackStatus() != null && pack.getBackStatus().intValue() == 0) ? R.color.red_ec1b26 : R.color.gray_99);
                            statusStr = pack.getBackStatus() == null ? "待上传"
                                    : (pack.getBackStatus().intValue() == 1 ? "上传成功" : "上传失败");
                            holder.setText(R.id.tv_sync_status, statusStr);
                        } else {
                            holder.setVisible(R.id.tv_sync_status, false);
                        }
                    } else {
                        holder.setVisible(R.id.tv_sync_status, false);
                    }
                }
            }
        };
        listView.setAdapter(adapter);
    }

    // 刷新页面
    public void refreshList() {
        // Clearing token sends the response down the first-page path, and bumping refreshCount
        // makes responses to every earlier request be dropped.
        token = "";
        refreshCount++;
        loadPackPage();
    }

    // 加载数据
    public final void loadPackPage() {
        // size and token are written into the shared map before each call, so the same filters go
        // with every page.
        query.put("size", "" + pageSize);
        if (token != null) {
            query.put("token", token);
        }
        // Captures the refresh generation at send time for the comparison in both callbacks.
        final int sentRefresh = refreshCount;
        ApiClient.getInstance().createService(PackApi.class).getPackPage(query).enqueue(new BaseCallback<PageToken<PackVO>>() {
            @Override
            public void onSuccess(PageToken<PackVO> page, String msg, Long now) {
                // Responses that arrive after finish() are dropped, and so are those to requests
                // sent before the latest refreshList, such as a load-more overtaken by a pull.
                if (isFinishing() || sentRefresh != refreshCount) return;

                // An empty token here means this response answers the first page of the current
                // refresh: the pull indicator stops, load-more is turned back on and old rows are
                // cleared before the new ones are added.
                if (TextUtils.isEmpty(token)) {
                    refreshLayout.refreshComplete();
                    if (!refreshLayout.isLoadMoreEnable()) {
                        refreshLayout.setLoadMoreEnable(true);
                    }
                    packList.clear();
                }
                // The response's token becomes the cursor; an empty one means there is no further
                // page.
                token = page.getToken();
                packList.addAll(page.getList());
                adapter.notifyDataSetChanged();

                // With no rows at all an empty footer is shown; otherwise loadMoreComplete's flag
                // tells whether more pages remain, true after a page that returned a token and
                // false after the last page.
                if (packList.size() == 0) {
                    refreshLayout.showEmptyFooter("暂无包裹记录");
                } else {
                    if (TextUtils.isEmpty(token)) {
                        refreshLayout.loadMoreComplete(false);
                    } else if (!TextUtils.isEmpty(token)) {
                        refreshLayout.loadMoreComplete(true);
                    }
                }
            }

            @Override
            public void onError(PageToken<PackVO> page, String msg) {
                if (sentRefresh != refreshCount) return;
                // BaseCallback has shown the message; the request's indicator stops so the user can
                // pull or load again.
                if (TextUtils.isEmpty(token)) {
                    // A still-empty token means the failed request was the first page, started by
                    // a pull; otherwise load-more is ended with true so another attempt stays
                    // possible.
                    refreshLayout.refreshComplete();
                } else {
                    refreshLayout.loadMoreComplete(true);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1001 with RESULT_OK is handled as a scan result: the barcode is read from
        // the extra keyed by ScanBarCodeActivity's simple class name and put into the query
        // dialog, and it is dropped if the dialog was never created.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            if (queryDialog != null) {
                Bundle bundle = data.getExtras();
                String barCode = bundle.getString(ScanBarCodeActivity.class.getSimpleName(), "");
                queryDialog.setPrefixText(barCode);
            }
        }
    }

    public final void showQueryDialog() {
        // The dialog is created once; later calls reset it to the last applied selections so it
        // opens showing the active filter.
        if (queryDialog == null) {
            queryDialog = new PackQueryDialog();
            queryDialog.setListener((takeCode, doorDelivery, inDay, smsStatus) -> {
                applyQuery(takeCode, doorDelivery, inDay, smsStatus);
            });
        } else {
            queryDialog.reset(takeCode, doorDelivery, inDay, smsStatus);
        }

        queryDialog.show(getSupportFragmentManager(), "querySelectDialog");
    }

    /**
     * Stores the raw selections for the next reset, then maps each to a request parameter, where
     * null or 0 means no filter and removes that key from query.
     */
    private void applyQuery(String takeCode, Integer doorDelivery, Integer inDay, Integer smsStatus) {
        this.takeCode = takeCode;
        this.doorDelivery = doorDelivery;
        this.inDay = inDay;
        this.smsStatus = smsStatus;

        if (!TextUtils.isEmpty(takeCode)) {
            query.put("takeCode", this.takeCode);
        } else {
            query.remove("takeCode");
        }

        // 是否需要派送
        if (this.doorDelivery != null && this.doorDelivery != 0) {
            // Selections are one above the sent value: doorDelivery 1 sends "0" and 2 sends "1".
            query.put("doorDelivery", (this.doorDelivery -1) + "");
        } else {
            query.remove("doorDelivery");
        }

        // 入库时间
        if (this.inDay != null && this.inDay != 0) {
            // inDay 3 sends formatDaysAgo(2), replacing any inDay that readParams put in from the
            // intent.
            query.put("inDay", DateUtils.formatDaysAgo(this.inDay - 1) + "");
        } else {
            query.remove("inDay");
        }

        // 短信提醒
        if (this.smsStatus != null && this.smsStatus != 0) {
            // smsStatus 1 to 3 sends one less, e.g. 2 sends "1"; any value above 3 sends "-1".
            query.put("smsStatus", (this.smsStatus > 3 ? -1 : (this.smsStatus - 1)) + "");
        } else {
            query.remove("smsStatus");
        }

        DebugLog.debugError("QuerySelectDialog", "query:" + new JsonConverter().toJson(query));
        // Restarts from the first page with the new filters and makes any response still pending
        // for the old ones be ignored.
        refreshList();
    }
}
