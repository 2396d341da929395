/*
 * An Android screen for filling in a new station's name, phone, opening hours, location and
 * detailed address, or for editing an existing station's details, which it then sends to the
 * server. On creation it builds the views, attaches one shared click listener, reads an optional
 * Station from the launching Intent to pre-fill the form, and prepares an AMap location client.
 * The time-picker callback writes the opening-hour strings into fields, and the location callback
 * writes district, street and coordinates into fields. submitStation validates those fields and
 * sends a complete request when no Station was passed in, or an edit request otherwise.
 */
package com.dratavia.poststation.station;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dratavia.poststation.R;
import com.dratavia.poststation.api.dto.CompleteStationDTO;
import com.dratavia.poststation.api.dto.EditStationDTO;
import com.dratavia.poststation.api.vo.Station;
import com.dratavia.poststation.common.CheckPermissionsActivity;

import app.net.api.StationApi;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.util.DialogUtil;
import app.ui.timepicker.TimePickerDialog;
import app.util2.AddressUtil;
import app.util2.KeyboardUtil;
import app.util2.PatternValidator;
import app.util2.ToastUtil;
import app.listeners.ViewClickListener;
import app.logging.DebugLog;
import widget.dialog.DialogUtils;

public class StationCompleteActivity extends CheckPermissionsActivity {

    public TextView titleText;
    public EditText stationNameInput;//驿站名称
    public EditText phoneInput; //联系方式
    /**
     * Set by the time picker or copied from the loaded station. They are passed back to the picker
     * so it opens at the current choice, and an empty or null value blocks submission.
     */
    public String openingStart, openingEnd; //营业开始、结束时间
    public TextView openingHoursText; //营业开始、结束时间
    public TextView selectTimeText;
    public TextView areaText;
    public TextView selectAreaText;
    public EditText addressInput; //地址
    public Button saveButton;
    public TimePickerDialog timeSelector;

    /**
     * Non-null only when the Intent carried a Station. It switches the screen into edit mode for
     * both pre-filling and submission.
     */
    public Station station;

    /**
     * These four values are filled either from the passed-in Station or from a successful location
     * fix. Submission requires district and both coordinates, but not street.
     */
    public String district; //区域编码
    public String street; //街道
    /**
     * Boxed Doubles, so null can mean that no position is known yet.
     */
    public Double longitude;//经度
    public Double latitude;//纬度

    //声明AMapLocationClient类对象
    public AMapLocationClient locationClient = null;
    //声明mLocationOption对象
    public AMapLocationClientOption locationOption = null;

    /**
     * One listener serves all four clickable views and dispatches on the view id. Ids not listed
     * fall through and are ignored.
     */
    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void handleClick(View view) {
            switch (view.getId()) {
                case R.id.iv_top_back:
                    finish();
                    break;
                case R.id.tv_select_time:
                    //选择营业时间
                    timeSelector.show(getSupportFragmentManager(), "businessSelector", openingStart, openingEnd);
                    break;
                case R.id.tv_select_area:
                    // getCurrentFocus can be null when nothing has focus, so the keyboard is
                    // hidden only when a focused view exists.
                    if (getCurrentFocus() != null)
                        KeyboardUtil.hideKeyboard(getCurrentFocus().getWindowToken(), StationCompleteActivity.this);

                    //选择驿站位置
                    DialogUtil.showDialog(StationCompleteActivity.this, R.string.dialog_location);
                    //开始定位
                    restartLocation();
                    break;
                case R.id.btn_save:
                    if (getCurrentFocus() != null)
                        KeyboardUtil.hideKeyboard(getCurrentFocus().getWindowToken(), StationCompleteActivity.this);

                    //提交完善的信息
                    submitStation();
                    break;
            }
        }
    };

    /**
     * Forwards every location callback to onLocationResult.
     */
    public AMapLocationListener locationListener = location -> onLocationResult(location);

    private void setOpeningHours(String startTime, String endTime) {
        // A start value of "-1" is treated as a failed selection: a toast is shown and the
        // previous times are kept. endTime is not checked.
        if ("-1".equals(startTime)) {
            ToastUtil.showToast("时间选择有误");
            return;
        }
        this.openingStart = startTime;
        this.openingEnd = endTime;
        // For example, "08:00" and "20:00" are shown as "08:00~20:00".
        openingHoursText.setText(startTime + "~" + endTime);
    }

    private void onLocationResult(AMapLocation aMapLocation) {
        DialogUtil.dismissDialog();

        if (aMapLocation != null) {
            // An error code of 0 means the fix succeeded. Any other code only shows the detail and
            // the code, so a location stored earlier stays in place.
            if (aMapLocation.getErrorCode() == 0) {
                this.longitude = aMapLocation.getLongitude();
                this.latitude = aMapLocation.getLatitude();

                // The adcode returned by AMap is stored as the district code that is later
                // submitted.
                this.district = aMapLocation.getAdCode();
                this.street = aMapLocation.getStreet();
                areaText.setText(AddressUtil.formatLocation(aMapLocation));
            } else {
                ToastUtil.showToast("定位失败,"+ aMapLocation.getLocationDetail() + ",错误码:" + aMapLocation.getErrorCode());
            }
        } else {
            ToastUtil.showToast("定位失败,请确认手机是否打开定位");
            DebugLog.debugError("LOCATION#", "定位失败");
        }
    }

    public final void restartLocation() {
        // Does nothing before initLocation or after releaseLocation has nulled both objects.
        if (this.locationClient != null && this.locationOption != null) {
            // Stopping first and re-applying the option lets repeated taps start a fresh single
            // fix.
            this.locationClient.stopLocation();//停止定位

            this.locationClient.setLocationOption(this.locationOption);//给定位客户端对象设置定位参数

            this.locationClient.startLocation();//启动定位
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: bindClickListeners uses the views and the picker created in initViews,
        // and fillStationInfo needs the station read by loadStationFromIntent.
        super.onCreate(savedInstanceState);

        //初始化控件
        initViews();
        //对控件设置点击监听
        bindClickListeners();

        //从Intent中获取驿站信息
        loadStationFromIntent();
        //填充驿站信息
        fillStationInfo();

        //初始化定位相关操作
        initLocation();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the location client when the screen is destroyed.
        releaseLocation();
    }

    //提交完善的驿站信息
    public final void submitStation() {
        // The checks run in order. The first one that fails shows a toast and returns, so no
        // request is sent.
        String stationName = stationNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(stationName)) {
            ToastUtil.showToast("请输入驿站名称");
            return;
        }

        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入联系人手机号码");
            return;
        }
        if (!PatternValidator.isPhone(phone)) {
            ToastUtil.showToast("请输入正确手机号码");
            return;
        }

        if (TextUtils.isEmpty(openingStart) || TextUtils.isEmpty(openingEnd)) {
            ToastUtil.showToast("选择营业时间");
            return;
        }

        if (TextUtils.isEmpty(this.district) || longitude == null || latitude == null) {
            ToastUtil.showToast("请点击定位获取省市区街道信息，并确保打开定位");
            return;
        }

        String addr = addressInput.getText().toString().trim();
        if (TextUtils.isEmpty(addr)) {
            ToastUtil.showToast("请填写详细地址");
            return;
        }

        // A null station means a new station is being completed, and anything else means an edit.
        // Both DTOs receive the same nine values.
        if (this.station == null) {
            //完善驿站信息
            CompleteStationDTO dto = new CompleteStationDTO();
            dto.setName(stationName);
            dto.setAddr(addr);
            dto.setPhone(phone);
            dto.setOpeningStart(openingStart);
            dto.setOpeningEnd(openingEnd);
            dto.setDistrict(district);
            dto.setStreet(street);
            dto.setLongitude(longitude);
            dto.setLatitude(latitude);
            DialogUtil.showDialog(this, R.string.dialog_submiting);
            ApiClient.getInstance().createService(StationApi.class).completeStationInfo(dto).enqueue(new BaseCallback<Void>() {
                @Override
                public void onSuccess(Void data, String message, Long timestamp) {
                    // On creation success, a one-button dialog is shown and the screen closes only
                    // when the user confirms.
                    DialogUtils.showSingleButtonDialog(StationCompleteActivity.this, "", "提交成功，请等待审核！", "确定", () -> finishActivity());
                }

                @Override
                public void onError(Void data, String msg) {

                }
            });
        } else {
            //编辑驿站详细信息
            EditStationDTO dto = new EditStationDTO();
            dto.setName(stationName);
            dto.setAddr(addr);
            dto.setPhone(phone);
            dto.setOpeningStart(openingStart);
            dto.setOpeningEnd(openingEnd);
            dto.setDistrict(district);
            dto.setStreet(street);
            dto.setLongitude(longitude);
            dto.setLatitude(latitude);
            DialogUtil.showDialog(this, R.string.dialog_submiting);
            ApiClient.getInstance().createService(StationApi.class).editStation(dto).enqueue(new BaseCallback<Void>() {
                @Override
                public void onSuccess(Void data, String message, Long timestamp) {
                    ToastUtil.showToast("编辑驿站信息成功！");

                    // RESULT_OK tells the launching screen that the edit was saved before this
                    // screen closes.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(Void data, String msg) {

                }
            });
        }
    }

    private void finishActivity() {
        finish();
    }

    public final void releaseLocation() {
        if (this.locationClient != null) {
            // Both references are nulled after destroying the client, so a later restartLocation
            // does nothing.
            this.locationClient.onDestroy();
            this.locationClient = null;
            this.locationOption = null;
        }
    }

    /**
     * Builds options for a single, high-accuracy fix that includes address details, with a 30000
     * ms network timeout and caching and sensors turned off. setLocationProtocol is a static call,
     * so it applies at class level rather than to this option object.
     */
    public final AMapLocationClientOption createLocationOption() {
        AMapLocationClientOption locationOption = new AMapLocationClientOption();

        //设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //设置是否优先返回GPS定位结果
        locationOption.setGpsFirst(false);

        //设置网络请求超时时间
        locationOption.setHttpTimeOut(30000);

        //设置连续定位的定位间隔
        locationOption.setInterval(2000);

        //设置是否返回地址信息
        locationOption.setNeedAddress(true);

        //设置是否单次定位
        locationOption.setOnceLocation(true);

        //设置是否获取最新的定位结果
        locationOption.setOnceLocationLatest(true);

        //设置逆地理访问协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);

        //设置是否使用传感器
        locationOption.setSensorEnable(false);

        //设置是否开启wifi扫描
        locationOption.setWifiScan(true);

        //设置是否开启定位缓存
        locationOption.setLocationCacheEnable(false);

        //设置逆地理信息的语言
        locationOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);

        return locationOption;
    }

    public final void loadStationFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The Station is read from the extras under the key "StationCompleteActivity", the
                // simple name of this class.
                this.station = (Station) bundle.getSerializable(StationCompleteActivity.class.getSimpleName());
                if (this.station != null) {
                    this.district = station.getDistrict();
                    this.street = station.getStreet();
                    // Longitude comes from x and latitude from y. If the point is null, both stay
                    // null and the user must locate before submitting.
                    if (station.getP() != null) {
                        this.longitude = station.getP().getX();
                        this.latitude = station.getP().getY();
                    }
                }
            }
        }
    }

    /**
     * 驿站信息显示填充
     */
    public final void fillStationInfo() {
        // In create mode the title and empty inputs set by initViews are left unchanged.
        if (this.station == null) {
            return;
        }

        this.titleText.setText("编辑驿站详细信息");

        this.stationNameInput.setText(station.getName());
        this.phoneInput.setText(station.getPhone());

        // Copying the loaded times into the fields lets an edit be submitted without reopening the
        // picker.
        this.openingStart = station.getOpeningStart();
        this.openingEnd = station.getOpeningEnd();
        this.openingHoursText.setText(station.getOpeningStart() + "~" + station.getOpeningEnd());

        this.addressInput.setText(station.getAddr());
        // Shows the stored address until a new location fix replaces it with the formatted
        // location.
        this.areaText.setText(AddressUtil.formatAddress(station));
    }


    public final void bindClickListeners() {
        findViewById(R.id.iv_top_back).setOnClickListener(clickListener);
        selectTimeText.setOnClickListener(clickListener);
        selectAreaText.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);

        //选择时间回调
        timeSelector.setListener((start, end) -> {
            setOpeningHours(start, end);
        });
    }

    public final void initLocation() {
        // The application context is used so the client is not tied to this Activity instance.
        this.locationClient = new AMapLocationClient(getApplicationContext());
        this.locationOption = createLocationOption();

        this.locationClient.setLocationOption(this.locationOption);
        // The listener is attached once here, and restartLocation only stops and starts the
        // client.
        this.locationClient.setLocationListener(this.locationListener);
    }

    /**
     * 初始化控件
     */
    public final void initViews() {
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.station_complete_activity);

        this.titleText = this.findViewById(R.id.tv_top_title);
        this.titleText.setText("完善驿站信息");

        this.stationNameInput = findViewById(R.id.et_station);
        this.phoneInput = findViewById(R.id.et_mobile);

        this.openingHoursText = findViewById(R.id.tv_time);
        this.selectTimeText = findViewById(R.id.tv_select_time);

        this.areaText = findViewById(R.id.tv_area);
        this.selectAreaText = findViewById(R.id.tv_select_area);

        this.addressInput = findViewById(R.id.et_address);
        this.saveButton = findViewById(R.id.btn_save);

        // The picker must exist before bindClickListeners attaches its callback.
        timeSelector = new TimePickerDialog(this);
    }
}
