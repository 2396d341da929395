/*
 * Wraps runtime permission requests for one Activity. The usual order is the constructor or
 * setPermissions, then setListener, then checkAndRequestPermissions. That last call narrows the
 * array to what is still ungranted and either requests it with request code 0 or reports
 * onAllGranted. The Activity must forward its onRequestPermissionsResult and onActivityResult
 * calls here. A denial opens a dialog, and the settings page started with request code 12345 comes
 * back through onActivityResult to check again. The permissions array is shared state that
 * filterUngranted rewrites.
 */
package app.util2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请。
 */

public class PermissionRequester{

    /**
     * Log tag used when opening the settings page fails.
     */
    public final String TAG = PermissionRequester.class.getSimpleName();
    /**
     * Set by the constructor or by setPermissions and narrowed by filterUngranted; it must be
     * non-null before filterUngranted or requestPermissions runs.
     */
    public String [] permissions;
    public Activity activity;

    public PermissionRequester(Activity activity){
        this.activity = activity;
    }

    public PermissionRequester(Activity activity, String [] permissions){
        this.activity = activity;
        this.permissions=permissions;
    }

    /**
     * Receives the outcome of a request. It may be null, in which case outcomes are dropped; it is
     * read at each callback, not captured in advance.
     */
    public PermissionListener listener;

    /**
     * 请求权限
     */
    public void requestPermissions() {
        // Request code 0 is fixed; onRequestPermissionsResult does not check the code it gets
        // back.
        ActivityCompat.requestPermissions(activity, permissions, 0);

    }

    /**
     * 判断某个权限是否已授权
     *
     * @return true 已授权，false 未授权
     */
    public boolean isGranted(String permission) {
        // Checks one permission against the Activity, independent of the permissions array.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 权限对应的申请说明，未知权限返回 null
     */
    public final String getRationale(String permission) {
        String rationale = null;
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE :
                rationale = "我们需要您允许我们读写你的存储卡，以方便我们临时保存一些数据";
                break;
            case Manifest.permission.READ_CONTACTS :
                rationale = "我们需要您允许我们获取您的通讯录";
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION :
                rationale = "我们需要您允许我们获取您的位置信息";
                break;
            case Manifest.permission.CAMERA:
                rationale = "我们需要您允许我们调用系统摄像头，以方便进行一些图片录入的操作";
                break;
            case Manifest.permission.RECORD_AUDIO:
                rationale = "我们需要您允许我们调用系统麦克风，以方便进行一些音频的操作";
                break;
            case Manifest.permission.READ_PHONE_STATE:
                rationale = "我们需要读取手机信息的权限来标识您的身份";
                break;
            case Manifest.permission.CALL_PHONE:
                rationale = "我们需要您允许我们拨打电话，以方便联系收件人";
                break;
        }
        return rationale;
    }

    /**
     * Short names shown inside the go-to-settings message; a permission not listed gives null.
     */
    public final String getPermissionLabel(String permission) {
        String label = null;
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE :
                label = "存储空间";
                break;
            case Manifest.permission.READ_CONTACTS :
                label = "通讯录";
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION :
                label = "获取位置";
                break;
            case Manifest.permission.CAMERA:
                label = "摄像头";
                break;
            case Manifest.permission.RECORD_AUDIO:
                label = "麦克风";
                break;
            case Manifest.permission.READ_PHONE_STATE:
                label = "电话";
                break;
            case Manifest.permission.CALL_PHONE:
                label = "拨打电话";
                break;
        }
        return label;
    }

    /**
     *
     * @return 未获得的权限个数
     */
    public int filterUngranted(){
        // Collects every permission not yet granted. When at least one is missing, the array is
        // replaced by just those: [CAMERA, CALL_PHONE] with the camera already granted becomes
        // [CALL_PHONE], and 1 is returned. When none is missing, the array is left as it was and 0
        // is returned.
        List<String> array= new ArrayList<>();
        for(String permission: permissions){
            if((ContextCompat.checkSelfPermission(activity, permission)!=PackageManager.PERMISSION_GRANTED)){
               array.add(permission);
            }
        }
        int unGrantedNum=array.size();
        if (unGrantedNum > 0) {
            permissions=array.toArray(new String[unGrantedNum]);
        }
        return unGrantedNum;
    }
        /**
         * Stops at the first denied permission and shows a dialog for that one only. onAllGranted
         * fires only when every result is granted. Empty results mean the request was interrupted,
         * which is a cancellation: nothing is reported.
         */
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (grantResults.length == 0) {
                return;
            }
            // The permissions parameter shadows the field and is read pairwise with grantResults,
            // so index i in both arrays refers to the same permission.
            for (int i=0; i<permissions.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                    if (rationale) {
                        // 1.用户拒绝过该权限，展示申请说明
                        new AlertDialog.Builder(activity).setTitle("权限申请").setMessage(getRationale(permission))
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The listener is looked up when the button is
                                                // pressed, so a listener set after the dialog
                                                // appeared still gets onConfirm. The dialog is not
                                                // cancelable, so this button is the only way to
                                                // close it.
                                                if (null != getListener(PermissionRequester.this)) {
                                                    getListener(PermissionRequester.this).onConfirm();
                                                }
                                            }
                                        }).setCancelable(false).show();
                    } else {
                        // 2.用户选择了“拒绝”并勾选了“不再询问”时，提示用户手动打开权限（引导至设置页）
                        new AlertDialog.Builder(activity).setTitle("权限申请")//设置窗口标题
                                .setMessage("请在打开的窗口的权限中开启" + getPermissionLabel(permission) + "权限，以正常使用本应用")
                                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Uses the same request code that onActivityResult checks,
                                        // so returning from settings triggers a fresh check.
                                        openAppSettings(12345);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (null != getListener(PermissionRequester.this)) {
                                    // onDenied names only the permission that stopped the loop,
                                    // even if later entries were denied too.
                                    getListener(PermissionRequester.this).onDenied(permission);
                                }
                            }
                        }).setCancelable(false).show();
                    }
                    return;
                }
            }

            // Reached only when every entry in grantResults is granted.
            if (listener != null) {
                listener.onAllGranted();
            }
        }

    /**
     * 启动应用的设置页面, 用于用户手动修改应用的权限信息.
     *
     */
    public final boolean openAppSettings(int requestCode) {
        try {
            // Opens this app's details page in system settings through a package: URI. A failure
            // to start it is logged and returns false instead of throwing.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "", e);
        }
        return false;
    }

    public interface PermissionListener {
        void onAllGranted();

        void onDenied(String permission);

        void onConfirm();
    }

    /**
     *requestCode=0
     */
    public void requestPermissionsArray(String[] permissions){
        // Replaces the stored array before requesting, so a later filterUngranted or settings
        // round trip works on this new set.
        this.setPermissions(permissions);
        ActivityCompat.requestPermissions(activity, permissions, 0);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the return from settings is handled; other request codes are ignored.
        if (requestCode == 12345) {
            checkAndRequestPermissions();
        }
    }

    public void checkAndRequestPermissions() {
       // Anything still missing is requested again, which can bring back the denial dialogs;
       // otherwise onAllGranted fires at once, with no request.
       if(filterUngranted()>0){
           requestPermissions();
       }else if(listener!=null){
           listener.onAllGranted();
       }
    }
    /**
     * Getter & Setter
     */

    public static PermissionListener getListener(PermissionRequester pr) {
        // Static accessor the dialog callbacks use to read the outer instance's current listener.
        return pr.listener;
    }

    public void setListener(PermissionListener listener) {
        this.listener = listener;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

}
