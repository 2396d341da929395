/*
 * Draws a 640×480 white RGB picture with java.awt and hands its pixels to `StillCamera` as the
 * current camera image. The picture can hold a Code 128 barcode, a line of text, or both. Each
 * call replaces the whole picture, and `StillCamera.clear` is left to the tests' teardown.
 */
package com.dratavia.poststation.common;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import stubs.camera.StillCamera;

/**
 * Pictures for the stand-in camera, drawn with java.awt (Robolectric's native graphics is not there on
 * every machine): a Code 128 barcode made with ZXing's writer across the middle (where a user holds it) and/or
 * digits printed below it.
 */
public final class ScanImages {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    private ScanImages() {
    }

    /** Puts a picture with this barcode (null: none) and this printed text (null: none) in front of the camera. */
    public static void show(String barcode, String text) {
        // Set before the first AWT call so images can be drawn with no display.
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setColor(Color.BLACK);
        if (barcode != null) {
            try {
                // A 480×140 module matrix drawn from (80, 190) covers x 80 to 559 and y 190 to
                // 329, leaving 80 pixels on each side.
                BitMatrix bars = new MultiFormatWriter().encode(barcode, BarcodeFormat.CODE_128, 480, 140);
                for (int y = 0; y < bars.getHeight(); y++) {
                    for (int x = 0; x < bars.getWidth(); x++) {
                        if (bars.get(x, y)) {
                            // Each set cell of the matrix becomes one black pixel.
                            g.fillRect(80 + x, 190 + y, 1, 1);
                        }
                    }
                }
            } catch (WriterException e) {
                // Content that Code 128 cannot encode fails the caller with an unchecked
                // exception.
                throw new IllegalArgumentException(e);
            }
        }
        if (text != null) {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 56));
            // The text baseline sits at y 440, below the barcode's last row at 329, so the two
            // don't overlap.
            g.drawString(text, 100, 440);
        }
        g.dispose();
        // Passes pixels as packed RGB ints in row order, with a scan width equal to `WIDTH`.
        StillCamera.setImage(WIDTH, HEIGHT, image.getRGB(0, 0, WIDTH, HEIGHT, null, 0, WIDTH));
    }
}
