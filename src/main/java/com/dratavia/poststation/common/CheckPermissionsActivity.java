/*
 * Base screen that requests the location permissions the first time it resumes, if either one is
 * missing. needCheck is cleared before the check, so resuming after the system prompt does not ask
 * again. The result comes back under request code 0.
 */
package com.dratavia.poststation.common;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mybase.view.BaseActivity;

/**
 * Screen that needs the location permissions: asks once for those not yet granted when it first shows.
 */
public class CheckPermissionsActivity extends BaseActivity {
    public String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public boolean needCheck = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (!needCheck) return;
        needCheck = false;
        for (String permission : locationPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // Both permissions are requested together, even when only one is missing.
                ActivityCompat.requestPermissions(this, locationPermissions, 0);
                return;
            }
        }
    }
}
