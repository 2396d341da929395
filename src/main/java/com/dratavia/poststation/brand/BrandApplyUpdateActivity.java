/*
 * Edit form for one brand's entry: a courier phone, a help-sign switch and a switch choosing whose
 * phone number appears in pickup SMS. onCreate reads the BrandVO passed under BrandVO's class
 * name, prefills the form from its entry and attaches listeners. Confirm validates the form and
 * builds an EditBrandEntryDTO from it and the brand key. On success it shows a one-button dialog
 * whose action sets RESULT_OK and finishes, which makes the detail screen reload.
 */
package com.dratavia.poststation.brand;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.dratavia.poststation.api.dto.EditBrandEntryDTO;
import com.dratavia.poststation.api.vo.BrandEntryVO;
import com.dratavia.poststation.api.vo.BrandVO;
import com.mybase.view.BaseActivity;

import widget.dialog.DialogUtils;
import app.listeners.ViewClickListener;
import app.util2.ValidationUtils;
import app.net.api.BrandApi;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.util.DialogUtil;

public class BrandApplyUpdateActivity extends BaseActivity {

    public EditText courierPhoneEdit;
    public Switch helpSignSwitch;
    public Switch useCourierPhoneSwitch;
    public TextView useCourierPhoneTip;
    public Button confirmButton;

    /**
     * Must be non-null, with a non-null entry, before initViews, which reads both without checks.
     */
    public BrandVO brand = null;

    public final ViewClickListener clickListener = new ViewClickListener() {
        @Override
        @SuppressLint("NonConstantResourceId")
        public void handleClick(View v) {
            switch (v.getId()) {

                case R.id.iv_top_back: finish(); break;
                // 修改品牌入驻信息
                case R.id.btn_confirm: if (isFormValid())  {
                    String courierPhone = courierPhoneEdit.getText().toString().trim();
                    // Checked switches map to 1 and unchecked to 0, the values submitEdit
                    // documents.
                    Integer smsUseCourierPhone = (useCourierPhoneSwitch.isChecked() ? 1 : 0);
                    Integer helpSign = (helpSignSwitch.isChecked() ? 1 : 0);

                    submitEdit(courierPhone, smsUseCourierPhone, helpSign);
                } break;
            }
        }
    };

    /**
     * 手机号开关状态变化监听器
     * @param compoundButton 被单击按钮
     * @param selected True or False
     */
    private void togglePhoneTip(CompoundButton compoundButton, boolean selected) {
        if (selected) {
            useCourierPhoneTip.setText("取货短信中使用快递员手机号");
        } else {
            useCourierPhoneTip.setText("取货短信中使用驿站手机号");
        }
    }

    public final boolean isFormValid() {
        // The phone is checked when the courier-phone switch is on, even if blank, or whenever
        // something was typed. Example: switch off with an empty field returns true; switch off
        // with an invalid number returns false.
        if (useCourierPhoneSwitch.isChecked() || !TextUtils.isEmpty(courierPhoneEdit.getText().toString().trim())) {
            String courierPhone = courierPhoneEdit.getText().toString().trim();
            if (!ValidationUtils.isValidPhone(courierPhone)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 向服务端提交编辑后的品牌入驻信息
     * @param courierPhone 快递员手机号
     * @param smsUseCourierPhone 短信中是否使用快递员手机号：1-是，0-否
     * @param helpSign 代签开关：1-已开通，0-未开通
     */
    public final void submitEdit(String courierPhone, Integer smsUseCourierPhone, Integer helpSign) {

        EditBrandEntryDTO brandEntryDTO = new EditBrandEntryDTO();
        brandEntryDTO.setBrandKey(brand.getKey());
        brandEntryDTO.setCourierPhone(courierPhone);
        brandEntryDTO.setHelpSign(helpSign);
        brandEntryDTO.setSmsUseCourierPhone(smsUseCourierPhone);

        // A progress dialog is shown before the request is queued.
        DialogUtil.showDialog(BrandApplyUpdateActivity.this, R.string.dialog_submiting);
        ApiClient.getInstance().createService(BrandApi.class)
                .editBrand(brandEntryDTO)
                .enqueue(new BaseCallback<BrandEntryVO>() {
                    @Override
                    public void onSuccess(BrandEntryVO brandEntryVO, String messageInfo, Long timestamp) {
                        // setResult and finish run only from the dialog button's action, not as
                        // soon as the response arrives.
                        DialogUtils.showSingleButtonDialog(BrandApplyUpdateActivity.this,
                                "", "入驻信息编辑成功", "确定", () -> {
                                    setResult(RESULT_OK);
                                    finish();
                                });
                    }

                    @Override
                    public void onError(BrandEntryVO object, String errorMessage) {

                    }
                });
    }

    public final void bindListeners() {
        findViewById(R.id.iv_top_back).setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        // initViews sets the switches before this listener is attached, so the prefilled state
        // does not trigger togglePhoneTip.
        useCourierPhoneSwitch.setOnCheckedChangeListener((compoundButton, selected) -> togglePhoneTip(compoundButton, selected));
    }

    public final void initViews() {
        useCourierPhoneTip = findViewById(R.id.tv_useCourierPhone_tip);
        courierPhoneEdit = findViewById(R.id.et_mobile);
        helpSignSwitch = findViewById(R.id.switch_sign);
        useCourierPhoneSwitch = findViewById(R.id.switch_useCourierPhone);

        // A null flag counts as off; only the value 1 turns a switch on.
        helpSignSwitch.setChecked(brand.getEntry().getHelpSign() != null && brand.getEntry().getHelpSign().equals(1));
        useCourierPhoneSwitch.setChecked(brand.getEntry().getSmsUseCourierPhone() != null && brand.getEntry().getSmsUseCourierPhone().equals(1));
        TextView title = findViewById(R.id.tv_top_title);
        title.setText(brand.getName() + "入驻编辑");
        courierPhoneEdit.setText(brand.getEntry().getCourierPhone());
        confirmButton = findViewById(R.id.btn_confirm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brand_apply_layout);
        Intent intent = getIntent();
        brand = (BrandVO)intent.getSerializableExtra(BrandVO.class.getName());
        // initViews reads brand and assigns confirmButton, so it must follow the extra read and
        // precede bindListeners.
        initViews();
        bindListeners();
    }
}
