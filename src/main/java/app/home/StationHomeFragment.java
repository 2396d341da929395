/*
 * Drives the station home screen. onCreateView fills a fixed list of four navigation entries,
 * looks up the dashboard views and attaches one shared click listener, and loadFirstPage fills six
 * counters from a single server call. Every tile and navigation entry opens another screen, most
 * with request code 1000, and any RESULT_OK that comes back triggers a reload. The same response
 * carries a version code and a path; when the installed code is lower, a dialog offers to download
 * the package over OkHttp into the external Download folder and hand it to the system installer.
 * Counters also load on the first qualifying resume and when the fragment is shown again while the
 * host's current index is 0.
 */
package app.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.dratavia.poststation.R;
import com.dratavia.poststation.api.vo.FirstPageVO;
import com.dratavia.poststation.brand.BrandManageActivity;
import com.dratavia.poststation.inventory.InboundActivity;
import com.dratavia.poststation.inventory.InventoryGroupCountActivity;
import com.dratavia.poststation.inventory.OutboundActivity;
import com.dratavia.poststation.inventory.PackListActivity;
import com.dratavia.poststation.inventory.ReturnActivity;
import com.dratavia.poststation.inventory.ShipmentActivity;
import com.dratavia.poststation.main.HomeActivity;
import com.dratavia.poststation.station.BlacklistActivity;
import com.dratavia.poststation.widget.NoScrollGridView;

import app.activity.BaseFragment;
import widget.dialog.DialogUtils;
import widget.adapter.ItemViewHolder;
import widget.adapter.SingleLayoutAdapter;
import app.listeners.ItemClickListener;
import app.listeners.ViewClickListener;
import app.download.progress.helper.ProgressHelper;
import app.download.progress.listener.ProgressListener;
import app.util.Constants;
import app.util.StationHelper;
import app.ui.item.ItemInfo;
import app.net.api.StationApi;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.util2.DateUtils;
import app.util2.DeviceUtils;
import app.util2.ImageLoader;
import app.util2.NumberFormatUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 站点首页
 */
public class StationHomeFragment extends BaseFragment {
  /**
   * Counter views written by loadFirstPage; they stay null until bindViews runs, so a load must
   * not finish before onCreateView has run.
   */
  public TextView outboundTodayCount;
  public TextView inboundTodayCount;
  public TextView inventoryAllCount;
  public TextView demurrageCount;
  public TextView noticeFailCount;
  public TextView complainCount;
  public SingleLayoutAdapter navAdapter;
  /**
   * The grid click handler indexes this list by the tapped position, so its order must match what
   * navAdapter draws.
   */
  public ArrayList<ItemInfo> navItems = new ArrayList<>();
  public View messageIcon;
  public View searchView;
  public View inboundOption;
  public View outboundTodayLayout;
  public View inboundTodayLayout;
  public View outboundOption;
  public View inventoryAllLayout;
  public View demurrageLayout;
  public View noticeFailLayout;
  public View complainLayout;
  public NoScrollGridView navigationGrid;
  /**
   * Set in onAttach by casting the host, so this fragment can only attach to a HomeActivity; it is
   * cleared in onDetach, which is why the lifecycle callbacks check it for null.
   */
  public HomeActivity homeActivity;
  /**
   * True only from onCreate until the first resume while index 0 is current, so that automatic
   * load happens once per fragment instance; later reloads come from onHiddenChanged and
   * onActivityResult.
   */
  public boolean needsRefresh;

  /**
   * Must run after bindViews, because every view wired here is assigned there.
   */
  public final void bindClicks() {
    messageIcon.setOnClickListener(clickListener);
    searchView.setOnClickListener(clickListener);
    inboundOption.setOnClickListener(clickListener);
    outboundTodayLayout.setOnClickListener(clickListener);
    inboundTodayLayout.setOnClickListener(clickListener);
    outboundOption.setOnClickListener(clickListener);
    inventoryAllLayout.setOnClickListener(clickListener);
    demurrageLayout.setOnClickListener(clickListener);
    noticeFailLayout.setOnClickListener(clickListener);
    complainLayout.setOnClickListener(clickListener);
    navigationGrid.setOnItemClickListener(new ItemClickListener() {
      @Override
      public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        ItemInfo itemInfo = navItems.get(position);
        if (itemInfo == null) {
          return;
        }
        // Dispatches on the code given to each ItemInfo in initNavItems rather than on position,
        // so reordering the list keeps each entry's target; only the return entry uses the result
        // path and can trigger a reload.
        switch (itemInfo.code) {
          case 4:
            openActivity(ShipmentActivity.class);
            break;
          case 2:
            openActivityForResult(ReturnActivity.class, null, 1000);
            break;
          case 3:
            openActivity(BlacklistActivity.class);
            break;
          case 1:
            openActivity(BrandManageActivity.class);
            break;
        }
      }
    });
    noticeFailLayout.setOnClickListener(clickListener);
  }

  /**
   * Shared by all dashboard views and branches on view id, so a view wired in bindClicks without a
   * case here does nothing when tapped. The Bundle is created on every click but only the list and
   * group branches fill it.
   */
  public ViewClickListener clickListener = new ViewClickListener() {
    @Override
    public void handleClick(View view) {
      Bundle bundle = new Bundle();
      switch (view.getId()) {
        case R.id.tv_opt_inboud:
          openActivityForResult(InboundActivity.class, null, 1000);
          break;
        case R.id.tv_opt_outboud:
          openActivityForResult(OutboundActivity.class, null, 1000);
          break;
        case R.id.layout_notice_fail:
          bundle.putString("title", "今日通知失败");
          // Query values travel as strings, so the numeric constants are concatenated onto an
          // empty string.
          bundle.putString("query_status", "" + Constants.TYPE_NONE);
          bundle.putString("query_sms_status", "" + Constants.TYPE_DEFAULT);
          // Limits the list to one inbound day, the value formatDateOrNow returns for a null
          // input.
          bundle.putString("query_in_day", DateUtils.formatDateOrNow(null));
          openActivityForResult(PackListActivity.class, bundle, 1000);
          break;
        case R.id.layout_express_complain:
          bundle.putString("title", "投诉件");
          bundle.putString("query_status", "" + Constants.TYPE_THREE);
          openActivityForResult(PackListActivity.class, bundle, 1000);
          break;
        case R.id.layout_inventory_demurrage:
          bundle.putString("title", "滞留件");
          bundle.putString("query_detention", "1");
          openActivityForResult(PackListActivity.class, bundle, 1000);
          break;
        case R.id.layout_inventory_all:
          // group_type_key tells InventoryGroupCountActivity which grouping to show: 2 for the
          // all-stock tile, 1 for today's inbound tile, 0 for today's outbound tile.
          bundle.putInt("group_type_key", 2);
          openActivityForResult(InventoryGroupCountActivity.class, bundle, 1000);
          break;
        case R.id.layout_today_inboud:
          bundle.putInt("group_type_key", 1);
          openActivityForResult(InventoryGroupCountActivity.class, bundle, 1000);
          break;
        case R.id.layout_today_outbound:
          bundle.putInt("group_type_key", 0);
          openActivityForResult(InventoryGroupCountActivity.class, bundle, 1000);
          break;
        case R.id.tv_search:
          // The search box opens no screen here; it asks the host activity to refresh its stock
          // tab.
          homeActivity.refreshStockTab();
          break;
      }
    }
  };

  /**
   * Clears first so that a second onCreateView, for example after the view is rebuilt from the
   * back stack, does not duplicate entries; the third argument is the code the grid click handler
   * switches on.
   */
  public final void initNavItems() {
    navItems.clear();
    navItems.add(new ItemInfo(R.drawable.icon_brand, "快递入驻", 1));
    navItems.add(new ItemInfo(R.drawable.icon_return, "快件退回", 2));
    navItems.add(new ItemInfo(R.drawable.icon_client, "特殊客户", 3));
    navItems.add(new ItemInfo(R.drawable.icon_shipment, "寄件", 4));
  }

  /**
   * Looks up every dashboard view and builds the grid adapter, which draws each ItemInfo's icon
   * and title and leaves the cell untouched for a null entry.
   */
  public final void bindViews(View rootView) {
    messageIcon = rootView.findViewById(R.id.iv_message);
    searchView = rootView.findViewById(R.id.tv_search);
    rootView.findViewById(R.id.view_point_advisory);
    inboundOption = rootView.findViewById(R.id.tv_opt_inboud);

    outboundTodayLayout = rootView.findViewById(R.id.layout_today_outbound);
    outboundTodayCount = rootView.findViewById(R.id.tv_today_outbound_count);

    inboundTodayLayout = rootView.findViewById(R.id.layout_today_inboud);
    inboundTodayCount = rootView.findViewById(R.id.tv_today_inboud_count);

    outboundOption = rootView.findViewById(R.id.tv_opt_outboud);

    inventoryAllLayout = rootView.findViewById(R.id.layout_inventory_all);
    inventoryAllCount = rootView.findViewById(R.id.tv_inventory_all_count);

    demurrageLayout = rootView.findViewById(R.id.layout_inventory_demurrage);
    demurrageCount = rootView.findViewById(R.id.tv_inventory_demurrage_count);

    noticeFailLayout = rootView.findViewById(R.id.layout_notice_fail);
    noticeFailCount = rootView.findViewById(R.id.tv_notice_fail_count);

    complainLayout = rootView.findViewById(R.id.layout_express_complain);
    complainCount = rootView.findViewById(R.id.tv_express_complain_count);

    navigationGrid = rootView.findViewById(R.id.navigation_list);
    navAdapter = new SingleLayoutAdapter<ItemInfo>(getContext(), R.layout.homepage_item_nav_layout, navItems) {
      @Override
      public void convert(ItemViewHolder holder, ItemInfo result, int position) {
        if (result == null) {
          return;
        }
        holder.<ImageView>getView(R.id.iv_cover).setImageResource(result.iconRes);
        holder.setText(R.id.tv_nav, result.title);
      }
    };
    navigationGrid.setAdapter(navAdapter);
    ImageView banner = rootView.findViewById(R.id.banner);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Inflated with a null parent, so the container's layout params are not applied to the root.
    // The nav list is filled before bindViews creates the adapter, so the grid has its entries on
    // first layout.
    View rootView = inflater.inflate(R.layout.home_fragment_station, null);
    initNavItems();
    bindViews(rootView);
    bindClicks();
    return rootView;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Throws ClassCastException if the host is any other activity.
    homeActivity = (HomeActivity) context;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    homeActivity = null;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    needsRefresh = true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      loadFirstPage();
    }
  }

  /**
   * Asynchronous. On success each count is written with toString, so every count field in the
   * response must be non-null. The data version then goes to StationHelper and the version code
   * and path to checkVersion. onError is empty, so after a failure the previous counts stay on
   * screen.
   */
  public void loadFirstPage() {
    ApiClient.getInstance().createService(StationApi.class).getFirstPage().enqueue(new BaseCallback<FirstPageVO>() {
      @Override
      public void onSuccess(FirstPageVO response, String msg, Long timestamp) {
        outboundTodayCount.setText(response.getDayOut().toString());
        inboundTodayCount.setText(response.getDayIn().toString());
        inventoryAllCount.setText(response.getStock().toString());
        demurrageCount.setText(response.getDetentionCount().toString());
        noticeFailCount.setText(response.getNotifyFailCount().toString());
        complainCount.setText(response.getComplaintCount().toString());
        StationHelper.checkBlacklistVersion(response.getDataVer());
        checkVersion(response.getVersionCode(), response.getPath());
      }

      @Override
      public void onError(FirstPageVO response, String errorMsg) {

      }
    });
  }

  /**
   * Prompts only when the server sent both a code and a non-empty path and the local code is
   * non-zero and strictly lower; the int is widened to long for the comparison. Installed 13
   * against server 13 returns, installed 12 against server 13 shows the dialog.
   */
  public final void checkVersion(Long versionCode, String downloadPath) {
    if (versionCode == null || TextUtils.isEmpty(downloadPath)) {
      return;
    }
    int oldVersionCode = DeviceUtils.getAppVersionCode();
    if (oldVersionCode == 0) {
      return;
    }
    if (oldVersionCode >= versionCode) {
      return;
    }
    DialogUtils.showSingleButtonDialog(homeActivity, "", "检测到您的App需要升级，点击确定下载最新客户端", "确定", new DialogUtils.OkCallback() {

      @Override
      public void onOk() {
        // The server path is turned into a full URL by ImageLoader.buildUrl before downloading.
        downloadApk(ImageLoader.buildUrl(downloadPath));
      }
    });
  }

  /**
   * Creates the Download folder under external storage if it is absent and shows a progress
   * dialog. It then streams the response into a file named after the URL's last path segment. A
   * new OkHttpClient wrapped by ProgressHelper reports progress, which is posted to the UI thread
   * through the captured activity.
   */
  public final void downloadApk(String url) {
    final String downloadDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";
    File downloadDir = new File(downloadDirPath);
    if (!downloadDir.exists()) {
      downloadDir.mkdirs();
    }
    DownloadApkDialog dialog = new DownloadApkDialog();
    // setCancelable(false) keeps the dialog open through back presses; after this only its status
    // text changes.
    dialog.setCancelable(false);
    dialog.show(getParentFragmentManager(), "");
    // The callbacks below run on OkHttp's threads and may come after this fragment is detached.
    final HomeActivity activity = homeActivity;
    Request request = new Request.Builder().url(url).build();
    ProgressHelper.addProgressListener(new OkHttpClient(), new ProgressListener() {
      @Override
      public void onProgress(final long bytesReaded, final long totalBytes, final boolean done) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // The ratio is computed in double, for example 512 of 2048 bytes gives 0.25 for
            // formatPercent; integer division would give 0 until the download finished.
            dialog.setStatus(String.format("下载 %s", NumberFormatUtil.formatPercent((double) bytesReaded / totalBytes)));
          }
        });
      }
    }).newCall(request).enqueue(new Callback() {
      @Override
      public void onResponse(Call call, Response response) throws IOException {
        Source source = null;
        BufferedSink sink = null;
        // Set once the file is written; a failing install still reports success
        boolean success = false;
        try {
          // A non-2xx response is turned into an IOException so it reaches the catch and the
          // failure message, the same as a write error.
          if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
          }
          // Takes everything after the last slash, so ".../files/app.apk" is saved as "app.apk"; a
          // URL with no slash gives index 0 and the whole URL is used.
          File apkFile = new File(downloadDirPath, url.substring(url.lastIndexOf("/") + 1));
          if (apkFile.exists()) {
            // An older file of the same name is removed so the write starts from an empty file.
            apkFile.delete();
          }
          sink = Okio.buffer(Okio.sink(apkFile));
          source = response.body().source();
          sink.writeAll(source);
          sink.flush();
          success = true;
          // Called on the OkHttp thread only after the data is flushed, so the installer sees the
          // complete file.
          installApk(apkFile);
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          // Both streams are closed on every path, and the final status is posted whether the body
          // was written or an exception was caught.
          if (sink != null) {
            sink.close();
          }
          if (source != null) {
            source.close();
          }
          final String message = success ? "下载成功，即将安装app" : "下载失败，请稍候再试";
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              dialog.setStatus(message);
            }
          });
        }
      }

      @Override
      public void onFailure(Call call, IOException e) {
        // Called for connection-level failures, where no response arrived; the dialog gets the
        // same failure text as a failed write.
        e.printStackTrace();
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            dialog.setStatus("下载失败，请稍候再试");
          }
        });
      }
    });
  }

  /**
   * On Android N and above a file URI passed to another app is rejected, so the file is shared
   * through the FileProvider with read permission granted. If the provider cannot map the file,
   * the install is skipped without a message. Older releases pass the file URI directly. NEW_TASK
   * is set on both paths.
   */
  public final void installApk(File file) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Uri contentUri = null;
      try {
        contentUri = FileProvider.getUriForFile(homeActivity, "com.dratavia.poststation.fileprovider", file);
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (contentUri == null) {
        return;
      }
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
      startActivity(intent);
    } else {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
      startActivity(intent);
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Reloads when the fragment is shown again, but only while the host's current index is 0 and
    // the view exists, since loadFirstPage writes to the counter views.
    if (homeActivity != null && homeActivity.getCurrentIndex() == 0 && !hidden) {
      if (getView() != null) {
        loadFirstPage();
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Clears the flag before loading, so later resumes do not reload; those rely on
    // onHiddenChanged and onActivityResult.
    if (homeActivity != null && homeActivity.getCurrentIndex() == 0) {
      if (needsRefresh) {
        needsRefresh = false;
        loadFirstPage();
      }
    }
  }
}
