/*
 * Keeps at most one loading dialog in a static field, which BaseCallback closes when a response
 * arrives. Also resolves relative resource paths against the CDN host.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import app.config.ServerUrls;

import widget.dialog.DialogUtils;
import widget.dialog.LoadingCancelCallback;

public class DialogUtil {
    /**
     * 当前显示的加载dialog
     */
    public static Dialog dialog;

    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // The field is cleared so that later calls, including the one from every BaseCallback
            // response, do nothing until a new dialog is shown.
            dialog = null;
        }
    }

    /**
     * 获取完整的请求路径，如果传入的不是完整路径则这里进行补全
     */
    public static String resolveUrl(String url){
        if(TextUtils.isEmpty(url)) return "";
        // Any URL starting with "http", which includes https, is returned unchanged; "/img/a.png"
        // becomes cdnHost + "/img/a.png".
        if(url.startsWith("http")){
            return url;
        }else {
            return ServerUrls.cdnHost + url;
        }
    }

    /**
     * 判断dialog是否显示
     */
    public static boolean isDialogShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * 显示dialog
     */
    public static void showDialog(Context context, int resId) {
        showDialogInternal(context, resId, false);
    }

    public static void showDialogInternal(Context context, int resId, boolean cancelable) {
        // The old dialog is dismissed before the field is overwritten, so it cannot be left
        // showing with no reference to close it.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = DialogUtils.showLoadingDialog(context, resId, cancelable, new LoadingCancelCallback() {
            @Override
            public void onCancel() {
            }
        }, false);
        dialog.show();
        DialogUtils.resizeSquare(context, dialog);
    }
}
