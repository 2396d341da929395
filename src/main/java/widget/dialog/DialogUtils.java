/*
 * Static helpers that size dialog windows relative to the screen and build common message dialogs
 * through MessageDialog.Builder. Every show method except the loading one fills the builder's
 * title, body and buttons, creates and shows the dialog, then resizes it to 70% of the screen
 * width. Failures in those steps are swallowed, and the methods that return a dialog return null.
 * In each, okCallback is tied to the right-hand button and cancelCallback to the left-hand one;
 * both run after the button has dismissed the dialog.
 */
package widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratavia.poststation.R;
import app.util3.DensityUtil;

/**
 * 弹出对话框
 */

public class DialogUtils {

    /**
     * 大小重置方式1，方形
     */
    public static void resizeSquare(Context context, Dialog dialog) {
        // The cast throws ClassCastException when the context is not an Activity, such as an
        // application context; the null check only catches a null context.
        Activity activity = (Activity) context;
        if(activity == null) {
            return;
        }
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Each side of the square is 30% of the screen width, so a 1080 px wide screen gives 324
        // px for both width and height. The 250 dp fallback applies only when that product
        // truncates to zero or less.
        int width = (int) (dm.widthPixels*0.3);
        width = width > 0 ? width : DensityUtil.dp2px(context, 250);
        lp.width = lp.height = width;
        // The changed attributes must be written back through setAttributes for the new size to
        // reach the window.
        dialogWindow.setAttributes(lp);
    }

    /**
     * 大小重置方式2
     */
    public static void resizeWidth(Context context, Dialog dialog) {
        Activity activity = (Activity) context;
        if(activity == null) {
            return;
        }
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is 70% of the screen, so 1080 px gives 756 px, and height wraps the content. Every
        // message-style show method below uses this.
        int width = (int) (dm.widthPixels * 0.7);
        width = width > 0 ? width : DensityUtil.dp2px(context, 250);
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * 大小重置方式3
     */
    public static void resizeDialog(Context context, Dialog dialog) {
        Activity activity = (Activity) context;
        if (activity == null) {
            return;
        }
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Takes 90% of the width and 60% of the height, so a 1080 x 1920 screen gives 972 x 1152
        // px. The 250 dp and 400 dp fallbacks apply to each side separately.
        int width = (int) (dm.widthPixels * 0.9);
        int height = (int) (dm.heightPixels * 0.6);
        width = width > 0 ? width : DensityUtil.dp2px(context, 250);
        height = height > 0 ? height : DensityUtil.dp2px(context, 400);
        lp.width = width;
        lp.height = height;
        dialogWindow.setAttributes(lp);
    }


    /**
     * 弹出ok,cancel的自定义样式的dialog
     */
    public static Dialog showOkDialog(Context context, String title,
                                      View contentView, boolean canceled, final DialogUtils.OkCallback okCallback) {

        MessageDialog.Builder builder = new MessageDialog.Builder(context);
        builder.setTitle(title);

        builder.setContentView(contentView);
        // The left (positive) slot is labelled cancel and only dismisses. The right (negative)
        // slot is labelled ok and calls okCallback after dismissing.
        builder.setPositiveButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        // okCallback may be null, in which case the button only dismisses.
                        if (okCallback != null) {
                            okCallback.onOk();
                        }
                    }
                });

        try {
            Dialog dialog = builder.create();
            // canceled decides whether the back key and outside touches can dismiss the dialog.
            dialog.setCancelable(canceled);
            dialog.show();
            // The resize runs after show(), and the 70% width replaces the width the theme gave
            // the window.
            resizeWidth(context, dialog);
            return dialog;
        } catch (Exception ex) {
            // Any exception from creating, showing or resizing ends here, so callers get null and
            // must check it before use.
            return null;
        }
    }


    /**
     * dialog,自定义样式
     */
    public static Dialog showCustomDialog(Context context, int title, View v,
                                          int btnConfirm, int btnCancel, boolean canceled,
                                          final DialogUtils.CancelCallback cancelCallback,
                                          final DialogUtils.OkCallback okCallback) {
        MessageDialog.Builder builder = new MessageDialog.Builder(context);
        // The title and both button texts are string resource ids that the builder resolves at
        // once.
        builder.setTitle(title);
        builder.setContentView(v);
        // The text given as btnConfirm labels the left button, whose click calls cancelCallback.
        // btnCancel labels the right button, whose click calls okCallback.
        builder.setPositiveButton(btnConfirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (cancelCallback != null) {
                            cancelCallback.onCancel();
                        }
                    }
                });

        builder.setNegativeButton(btnCancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (okCallback != null) {
                            okCallback.onOk();
                        }
                    }
                });

        try {
            Dialog dialog = builder.create();
            dialog.setCancelable(canceled);
            dialog.show();
            resizeWidth(context, dialog);
            return dialog;
        } catch (Exception ex) {
            return null;
        }

    }


    /**
     * dialog,自定义样式，直接取消与确定
     *
     * @param canceled 取消
     */
    public static Dialog showContentDialog(Context context, String title, View v,
                                           boolean canceled,
                                           final DialogUtils.CancelCallback cancelCallback,
                                           final DialogUtils.OkCallback okCallback) {
        MessageDialog.Builder builder = new MessageDialog.Builder(context);
        builder.setTitle(title);
        builder.setContentView(v);
        // Same wiring as showOkDialog, except the left cancel button also calls cancelCallback
        // after dismissing.
        builder.setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (cancelCallback != null) {
                    cancelCallback.onCancel();
                }
            }
        });

        builder.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (okCallback != null) {
                    okCallback.onOk();
                }
            }
        });

        try {
            Dialog dialog = builder.create();
            dialog.setCancelable(canceled);
            dialog.show();
            resizeWidth(context, dialog);
            return dialog;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 显示带图标的dialog
     */
    public static MessageDialog showIconDialog(Context context,
                                               int iconResId, String title, String message,
                                               String buttonText, final DialogUtils.OkCallback okCallback) {
        MessageDialog.Builder builder = new MessageDialog.Builder(context);
        builder.setTitle(title);
        // Only a positive id sets an icon. With 0 or below, the builder keeps iconRes at 0 and the
        // icon view stays hidden.
        if (iconResId > 0) {
            builder.setIcon(iconResId);
        }
        builder.setMessage(message);
        // Only the right-hand slot is filled, so MessageDialog hides the left button and shows a
        // single action.
        builder.setNegativeButton(buttonText, (dialog, which) -> {
            dialog.dismiss();
            if (okCallback != null) {
                okCallback.onOk();
            }

        });
        try {
            MessageDialog dialog = builder.create();
            dialog.show();
            // The dialog is made non-cancelable after it is shown, so the back key cannot close it
            // and only the button can.
            dialog.setCancelable(false);
            resizeWidth(context, dialog);
            return dialog;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 显示只有确定的dialog
     */
    public static void showSingleButtonDialog(Context context,
                                              String title, String message, String buttonText,
                                              final DialogUtils.OkCallback okCallback) {
        MessageDialog.Builder builder = new MessageDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (okCallback != null) {
                    okCallback.onOk();
                }
            }
        });

        try {
            Dialog dialog = builder.create();
            // Non-cancelable, so the single button is the only way to close it.
            dialog.setCancelable(false);
            dialog.show();
            // Returns nothing and swallows failures, so the caller has no handle to dismiss the
            // dialog and no sign of an error.
            resizeWidth(context, dialog);
        } catch (Exception ex) {

        }
    }


    /**
     * 显示确认 取消 dialog
     *
     * @param canceled         是否可取消
     */
    public static void showMessageDialogWithButtons(Context context,
                                                    String title, String message, int ok, int cancel,
                                                    boolean canceled, final DialogUtils.CancelCallback cancelCallback,
                                                    final DialogUtils.OkCallback okCallback) {
        MessageDialog.Builder builder = new MessageDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // The text id ok labels the left button, which calls cancelCallback. The id cancel labels
        // the right button, which calls okCallback.
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (cancelCallback != null) {
                    cancelCallback.onCancel();
                }
            }
        });

        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (okCallback != null) {
                    okCallback.onOk();
                }
            }
        });
        try {
            Dialog dialog = builder.create();
            dialog.setCancelable(canceled);
            dialog.show();
            resizeWidth(context, dialog);
        } catch (Exception ex) {
        }
    }


    /**
     * 显示加载中的dialog
     */
    public static Dialog showLoadingDialog(Context context,
                                           int message,
                                           boolean canceled,
                                           final LoadingCancelCallback loadingCancelCallback,
                                           boolean isShow) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent; its size comes from the MATCH_PARENT params passed to
        // setContentView below.
        View view = layoutInflater.inflate(R.layout.dialog_progressing, null);
        TextView tv = view.findViewById(R.id.loading_text_view);
        // message is a string resource id, so setText resolves it from resources.
        tv.setText(message);
        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(canceled);
        dialog.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Fires when the dialog is cancelled, for example by the back key while cancelable, but
        // not when code calls dismiss().
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (loadingCancelCallback != null) {
                    loadingCancelCallback.onCancel();
                }

            }
        });
        // With isShow false the dialog is returned configured but not shown, and the fixed width
        // is not applied when the caller shows it later.
        if (isShow) {
            dialog.show();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Fixed width of 250 dp, converted by DensityUtil, with height wrapping the content.
            lp.width = DensityUtil.dp2px(context, 250);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);
        }

        return dialog;
    }

    /**
     * 带取消和确定按钮的消息dialog
     */
    public static void showMessageDialog(Context context, int title, String message,
                                         final CancelCallback cancelCallback,
                                         final OkCallback okCallback) {
        MessageDialog.Builder builder = new MessageDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // The left button is labelled cancel and calls cancelCallback, the right is labelled ok
        // and calls okCallback, and the dialog is always cancelable.
        builder.setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (cancelCallback != null) {
                    cancelCallback.onCancel();
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (okCallback != null) {
                    okCallback.onOk();
                }
            }
        });
        try {
            Dialog dialog = builder.create();
            dialog.show();
            dialog.setCancelable(true);
            resizeWidth(context, dialog);
        } catch (Exception e) {
        }

    }


    /**
     * 确认
     */
    public interface OkCallback {
        /**
         * Called after the right-hand button has dismissed its dialog.
         */
        void onOk();
    }

    /**
     * 取消
     */
    public interface CancelCallback {
        /**
         * Called after the left-hand button has dismissed its dialog, in the methods that accept
         * one.
         */
        void onCancel();
    }

}
