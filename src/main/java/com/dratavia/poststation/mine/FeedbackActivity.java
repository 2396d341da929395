/*
 * Collects a feedback message, its category and a contact phone, validates them, and submits them
 * through StationApi. A TextWatcher keeps a count of typed characters beside the content box as
 * the user edits. submitFeedback checks the content and then the phone, stopping at the first
 * failure with a toast. It then maps the checked radio button to a numeric type, fills an
 * AddStationAdviseDTO and sends it. On success the activity finishes.
 */
package com.dratavia.poststation.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.dratavia.poststation.api.dto.AddStationAdviseDTO;
import com.mybase.view.BaseActivity;

import app.util.DialogUtil;
import app.net.api.StationApi;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.util2.PatternValidator;
import app.util2.ToastUtil;
import app.listeners.ViewClickListener;

public class FeedbackActivity extends BaseActivity {
    public RadioGroup feedbackTypeGroup;
    public TextView titleView;
    public EditText contentEdit, phoneEdit;
    public TextView contentCountView;
    /**
     * Handles only the back icon and the submit button; other IDs are ignored.
     */
    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void handleClick(View view) {
            switch (view.getId()) {
                case R.id.iv_top_back:
                    FeedbackActivity.this.finish();
                    return;

                case R.id.btn_sumbmit:
                    FeedbackActivity.this.submitFeedback();
                    return;
            }
        }
    };
    public TextWatcher contentWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, so the count follows typing, deleting and pasting.
            // String.length counts UTF-16 code units, so four Chinese characters count as 4.
            FeedbackActivity.this.contentCountView.setText(String.format("%d/", FeedbackActivity.this.contentEdit.getText().toString().length()));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindClickListeners();
    }

    public final void initViews() {
        setContentView(R.layout.feedback_activity);
        this.titleView = findViewById(R.id.tv_top_title);
        this.titleView.setText("意见与反馈");
        this.feedbackTypeGroup = findViewById(R.id.rg_feedback_type);
        this.contentEdit = findViewById(R.id.et_content);
        this.contentCountView = findViewById(R.id.tv_content_count);
        this.phoneEdit = findViewById(R.id.et_mobile);
    }

    public final void bindClickListeners() {
        findViewById(R.id.iv_top_back).setOnClickListener(this.clickListener);
        findViewById(R.id.btn_sumbmit).setOnClickListener(this.clickListener);
        // Attached after initViews, so contentEdit and contentCountView exist when the first edit
        // arrives.
        this.contentEdit.addTextChangedListener(this.contentWatcher);
    }

    public final void submitFeedback() {
        String content = this.contentEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast("请输入您要反馈的内容");
            // Focus returns to the content box so the user can type straight away.
            this.contentEdit.requestFocus();
            return;
        }
        // Content is not trimmed, so spaces count toward the 5-character minimum: "abcd" fails and
        // "abcd " passes.
        if (content.length() < 5) {
            ToastUtil.showToast("请最少输入5个字的反馈内容");
            this.contentEdit.requestFocus();

            return;
        }
        String phone = this.phoneEdit.getText().toString();
        // A contact phone is required and must satisfy PatternValidator.isPhone; unlike the
        // content errors, focus is not moved here.
        if (TextUtils.isEmpty(phone) || !PatternValidator.isPhone(phone)) {
            ToastUtil.showToast("请输入正确手机号码");

            return;
        }
        // 0 = problem report, 1 = any other feedback type
        int type = (this.feedbackTypeGroup.getCheckedRadioButtonId() == R.id.rb_feedback_type_problem) ? 0 : 1;
        // Shown only after every check has passed, just before the request is built and sent.
        DialogUtil.showDialog(this, R.string.dialog_submiting);
        AddStationAdviseDTO dto = new AddStationAdviseDTO();
        dto.setContent(content);
        dto.setPhone(phone);
        dto.setType(type);
        ApiClient.getInstance().createService(StationApi.class).submitFeedback(dto)
                .enqueue(new BaseCallback<Object>()
                {
                    @Override
                    public void onError(Object data, String errMsg) {}

                    @Override
                    public void onSuccess(Object data, String msg, Long timestamp) {
                        ToastUtil.showToast("反馈成功");
                        // Finishing only on success leaves the typed text on screen if the request
                        // fails.
                        FeedbackActivity.this.finish();
                    }
                });
    }
}
