/*
 * Draws barcode labels. createBarcodeWithText renders a CODE_128 barcode with createBarcode and a
 * caption with createTextBitmap, then stacks the two with concatBitmaps. concatBitmaps scales the
 * lower image to the upper image's width through scaleBitmap. Every result is a new ARGB_8888
 * bitmap.
 */
package app.util2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class BitmapUtils {

    /**
     * Stacks source under target in a bitmap as wide as target. For example, a 300x100 target and
     * a 150x40 source give scaledHeight 40*300/150 = 80 and a 300x180 result.
     */
    public static Bitmap concatBitmaps(Bitmap target, Bitmap source) {
        int width = target.getWidth();
        Bitmap bitmap;
        if(source.getWidth() != width) {
            // Multiplying before dividing keeps precision; the integer division then rounds down.
            int scaledHeight = source.getHeight() * width / source.getWidth();
            bitmap = Bitmap.createBitmap(width, target.getHeight() + scaledHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            Bitmap scaledSource = scaleBitmap(source, width, scaledHeight);
            c.drawBitmap(target, 0, 0, null);
            c.drawBitmap(scaledSource, 0, target.getHeight(), null);
        } else {
            bitmap = Bitmap.createBitmap(width, target.getHeight() + source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            c.drawBitmap(target, 0, 0, null);
            c.drawBitmap(source, 0, target.getHeight(), null);
        }
        return bitmap;
    }

    public static Bitmap createBarcode(String ticketCode, int width, int height) throws WriterException {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        BitMatrix bitMatrix = multiFormatWriter.encode(ticketCode, BarcodeFormat.CODE_128, width, height);
        // The writer may return a matrix of a different size than requested, so the pixel array
        // uses the matrix's own dimensions.
        width = bitMatrix.getWidth();
        height = bitMatrix.getHeight();
        int[] pixels = new int[width * height];

        for(int y = 0; y < height; ++y) {
            for(int x = 0; x < width; ++x) {
                // Only row 0 is sampled, so each column is painted black or white over the full
                // height.
                if(bitMatrix.get(x, 0)) {
                    pixels[y * width + x] = Color.BLACK;
                } else {
                    pixels[y * width + x] = Color.WHITE;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static Bitmap createBarcodeWithText(String content, int width, int height, String storeCode) throws WriterException {
        int paddingY = 10;
        int textHeight = 24;
        int barCodeMargin = 0;
        int offset = 10;
        // Of the requested height, 34 px (textHeight 24 plus offset 10) is held back from the
        // barcode. For height 200, the barcode asks for 166 and the caption bitmap is 34 tall (24
        // + 10 + 0). The caption text is storeCode followed by content.
        Bitmap barCode = createBarcode(content, width, height - textHeight - offset);
        Bitmap text = createTextBitmap(storeCode + content, width, textHeight + paddingY + barCodeMargin);
        return concatBitmaps(barCode, text);
    }

    public static Bitmap createTextBitmap(String content, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(24f);
        textPaint.setColor(Color.BLACK);

        // Text wraps at the bitmap width minus 8 px and is centered; the translate below moves it
        // 10 px down.
        StaticLayout layout = new StaticLayout(content, textPaint, bitmap.getWidth() - 8, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        canvas.translate(0, 10);
        // drawColor fills the whole canvas whatever the translation, so the text sits on a white
        // background.
        canvas.drawColor(Color.WHITE);
        layout.draw(canvas);
        return bitmap;
    }

    /**
     * Scales x and y by separate factors, so the aspect ratio may change, with filtering on. For
     * example, 100x50 to 300x80 gives factors 3.0 and 1.6.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        float scaleWidth =((float) newWidth) / origin.getWidth();
        float scaleHeight =((float) newHeight) / origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
    }
}
