/*
 * Device and app helpers: placing a phone call with a permission check, reading the app's version
 * code and name, deriving a device id from build properties, and choosing an image scale against
 * the screen width.
 */
package app.util2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.dratavia.poststation.base.FEApp;

import app.logging.Logger;

import java.util.UUID;

public class DeviceUtils {

    public static void callPhone(Activity activity, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        if (activity == null || activity.isFinishing()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        PermissionRequester requester = new PermissionRequester(activity);
        // From Android M on, CALL_PHONE is checked at run time; if it isn't granted yet the
        // request is made and no call is placed, so the caller has to call again after the grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!requester.isGranted(Manifest.permission.CALL_PHONE)) {
                requester.requestPermissionsArray(new String[]{Manifest.permission.CALL_PHONE});
                return;
            }
            activity.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    public static int getAppVersionCode() {
        // Any failure reading package info is logged and reported as 0.
        int versionCode = 0;
        try {
            Context context = FEApp.getAppContext();
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Logger.errorWithStack("DeviceUtils", "getAppVersion Exception", e);
            versionCode = 0;

        }
        return versionCode;
    }

    public static String getAppVersionName() {
        String versionName = "";
        try {
            Context context = FEApp.getAppContext();
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Both branches end with versionName, so the result is the name as read, possibly
            // null, or "" after an exception.
            if (null == versionName || versionName.length() <= 0) {
                return versionName;
            }
        } catch (Exception e) {
            Logger.errorWithStack("DeviceUtils", "getAppVersionName Exception", e);
            versionName = "";
        }
        return versionName;
    }

    public static String getDeviceId() {
        // "35" followed by one digit per build field, that field's length mod 10, so a
        // six-character brand adds "6"; thirteen fields give thirteen digits.
        String m_szDevIDShort = "35"+

                Build.BOARD.length() % 10+ Build.BRAND.length() % 10+

                Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10+

                Build.DISPLAY.length() % 10 + Build.HOST.length() % 10+

                Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10+

                Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10+

                Build.TAGS.length() % 10 + Build.TYPE.length() % 10+

                Build.USER.length() % 10; //13 digits

        String m_szLongID;
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O the serial needs READ_PHONE_STATE; without it the fixed text
                // "android" takes its place.
                if (ContextCompat.checkSelfPermission(FEApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    m_szLongID = Build.getSerial();
                } else {
                    m_szLongID = "android";
                }
            } else {
                m_szLongID = Build.SERIAL;
            }
            // The two hash codes become the high and low halves of the UUID, so the same
            // properties always map to the same id.
            UUID uuid=new UUID(m_szDevIDShort.hashCode(), m_szLongID.hashCode());
            return uuid.toString();
        } catch (Exception ex) {
            // If reading the serial throws, the same short part is kept with "android" as the
            // second half.
            UUID uuid=new UUID(m_szDevIDShort.hashCode(), "android".hashCode());
            return uuid.toString();
        }
    }

    public static float getImageScale(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only bounds are decoded, so no pixels are loaded and outWidth and outHeight carry the
        // image size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int[] screenSize = ScreenUtil.getScreenSize();
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];
        float scaleFactor = 1;
        // All four branches give screen width over image width, e.g. a 540-pixel image on a
        // 1080-pixel screen gives 2.0; the factor stays 1 only when the width equals the screen
        // width, or is smaller while the height exactly matches the screen height.
        if(width > screenWidth && height > screenHeight) scaleFactor = screenWidth * 1.0f / width;
        if(width < screenWidth && height < screenHeight) scaleFactor = screenWidth * 1.0f / width;
        if(width <= screenWidth && height > screenHeight) scaleFactor = screenWidth * 1.0f / width;
        if(width > screenWidth && height <= screenHeight) scaleFactor = screenWidth * 1.0f / width;
        return scaleFactor;
    }
}
