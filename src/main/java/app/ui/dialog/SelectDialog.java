/*
 * A bottom dialog that lists items under a title and has a cancel button, reporting a choice
 * through ItemSelectListener. Params collects the title and items, and build copies them into a
 * new dialog, rejecting a null list. onCreateDialog inflates the layout, finds the views, fills
 * the list, attaches the click handlers and sets a dismiss hook that calls DismissCallback. The
 * row handler and that hook call their listeners without null checks, so itemListener and the
 * public dismissListener field must be set before the dialog is used.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dratavia.poststation.R;

import app.listeners.ItemClickListener;
import app.listeners.ViewClickListener;
import app.util3.DensityUtil;
import widget.adapter.ItemViewHolder;
import widget.adapter.SingleLayoutAdapter;
import app.util2.ScreenUtil;

import java.util.List;

/**
 * 通用选择器Dialog，确认，取消按钮，标题头
 */

public class SelectDialog<T> extends DialogFragment {

    public Activity activity;

    /**
     * This holds -1 only until build copies Params.selectedIndex, which defaults to 0. Row taps
     * never change it.
     */
    public int selectedIndex = -1;

    public View cancelView;
    public View sureView;
    public TextView titleView;
    public ListView listView;

    public ItemSelectListener itemListener;

    public DismissCallback dismissListener;

    public List<T> items;
    public String title;

    public SingleLayoutAdapter<T> adapter;

    /**
     * Params 构造参数表
     */
    public static class Params<T> {

        /**
         * Params has no setter for this value, so it stays 0 unless the public field is assigned,
         * and confirm then reports the first item.
         */
        public int selectedIndex = 0;

        public String title;
        public List<T> items;


        public SelectDialog build() {
            return create(this);
        }

        public Params setItems(List<T> items) {
            this.items = items;
            return this;
        }


        /**
         * A null or empty title is ignored and leaves the previous value, which is null by
         * default.
         */
        public Params setTitle(String title) {
            if (!TextUtils.isEmpty(title)) {
                this.title = title;
            }
            return this;
        }

        public static int getSelectedIndex(Params params) {
            return params.selectedIndex;
        }

        public static String getTitle(Params params) {
            return params.title;
        }

        public static List getItems(Params params) {
            return params.items;
        }

    }


    /**
     * These static readers return fields of the given instance; the anonymous listeners call them
     * with SelectDialog.this.
     */
    public static DismissCallback getDismissListener(SelectDialog dialog) {
        return dialog.dismissListener;
    }

    public static ItemSelectListener getItemListener(SelectDialog dialog) {
        return dialog.itemListener;
    }

    public static List getItems(SelectDialog dialog) {
        return dialog.items;
    }

    public static int getSelectedIndex(SelectDialog dialog) {
        return dialog.selectedIndex;
    }

    public static SelectDialog create(Params params) {
        return build(params);
    }

    /**
     * Raw types are used, so the element type of items is not checked here. An empty list is
     * accepted and simply shows no rows.
     */
    public static SelectDialog build(Params params) {
        SelectDialog dialog = new SelectDialog<>();
        dialog.selectedIndex = Params.getSelectedIndex(params);
        dialog.title = Params.getTitle(params);
        if ((dialog.items = Params.getItems(params)) == null) {
            throw new RuntimeException("districs should no be null !");
        }
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(activity, R.style.Dialog_Bottom);
        //去除标题栏，需要在setContentView()之前调用
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setContentView(createContentView());

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                //关闭时的回调
                getDismissListener(SelectDialog.this).onDismiss();
            }
        });

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Example: with 120 dp converted to 360 px on a 1920 px screen, the dialog is 1560 px high
        // at the bottom.
        int height = ScreenUtil.getScreenHeight() - DensityUtil.dp2px(this.activity, 120.0F);
        Window dialogWindow = getDialog().getWindow();
        // When there is no window, the default layout and gravity stay as they are.
        if (dialogWindow != null) {
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
            dialogWindow.setGravity(Gravity.BOTTOM);
        }
    }


    public View createContentView() {
        // The view is inflated without a parent; the Dialog becomes its parent through
        // setContentView.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_common_select, null);
        //初始化控件和属性
        initViews(contentView);
        // This must run after initViews, because it sets listeners on the views that initViews
        // just looked up.
        bindListeners();

        return contentView;
    }


    public final void bindListeners() {
        cancelView.setOnClickListener(clickListener);
        sureView.setOnClickListener(clickListener);
        // A row tap reports that row's position directly and does not change selectedIndex; dismiss()
        // runs before the listener is called.
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void handleItemClick(AdapterView<?> parent, View view, int pos, long id) {
                dismiss();
                getItemListener(SelectDialog.this).onItemSelected(pos);
            }
        });
    }


    /**
     * Handles only the cancel and confirm ids; taps on any other view are ignored.
     */
    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void handleClick(View v) {

            switch (v.getId()) {
                case R.id.iv_cancel:
                    dismiss();
                    break;
                case R.id.tv_sure:
                    // selectedIndex is reported only when a listener exists and the list is
                    // non-empty; dismiss() runs in either case.
                    if (getItemListener(SelectDialog.this) != null && getItems(SelectDialog.this) != null && getItems(SelectDialog.this).size() > 0) {
                        //点击确定后，先回调选中的对象元
                        getItemListener(SelectDialog.this).onItemSelected(getSelectedIndex(SelectDialog.this));
                    }
                    dismiss();
                default:
                    break;
            }
        }
    };

    /**
     * title and items must be set before this runs. That happens in build, before the dialog is
     * created.
     */
    public final void initViews(View contentView) {
        cancelView = contentView.findViewById(R.id.iv_cancel);
        sureView = contentView.findViewById(R.id.tv_sure);
        titleView = contentView.findViewById(R.id.tv_title);
        listView = contentView.findViewById(R.id.lv_list);
        //设置属性
        sureView.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(this.title);


        // Each row shows String.valueOf(item), so the item's toString decides the label. Null
        // items are not bound. Every row is marked unselected, so selectedIndex is never
        // highlighted.
        adapter = new SingleLayoutAdapter<T>(activity, R.layout.dialog_common_select_item, this.items) {
            @Override
            public void convert(ItemViewHolder holder, T itemObj, int pos) {
                if (itemObj != null) {
                    holder.setText(R.id.tv_txt, String.valueOf(itemObj));
                    holder.setSelected(R.id.tv_txt, false);
                }

            }
        };

        listView.setAdapter(adapter);

    }

    public interface ItemSelectListener {
        /*****
         * 点击确认或整行的回调
         **/
        public void onItemSelected(int pos);
    }

    public interface DismissCallback {
        public void onDismiss();
    }


    /**
     * Only the item listener has a setter; dismissListener is assigned through its public field.
     */
    public void setItemListener(ItemSelectListener itemListener) {
        this.itemListener = itemListener;
    }

}
