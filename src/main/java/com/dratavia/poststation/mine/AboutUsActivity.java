/*
 * Shows a static about page with a title, the app version read from DeviceUtils, and two text
 * links that each open an in-app web page. onCreate runs initViews before bindClickListeners,
 * because the latter uses the view fields that initViews assigns. One shared listener dispatches
 * clicks by view ID. The back icon finishes the activity. Each link passes a URL from ServerUrls
 * and a string resource, used as the page title, to openWebPage.
 */
package com.dratavia.poststation.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.dratavia.poststation.common.CommonWebActivity;
import com.mybase.view.BaseActivity;

import app.config.ServerUrls;
import app.util2.DeviceUtils;
import app.listeners.ViewClickListener;

public class AboutUsActivity extends BaseActivity {
    public TextView versionView, titleView;
    public View backButton, appUseStatementView, businessCooperationView;
    /**
     * Shared by all three clickable views; an ID not listed in the switch falls through and does
     * nothing.
     */
    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void handleClick(View view) {
            switch (view.getId()) {
                case R.id.iv_top_back:
                    AboutUsActivity.this.finish();
                    return;

                case R.id.tv_business_cooperation_agreement:
                    AboutUsActivity.this.openWebPage(ServerUrls.cooperationAgreementUrl, AboutUsActivity.this
                            .getString(R.string.business_cooperation_agreement));
                    return;

                case R.id.tv_app_use_statement:
                    AboutUsActivity.this.openWebPage(ServerUrls.serviceProtocolUrl, AboutUsActivity.this
                            .getString(R.string.app_use_statement));
                    return;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindClickListeners();
    }

    public final void initViews() {
        setContentView(R.layout.about_us_activity);
        // Kept in a field because bindClickListeners attaches the listener to it later.
        this.backButton = findViewById(R.id.iv_top_back);
        this.titleView = findViewById(R.id.tv_top_title);
        this.titleView.setText("关于示例快递站");
        this.appUseStatementView = findViewById(R.id.tv_app_use_statement);
        this.businessCooperationView = findViewById(R.id.tv_business_cooperation_agreement);
        this.versionView = findViewById(R.id.tv_version);
        // Prefixes the version name with "V", so a version name of 1.2.0 is shown as V1.2.0.
        this.versionView.setText(String.format("V%s", DeviceUtils.getAppVersionName()));
    }

    public final void bindClickListeners() {
        this.backButton.setOnClickListener(this.clickListener);
        this.businessCooperationView.setOnClickListener(this.clickListener);
        this.appUseStatementView.setOnClickListener(this.clickListener);
    }

    /**
     * Packs the URL under "web_url" and the title under "title", then starts CommonWebActivity
     * with that bundle through BaseActivity.openActivity.
     */
    public final void openWebPage(String url, String title) {
        Bundle args = new Bundle();
        args.putString("web_url", url);
        args.putString("title", title);
        openActivity(CommonWebActivity.class, args);
    }
}
