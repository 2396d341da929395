/*
 * Shows the logged-in station's details and lets the user open an edit page for them.
 * loadStationDetail fetches the station from StationApi, stores it in the station field and calls
 * showStationInfo to fill the text views. The edit button passes the stored station to
 * StationCompleteActivity for a result, and a RESULT_OK coming back triggers a fresh load. Leaving
 * the page, by the back icon or the system back key, always returns RESULT_OK to the caller.
 */
package com.dratavia.poststation.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.dratavia.poststation.api.vo.Station;
import com.dratavia.poststation.station.StationCompleteActivity;
import com.mybase.view.BaseActivity;

import app.util.DialogUtil;
import app.util.UserSession;
import app.net.api.StationApi;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.util2.AddressUtil;
import app.listeners.ViewClickListener;

public class StationDetailActivity extends BaseActivity {
    public View backButton;
    public TextView titleView, rightButton;
    public TextView accountView, nameView, mobileView, businessHourView, addressView, regionView;
    /**
     * The last station the server returned; null until the first load succeeds, and both the edit
     * button and showStationInfo check for that.
     */
    public Station station;
    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void handleClick(View view) {
            switch (view.getId()) {
                case R.id.iv_top_back:
                    // Routed through onBackPressed rather than finish, so the back icon also sets
                    // RESULT_OK.
                    StationDetailActivity.this.onBackPressed();
                    return;

                case R.id.tv_top_right:
                    // Editing is blocked until the details have loaded, so a null station is never
                    // passed on.
                    if (StationDetailActivity.this.station == null) {
                        return;
                    }
                    Bundle args = new Bundle();
                    // The station is stored under StationCompleteActivity's simple class name as
                    // the key, and 1000 is the request code for the result.
                    args.putSerializable(StationCompleteActivity.class.getSimpleName(), StationDetailActivity.this.station);
                    StationDetailActivity.this.openActivityForResult(StationCompleteActivity.class, args, 1000);
                    return;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindClickListeners();
        loadStationDetail();
    }

    public final void initViews() {
        setContentView(R.layout.station_detail_activity);
        this.backButton = findViewById(R.id.iv_top_back);
        this.titleView = findViewById(R.id.tv_top_title);
        this.rightButton = findViewById(R.id.tv_top_right);
        this.titleView.setText("驿站详情信息");
        this.rightButton.setText("修改");
        this.accountView = findViewById(R.id.tv_station_account);
        this.nameView = findViewById(R.id.tv_station_name);
        this.mobileView = findViewById(R.id.tv_station_mobile);
        this.businessHourView = findViewById(R.id.tv_station_business_hour);
        this.addressView = findViewById(R.id.tv_station_address);
        this.regionView = findViewById(R.id.tv_station_region);
    }

    public final void bindClickListeners() {
        this.backButton.setOnClickListener(this.clickListener);
        this.rightButton.setOnClickListener(this.clickListener);
    }

    public final void loadStationDetail() {
        DialogUtil.showDialog(this, R.string.dialog_loading);
        ApiClient.getInstance().createService(StationApi.class).getStation()
                .enqueue(new BaseCallback<Station>() {
                    @Override
                    public void onError(Station data, String error) {}

                    @Override
                    public void onSuccess(Station data, String msg, Long timestamp) {
                        // Stored before display so the edit button can later pass this same object
                        // on.
                        StationDetailActivity.this.station = data;
                        StationDetailActivity.this.showStationInfo();
                    }
                });
    }

    public final void showStationInfo() {
        if (this.station == null) {
            return;
        }
        // The account line comes from the session username, not from the station object.
        this.accountView.setText(UserSession.getInstance().getUsername(this));
        this.nameView.setText(this.station.getName());
        this.mobileView.setText(this.station.getPhone());
        // Opening hours are joined with a tilde, so a start of 08:00 and an end of 20:00 show as
        // 08:00~20:00.
        this.businessHourView.setText(this.station.getOpeningStart() + "~" + this.station.getOpeningEnd());
        // The region line is built from the whole station by AddressUtil, while the street address
        // below is shown as stored.
        this.regionView.setText(AddressUtil.formatAddress(this.station));
        this.addressView.setText(this.station.getAddr());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload whenever a started page reports RESULT_OK
        if (resultCode == RESULT_OK) {
            loadStationDetail();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed, so the result is in place when the page closes.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
