/*
 * Records parcels for stock-in. A waybill number and phone number, whether scanned or typed, are
 * combined with the shown pickup-code prefix and code and with the current brand into a Pack. Each
 * Pack is stored through the DAO session and shown newest-first in a list. Decoder results enter
 * through onDecodeSuccess, and focus loss on the two inputs also triggers an attempt. Both paths
 * are validated, then go through addPackFromInput and addPack, and resetInputs calls
 * refreshPickupCode to derive the next code. The packs list backs the adapter and keeps the newest
 * pack at index 0. Row clicks and long clicks set selectedPack before the edit, brand or delete
 * dialogs act on it. After each scan the decoder is paused and restarted 2000 ms later, and "完成"
 * submits every pack to the server.
 */
package com.dratavia.poststation.inventory;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dratavia.poststation.R;
import com.dratavia.poststation.api.vo.Brand;
import com.dratavia.poststation.api.vo.InPackFailVO;
import com.dratavia.poststation.base.FEApp;
import com.dratavia.poststation.common.PrintLabelActivity;
import com.dratavia.poststation.common.ScanBarCodeActivity;
import com.dratavia.poststation.common.ScanPhoneActivity;
import com.dratavia.poststation.greendao.entity.Blacklist;
import com.dratavia.poststation.greendao.entity.Pack;
import com.dratavia.poststation.widget.CircleImageView;
import com.dratavia.poststation.widget.ClearEditText;

import app.inventory.dialog.DeleteTypeDialog;
import app.inventory.dialog.PickupCodePrefixDialog;
import app.inventory.dialog.SelectBrandDialog;
import app.util.DialogUtil;
import app.net.api.BrandApi;
import app.net.api.PackApi;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.util2.ImageLoader;
import app.util2.KeyboardUtil;
import app.util2.KeyboardVisibilityUtil;
import app.util2.PackUtil;
import app.util2.PatternValidator;
import app.util2.PrefsUtil;
import app.util2.ToastUtil;
import widget.adapter.ItemViewHolder;
import widget.adapter.SingleLayoutAdapter;
import widget.dialog.DialogUtils;
import widget.dialog.MessageDialog;
import app.listeners.ViewClickListener;
import app.logging.DebugLog;
import ui.popup.menu.ActionPopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 快件-入库
 *
 */
public class InboundActivity extends PrintLabelActivity {

    /**
     * 当前关联的快递品牌
     */
    public Brand currentBrand;


    /**
     * 返回
     */
    public View backView;
    /**
     * 完成
     */
    public TextView rightText;
    /**
     * 打印设置0
     */
    public View printView;
    /**
     * 打印设置1
     */
    public ActionPopup printMenu;
    /**
     * 打印状态
     */
    public TextView printStatusView;
    /**
     * 闪光灯
     */
    public View flashlightView;


    /**
     * 自动识别快递公司
     */
    public Switch autoBrandSwitch;
    /**
     * 当前快递公司
     */
    public CircleImageView companyLogoView;
    /**
     * 运单号
     */
    public ClearEditText packNoInput;
    /**
     * 手机号
     */
    public ClearEditText mobileInput;


    /**
     * 取件码头缀
     */
    public TextView pickupPrefixView;
    /**
     * 取件码
     */
    public EditText pickupCodeInput;


    /**
     * 入库包裹列表
     */
    public ListView packList;
    /**
     * Gets packs as its backing data, so any change to packs becomes visible only after
     * notifyDataSetChanged.
     */
    public SingleLayoutAdapter<Pack> packAdapter;


    /**
     * 编辑手机号Dialog
     */
    public Dialog editPackDialog;
    /**
     * Belongs to editPackDialog and is created together with it, so it stays null until
     * showEditPackDialog first runs.
     */
    public EditText editMobileText;
    /**
     * 当前选择的入库包裹
     */
    public Pack selectedPack;


    /**
     * 品牌选择Dialog
     */
    public SelectBrandDialog brandDialog;
    /**
     * 取件码选择Dialog
     */
    public PickupCodePrefixDialog pickupPrefixDialog;
    /**
     * 选择删除
     */
    public DeleteTypeDialog deleteTypeDialog;
    /**
     * Set by validatePhone when a blacklisted phone is found; onDecodeSuccess ignores scans while
     * this dialog is showing.
     */
    public MessageDialog alertDialog;


    /**
     * 全部的快递公司
     */
    public ArrayList<Brand> brands;
    /**
     * 已经入库的包裹列表
     */
    public ArrayList<Pack> packs;


    /**
     * 键盘是否打开
     */
    public boolean keyboardShown;

    /**
     * Runs the delayed decoder restarts and the posted label prints; onDestroy drops anything
     * still pending.
     */
    public Handler uiHandler;

    /**
     * The collections exist before any layout or network callback, so the adapter and loadBrands
     * can use them right away.
     */
    public InboundActivity() {
        keyboardShown = false;
        brands = new ArrayList<>();
        currentBrand = null;
        packs = new ArrayList<>();
        uiHandler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The brand request is asynchronous, and its callback touches companyLogoView and
        // packAdapter, so both must already be bound by initLayout.
        loadBrands();
    }

    @Override
    public void initLayout() {
        // Order matters here: loadPacks runs before resetInputs, so the button count and the next
        // pickup code are taken from the stored packs; listeners are bound last.
        setContentView(R.layout.inventory_inbound_layout);

        //bind views
        backView = findViewById(R.id.iv_back);
        printView = findViewById(R.id.iv_print);
        printStatusView = findViewById(R.id.tv_print_status);
        rightText = findViewById(R.id.tv_right);
        flashlightView = findViewById(R.id.iv_flashlight_state);
        TextView scanDesc = findViewById(R.id.tv_scan_desc);
        autoBrandSwitch = findViewById(R.id.switch_auto_brand);
        // The switch state defaults to true and is written back by the checked-change listener in
        // bindListeners.
        autoBrandSwitch.setChecked(PrefsUtil.getBoolean(FEApp.getAppContext(), "inboud_auto_brand", true));
        companyLogoView = findViewById(R.id.iv_company_logo);
        packNoInput = findViewById(R.id.edit_pack_no);
        pickupPrefixView = findViewById(R.id.tv_pickup_code_prefix);
        mobileInput = findViewById(R.id.et_mobile);
        pickupCodeInput = findViewById(R.id.et_pickup_code);
        packList = findViewById(R.id.lv_pack);

        //包裹列表
        packAdapter = new SingleLayoutAdapter<Pack>(this, R.layout.inventory_inboud_pack_item, packs) {
            @Override
            public void convert(ItemViewHolder holder, final Pack pack, final int position) {
                // A null pack leaves the row untouched.
                if (pack == null) {
                    return;
                }
                //当前行快递公司
                CircleImageView ivCompanyLogo = holder.getView(R.id.iv_company_logo);
                // The logo is looked up by the pack's brand key in brands; that list is empty
                // until loadBrands succeeds, and then the adapter is notified again.
                ImageLoader.load(PackUtil.getBrandLogo(brands, pack.getKey()), ivCompanyLogo);

                //手机号
                TextView mobileText;
                mobileText = holder.getView(R.id.tv_mobile);
                mobileText.setText(PackUtil.formatPhone(pack.getPhone()));

                //运单号
                holder.setText(R.id.tv_order_number, pack.getNo());

                //取件码
                holder.setText(R.id.tv_pickup_code, PackUtil.joinPickupCode(pack.getPrefix(), pack.getCode()));

                //异常类型
                if (pack.getType() != null) {
                    holder.setText(R.id.tv_inbound_error, PackUtil.getFailReason(pack.getType()));
                } else {
                    holder.setText(R.id.tv_inbound_error, "");
                }

                // The position is stored on the view because rows are recycled; the click handler
                // reads the tag to find the pack when the click happens.
                mobileText.setTag(position);
                mobileText.setOnClickListener(new ViewClickListener() {
                    @Override
                    public void handleClick(View view) {
                        selectedPack = packs.get((int) view.getTag());
                        showEditPackDialog();
                    }
                });

                //选择行品牌
                View layoutBrandSelect = holder.getView(R.id.layout_brand_select);
                layoutBrandSelect.setTag(position);
                layoutBrandSelect.setOnClickListener(new ViewClickListener() {
                    @Override
                    public void handleClick(View view) {
                        selectedPack = packs.get((int) view.getTag());
                        // The row's current brand key preselects the dialog entry; the chosen
                        // brand is applied to selectedPack through updateBrand.
                        showBrandSelectDialog(brands, pack.getKey(), i -> {
                            // i indexes the brands list that was passed to the dialog.
                            Brand b = brands.get(i);
                            if (b == null) {
                                return;
                            }
                            updateBrand(b);
                        });
                    }
                });
            }
        };
        packList.setAdapter(packAdapter);
        // Fills packs from the database before the first reset, so refreshPickupCode can read
        // packs.get(0).
        loadPacks();

        resetInputs();
        bindListeners();
    }

    /**
     * reset input value
     */
    public final void resetInputs() {
        // Scrolls back to the top, where the newest pack sits.
        if (packList.getFirstVisiblePosition() != 0) {
            packList.setSelection(0);
        }
        // Shows the plain label when packs is empty; otherwise the formatted string carries the
        // count, e.g. 3 packs gives stock_complete with 3.
        rightText.setText(packs.size() == 0 ? "完成" : getString(R.string.stock_complete, packs.size()));
        mobileInput.setText("");
        packNoInput.setText("");
        refreshPickupCode();
    }

    /**
     * 取件码:无编辑
     *
     * @param newCode Optional
     */
    public final void refreshPickupCode(String... newCode) {
        // Three cases. If the shown prefix is empty, the saved default is shown with its cached
        // code. If the shown prefix equals the default and packs exist, the code comes from
        // newCode[0], or else is the next code after packs.get(0), and it is cached. Any other
        // prefix loads its cached code and becomes the new default. Example: default "A1" with
        // "B2" shown caches nothing, loads B2's code and saves "B2" as default.
        String prefix = pickupPrefixView.getText().toString();
        // Falls back to "A1" when no default prefix has been saved.
        String defaultPrefix = PrefsUtil.getString(FEApp.getAppContext(), "inboud_pickup_code_prefix", "A1");
        PrefsUtil.getString(FEApp.getAppContext(), "inboud_pickup_code_map", "");
        String newPickupCode;
        if (TextUtils.isEmpty(prefix)) {
            pickupPrefixView.setText(defaultPrefix);
            newPickupCode = PackUtil.getCachedPickupCode(defaultPrefix);
        } else {
            if (prefix.equals(defaultPrefix)) {
                if (packs.size() > 0) {
                    // Only the first vararg is used; onDeleteSelectedConfirm passes the code of a
                    // deleted top pack so it is reused.
                    if (newCode.length > 0) {
                        newPickupCode = newCode[0];
                    } else {
                        // packs.get(0) is the newest pack, because addPack inserts at index 0 and
                        // loadPacks reverses the DAO order.
                        String lastCode = packs.get(0).getCode();
                        newPickupCode = PackUtil.nextPickupCode(lastCode);
                    }
                    // Caches the new code under this prefix, so getCachedPickupCode can return it
                    // later.
                    PackUtil.savePickupCode(prefix, newPickupCode);
                } else {
                    newPickupCode = PackUtil.getCachedPickupCode(prefix);
                }
            } else {
                newPickupCode = PackUtil.getCachedPickupCode(prefix);
                // Switching to a new prefix makes it the saved default, so the next call takes the
                // equal-prefix branch.
                PrefsUtil.putString(FEApp.getAppContext(), "inboud_pickup_code_prefix", prefix);
            }
        }
        pickupCodeInput.setText(newPickupCode);
    }

    /**
     * 修改手机号
     */
    public final void showEditPackDialog() {
        // The dialog and its input are built once and reused; dismissing the dialog clears the
        // input so the next pack starts empty.
        if (editPackDialog == null) {
            @SuppressLint("InflateParams")
            View editPackLayout = LayoutInflater.from(this).inflate(R.layout.inventory_inbound_edit_pack_dialog, null);
            editMobileText = editPackLayout.findViewById(R.id.et_mobile);

            // OK runs onEditMobileConfirm, which hands the trimmed text to updatePhone.
            editPackDialog = DialogUtils.showOkDialog(this, "手机号", editPackLayout, false, this::onEditMobileConfirm);
            editPackDialog.setOnDismissListener(this::clearEditMobile);
        }

        // Needs selectedPack to be non-null; the row's phone click sets it before calling. Text is
        // preselected so typing replaces it.
        editMobileText.setText(selectedPack.getPhone());
        editMobileText.selectAll();
        KeyboardUtil.showKeyboard(editMobileText, this);
        editPackDialog.show();
    }

    private void onEditMobileConfirm() {
        String mobile = editMobileText.getText().toString().trim();
        updatePhone(mobile);
    }

    private void clearEditMobile(DialogInterface dialogInterface) {
        editMobileText.setText("");
    }

    /**
     * 查找关联快递公司
     */
    public final void showBrandSelectDialog(List<Brand> brands,
                                            String possibleKey,
                                            SelectBrandDialog.OnBrandSelectedListener listener) {
        // Index 0 is preselected when possibleKey is empty or matches no brand; the loop stops at
        // the first match. Each brand key must be non-null.
        int index = 0;
        for (int i = 0; i < brands.size(); i++) {
            Brand b = brands.get(i);
            if (!TextUtils.isEmpty(possibleKey) && b.getKey().equals(possibleKey)) {
                index = i;
                break;
            }
        }
        SelectBrandDialog.Builder builder = new SelectBrandDialog.Builder();
        builder.setIndex(index);
        builder.setBrands(brands);
        // A new dialog is built on every call; the field keeps the latest one so onDecodeSuccess
        // can check whether it is visible.
        brandDialog = builder.build();
        brandDialog.setListener(listener);
        brandDialog.show(getSupportFragmentManager(), "showSelectBrandDialog");
    }

    /**
     * 编辑快递公司
     *
     * @param brand brand
     */
    public final void updateBrand(Brand brand) {
        // Acts only on the row chosen via selectedPack, and does nothing when the brand key has
        // not changed.
        if (selectedPack == null) {
            return;
        }
        if (brand == null || brand.getKey().equals(selectedPack.getKey())) {
            return;
        }
        selectedPack.setKey(brand.getKey());
        try {
            // The pack is updated in place in the database; on an exception a toast is shown and
            // the stack is logged.
            FEApp.getDaoSession().getPackDao().update(selectedPack);

            packAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            ToastUtil.show("编辑失败");
            DebugLog.debugErrorWithStack(TAG, e);
        }
    }

    /**
     * 编辑手机号
     *
     * @param mobile mobile
     */
    public final void updatePhone(String mobile) {
        if (selectedPack == null) {
            return;
        }
        // An unchanged number returns before validation, so confirming without an edit shows no
        // message.
        if (mobile.equals(selectedPack.getPhone())) {
            return;
        }
        // validatePhone shows its own message; for a blacklisted number it also opens the caution
        // dialog and clears the main inputs.
        if (!validatePhone(mobile)) {
            return;
        }
        selectedPack.setPhone(mobile);
        try {
            FEApp.getDaoSession().getPackDao().update(selectedPack);

            packAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            ToastUtil.show("编辑失败");
            DebugLog.debugErrorWithStack(TAG, e);
        }
    }

    public final void loadPacks() {
        packs.clear();
        // This local list shadows the packList field; it is reversed so the order matches addPack,
        // which puts new packs at index 0.
        List<Pack> packList = FEApp.getDaoSession().getPackDao().loadAll();
        Collections.reverse(packList);
        packs.addAll(packList);
        packAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, including delayed decoder
        // restarts and label prints.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // The caller always gets RESULT_OK on back, whether or not anything was submitted.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    public final void bindListeners() {
        // Each button shares clickListener, which dispatches on the view id.
        backView.setOnClickListener(clickListener);
        rightText.setOnClickListener(clickListener);

        flashlightView.setOnClickListener(clickListener);

        companyLogoView.setOnClickListener(clickListener);
        findViewById(R.id.iv_scan_no).setOnClickListener(clickListener);
        findViewById(R.id.iv_scan_pickup_prefix).setOnClickListener(clickListener);

        findViewById(R.id.layout_brand_select).setOnClickListener(clickListener);

        findViewById(R.id.iv_company_logo).setOnClickListener(clickListener);
        printView.setOnClickListener(clickListener);
        findViewById(R.id.layout_pickup_prefix_select).setOnClickListener(clickListener);

        findViewById(R.id.iv_scan_mobile).setOnClickListener(clickListener);

        // Stores the switch state under the same key that initLayout reads.
        autoBrandSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefsUtil.putBoolean(FEApp.getAppContext(), "inboud_auto_brand", isChecked);
        });

        //键盘是否打开的判断
        KeyboardVisibilityUtil.getInstance(this)
                .setListener(new KeyboardVisibilityUtil.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShown() {
                        // onDecodeSuccess reads keyboardShown and drops scans while the keyboard
                        // is open.
                        keyboardShown = true;
                    }

                    @Override
                    public void onKeyboardHidden() {
                        keyboardShown = false;
                        // Clearing focus when the keyboard hides fires the focus listeners below,
                        // which may add a pack.
                        if (packNoInput.isFocused()) {
                            packNoInput.clearFocus();
                        }
                        if (mobileInput.isFocused()) {
                            mobileInput.clearFocus();
                        }
                    }
                });


        // Leaving either input with valid content attempts to add a pack from both inputs.
        packNoInput.setFocusChangeListener(this::onPackNoFocusChanged);
        mobileInput.setFocusChangeListener(this::onMobileFocusChanged);

        //长按选择删除
        packList.setOnItemLongClickListener(this::onPackItemLongClick);
    }

    /**
     * Only the waybill number is checked before addPackFromInput checks both fields again. Leaving
     * this field with a valid number but no phone therefore ends in the phone prompt.
     */
    private void onPackNoFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            String packNo = packNoInput.getText().toString().trim();
            if (!validatePackNo(packNo)) {
                return;
            }
            addPackFromInput();
        }
    }

    private void onMobileFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            String mobile = mobileInput.getText().toString().trim();
            if (!validatePhone(mobile)) {
                return;
            }
            addPackFromInput();
        }
    }

    /**
     * Returning true consumes the long click; selectedPack is set before the delete-type dialog
     * opens.
     */
    private boolean onPackItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Pack pack = packs.get(position);
        if (pack != null) {
            selectedPack = pack;
            showDeleteTypeDialog();
        }

        return true;
    }

    /**
     * 选择删除类型
     */
    public final void showDeleteTypeDialog() {
        // The dialog and its listener are created once; later calls reuse the same instance.
        if (deleteTypeDialog == null) {
            deleteTypeDialog = DeleteTypeDialog.getInstance();
            deleteTypeDialog.setListener(new DeleteTypeDialog.OnDeleteActionListener() {
                @Override
                public void onDelete() {
                    onDeleteSelectedConfirm();
                }

                @Override
                public void onAllDelete() {
                    // Deleting every record needs one more confirmation; only confirming runs
                    // onDeleteAllConfirm.
                    DialogUtils.showMessageDialog(InboundActivity.this, R.string.dialog_prompt, "是否确认删除全部记录，点击确认删除后将无法找回", null, InboundActivity.this::onDeleteAllConfirm);
                }

            });
        }
        deleteTypeDialog.show(getSupportFragmentManager(), "showSelectDeleteTypeDialog");
    }

    /**
     * 删除已入库多包裹(当前选中的)
     */
    public final void onDeleteSelectedConfirm() {
        if (selectedPack == null) {
            return;
        }

        // A pack without a waybill number cannot be deleted, because the DAO key used below is the
        // number.
        if (TextUtils.isEmpty(selectedPack.getNo())) {
            //没有运单号时不处理
        } else {
            try {
                String targetCode = null;
                String targetPrefix = null;
                // Deleting the top (newest) pack passes its code back, so the next pack can reuse
                // it: the deleted pack's prefix is shown and saved as the default first, so the
                // code is cached under that prefix.
                if (packs.get(0).getNo().equals(selectedPack.getNo())) {
                    targetCode = selectedPack.getCode();
                    targetPrefix = selectedPack.getPrefix();
                }
                // The waybill number is the DAO key. Deleting from the database happens first, so
                // a failure leaves the in-memory list untouched.
                FEApp.getDaoSession().getPackDao().deleteByKey(selectedPack.getNo());

                packs.remove(selectedPack);
                packAdapter.notifyDataSetChanged();

                rightText.setText(packs.size() == 0 ? "完成" : getString(R.string.stock_complete, packs.size()));
                // When a non-top pack is deleted, the code is recomputed from the remaining top
                // pack or taken from the cache.
                if (TextUtils.isEmpty(targetCode)) {
                    refreshPickupCode();
                } else {
                    if (!TextUtils.isEmpty(targetPrefix)) {
                        pickupPrefixView.setText(targetPrefix);
                        PrefsUtil.putString(FEApp.getAppContext(), "inboud_pickup_code_prefix", targetPrefix);
                    }
                    // The reused code takes effect only when packs is still non-empty; deleting
                    // the only pack leaves packs empty, so the cached code for targetPrefix is
                    // shown instead.
                    refreshPickupCode(targetCode);
                }
            } catch (Exception e) {
                ToastUtil.show("删除失败");
                DebugLog.debugErrorWithStack(TAG, e);
            }
        }
    }

    /**
     * 删除已入库全部包裹
     */
    public final void onDeleteAllConfirm() {
        // Also used after a submit with no failures; the database is cleared before the list, so
        // on an exception the list remains as it was.
        try {
            FEApp.getDaoSession().getPackDao().deleteAll();

            packs.clear();
            packAdapter.notifyDataSetChanged();

            // packs is empty at this point, so the button shows the plain label.
            rightText.setText(packs.size() == 0 ? "完成" : getString(R.string.stock_complete, packs.size()));
            refreshPickupCode();
        } catch (Exception e) {
            ToastUtil.show("删除所有失败");
            DebugLog.debugErrorWithStack(TAG, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            //1102: 运单号, 1101: 手机号, 1103: 货架条形码
            if (requestCode == 1102) {
                // data is taken to be non-null whenever the result is RESULT_OK.
                Bundle bundle = data.getExtras();
                String packNo = bundle.getString(ScanBarCodeActivity.class.getSimpleName(), "");
                // A scanned waybill goes through the same path as a decoder result, with an empty
                // phone.
                onDecodeSuccess(packNo, "");
            } else if (requestCode == 1101) {
                Bundle bundle = data.getExtras();
                String mobile = bundle.getString(ScanPhoneActivity.class.getSimpleName(), "");
                // The scanned phone is validated first; for an invalid number the decoders are not
                // restarted here.
                if (!validatePhone(mobile)) {
                    return;
                }
                startBothDecoders();
                onDecodeSuccess("", mobile);
            } else if (requestCode == 1103) {
                Bundle bundle = data.getExtras();
                String pickupPrefix = bundle.getString(ScanBarCodeActivity.class.getSimpleName(), "");
                // A shelf barcode is also passed as packNo; onDecodeSuccess recognises it with
                // isPostCode and switches the prefix.
                onDecodeSuccess(pickupPrefix, "");
            }
        } else {
            if (resultCode == 10011) {
                startBothDecoders();
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void handleClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.tv_right: //完成
                    onSubmitClick();
                    break;
                case R.id.iv_flashlight_state: //闪光灯
                    // Toggles the selected state and passes the new state to setFlash.
                    view.setSelected(!flashlightView.isSelected());
                    setFlash(flashlightView.isSelected());
                    break;
                case R.id.iv_scan_no: //扫描单号
                    Bundle packNoExtras = new Bundle();
                    packNoExtras.putString("title", "请扫描运单号");
                    packNoExtras.putInt("type", 1);
                    openActivityForResult(ScanBarCodeActivity.class, packNoExtras, 1102);
                    break;
                case R.id.iv_scan_pickup_prefix: //扫描取件码前缀
                    Bundle shelfExtras = new Bundle();
                    shelfExtras.putString("title", "请扫描货架的条形码");
                    shelfExtras.putInt("type", 0);
                    openActivityForResult(ScanBarCodeActivity.class, shelfExtras, 1103);
                    break;
                case R.id.layout_pickup_prefix_select:
                    showPickupPrefixSelector(pickupPrefixView.getText().toString());
                    break;
                case R.id.layout_brand_select:
                case R.id.iv_company_logo:
                    // While no brands are loaded, a tap retries the brand request instead of
                    // opening the dialog.
                    if (brands.size() == 0) {
                        loadBrands();
                    } else {
                        //当前关联的快递公司
                        showBrandSelectDialog(brands,
                                currentBrand == null ? null : currentBrand.getKey(), i -> {
                                    Brand brand = brands.get(i);
                                    if (brand == null) {
                                        return;
                                    }
                                    // A new brand, or the first one chosen, becomes currentBrand
                                    // and is saved under the key loadBrands restores from;
                                    // choosing the same brand changes nothing.
                                    if (currentBrand == null) {
                                        currentBrand = brand;
                                        PrefsUtil.putString(FEApp.getAppContext(), "inboud_current_brand", currentBrand.getKey());
                                    } else if (!currentBrand.getKey().equals(brand.getKey())) {
                                        currentBrand = brand;
                                        PrefsUtil.putString(FEApp.getAppContext(), "inboud_current_brand", currentBrand.getKey());
                                    } else {
                                        return;
                                    }
                                    ImageLoader.load(brand.getLogo(), companyLogoView);
                                });
                    }
                    break;
                case R.id.iv_print:
                    // The popup is built once. Entry 0 turns printing off and forgets the saved
                    // device address; entry 1 turns printing on and starts Bluetooth setup.
                    if (printMenu == null) {
                        printMenu = new ActionPopup(InboundActivity.this);
                        printMenu.inflate(R.menu.inventory_print_setting);
                        printMenu.setOnActionSelectedListener((View v, int position) -> {
                            switch (position) {
                                case 0:
                                    printStatusView.setText("");
                                    PrefsUtil.putString(InboundActivity.this, "print_device_addr", "");
                                    closePrinter();
                                    connected = false;
                                    setPrintDeviceOpen(false);
                                    handleResult("打印已经关闭");
                                    break;
                                case 1:
                                    setPrintDeviceOpen(true);
                                    initBluetooth();
                                    break;
                            }
                        });
                    }
                    printMenu.show(printView);
                    break;
                case R.id.iv_scan_mobile:
                    Bundle phoneExtras = new Bundle();
                    phoneExtras.putString("title", "请扫描手机号");
                    openActivityForResult(ScanPhoneActivity.class, phoneExtras, 1101);
                    break;
            }
        }
    };

    @Override
    public void onDecodeSuccess(String packNo, String mobile) {
        if (brandDialog != null && brandDialog.getDialog() != null && brandDialog.getDialog().isShowing()) {
            DebugLog.debugError(TAG, "decoder end mSelectBrandDialog");
            resumeDecoderLater();
            return;
        }
        if (pickupPrefixDialog != null && pickupPrefixDialog.isShowing()) {
            DebugLog.debugError(TAG, "decoder end pickupCodePrefixSelectDialog");
            resumeDecoderLater();
            return;
        }
        if (editPackDialog != null && editPackDialog.isShowing()) {
            DebugLog.debugError(TAG, "decoder end editPackDialog");
            resumeDecoderLater();
            return;
        }
        if (deleteTypeDialog != null && deleteTypeDialog.getDialog() != null && deleteTypeDialog.getDialog().isShowing()) {
            DebugLog.debugError(TAG, "decoder end mSelectDeleteTypeDialog");
            resumeDecoderLater();
            return;
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            DebugLog.debugError(TAG, "decoder end commonAlertDialog");
            resumeDecoderLater();
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            DebugLog.debugError(TAG, "decoder end commonAlertPrintDialog");
            resumeDecoderLater();
            return;
        }
        if (deviceDialog != null && deviceDialog.getDialog() != null && deviceDialog.getDialog().isShowing()) {
            DebugLog.debugError(TAG, "decoder end selectBtDeviceDialog");
            resumeDecoderLater();
            return;
        }

        if (keyboardShown) {
            resumeDecoderLater();
            return;
        }

        DebugLog.debugError(TAG, "decoder:[bar:" + packNo + " phone:" + mobile);
        // With no phone, a value that passes isPostCode is a shelf code, not a waybill. It
        // replaces the prefix only when a prefix is already shown and is different.
        if (TextUtils.isEmpty(mobile)) {
            if (PatternValidator.isPostCode(packNo)) {
                String shownPrefix = pickupPrefixView.getText().toString();
                if (!TextUtils.isEmpty(shownPrefix) && !packNo.equals(shownPrefix)) {
                    pickupPrefixView.setText(packNo);
                    handleResult("切换货架：" + packNo);
                    refreshPickupCode();
                }
                resumeDecoderLater();
                return;
            }
        }

        // PackUtil.isDuplicatePack also receives both inputs; when it returns true, the scan is
        // dropped.
        if (PackUtil.isDuplicatePack(packs, packNo, mobile, packNoInput, mobileInput)) {
            resumeDecoderLater();
            return;
        }

        String brandName = "";
        Brand brand = null;
        if (!TextUtils.isEmpty(packNo)) {
            if (!validatePackNo(packNo)) {
                resumeDecoderLater();
                return;
            }
            // The number is written before the brand lookup, so it stays in the input even when no
            // brand is found.
            packNoInput.setText(packNo);
            // With auto-detection on, the brand comes from the number's regex; otherwise the
            // current brand is used.
            if (autoBrandSwitch.isChecked()) {
                brand = findBrandByNumber(packNo);
            } else {
                brand = currentBrand;
            }
            if (brand == null) {
                showResultAndRestart("未识别的快递品牌", true);
                return;
            }
            brandName = brand.getName();
            //更新当前关联快递公司
            if (currentBrand == null || !currentBrand.getKey().equals(brand.getKey())) {
                currentBrand = brand;
                PrefsUtil.putString(FEApp.getAppContext(), "inboud_current_brand", currentBrand.getKey());
                ImageLoader.load(currentBrand.getLogo(), companyLogoView);
            }
        }
        if (!TextUtils.isEmpty(mobile)) {
            // The phone is shown before validation; a blacklisted number clears it again inside
            // validatePhone.
            mobileInput.setText(mobile);
            if (!validatePhone(mobile)) {
                resumeDecoderLater();
                return;
            }
        }

        // brandName is empty when only a phone was scanned, and mobile is empty when only a
        // waybill was scanned.
        speakDigits(brandName, mobile);

        // Reads both inputs, so a scanned value combines with whatever the other field already
        // holds; passing true switches the empty-phone prompt to handleResult.
        addPackFromInput(true);
        resumeDecoderLater();
    }

    /**
     * 添加一个包裹
     *
     * @param pack pack
     */
    public final void addPack(Pack pack) {
        // The list changes only after a successful insert. The finally block resets inputs and
        // pauses the decoder whether or not the insert worked.
        try {
            FEApp.getDaoSession().getPackDao().insert(pack);

            packs.add(0, pack);
            packAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            DebugLog.debugErrorWithStack(TAG, e);
        } finally {
            resetInputs();
            resumeDecoderLater();
        }
    }

    /**
     * 入库提交
     */
    public final void onSubmitClick() {
        // An empty list stops before any request and shows a toast.
        if (packs.size() == 0) {
            ToastUtil.show("请添加要入库的包裹");
            return;
        }
        DialogUtil.showDialog(InboundActivity.this, R.string.dialog_submiting);
        // The request is built from every pack in the list.
        ApiClient.getInstance().createService(PackApi.class)
                .inbound(PackUtil.buildInPackRequest(packs))
                .enqueue(new BaseCallback<List<InPackFailVO>>() {
                    @Override
                    public void onSuccess(List<InPackFailVO> failures, String message, Long timestamp) {
                        // With no failures, the dialog reports the count and its button clears the
                        // database and list through onDeleteAllConfirm.
                        if (failures.size() == 0) {
                            DialogUtils.showSingleButtonDialog(InboundActivity.this,
                                    "提交完成", "共成功" + packs.size() + "个",
                                    "确定", () -> resetAfterSubmit());
                        } else {
                            DialogUtils.showSingleButtonDialog(InboundActivity.this,
                                    "提交完成", PackUtil.buildFailMessage(packs.size(), failures),
                                    "确定", () -> removeFailedAndReload(failures));
                        }
                    }

                    @Override
                    public void onError(List<InPackFailVO> failures, String errMessage) {

                    }

                    private void resetAfterSubmit() {
                        onDeleteAllConfirm();
                    }

                    private void removeFailedAndReload(List<InPackFailVO> failures) {
                        // PackUtil.removeLocalPacks is given packs and the failures, then
                        // loadPacks rebuilds the list from the DAO.
                        PackUtil.removeLocalPacks(packs, failures);
                        loadPacks();
                    }
                });
    }

    /**
     * Every scan path ends here. The decoder stays paused for 2000 ms. Callbacks pending on
     * uiHandler are removed in onDestroy.
     */
    public final void resumeDecoderLater() {
        stopDecoding();
        // Every call posts another restart; restarts still pending from earlier calls are not
        // removed here.
        uiHandler.postDelayed(this::startDecoding, 2000);
    }

    /**
     * 校验手机号
     */
    public final boolean validatePhone(String mobile, boolean... fromScanBar) {
        // The scan flag changes only the empty-number message. Checks run in this order: empty,
        // masked, format, blacklist.
        boolean scan = false;
        if (fromScanBar.length > 0 && fromScanBar[0]) {
            scan = true;
        }
        if (TextUtils.isEmpty(mobile)) {
            if (scan) {
                handleResult("请扫描手机号");
            } else {
                ToastUtil.show("请输入手机号码");
            }
            return false;
        }
        // A number containing '*' is masked, for example partly hidden, and is rejected.
        if (mobile.contains("*")) {
            handleResult("手机号不完整");
            return false;
        }
        if (!PatternValidator.isPhone(mobile)) {
            handleResult("手机号格式错误");
            return false;
        }

        // Only blacklist entries of type 0 block a number. The dialog is kept in alertDialog so
        // scans pause while it is visible, and both inputs are cleared.
        Blacklist blacklisted = findBlacklist(mobile);
        if (blacklisted != null) {
            handleResults(null, "特殊客户");
            alertDialog = DialogUtils.showIconDialog(this, R.drawable.icon_caution, "特殊客户：" + blacklisted.getPhone(), String.format("客户昵称：%s,  特殊客户无法入库, 电话联系确认可以自提后, 可在\"首页(驿站)\"-\"特殊客户\"界面里面解除限制", blacklisted.getName()), "知道了", () -> {
            });
            mobileInput.setText("");
            packNoInput.setText("");
            return false;
        }
        return true;
    }

    /**
     * add single pack
     */
    public final void addPackFromInput(boolean... fromScanBar) {
        // Validation order is waybill, phone, pickup code, brand. An empty pickup code returns
        // without any message.
        String packNo = packNoInput.getText().toString().trim();
        if (!validatePackNo(packNo, fromScanBar)) {
            return;
        }
        String mobile = mobileInput.getText().toString().trim();
        if (!validatePhone(mobile, fromScanBar)) {
            return;
        }

        String pickupCode = pickupCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(pickupCode)) {
            return;
        }
        if (currentBrand == null) {
            ToastUtil.show("请选择合作的快递公司");
            return;
        }

        Pack pack = new Pack();
        pack.setPhone(mobile);
        pack.setNo(packNo);
        pack.setPrefix(pickupPrefixView.getText().toString());
        pack.setCode(pickupCode);
        pack.setKey(currentBrand.getKey());
        if (isPrintDeviceOpen()) {
            // The print is posted, so it runs after addPack and resetInputs have finished; it uses
            // the captured packNo and pack, so clearing the inputs does not affect it.
            uiHandler.post(() -> printPackLabel(packNo, pack));
        }
        addPack(pack);
    }

    private void printPackLabel(String packNo, Pack pack) {
        //打印
        printLabel(packNo, PackUtil.joinPickupCode(pack.getPrefix(), pack.getCode()));
    }

    /**
     * @param packNo from decoder
     */
    public final boolean validatePackNo(String packNo, boolean... fromScanBar) {
        boolean scan = false;
        if (fromScanBar.length > 0 && fromScanBar[0]) {
            scan = true;
        }
        // An empty number fails without a message.
        if (TextUtils.isEmpty(packNo)) {
            return false;
        }
        if (!PatternValidator.isCode(packNo)) {
            handleResult("运单号格式错误");
            return false;
        }
        // Compares only against the packs held in memory.
        if (isDuplicatePack(packNo)) {
            handleResult("重复入库");
            return false;
        }

        return true;
    }

    /**
     * 判断是否重复入库
     *
     * @param packNo NO.
     * @return boolean
     */
    public final boolean isDuplicatePack(String packNo) {
        for (Pack pack : packs) {
            // Each stored pack needs a non-null number.
            if (pack.getNo().equals(packNo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是特殊客户
     */
    public final Blacklist findBlacklist(String phone) {
        // Loads the entry by phone number as key; entries with a null type or any type other than
        // 0 count as not blacklisted.
        Blacklist b = FEApp.getDaoSession().getBlacklistDao().load(phone);
        if (b != null && b.getType() != null && b.getType().intValue() == 0) {
            return b;
        }
        return null;
    }

    /**
     * 判断当前单号根据正则表达式找到对应的品牌
     */
    public final Brand findBrandByNumber(String code) {
        Brand current = null;
        // The first brand whose regex matches wins, so the order of brands decides between
        // overlapping patterns; with no match the result is null.
        for (Brand b : brands) {
            if (PatternValidator.matches(code, b.getNumberRegex())) {
                current = b;
                break;
            }
        }
        return current;
    }

    @Override
    public void showToast(String msg, boolean... quiet) {
        // The message is shown as print status and cleared again when no print device is open.
        printStatusView.setText(msg);
        // Status text is kept only while a print device is open. Passing quiet as true skips the
        // tip.
        if (!isPrintDeviceOpen()) {
            printStatusView.setText("");
        }
        if (quiet.length > 0 && quiet[0]) {
            return;
        }
        handleResult(msg);
    }

    /**
     * 加载快递品牌列表
     */
    public final void loadBrands() {
        DialogUtil.showDialog(InboundActivity.this, R.string.dialog_loading);
        ApiClient.getInstance().createService(BrandApi.class)
                .getBrands()
                .enqueue(new BaseCallback<List<Brand>>() {

                    @Override
                    public void onSuccess(List<Brand> data, String message, Long timestamp) {
                        // A non-empty response replaces brands. A current brand is chosen only
                        // when none is set yet: the saved key first, else the first brand.
                        if (data != null && data.size() > 0) {
                            InboundActivity.this.brands.clear();
                            InboundActivity.this.brands.addAll(data);
                            if (currentBrand == null) {
                                String defaultBrandKey = PrefsUtil.getString(FEApp.getAppContext(), "inboud_current_brand", "");
                                for (Brand b : InboundActivity.this.brands) {
                                    // The loop does not break, so if keys repeat, the last match
                                    // wins.
                                    if (!TextUtils.isEmpty(defaultBrandKey) && defaultBrandKey.equals(b.getKey())) {
                                        currentBrand = b;
                                    }
                                }
                                if (currentBrand == null) {
                                    currentBrand = InboundActivity.this.brands.get(0);
                                }
                                ImageLoader.load(currentBrand.getLogo(), companyLogoView);
                            }
                            // Redraws rows so their logos resolve now that brands are loaded.
                            packAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.show("没有开通合作快递");
                        }
                    }

                    @Override
                    public void onError(List<Brand> data, String errMessage) {

                    }
                });
    }

    /**
     * 更改取件码前缀
     */
    public final void showPickupPrefixSelector(String prefix) {
        if (pickupPrefixDialog == null) {
            pickupPrefixDialog = new PickupCodePrefixDialog(this);
            pickupPrefixDialog.setListener(new PickupCodePrefixDialog.OnPrefixSelectedListener() {
                @Override
                public void onSelected(String area, String code) {
                    // Area and code are joined into the new prefix. refreshPickupCode then sees a
                    // prefix that differs from the default, loads that prefix's cached code and
                    // saves it as the default.
                    InboundActivity.this.pickupPrefixView.setText(area + code);

                    refreshPickupCode();
                }
            });
        }
        // The current prefix text is passed to the dialog.
        pickupPrefixDialog.show(getSupportFragmentManager(), "pickupCodePrefixSelectDialog", prefix);
    }
}
