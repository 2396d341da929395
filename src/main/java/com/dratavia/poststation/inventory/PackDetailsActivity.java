/*
 * Shows one parcel's details and its operation timeline, and lets staff edit, check out, or call
 * about it. onCreate reads the id from the launching intent, finds the views and builds the
 * timeline adapter, attaches click handlers, then asks PackApi for the details. Each successful
 * response replaces packDetails and runs bindDetails, which fills the views and rebuilds the
 * shared operations list. A successful checkout or any RESULT_OK return from another screen
 * triggers the same loadDetails and bindDetails path again.
 */
package com.dratavia.poststation.inventory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.dratavia.poststation.api.vo.PackDetails;
import com.dratavia.poststation.api.vo.PackOperationVO;
import com.dratavia.poststation.api.vo.PackVO;
import com.dratavia.poststation.common.ImageActivity;
import com.dratavia.poststation.widget.CircleImageView;
import com.mybase.view.BaseActivity;

import app.net.api.PackApi;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.util.Constants;
import app.util.DialogUtil;
import app.util.VoicePlayer;
import app.util2.DateUtils;
import app.util2.DeviceUtils;
import app.util2.ImageLoader;
import app.util2.PackUtil;
import app.util2.ToastUtil;
import widget.adapter.ItemViewHolder;
import widget.adapter.SingleLayoutAdapter;
import widget.dialog.DialogUtils;
import app.listeners.ViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class PackDetailsActivity extends BaseActivity {
  public String packId;
  public PackDetails packDetails;
  /**
   * The adapter keeps a reference to this exact list, so bindDetails clears and refills it in
   * place; assigning a new list would leave the adapter showing stale rows.
   */
  public ArrayList<PackOperationVO> operations;
  public SingleLayoutAdapter<PackOperationVO> adapter;

  public View backButton;
  public TextView rightButton;
  public CircleImageView brandLogo;
  public TextView brandName;
  public TextView packNo;
  public TextView packStatusError;
  public TextView packStatus;
  public TextView mobile;
  public ImageView callPhoneButton;
  public TextView pickupCode;
  public TextView smsStatus;
  public View smsAbout;
  public TextView doorDelivery;
  public ListView operationList;
  public View bottomLayout;
  public View takeDeliveryButton;

  /**
   * The list is created here, before onCreate, because initViews hands it to the adapter.
   */
  public PackDetailsActivity() {
    operations = new ArrayList<>();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    VoicePlayer.getInstance();
    Intent data = getIntent();
    if (data != null) {
      Bundle bundle = data.getExtras();
      if (bundle != null) {
        // A missing key yields an empty id, which loadDetails then rejects with an error toast
        // instead of making a request.
        packId = bundle.getString("pack_id", "");
      }
    }
    // Views must be found before listeners are attached and before any response reaches
    // bindDetails, hence this order.
    initViews();
    bindListeners();
    loadDetails();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent result) {
    super.onActivityResult(requestCode, resultCode, result);
    // Any request code is accepted here; the edit screen opened with code 1000 is one source, and
    // a successful result reloads the details from the server.
    if (resultCode == Activity.RESULT_OK) {
      loadDetails();
    }
  }

  public final void initViews() {
    setContentView(R.layout.inventory_pack_details_activity);
    backButton = findViewById(R.id.iv_top_back);
    TextView tvTitle = findViewById(R.id.tv_top_title);
    tvTitle.setVisibility(View.VISIBLE);
    tvTitle.setText("包裹详情");
    rightButton = findViewById(R.id.tv_top_right);
    rightButton.setText("编辑");
    brandLogo = findViewById(R.id.iv_brand_logo);
    brandName = findViewById(R.id.tv_brand_name);
    packNo = findViewById(R.id.tv_pack_no);
    packStatus = findViewById(R.id.tv_pack_status);
    packStatusError = findViewById(R.id.tv_pack_status_error);
    mobile = findViewById(R.id.tv_mobile);
    callPhoneButton = findViewById(R.id.iv_call_phone);
    pickupCode = findViewById(R.id.tv_code);
    doorDelivery = findViewById(R.id.tv_door_delivery);
    smsStatus = findViewById(R.id.tv_sms_status);
    smsAbout = findViewById(R.id.tv_sms_about);
    smsAbout.setVisibility(View.INVISIBLE);
    operationList = findViewById(R.id.lv_operation_record);
    // Rows are recycled, so every visibility, text, colour and click handler is set on each call
    // rather than only when a value exists.
    adapter = new SingleLayoutAdapter<PackOperationVO>(this, R.layout.inventory_pack_details_operation_item, operations) {
      @Override
      public void convert(ItemViewHolder holder, final PackOperationVO item, int position) {
        if (item == null) {
          return;
        }
        // The first row gets the selected time point; bindDetails adds entries in the order
        // return, checkout, resubmit, check-in, so the highest of those present is highlighted.
        holder.setSelected(R.id.view_time_point, position == 0);
        holder.setText(R.id.tv_time, DateUtils.formatTime(item.getCreateAt(), "HH:mm"));
        holder.setText(R.id.tv_date, DateUtils.formatTime(item.getCreateAt(), "yyyy-MM-dd"));
        holder.setText(R.id.tv_operation, item.getName());
        holder.setVisible(R.id.tv_photo, !TextUtils.isEmpty(item.getPackPic()));
        // The row's item is captured as final so each photo button opens the image of its own row,
        // with the stored path passed through ImageLoader.buildUrl first.
        holder.setOnClickListener(R.id.tv_photo, new ViewClickListener() {
          @Override
          public void handleClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("image_url", ImageLoader.buildUrl(item.getPackPic()));
            PackDetailsActivity.this.openActivity(ImageActivity.class, bundle);
          }
        });
        holder.setVisible(R.id.tv_face, !TextUtils.isEmpty(item.getFacePic()));
        holder.setOnClickListener(R.id.tv_face, new ViewClickListener() {
          @Override
          public void handleClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("image_url", ImageLoader.buildUrl(item.getFacePic()));
            PackDetailsActivity.this.openActivity(ImageActivity.class, bundle);
          }
        });
        TextView status = holder.getView(R.id.tv_operation_status);
        status.setText(item.getStatus());
        status.setVisibility(TextUtils.isEmpty(item.getStatus()) ? View.GONE : View.VISIBLE);
        TextView failedRemark = holder.getView(R.id.tv_operation_failedRemark);
        failedRemark.setText(String.format("原因：%s", item.getFailedReason()));
        // A non-empty failure reason turns both the reason and the upload status red; otherwise
        // both use grey, so a success status never stays red from a recycled row.
        failedRemark.setTextColor(TextUtils.isEmpty(item.getFailedReason()) ? 0xff999999 : 0xffec1b26);
        status.setTextColor(TextUtils.isEmpty(item.getFailedReason()) ? 0xff999999 : 0xffec1b26);
        failedRemark.setVisibility(TextUtils.isEmpty(item.getFailedReason()) ? View.GONE : View.VISIBLE);
        holder.setVisible(R.id.tv_back_reason, !TextUtils.isEmpty(item.getBackReason()));
        holder.setText(R.id.tv_back_reason, String.format("原因：%s", item.getBackReason()));
      }
    };
    operationList.setAdapter(adapter);

    bottomLayout = findViewById(R.id.layout_bottom);
    takeDeliveryButton = findViewById(R.id.tv_take_delivery);
  }

  public final void bindDetails() {
    if (packDetails == null) {
      return;
    }
    // The checkout bar is shown only for status TYPE_NONE; the same value is the one that can
    // produce the awaiting-checkout or detained label below.
    bottomLayout.setVisibility(packDetails.getStatus().equals(Constants.TYPE_NONE) ? View.VISIBLE : View.GONE);
    // brand
    ImageLoader.load(packDetails.getBrand().getLogo(), brandLogo);
    brandName.setText(packDetails.getBrand().getName());
    // pack no
    packNo.setText(packDetails.getNo());
    // The edit button is hidden once the parcel has been resubmitted or is no longer TYPE_NONE;
    // nothing here makes it visible again, so a reload cannot restore it.
    if (packDetails.getUpdateAt()!=null||!packDetails.getStatus().equals(Constants.TYPE_NONE)){
      rightButton.setVisibility(View.GONE);
    }
    // status
    String status = "";
    String remainDays = "";
    if (packDetails.getStatus().equals(Constants.TYPE_NONE)) {
      // Detained days below 1 or null give the plain awaiting label; for example 3 days instead
      // yields a detained-3-days text shown in the error view below.
      if (packDetails.getDetainedDays()==null||packDetails.getDetainedDays() < 1) {
        status = "待出库";
      } else {
        remainDays = "滞留" + packDetails.getDetainedDays() + "天";
      }
    } else if (packDetails.getStatus().equals(Constants.TYPE_TWO)) {
      status = "已退件";
    }
    // This separate check sets the checked-out label; a status matching none of the three branches
    // leaves an empty label.
    if (packDetails.getStatus().equals(Constants.TYPE_ONE)) {
      status = "已出库";
    }
    // Exactly one of the two status views is visible: the error view when a detained text exists,
    // otherwise the normal one.
    if (!TextUtils.isEmpty(remainDays)) {
      packStatusError.setVisibility(View.VISIBLE);
      packStatus.setVisibility(View.GONE);
      packStatusError.setText(remainDays);
    } else {
      packStatus.setVisibility(View.VISIBLE);
      packStatusError.setVisibility(View.GONE);
      packStatus.setText(status);
    }
    // user info
    mobile.setText(PackUtil.formatPhone(packDetails.getPhone()));
    pickupCode.setText(packDetails.getPickupCode());
    if (packDetails.getSmsStatus().equals(Constants.TYPE_INVALID)) {
      smsStatus.setText("不发送");
    } else {
      // Any value other than TYPE_INVALID is used directly as an index into SEND_STATUS_LABELS,
      // e.g. 2 shows SEND_STATUS_LABELS[2].
      smsStatus.setText(Constants.SEND_STATUS_LABELS[packDetails.getSmsStatus()]);
    }
    // door to door delivery
    if (packDetails.getDoorDelivery() != null && packDetails.getDoorDelivery() == 1) {
      doorDelivery.setVisibility(View.VISIBLE);
      doorDelivery.setText("需派送");
    }
    // operations
    operations.clear();
    if (packDetails.getBackAt() != null) {
      PackOperationVO vo = new PackOperationVO();
      vo.setCreateAt(packDetails.getBackAt());
      vo.setName("快件退回");
      // Upload status is shown only when helpSign is 1: null maps to pending, 1 to success, and
      // any other value to failed.
      if (packDetails.getHelpSign() != null && packDetails.getHelpSign() == 1) {
        vo.setStatus(
            packDetails.getBackStatus() == null ? "待上传" : (packDetails.getBackStatus() == 1 ? "上传成功" : "上传失败"));
      }
      vo.setBackReason(packDetails.getBackReason());
      operations.add(vo);
    }
    if (packDetails.getOutAt() != null) {
      PackOperationVO vo = new PackOperationVO();
      vo.setPackPic(packDetails.getOutPackPic());
      vo.setFacePic(packDetails.getOutFacePic());
      vo.setCreateAt(packDetails.getOutAt());
      // outType 1 labels the entry as a capture-device checkout; null or any other value labels it
      // as an app checkout.
      vo.setName(packDetails.getOutType() != null && packDetails.getOutType() == 1 ? "高拍仪出库" : "APP出库");
      if (packDetails.getHelpSign() != null && packDetails.getHelpSign() == 1) {
        vo.setStatus(
            packDetails.getOutStatus() == null ? "待上传" : (packDetails.getOutStatus() == 1 ? "上传成功" : "上传失败"));
      }
      // The failure reason is filled only when outStatus is exactly 0, so for example outStatus 2
      // shows a failed status with no reason line.
      vo.setFailedReason(packDetails.getOutStatus() != null && packDetails.getOutStatus() == 0 ? packDetails.getOutStatusMsg() : "");
      operations.add(vo);
    }
    if (packDetails.getUpdateAt() != null) {
      PackOperationVO vo = new PackOperationVO();
      vo.setCreateAt(packDetails.getUpdateAt());
      vo.setName("重新提交");
      operations.add(vo);
    }
    if (packDetails.getInAt() != null) {
      PackOperationVO vo = new PackOperationVO();
      vo.setCreateAt(packDetails.getInAt());
      vo.setName("扫描入库");
      if (packDetails.getHelpSign() != null && packDetails.getHelpSign() == 1) {
        vo.setStatus(packDetails.getInStatus() == null ? "待上传" : (packDetails.getInStatus() == 1 ? "上传成功" : "上传失败"));
      }
      vo.setFailedReason(packDetails.getInStatus() != null && packDetails.getInStatus() == 0 ? packDetails.getInStatusMsg() : "");
      operations.add(vo);
    }
    // Rows change only after this call, which tells the adapter the list it holds was rebuilt.
    adapter.notifyDataSetChanged();
  }

  public final void loadDetails() {
    if (TextUtils.isEmpty(packId)) {
      ToastUtil.showToast("参数错误");
      return;
    }
    // The loading dialog is opened here; closing it is not done anywhere in this class.
    DialogUtil.showDialog(this, R.string.dialog_loading);
    ApiClient.getInstance().createService(PackApi.class)
        .getPackDetails(packId)
        .enqueue(new BaseCallback<PackDetails>() {
          @Override
          public void onSuccess(PackDetails data, String msg, Long timestamp) {
            // The response replaces the previous details wholesale before the views are rebound
            // from it.
            packDetails = data;
            bindDetails();
          }

          @Override
          public void onError(PackDetails data, String msg) {
          }
        });
  }

  /**
   * Checkout is sent by parcel number, so packDetails must already hold a loaded response when
   * this runs.
   */
  public final void submitTakeDelivery() {
    DialogUtil.showDialog(this, R.string.dialog_submiting);
    ApiClient.getInstance().createService(PackApi.class)
        .outbound(packDetails.getNo())
        .enqueue(new BaseCallback<List<PackVO>>() {
          @Override
          public void onSuccess(List<PackVO> data, String msg, Long timestamp) {
            ToastUtil.showToast("出库成功");
            VoicePlayer.getInstance().speak("出库成功");
            // After a spoken and shown success message the details are fetched again so the
            // status, bottom bar and timeline reflect the checkout.
            loadDetails();
          }

          @Override
          public void onError(List<PackVO> data, String msg) {
          }
        });
  }

  /**
   * Every view used here is assigned in initViews, which must run first.
   */
  public final void bindListeners() {
    backButton.setOnClickListener(clickListener);
    rightButton.setOnClickListener(clickListener);
    takeDeliveryButton.setOnClickListener(clickListener);
    smsAbout.setOnClickListener(clickListener);
    callPhoneButton.setOnClickListener(clickListener);
  }

  public ViewClickListener clickListener = new ViewClickListener() {
    @Override public void handleClick(View v) {
      switch (v.getId()) {
        case R.id.iv_top_back:
          finish();
          break;
        case R.id.tv_top_right:
          // The edit screen is only opened once details exist; they are passed as a Serializable
          // under the edit activity's simple class name.
          if(packDetails==null){
            return;
          }
          Bundle bundle=new Bundle();
          bundle.putSerializable(PackUpdateActivity.class.getSimpleName(),packDetails);
          openActivityForResult(PackUpdateActivity.class,bundle,1000);
          break;
        case R.id.tv_take_delivery:
          // Checkout goes through a confirmation dialog; the cancel action does nothing and only
          // the confirm action calls submitTakeDelivery.
          DialogUtils.showMessageDialogWithButtons(PackDetailsActivity.this, "", "直接取件出库将没有拍照的底单保留(推荐使用出库仪)，确认直接出库？",
              R.string.dialog_cancel, R.string.dialog_confirm, true, () -> {
              }, () -> {
                submitTakeDelivery();
              });
          break;
        case R.id.iv_call_phone:
          // Calling requires loaded details because the number comes from packDetails rather than
          // from the displayed, formatted text.
          if (packDetails == null) {
            return;
          }
          DeviceUtils.callPhone(PackDetailsActivity.this, packDetails.getPhone());
          break;
      }
    }
  };
}
