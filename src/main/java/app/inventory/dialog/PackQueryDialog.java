/*
 * A bottom-sheet dialog fragment collects pack filters: a pickup code prefix and one choice each
 * for delivery, in-day and SMS status, with radio buttons built from the string arrays. Confirm
 * turns each checked button back into its index in its array, passes the four values to the
 * listener and dismisses. The prefix comes from a PickupCodePrefixDialog that is created once and
 * reused. The scan button starts ScanBarCodeActivity from the host activity with request code
 * 1001, so the result goes to the activity. The Dialog and its views are built once per instance
 * and kept, so the choices persist between shows.
 */
package app.inventory.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dratavia.poststation.R;
import com.dratavia.poststation.common.ScanBarCodeActivity;

import app.listeners.ViewClickListener;
import app.util2.ScreenUtil;
import app.util3.DensityUtil;
import app.util3.StatusBarUtil;

import java.util.Arrays;

public class PackQueryDialog extends DialogFragment {
    /**
     * The order of each options array gives the index reported on confirm and accepted by reset;
     * index 0, "全部", means no filter.
     */
    private static final String[] SMS_STATUS_OPTIONS = {"全部", "已发送", "发送成功","发送失败", "不发送"};
    private static final String[] DELIVERY_OPTIONS = {"全部","不派送","需派送"};

    private TextView resetButton;
    private TextView confirmButton;
    private TextView prefixView;

    private RadioGroup smsGroup;
    private RadioGroup deliveryGroup;
    private RadioGroup inDayGroup;

    /**
     * Set in onAttach; onCreate, onCreateDialog and the view builders all use it, so they depend
     * on attach running first.
     */
    private Activity activity;
    private OnQueryConfirmListener listener;
    private ImageView scanButton;
    private Dialog dialog;

    public void setListener(OnQueryConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * prefixView exists only after createDialogView, so this method and reset need the dialog view
     * built first.
     */
    public void setPrefixText(String text){
        prefixView.setText(TextUtils.isEmpty(text)?"":text);
    }

    public interface OnQueryConfirmListener{
        /**
         * Each Integer is the index of the chosen option in its array, and 0 means all.
         */
        void onQuery(String pickupCodePrefix, Integer deliveryStatus, Integer createTime, Integer msgStatus);
    }

    private static final String[] IN_DAY_OPTIONS = {"全部", "今日","昨日", "前日",};

    private PickupCodePrefixDialog prefixDialog;

    /**
     * The picker is created on first use and kept; the current prefix text is passed in so the
     * wheels start on it.
     */
    private void showPrefixPicker(String value) {
        if(prefixDialog == null){
            prefixDialog = new PickupCodePrefixDialog(activity);
            prefixDialog.setListener((letter,number)-> {
                showPrefix(letter,number);
            });

        }
        prefixDialog.show(getParentFragmentManager(), "pickupCodePrefixSelectDialog", value);
    }


    private void showPrefix(String letter,String number){
        prefixView.setText(letter+number);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Later calls return the same Dialog, keeping the built views and their selections.
        if(dialog == null){
            dialog = new Dialog(activity,R.style.Dialog_Bottom);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            dialog.setContentView(createDialogView());
        }


        return dialog;
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //打开时始终隐藏软键盘
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Height is the screen height minus 48dp minus the status bar; for example a 1920 px
        // screen, 48dp at 144 px and a 72 px status bar gives 1704 px.
        int height = ScreenUtil.getScreenHeight() - DensityUtil.dp2px(activity, 48f) - StatusBarUtil.getStatusBarHeight(activity);

        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        window.setGravity(Gravity.BOTTOM);


    }

    private void addOption(RadioGroup rg, String title){
        RadioButton rb = new RadioButton(activity);
        rb.setBackgroundResource(R.drawable.query_select_radio_btn);
        // With no button drawable, the background drawable alone shows the checked state.
        rb.setButtonDrawable(null);
        int paddingPx = DensityUtil.dp2px(activity, 10f);
        int marginPx = DensityUtil.dp2px(activity, 5f);
        rb.setPadding(paddingPx,paddingPx,paddingPx,paddingPx);


        rb.setTextSize(14f);
        rb.setTextColor(getResources().getColor(R.color.black_33));
        rb.setText(title);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(marginPx,marginPx,marginPx,marginPx);
        rg.addView(rb, lp);
    }

    private void bindClicks(){

        scanButton.setOnClickListener(clickListener);
        resetButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        prefixView.setOnClickListener(clickListener);

    }

    /**
     * Null selects child 0; other values must be valid child indexes (delivery 0–2, daysIn 0–3,
     * msgStatus 0–4), since getChildAt returns null otherwise.
     */
    public void reset(String pickupCodePrefix, Integer delivery, Integer daysIn, Integer msgStatus){
        setPrefixText(pickupCodePrefix);
        deliveryGroup.check(deliveryGroup.getChildAt(delivery==null?0:delivery).getId());
        inDayGroup.check(inDayGroup.getChildAt(daysIn==null?0:daysIn).getId());
        smsGroup.check(smsGroup.getChildAt(msgStatus==null?0:msgStatus).getId());
    }

    private void initViews(View view){
        confirmButton = view.findViewById(R.id.tv_query_confirm);
        resetButton = view.findViewById(R.id.tv_query_reset);
        prefixView = view.findViewById(R.id.tv_pickup_code_prefix);
        deliveryGroup = view.findViewById(R.id.rg_delivery);
        inDayGroup = view.findViewById(R.id.rg_inDay);
        smsGroup = view.findViewById(R.id.rg_sms_status);
        scanButton = view.findViewById(R.id.iv_scan_bar);
        for(String o : DELIVERY_OPTIONS){
            addOption(deliveryGroup, o);
        }
        for(String d : IN_DAY_OPTIONS){
            addOption(inDayGroup, d);
        }
        for(String s : SMS_STATUS_OPTIONS){
            addOption(smsGroup, s);
        }

        // Starts with every group on "全部" and an empty prefix, so confirm always finds a checked
        // button.
        reset(null,null,null,null);

    }

    public View createDialogView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.inventory_query_select_dialog, null);
        initViews(view);

        bindClicks();

        return view;
    }

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void handleClick(View view) {
            switch (view.getId()){
                case R.id.tv_query_reset:
                    reset(null,null,null,null);
                    break;
                case R.id.iv_scan_bar:
                    Intent intent = new Intent();
                    intent.setClass(activity, ScanBarCodeActivity.class);
                    Bundle bundle = new Bundle();
                    //设置标题
                    bundle.putString("title", "请扫描货架的条形码");
                    bundle.putInt("type", 0);
                    intent.putExtras(bundle);
                    // Launched from the activity, so onActivityResult with code 1001 runs there
                    // and not in this fragment.
                    activity.startActivityForResult(intent,1001);
                    break;
                case R.id.tv_query_confirm:
                    // Each index is found by looking up the button text in its array; for example,
                    // checking "需派送" reports delivery 2.
                    RadioButton deliveryBtn = deliveryGroup.findViewById(deliveryGroup.getCheckedRadioButtonId());
                    RadioButton inDayButton = inDayGroup.findViewById(inDayGroup.getCheckedRadioButtonId());
                    RadioButton smsStatusButton = smsGroup.findViewById(smsGroup.getCheckedRadioButtonId());
                    // setListener must have been called before confirm is tapped.
                    listener.onQuery(prefixView.getText().toString(),Arrays.asList(DELIVERY_OPTIONS).indexOf(deliveryBtn.getText().toString()),
                    Arrays.asList(IN_DAY_OPTIONS).indexOf(inDayButton.getText().toString()),Arrays.asList(SMS_STATUS_OPTIONS).indexOf(smsStatusButton.getText().toString()));
                    dismiss();
                    break;
                case R.id.tv_pickup_code_prefix:
                    showPrefixPicker(prefixView.getText().toString());
                    break;
            }
        }
    };

}
