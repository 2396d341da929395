/*
 * Bottom-sheet dialog that shows a title and a content message with close and confirm controls,
 * both of which only dismiss it. A PaySuccessDialogBuilder collects the text, and build() passes
 * it through create() and fromBuilder() into a new dialog's fields. createContentView later
 * inflates the layout, copies that text into the views and attaches the shared click listener. On
 * dismissal the optional DismissListener is told before the base class handles the event.
 */
package app.ui.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dratavia.poststation.R;

import app.listeners.ViewClickListener;
import app.ui.dialog.BottomSheetFragment;

public class PaySuccessDialog extends BottomSheetFragment {
    public String title;
    public String content;
    public View cancelView;
    public TextView titleView;
    public TextView contentView;
    public TextView confirmView;
    public DismissListener dismissListener;

    public static PaySuccessDialog create(PaySuccessDialogBuilder builder) {
        return PaySuccessDialog.fromBuilder(builder);
    }

    /**
     * Copies only title and content; the builder has a setter just for title, so content has to be
     * assigned through the builder's public field.
     */
    public static PaySuccessDialog fromBuilder(PaySuccessDialogBuilder builder) {
        PaySuccessDialog dialog = new PaySuccessDialog();

        dialog.title = PaySuccessDialogBuilder.getTitle(builder);
        dialog.content = PaySuccessDialogBuilder.getContent(builder);
        return dialog;
    }

    public PaySuccessDialog() {
        super();
    }

    @Override
    public View createContentView(Activity context) {
        View mView = LayoutInflater.from(context).inflate(R.layout.payment_activity_pay_success, null);
        // bindViews must run first, because bindListeners attaches to the cancelView and
        // confirmView fields it assigns; the text is read from the fields at this point, so later
        // changes to title or content don't reach the views.
        bindViews(mView);
        bindListeners();
        return mView;
    }

    public final void bindListeners() {
        cancelView.setOnClickListener(clickListener);
        confirmView.setOnClickListener(clickListener);
    }

    public final void bindViews(View mView) {
        cancelView = mView.findViewById(R.id.iv_cancel);
        titleView = mView.findViewById(R.id.tv_title);
        contentView = mView.findViewById(R.id.tv_content);
        confirmView = mView.findViewById(R.id.tv_confirm);
        titleView.setText(title);
        contentView.setText(content);
    }

    public ViewClickListener clickListener = new ViewClickListener() {

        @Override
        public void handleClick(View v) {
            // Both ids close the dialog; any other view id is ignored.
            switch (v.getId()) {
                case R.id.iv_cancel:
                case R.id.tv_confirm:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    public interface DismissListener {
        void onDismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // dismissListener is a public field with no setter and may stay null, in which case only
        // the base dismissal runs.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        super.onDismiss(dialog);
    }

    public static class PaySuccessDialogBuilder {
        public String title;
        public String content;

        public static String getTitle(PaySuccessDialogBuilder builder) {
            return builder.title;
        }

        public static String getContent(PaySuccessDialogBuilder builder) {
            return builder.content;
        }

        public PaySuccessDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PaySuccessDialog build() {
            return PaySuccessDialog.create(this);

        }

    }

}
