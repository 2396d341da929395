// Stand-in for the device's back camera (and its torch): the picture it sees is a still image that a
// run or a test supplies. The CameraX stand-in (androidx.camera.*) makes its frames from it and the
// HMS scan view stand-in (com.huawei.hms.hmsscankit.RemoteView) scans it.
package stubs.camera;

import android.graphics.Bitmap;

public final class StillCamera {
    private static volatile Frame frame;
    private static volatile boolean torchOn;

    private StillCamera() {
    }

    /** The camera now sees this picture (pixels are copied). */
    public static void setImage(Bitmap image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] argb = new int[w * h];
        image.getPixels(argb, 0, w, 0, 0, w, h);
        setImage(w, h, argb);
    }

    /** The camera now sees this picture, given as ARGB pixels row by row. */
    public static void setImage(int width, int height, int[] argb) {
        frame = new Frame(width, height, argb.clone());
    }

    /** Nothing in front of the camera any more: no frames. */
    public static void clear() {
        frame = null;
    }

    /** The current picture, or null. */
    public static Frame current() {
        return frame;
    }

    public static boolean isTorchOn() {
        return torchOn;
    }

    public static void setTorch(boolean on) {
        torchOn = on;
    }

    /** One picture: ARGB pixels plus their I420 (Y, then U, then V planes) form, made once. */
    public static final class Frame {
        public final int width;
        public final int height;
        public final int[] argb;
        private byte[][] planes;

        Frame(int width, int height, int[] argb) {
            this.width = width;
            this.height = height;
            this.argb = argb;
        }

        /** Y plane (width x height), U and V planes ((width+1)/2 x (height+1)/2), BT.601. */
        public synchronized byte[][] i420() {
            if (planes == null) {
                int cw = (width + 1) / 2;
                int ch = (height + 1) / 2;
                byte[] y = new byte[width * height];
                byte[] u = new byte[cw * ch];
                byte[] v = new byte[cw * ch];
                for (int r = 0; r < height; r++) {
                    for (int c = 0; c < width; c++) {
                        int p = argb[r * width + c];
                        int red = (p >> 16) & 0xff, green = (p >> 8) & 0xff, blue = p & 0xff;
                        y[r * width + c] = (byte) clamp(((66 * red + 129 * green + 25 * blue + 128) >> 8) + 16);
                        // Chroma comes only from the top-left pixel of each 2x2 block, with no
                        // averaging over the block.
                        if ((r & 1) == 0 && (c & 1) == 0) {
                            int i = (r / 2) * cw + c / 2;
                            u[i] = (byte) clamp(((-38 * red - 74 * green + 112 * blue + 128) >> 8) + 128);
                            v[i] = (byte) clamp(((112 * red - 94 * green - 18 * blue + 128) >> 8) + 128);
                        }
                    }
                }
                planes = new byte[][]{y, u, v};
            }
            return planes;
        }

        private static int clamp(int value) {
            return Math.max(0, Math.min(255, value));
        }
    }
}
