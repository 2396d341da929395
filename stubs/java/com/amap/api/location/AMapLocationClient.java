// Stand-in for com.amap.api.location.AMapLocationClient of the AMap (Gaode) location SDK, which no registry
// serves. A device stand-in: it reports the location that the run or a test has set with
//     AMapLocationClient.setTestLocation(location)   // an AMapLocation built with its setters; null = no fix
// startLocation() posts that location to the listener on the main looper (once, or every interval ms until
// stopLocation() when the option's onceLocation is false). With no location set the listener gets an
// AMapLocation with error code 13 (no fix) instead.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    /** Error code reported while no test location is set: the device has no fix. */
    public static final int ERROR_NO_FIX = 13;

    private static volatile AMapLocation testLocation;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable deliver = this::deliver;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    /**
     * The context is ignored here; the real client uses it to reach the device's location
     * services.
     */
    public AMapLocationClient(Context context) {
    }

    /** The location every client reports from now on; null makes them report a failure (no fix). */
    public static void setTestLocation(AMapLocation location) {
        testLocation = location;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        mainHandler.removeCallbacks(deliver);
        mainHandler.post(deliver);
    }

    public void stopLocation() {
        mainHandler.removeCallbacks(deliver);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver() {
        AMapLocation location = testLocation;
        if (location == null) {
            location = new AMapLocation("lbs");
            location.setErrorCode(ERROR_NO_FIX);
            location.setLocationDetail("no location fix");
        }
        if (!option.isOnceLocation()) {
            mainHandler.postDelayed(deliver, option.getInterval());
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
