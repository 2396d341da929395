/*
 * Lets the user correct a package's courier brand and recipient phone number and submit the
 * change. onCreate reads the PackDetails passed in the intent extras and its brandKey, builds the
 * views, binds clicks and fills the fields. brandKey is the shared state: the brand picker updates
 * it and submitPhone sends it. The brand list is fetched on first need and cached in brandList;
 * submitting goes through a confirmation dialog, then phone validation, then the edit request, and
 * success returns RESULT_OK and closes the screen.
 */
package com.dratavia.poststation.inventory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.dratavia.poststation.api.dto.EditPackDTO;
import com.dratavia.poststation.api.vo.Brand;
import com.dratavia.poststation.api.vo.PackDetails;
import com.dratavia.poststation.widget.ClearEditText;
import com.mybase.view.BaseActivity;

import widget.dialog.DialogUtils;
import app.listeners.ViewClickListener;
import app.util.DialogUtil;
import app.inventory.dialog.SelectBrandDialog;
import app.net.api.BrandApi;
import app.net.api.PackApi;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.util2.ImageLoader;
import app.util2.PatternValidator;
import app.util2.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PackUpdateActivity extends BaseActivity {

    public TextView packNoView, tv_brand_name;
    public ClearEditText phoneEdit;
    public ImageView iv_brand_logo;
    public ArrayList<Brand> brandList = new ArrayList<>();
    public SelectBrandDialog brandDialog;
    public PackDetails packDetails;
    /**
     * Key of the chosen brand: it starts as the pack's own key and changes only when a different
     * brand is picked.
     */
    public String brandKey = "";

    public ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public void handleClick(View v) {
            switch (v.getId()) {
                case R.id.iv_right_arrow:
                case R.id.tv_brand_name:
                case R.id.iv_brand_logo:
                    // Brands are fetched from the server only while the cached list is empty; once
                    // loaded, later taps reuse it.
                    if (brandList.size() > 0) {
                        displayBrandDialog(brandList);
                    } else {
                        loadBrands();
                    }
                    break;

                case R.id.btn_sumbmit:
                    // The first action, cancel, does nothing; only confirming goes on to
                    // validation and submission.
                    DialogUtils.showMessageDialogWithButtons(PackUpdateActivity.this, "",
                            "请仔细核对快递品牌和手机号，每个包裹只能进行一次编辑，是否已经核实无误并提交？", R.string.dialog_cancel, R.string.dialog_confirm, true, () -> {
                            }, () -> {
                                // 重新提交
                                confirmSubmit();
                            });
                    break;

                case R.id.iv_top_back:
                    finish();
                    break;
            }
        }

        private void confirmSubmit() {
            submitPhone();
        }
    };

    /**
     * Ignores a null entry and a re-pick of the current brand; otherwise updates brandKey, the
     * name and the logo, and the key goes out with the next submit.
     */
    private void onBrandSelected(List<Brand> brands, int position) {
        Brand selectBrand = brands.get(position);
        if (selectBrand == null) {
            return;
        }
        if (brandKey.equals(selectBrand.getKey())) {
            return;
        }

        brandKey = selectBrand.getKey();
        tv_brand_name.setText(selectBrand.getName());

        ImageLoader.load(selectBrand.getLogo(), iv_brand_logo);
    }

    public final void loadBrands() {
        ApiClient.getInstance().createService(BrandApi.class).getBrands().enqueue(new BaseCallback<List<Brand>>() {
            @Override
            public void onSuccess(List<Brand> list, String msg, Long now) {
                // A null or empty list shows a notice and leaves brandList empty, so the next tap
                // asks the server again.
                if (list != null && list.size() > 0) {
                    brandList.clear();
                    brandList.addAll(list);
                    displayBrandDialog(brandList);
                } else {
                    ToastUtil.show("没有开通合作快递");
                }
            }

            @Override
            public void onError(List<Brand> list, String msg) {
            }
        });
    }

    public final void bindPackDetails() {
        // Nothing is shown when no details were passed in.
        if (packDetails == null) {
            return;
        }

        // 快递品牌logo
        ImageLoader.load(this.packDetails.getBrand().getLogo(), iv_brand_logo);

        // 包裹编号
        packNoView.setText(this.packDetails.getNo());

        // 快递品牌名
        tv_brand_name.setText(this.packDetails.getBrand().getName());

        phoneEdit.setText(this.packDetails.getPhone());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                // The details are expected under this class's simple name, and brandKey is taken
                // from them at once so the picker can preselect the current brand.
                this.packDetails = (PackDetails) bundle.getSerializable(PackUpdateActivity.class.getSimpleName());
                this.brandKey = this.packDetails.getBrandKey();
            }
        }

        // initViews must come first because bindListeners and bindPackDetails use the views it
        // looks up.
        initViews();
        bindListeners();
        bindPackDetails();
    }

    public final void displayBrandDialog(List<Brand> brandList) {
        // The dialog is built once, with the list it first receives and the position of the brand
        // whose key equals brandKey, or position 0 if none matches; later calls show that same
        // dialog.
        if (brandDialog == null) {
            int index = 0;
            for (int i = 0; i < brandList.size(); i++) {
                Brand current = brandList.get(i);
                if (current.getKey().equals(brandKey)) {
                    index = i;
                    break;
                }
            }

            SelectBrandDialog.Builder builder = new SelectBrandDialog.Builder();
            builder.setIndex(index);
            builder.setBrands(brandList);

            brandDialog = builder.build();
            brandDialog.setListener((position) -> {
                onBrandSelected(brandList, position);
            });
        }

        brandDialog.show(getSupportFragmentManager(), "showSelectBrandDialog");
    }

    public final void bindListeners() {
        findViewById(R.id.iv_top_back).setOnClickListener(onClickListener);
        findViewById(R.id.btn_sumbmit).setOnClickListener(onClickListener);
        findViewById(R.id.iv_right_arrow).setOnClickListener(onClickListener);
        tv_brand_name.setOnClickListener(onClickListener);
        iv_brand_logo.setOnClickListener(onClickListener);
    }

    public final void initViews() {
        setContentView(R.layout.inventory_pack_update_activity);

        TextView tv_top_title = findViewById(R.id.tv_top_title);
        tv_top_title.setText("编辑快递品牌和手机号");

        iv_brand_logo = findViewById(R.id.iv_brand_logo);
        packNoView = findViewById(R.id.tv_pack_no);
        tv_brand_name = findViewById(R.id.tv_brand_name);
        phoneEdit = findViewById(R.id.et_mobile);
    }

    // 编辑包裹信息
    public final void submitPhone() {
        // The trimmed phone must be non-empty and pass PatternValidator.isPhone; otherwise a toast
        // is shown and nothing is sent.
        String phone = this.phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || !PatternValidator.isPhone(phone)) {
            ToastUtil.show("手机号格式错误");
            return;
        }

        EditPackDTO editPack = new EditPackDTO();
        editPack.setBrandKey(brandKey);
        editPack.setId(packDetails.getId());
        editPack.setPhone(phone);

        // A progress dialog is shown before the request; on success the caller receives RESULT_OK
        // and this screen finishes.
        DialogUtil.showDialog(this, R.string.dialog_submiting);
        ApiClient.getInstance().createService(PackApi.class).editPack(editPack).enqueue(new BaseCallback<Object>() {
            @Override
            public void onSuccess(Object obj, String message, Long serverNow) {
                ToastUtil.show("重新提交成功");
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onError(Object obj, String message) {
            }
        });
    }
}
