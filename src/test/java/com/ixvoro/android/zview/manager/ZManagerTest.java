/*
 * Checks ZManager's decoding rules by feeding its imageAnalyzer frames of pictures that ScanImages
 * renders and StillCamera captures, with a ZXing barcode decoder and a TelFinder phone decoder
 * attached. Reports arrive through the decode listener into a list, and the camera helper stops as
 * soon as that list reaches a wanted size. The tests cover a report that needs both results,
 * results kept across frames for a set time, decoding pausing after each report until startDecode,
 * and the mode bits choosing which decoder reports.
 */
package com.ixvoro.android.zview.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratavia.poststation.common.ScanImages;
import com.dratavia.poststation.common.ScanScreens;
import com.ixvoro.android.zview.core.image.ImageData;
import com.ixvoro.android.zview.decoder.telfinder.TelFinderDecoder;
import com.ixvoro.android.zview.decoder.zxing.ZXingDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.camera.StillCamera;

/**
 * ZManager's rules, fed camera frames (I420, as CameraView makes them) of rendered pictures: the mode bits
 * choose what is decoded and what a report needs; after a report decoding pauses until started again.
 */
@RunWith(RobolectricTestRunner.class)
public class ZManagerTest {
    private static final String WAYBILL = "SF1234567890";
    private static final String MOBILE = "13812345678";
    /**
     * Filled by the decode listener; its size is what camera() waits on and what each test
     * asserts.
     */
    private final List<ZManager.Result> reports = new ArrayList<>();
    private ZManager manager;

    @Before
    public void setUp() {
        ScanScreens.startInitProvider();
        // Starts in MODE_BAR_TEL; tests switch modes with setMode before calling startDecode.
        manager = new ZManager(ZManager.MODE_BAR_TEL);
        manager.addBarDecoder(ZXingDecoder.create());
        manager.addTelDecoder(TelFinderDecoder.createDefault(RuntimeEnvironment.getApplication()));
        manager.setOnDecodeListener(reports::add);
    }

    @After
    public void tearDown() {
        // The still picture is cleared and decoding is stopped before the manager is released.
        StillCamera.clear();
        manager.stopDecode();
        manager.release();
    }

    /** Sends a frame of what the camera sees every 100 ms for this long, or until the reports reach this count. */
    private void camera(String barcode, String text, long millis, int untilReports) {
        // The picture is rendered once and packed into one buffer, which every loop turn wraps in
        // a fresh ImageData.
        ScanImages.show(barcode, text);
        StillCamera.Frame picture = StillCamera.current();
        byte[][] planes = picture.i420();
        // The three planes are packed back to back in the order 0, 1, 2 into one array, the layout
        // that fromYuvBytes is given with format 301.
        byte[] i420 = new byte[planes[0].length + planes[1].length + planes[2].length];
        System.arraycopy(planes[0], 0, i420, 0, planes[0].length);
        System.arraycopy(planes[1], 0, i420, planes[0].length, planes[1].length);
        System.arraycopy(planes[2], 0, i420, planes[0].length + planes[1].length, planes[2].length);
        long end = System.currentTimeMillis() + millis;
        // The loop ends at the time limit or once reports reach untilReports, so a call with 30000
        // ms and 1 returns on the first report, while 1000 ms and 2 runs its full second when no
        // report comes.
        while (System.currentTimeMillis() < end && reports.size() < untilReports) {
            // A frame is offered only while the analyzer says it can take one, so frames never
            // pile up.
            if (manager.imageAnalyzer.available()) {
                ImageData frame = ImageData.fromYuvBytes(i420, 301, picture.width, picture.height, 0);
                // When analysis does not take the frame, the test releases it; a frame that was
                // taken is left to the analyzer.
                if (!manager.imageAnalyzer.analysis(frame)) {
                    frame.release();
                }
            }
            // runFor(100) lets 100 ms pass between frames, in which decoding work and the listener
            // can run.
            ScanScreens.runFor(100);
        }
    }

    @Test
    public void bothRequiredReportsWaybillWithPhoneThenPausesUntilStarted() {
        // Both results stay valid for 20 s, long enough for the waybill seen in the first 1.5 s to
        // be joined with the phone seen later.
        manager.setBarValidMills(20000);
        manager.setTelValidMills(20000);
        manager.startDecode();

        camera(WAYBILL, null, 1500, 1);
        // The waybill alone is not reported, since this mode needs a phone as well.
        assertTrue(reports.isEmpty());

        camera(null, MOBILE, 30000, 1);
        assertEquals(1, reports.size());
        assertEquals(WAYBILL, reports.get(0).getBarResult().getContent());
        assertEquals(MOBILE, reports.get(0).getTelResult().getContent());

        // Decoding is paused after the report, so a full second of frames showing both values adds
        // nothing.
        assertFalse(manager.isDecoding());
        camera(WAYBILL, MOBILE, 1000, 2);
        assertEquals(1, reports.size());

        // Calling startDecode again resumes decoding, and the next frames give the second report.
        manager.startDecode();
        camera(WAYBILL, MOBILE, 30000, 2);
        assertEquals(2, reports.size());
    }

    @Test
    public void modeBitsChooseWhatIsDecoded() {
        // In bar mode the report comes with the barcode alone, even though the phone is in view,
        // and its tel result stays undecoded.
        manager.setMode(ZManager.MODE_BAR);
        manager.startDecode();
        camera(WAYBILL, MOBILE, 30000, 1);
        assertEquals(WAYBILL, reports.get(0).getBarResult().getContent());
        assertFalse(reports.get(0).getTelResult().isDecoded());

        // Decoding paused after the first report, so startDecode is needed again after the mode
        // change; the wait count is 2 because the list keeps the first report.
        manager.setMode(ZManager.MODE_TEL);
        manager.startDecode();
        camera(WAYBILL, MOBILE, 30000, 2);
        assertEquals(MOBILE, reports.get(1).getTelResult().getContent());
        assertFalse(reports.get(1).getBarResult().isDecoded());
    }

    @Test
    public void optionalBarWithNoTelResultIsCheckedWithoutFailing() {
        // With the raw mode 0x1 set and no frame decoded, checkResult at the current time must
        // return true rather than fail.
        manager.setMode(0x1);
        manager.startDecode();
        assertTrue(manager.decodeProcessor.checkResult(System.currentTimeMillis()));
    }
}
