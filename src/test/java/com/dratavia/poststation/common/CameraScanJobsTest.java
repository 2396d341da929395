/*
 * Checks that the inventory screens accept camera input: `ScanImages` draws a picture,
 * `StillCamera` feeds it as frames, and the screens' recognition fills in packs as typing would.
 * Before each test the `ZInitProvider` is started, which must happen before any camera screen
 * opens, and a user is logged in. After each test `StillCamera`'s image and torch are reset, so no
 * picture or torch state carries into the next test.
 */
package com.dratavia.poststation.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dratavia.poststation.R;
import com.dratavia.poststation.base.FEApp;
import com.dratavia.poststation.greendao.entity.Pack;
import com.dratavia.poststation.inventory.InboundActivity;
import com.dratavia.poststation.inventory.InventoryTestBase;
import com.dratavia.poststation.inventory.OutboundActivity;
import com.dratavia.poststation.inventory.ReturnActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.camera.StillCamera;

/**
 * The inventory screens with the camera as input (the stand-in camera sees a rendered picture):
 * inbound reads waybill and phone together from the camera view's frames (OCRActivity, ZManager in
 * mode bar+tel); outbound and return take a scanned waybill the way a typed one goes (BaseScanPackNoActivity).
 */
public class CameraScanJobsTest extends InventoryTestBase {

    @Before
    public void startApp() {
        ScanScreens.startInitProvider();
        loggedInUser();
    }

    @After
    public void cameraOff() {
        StillCamera.clear();
        StillCamera.setTorch(false);
    }

    @Test
    public void inboundFrameWithWaybillAndPhoneAddsThePack() {
        InboundActivity screen = Robolectric.buildActivity(InboundActivity.class).setup().get();
        // Waits for the three brands and an open camera, so the torch tap has a camera to act on.
        waitFor(() -> screen.brands.size() == 3 && screen.cameraView.getCamera() != null);
        tap(screen.findViewById(R.id.iv_flashlight_state));
        assertTrue(StillCamera.isTorchOn());

        // Waybill and phone are drawn in the same frame. The screen adds the pack only once it has
        // both, and up to 30000 ms is allowed.
        ScanImages.show("SF1234567890123", "13812345678");
        waitFor(() -> screen.packs.size() == 1, 30000);

        Pack pack = FEApp.getDaoSession().getPackDao().loadAll().get(0);
        assertEquals("SF1234567890123", pack.getNo());
        assertEquals("13812345678", pack.getPhone());
        // The brand was set from the scanned waybill with no brand chosen by hand.
        assertEquals("SF", screen.currentBrand.getKey());
    }

    @Test
    public void outboundAndReturnTakeAScannedWaybill() throws Exception {
        // Two packs are stocked on shelf A1 with pickup codes 1001 and 1002, which the screens
        // later look up by waybill.
        stock("SF", "SF2000000000001", "13800000031", "A1-1001");
        stock("SF", "SF2000000000002", "13800000032", "A1-1002");

        // The picture is set before the screen is built, so its first frames already carry the
        // code.
        ScanImages.show("SF2000000000001", null);
        ActivityController<OutboundActivity> outboundScreen = Robolectric.buildActivity(OutboundActivity.class).setup();
        OutboundActivity outbound = outboundScreen.get();
        waitFor(() -> outbound.current.getVisibility() == View.VISIBLE);
        assertEquals("A1-1001", outbound.tvCode.getText().toString());
        // The outbound screen is taken through pause, stop and destroy before the return screen is
        // built with the next picture.
        outboundScreen.pause().stop().destroy();

        ScanImages.show("SF2000000000002", null);
        ReturnActivity back = Robolectric.buildActivity(ReturnActivity.class).setup().get();
        waitFor(() -> back.currentPackLayout.getVisibility() == View.VISIBLE);
        // The return screen shows the phone stocked with the second waybill, so the scan matched
        // that pack.
        assertEquals("13800000032", back.mobileText.getText().toString());
    }
}
