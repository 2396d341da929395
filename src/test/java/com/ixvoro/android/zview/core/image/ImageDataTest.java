/*
 * Checks ImageData and its helpers on tiny hand-made inputs under Robolectric. It covers cropping
 * of 4x4 byte frames in two formats, OpenCVUtils crops and format conversions of a Mat, who owns
 * the bitmaps a frame hands out, and the info text Utils builds from a camera image. Byte frames
 * are filled with their own indices, so each expected array reads as the source positions that a
 * crop keeps.
 */
package com.ixvoro.android.zview.core.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import com.dratavia.poststation.common.ScanScreens;
import com.ixvoro.android.zview.camera.Utils;
import com.ixvoro.android.zview.core.Location;
import com.ixvoro.android.zview.core.OpenCVUtils;
import com.ixvoro.android.zview.decoder.ContentType;
import com.ixvoro.android.zview.decoder.DecodeResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

/**
 * Frame data on plain input: cropping byte frames (4x4, bytes numbered 0..23), Mat crops and format
 * conversions, bitmaps handed to a caller, and the info text of a camera image.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageDataTest {
    @Before
    public void setUp() {
        ScanScreens.startInitProvider();
    }

    private static ImageData bytes4x4(int format, Rect crop) {
        // 24 bytes are the 16 luma bytes of a 4x4 frame plus 8 chroma bytes; byte i holds the
        // value i.
        byte[] data = new byte[24];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        ImageData frame = new ImageData(0, data);
        // The format and sizes are written to the fields directly, with the raw and cropped sizes
        // both 4x4, before setCropLocation applies the crop.
        frame.mFormat = format;
        frame.mWidth = frame.mHeight = frame.mRawWidth = frame.mRawHeight = 4;
        frame.setCropLocation(crop);
        return frame;
    }

    /**
     * Luma row r starts at byte 4r and the chroma bytes start at 16. In the first case, rows 2 and
     * 3 give bytes 8 to 15, and the chroma row at 20 gives 20 to 23. In the second case, each luma
     * row keeps bytes 4r+2 and 4r+3, while each 2x2 chroma plane, at 16 and at 20, keeps its
     * second column.
     */
    @Test
    public void cropOfByteFramesKeepsItsChroma() {
        // NV21, lower half: Y rows 2 and 3, then the second VU row.
        assertArrayEquals(new byte[]{8, 9, 10, 11, 12, 13, 14, 15, 20, 21, 22, 23},
                bytes4x4(200, new Rect(0, 2, 4, 4)).toBytes());
        // YV12, right half: Y columns 2 and 3, then column 1 of the 2x2 V plane and of the U plane.
        assertArrayEquals(new byte[]{2, 3, 6, 7, 10, 11, 14, 15, 17, 19, 21, 23},
                bytes4x4(302, new Rect(2, 0, 4, 4)).toBytes());
    }

    @Test
    public void matCropsAndConversions() {
        // Six rows of four single-channel bytes hold a 4x4 frame with half as many chroma rows
        // below the luma.
        Mat mat = new Mat(6, 4, CvType.CV_8UC1);
        // A crop that starts past the four columns comes back as a 1x1 Mat instead of throwing.
        Mat outside = OpenCVUtils.cropMat(mat, 10, 0, 12, 2);
        assertEquals(1, outside.rows());
        assertEquals(1, outside.cols());
        // Each of the three source formats converts to format 301 with its type and its six rows
        // unchanged.
        for (int format : new int[]{200, 201, 302}) {
            Mat i420 = OpenCVUtils.convertFormat(mat, format, 301);
            assertEquals(CvType.CV_8UC1, i420.type());
            assertEquals(6, i420.rows());
        }
        assertEquals(CvType.CV_8UC1, OpenCVUtils.convertToYuvI420Mat(mat, 301).type());
    }

    @Test
    public void bitmapsHandedOutLeaveTheFramesOwn() {
        // The 2x2 bitmap made from four zero pixels belongs to the caller and must stay usable.
        Bitmap bitmap = Bitmap.createBitmap(new int[4], 2, 2, Bitmap.Config.ARGB_8888);
        ImageData frame = ImageData.fromBitmap(bitmap);
        // The frame keeps its own bitmap, so the one it hands back is never the caller's object.
        assertNotSame(bitmap, frame.getRotatedRawBitmap());
        DecodeResult result = new DecodeResult(frame, null, true, "x", ContentType.empty(), 1, 0);
        // A location is set so getContentBitmap has an area to take from the frame; recycling that
        // result must leave the caller's bitmap alive.
        result.location = new Location(0.5f, 0.5f, 1, 1, 2, 2);
        result.getContentBitmap().recycle();
        assertFalse(bitmap.isRecycled());
    }

    @Test
    public void infoTextOfASinglePlaneImage() {
        // The plane proxy answers getBuffer with a 9-byte buffer and every other call with the
        // Integer 1, so only int-returning plane methods may be called on it.
        ImageProxy.PlaneProxy plane = (ImageProxy.PlaneProxy) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ImageProxy.PlaneProxy.class}, (p, m, a) -> m.getName().equals("getBuffer") ? ByteBuffer.allocate(9) : 1);
        // The image proxy answers getPlanes with that one plane, getImageInfo with an ImageInfo
        // lambda returning 0, and every other call with ImageFormat.JPEG as an Integer, so its
        // format, width and height all read as that same int.
        ImageProxy jpeg = (ImageProxy) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ImageProxy.class},
                (p, m, a) -> m.getName().equals("getPlanes") ? new ImageProxy.PlaneProxy[]{plane}
                        : m.getName().equals("getImageInfo") ? (ImageInfo) () -> 0 : android.graphics.ImageFormat.JPEG);
        // The text reports the single plane's buffer length, 9, as the Y byte length.
        assertTrue(Utils.getImageInfoText(jpeg).contains("Y byte length:9"));
    }
}
