/*
 * Opens `ScanPhoneActivity` and checks two outcomes. A picture holding only a printed mobile
 * number is read by OCR and returned with `RESULT_OK`. Back finishes with result code 10011. As in
 * the barcode test, the `controller` field lets `@After` reset `StillCamera` and tear the screen
 * down, so each test must set it.
 */
package com.dratavia.poststation.common;

import static com.dratavia.poststation.common.ScanScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dratavia.poststation.R;
import com.ixvoro.android.zview.manager.ZManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.camera.StillCamera;

/** The phone scan screen: OCR of the camera frames (tel-only mode) returns the mobile number printed in front of it. */
@RunWith(RobolectricTestRunner.class)
public class ScanPhoneActivityTest {
    private ActivityController<ScanPhoneActivity> controller;

    @Before
    public void startApp() {
        ScanScreens.startInitProvider();
    }

    @After
    public void closeScreen() {
        StillCamera.clear();
        StillCamera.setTorch(false);
        controller.pause().stop().destroy();
    }

    @Test
    public void printedMobileNumberIsReadAndReturned() {
        controller = Robolectric.buildActivity(ScanPhoneActivity.class).setup();
        ScanPhoneActivity activity = controller.get();
        // The screen's `ZManager` is in `MODE_TEL`, reading phone numbers only.
        assertEquals(ZManager.MODE_TEL, activity.zManager.getMode());
        // Waits up to 5000 ms for the camera to open before tapping the torch.
        waitFor(() -> activity.cameraView.getCamera() != null, 5000);
        ScanScreens.tap(activity.findViewById(R.id.iv_flashlight_state));
        assertTrue(StillCamera.isTorchOn());

        // Only text is drawn, no barcode, and up to 30000 ms is allowed for the read.
        ScanImages.show(null, "13812345678");
        waitFor(activity::isFinishing, 30000);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The number comes back in an extra keyed by the activity's class name.
        assertEquals("13812345678", shadowOf(activity).getResultIntent().getStringExtra("ScanPhoneActivity"));
    }

    @Test
    public void backReturnsCode10011() {
        controller = Robolectric.buildActivity(ScanPhoneActivity.class).setup();
        ScanPhoneActivity activity = controller.get();
        ScanScreens.tap(activity.findViewById(R.id.iv_back));
        assertTrue(activity.isFinishing());
        assertEquals(10011, shadowOf(activity).getResultCode());
    }
}
