/*
 * Form for adding a special customer: a name, a mobile number, and a type picked from
 * Constants.STOCK_ACTION_LABELS through a SelectDialog. The picked position is sent as the type,
 * so it must stay a valid index into that same array, which BlacklistActivity uses to show the
 * label. After a successful server call the screen returns RESULT_OK, which its caller uses to
 * reload the list.
 */
package com.dratavia.poststation.station;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.dratavia.poststation.api.dto.AddBlacklistDTO;
import com.mybase.view.BaseActivity;

import app.util.Constants;
import app.util.DialogUtil;
import app.ui.dialog.SelectDialog;
import app.net.api.StationApi;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.util2.KeyboardUtil;
import app.util2.PatternValidator;
import app.util2.ToastUtil;
import app.listeners.ViewClickListener;

import java.util.Arrays;

/**
 * 邮站管理 - 特殊客户管理 - 添加特殊客户
 */
public class AddBlacklistActivity extends BaseActivity {

    public TextView titleView;
    public EditText nameInput;
    public EditText phoneInput;
    public TextView typeText;
    public TextView typeSelectButton;
    public Button saveButton;

    /**
     * Built in initViews, and bindListeners attaches its item listener, so initViews must run
     * first.
     */
    public SelectDialog<String> typeDialog;

    /**
     * Boxed so that null can mean no type chosen yet. submitBlacklist refuses to send until a
     * selection sets it.
     */
    public Integer typeIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        bindListeners();
    }

    public final void initViews() {
        setContentView(R.layout.station_add_blacklist_activity);
        titleView = findViewById(R.id.tv_top_title);
        titleView.setText("添加特殊客户");
        nameInput = findViewById(R.id.et_blacklist_name);
        phoneInput = findViewById(R.id.et_mobile);
        typeText = findViewById(R.id.tv_blacklist_type);
        typeSelectButton = findViewById(R.id.tv_blacklist_type_select);
        saveButton = findViewById(R.id.btn_save);

        SelectDialog.Params params = new SelectDialog.Params<String>();
        params.setItems(Arrays.asList(Constants.STOCK_ACTION_LABELS));
        params.setTitle("请选择特殊客户类型");
        typeDialog = params.build();
    }


    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void handleClick(View v) {
            switch (v.getId()) {
                case R.id.btn_save:
                    // Hides the soft keyboard only when some view holds focus, because the window
                    // token comes from that view.
                    if (getCurrentFocus() != null)
                        KeyboardUtil.hideKeyboard(getCurrentFocus().getWindowToken(), AddBlacklistActivity.this);
                    submitBlacklist();
                    break;
                case R.id.tv_blacklist_type_select:
                    typeDialog.show(getSupportFragmentManager(), "SelectDialog");
                    break;
                case R.id.iv_top_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    public final void bindListeners() {
        findViewById(R.id.iv_top_back).setOnClickListener(clickListener);
        typeSelectButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);

        // Each pick from the dialog goes through selectType, which is the only place typeIndex is
        // set.
        typeDialog.setItemListener(index -> selectType(index));
    }

    /**
     * Keeps the position and shows its label. Choosing the second entry stores 1.
     */
    private void selectType(int index) {
        typeIndex = index;
        typeText.setText(Constants.STOCK_ACTION_LABELS[index]);
    }

    /**
     * Checks run in this order: name, phone presence, phone format, type. The first failure shows
     * its toast and stops, so each tap reports only one problem.
     */
    public final void submitBlacklist() {
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast("请输入特殊客户名称");
            return;
        }

        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入特殊客户手机号码");
            return;
        } else if (!PatternValidator.isPhone(phone)) {
            ToastUtil.showToast("请输入正确手机号码");
            return;
        }

        if (typeIndex == null) {
            ToastUtil.showToast("请选择特殊客户类型");
            return;
        }

        AddBlacklistDTO dto = new AddBlacklistDTO();
        dto.setName(name);
        dto.setPhone(phone);
        dto.setType(typeIndex);
        // The submitting dialog is shown just before the request is queued.
        DialogUtil.showDialog(this, R.string.dialog_submiting);

        ApiClient.getInstance()
                .createService(StationApi.class)
                .addBlacklist(dto)
                .enqueue(new BaseCallback<Object>() {
                    @Override
                    public void onSuccess(Object data, String message, Long timestamp) {
                        ToastUtil.showToast("添加特殊客户成功");
                        // RESULT_OK tells BlacklistActivity.onActivityResult to reload the list.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(Object data, String message) {

                    }
                });
    }
}
