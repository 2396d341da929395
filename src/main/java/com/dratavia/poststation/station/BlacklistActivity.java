/*
 * Shows the station's special customers in a pull-to-refresh list, deletes one by phone after
 * confirmation, and opens AddBlacklistActivity to add one. Every change ends in loadBlacklists: a
 * pull-down, a deletion, or a RESULT_OK return from the add screen. loadBlacklists replaces the
 * list contents and passes them to StationHelper.syncBlacklist with the server timestamp. onCreate
 * must call initViews before setupList, because setupList binds listeners to the views that
 * initViews finds.
 */
package com.dratavia.poststation.station;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.dratavia.poststation.R;
import com.dratavia.poststation.greendao.entity.Blacklist;
import com.mybase.view.BaseActivity;

import app.util.Constants;
import app.util.StationHelper;
import app.net.api.StationApi;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.util2.ToastUtil;
import widget.adapter.ItemViewHolder;
import widget.adapter.SingleLayoutAdapter;
import widget.dialog.DialogUtils;
import app.listeners.ViewClickListener;
import com.chanven.lib.cptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮站管理 - 特殊客户管理
 */
public class BlacklistActivity extends BaseActivity {

    public PtrClassicFrameLayout refreshLayout;
    public ListView listView;
    public TextView addButton;

    /**
     * The same list instance backs blacklistAdapter, so loads change it in place rather than
     * replacing it.
     */
    public List<Blacklist> blacklists = new ArrayList<>();
    public SingleLayoutAdapter<Blacklist> blacklistAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        setupList();
        loadBlacklists();
    }

    public final void initViews() {
        setContentView(R.layout.station_blacklist_activity);
        TextView titleView = findViewById(R.id.tv_top_title);
        titleView.setText("特殊客户管理");
        addButton = findViewById(R.id.tv_top_right);
        addButton.setText("添加");
        listView = findViewById(R.id.lv_blacklist);
        refreshLayout = findViewById(R.id.pull_refresh_view);

    }

    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void handleClick(View v) {
            switch (v.getId()) {
                case R.id.iv_top_back:
                    finish();
                    break;
                case R.id.tv_top_right:
                    // Uses request code 1000. onActivityResult reloads on RESULT_OK without
                    // checking the code.
                    openActivityForResult(AddBlacklistActivity.class, null, 1000);
                    break;
                default:
                    break;
            }
        }
    };

    public final void setupList() {
        blacklistAdapter = new SingleLayoutAdapter<Blacklist>(this, R.layout.station_blacklist_item, blacklists) {

            @Override
            public void convert(ItemViewHolder holder, Blacklist blacklist, int position) {
                if (blacklist != null) {
                    holder.setText(R.id.tv_blacklist_name, blacklist.getName());
                    // The stored type indexes STOCK_ACTION_LABELS, the same array
                    // AddBlacklistActivity offered when the entry was added.
                    holder.setText(R.id.tv_blacklist_type, Constants.STOCK_ACTION_LABELS[blacklist.getType()]);
                    TextView textView = holder.getView(R.id.tv_blacklist_mobile);
                    textView.setText(blacklist.getPhone());
                    // Tapping the phone number, not the whole row, opens the delete confirmation.
                    // Cancelling does nothing, and confirming calls requestDelete for this row's
                    // entry.
                    textView.setOnClickListener(new ViewClickListener() {
                        @Override
                        public void handleClick(View v) {
                            DialogUtils.showMessageDialogWithButtons(
                                    BlacklistActivity.this,
                                    "",
                                    "确定删除手机号为：" + blacklist.getPhone() + "的特殊客户？",
                                    R.string.dialog_cancel,
                                    R.string.dialog_confirm,
                                    true,
                                    () -> {
                                    },
                                    () -> requestDelete(blacklist));
                        }
                    });
                }
            }
        };
        listView.setAdapter(blacklistAdapter);

        // +点击监听
        findViewById(R.id.iv_top_back).setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Posting with zero delay runs the reload after the current refresh callback
                // returns, not inside it.
                refreshLayout.postDelayed(() -> {
                    reloadData();
                }, 0);
            }
        });
    }

    /**
     * 请求特殊客户数据
     */
    public final void loadBlacklists() {
        ApiClient.getInstance()
                .createService(StationApi.class)
                .getBlacklist()
                .enqueue(new BaseCallback<List<Blacklist>>() {
                    @Override
                    public void onSuccess(List<Blacklist> data, String message, Long timestamp) {
                        // Cleared and refilled in place so the adapter's reference stays valid,
                        // and notifyDataSetChanged then redraws the rows.
                        blacklists.clear();
                        blacklists.addAll(data);
                        refreshLayout.refreshComplete();
                        blacklistAdapter.notifyDataSetChanged();
                        //同步本地数据库
                        StationHelper.syncBlacklist(timestamp, blacklists);
                        // An empty result enables load-more and shows the 暂无特殊客户记录 footer.
                        // Otherwise loadMoreComplete(false) is called.
                        if (data.size() == 0) {
                            refreshLayout.setLoadMoreEnable(true);
                            refreshLayout.showEmptyFooter("暂无特殊客户记录");
                        } else {
                            refreshLayout.loadMoreComplete(false);
                        }
                    }

                    @Override
                    public void onError(List<Blacklist> data, String message) {
                        // Only stops the refresh indicator. The previous rows stay on screen.
                        refreshLayout.refreshComplete();
                    }
                });
    }

    private void reloadData() {
        // Hides the footer first, so an earlier empty-state footer is cleared before the new
        // result arrives.
        refreshLayout.setFooterVisibility(false);
        loadBlacklists();
    }

    public final void requestDelete(Blacklist blacklist) {
        // The phone number is the only key sent to the server. On success the whole list is
        // reloaded instead of the row being removed locally.
        ApiClient.getInstance()
                .createService(StationApi.class)
                .deleteBlacklist(blacklist.getPhone())
                .enqueue(new BaseCallback<Void>() {
                    @Override
                    public void onSuccess(Void data, String message, Long timestamp) {
                        ToastUtil.showToast("删除成功");
                        loadBlacklists();
                    }

                    @Override
                    public void onError(Void data, String message) {

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 添加成功 刷新列表
        if (resultCode == RESULT_OK) {
            loadBlacklists();
        }
    }
}
