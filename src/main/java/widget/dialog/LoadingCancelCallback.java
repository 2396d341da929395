/*
 * Callback that showLoadingDialog calls when its loading dialog is cancelled, for example by the
 * back key while cancelable.
 */
package widget.dialog;

public interface LoadingCancelCallback {
    void onCancel();
}
