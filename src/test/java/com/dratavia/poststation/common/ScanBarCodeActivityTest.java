/*
 * Opens `ScanBarCodeActivity` with a `title` and `type` extra, feeds it pictures through
 * `ScanImages`, and checks the result it sets when it finishes. Type 1 returns the first waybill
 * seen. Type 0 ignores a waybill and returns only a shelf code. The `controller` field keeps the
 * built activity so `@After` can reset `StillCamera` and take the screen through pause, stop and
 * destroy. Every test must therefore open the screen through `open`.
 */
package com.dratavia.poststation.common;

import static com.dratavia.poststation.common.ScanScreens.runFor;
import static com.dratavia.poststation.common.ScanScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dratavia.poststation.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.camera.StillCamera;

/** The barcode scan screen: its scan view reads the camera picture and returns a code of the asked type. */
@RunWith(RobolectricTestRunner.class)
public class ScanBarCodeActivityTest {
    private ActivityController<ScanBarCodeActivity> controller;

    @Before
    public void startApp() {
        ScanScreens.startInitProvider();
    }

    @After
    public void closeScreen() {
        StillCamera.clear();
        StillCamera.setTorch(false);
        // Relies on `open` having set `controller` in the test.
        controller.pause().stop().destroy();
    }

    private ScanBarCodeActivity open(String title, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanBarCodeActivity.class)
                .putExtra("title", title).putExtra("type", type);
        controller = Robolectric.buildActivity(ScanBarCodeActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void waybillScanIsReturnedToTheCaller() {
        ScanBarCodeActivity activity = open("请扫描运单号", 1);
        // The title shown comes from the `title` extra.
        assertEquals("请扫描运单号", activity.titleView.getText().toString());
        ScanScreens.tap(activity.findViewById(R.id.iv_flashlight_state));
        assertTrue(StillCamera.isTorchOn());

        ScanImages.show("SF1234567890", null);
        waitFor(activity::isFinishing, 20000);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The scanned code comes back in an extra keyed by the activity's class name.
        assertEquals("SF1234567890", shadowOf(activity).getResultIntent().getStringExtra("ScanBarCodeActivity"));
    }

    @Test
    public void shelfScanIgnoresOtherCodesUntilAShelfCode() {
        ScanBarCodeActivity activity = open("请扫描货架的条形码", 0);
        ScanImages.show("SF1234567890", null);
        // For 1500 ms of wall time, frames carrying a waybill keep arriving. The screen still
        // being open shows type 0 ignored them.
        runFor(1500);
        assertFalse(activity.isFinishing());

        // Changing the picture to a shelf code ends the scan, with the same result key as a
        // waybill.
        ScanImages.show("A1", null);
        waitFor(activity::isFinishing, 20000);
        assertEquals("A1", shadowOf(activity).getResultIntent().getStringExtra("ScanBarCodeActivity"));
    }

    @Test
    public void backCancels() {
        ScanBarCodeActivity activity = open("请扫描运单号", 1);
        ScanScreens.tap(activity.findViewById(R.id.iv_back));
        assertTrue(activity.isFinishing());
        // Back finishes with `RESULT_CANCELED`.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
