/*
 * Reads barcodes with a ZXing MultiFormatReader and maps each outcome to a DecodeResult. The
 * reader is restricted to CODE_128, plus QR_CODE when that option is on. setHints rebuilds the
 * hint map whenever the option changes, and decode relies on those hints through decodeWithState.
 * Each decode turns the image into a ZXing luminance source, either straight from planar bytes or
 * through an RGB Bitmap, binarizes it with HybridBinarizer and decodes it. A code that is not
 * found yields an unsuccessful result, while other failures become DecodeException.
 */
package com.ixvoro.android.zview.decoder.zxing;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ixvoro.android.zview.core.OpenCVUtils;
import com.ixvoro.android.zview.core.ZLog;
import com.ixvoro.android.zview.core.image.ImageData;
import com.ixvoro.android.zview.decoder.ContentType;
import com.ixvoro.android.zview.decoder.DecodeException;
import com.ixvoro.android.zview.decoder.DecodeResult;
import com.ixvoro.android.zview.decoder.Decoder;
import com.ixvoro.android.zview.decoder.DecoderInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import org.opencv.core.Mat;

public final class ZXingDecoder implements Decoder {
    public static final String ENABLE_QR_CODE = "EnableQRCode";
    private static final String TAG = "ZXingDecoder";
    /**
     * Shared across calls and reconfigured by setHints; release resets it.
     */
    private final MultiFormatReader mReader;
    private boolean mQrCodeEnabled = false;
    private final DecoderInfo mDecoderInfo = new DecoderInfo("ZXing", "2");

    public ZXingDecoder(MultiFormatReader reader) {
        mReader = reader;
        // Hints are installed immediately, so decoding starts with CODE_128 only.
        setHints(false);
    }

    public static ZXingDecoder create() {
        return new ZXingDecoder(new MultiFormatReader());
    }

    /**
     * Maps ZXing formats onto ContentType: null becomes unknown, CODE_128 keeps its subtype,
     * QR_CODE becomes qrCode and every other format falls back to a generic barCode.
     */
    private static ContentType getContentFormat(BarcodeFormat format) {
        if (format == null) {
            return ContentType.unknown();
        }
        switch (format) {
            case CODE_128:
                return ContentType.create(ContentType.BAR_CODE, ContentType.BarCodeType.CODE_128);
            case QR_CODE:
                return ContentType.qrCode();
            default:
                return ContentType.barCode();
        }
    }

    private void setHints(boolean enableQrCode) {
        mQrCodeEnabled = enableQrCode;
        // The EnumSet starts empty and CODE_128 is always added, so with enableQrCode false the
        // reader looks for that one format only.
        Collection<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        formats.add(BarcodeFormat.CODE_128);
        if (mQrCodeEnabled) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        mReader.setHints(hints);
    }

    @Override
    public DecodeResult decode(ImageData image) throws DecodeException {
        ZLog.i(TAG, "start decode");
        final long decodeStart = System.nanoTime();
        try {
            BinaryBitmap input;
            // formats 201, 301 and 302 are planar sources that can be read directly
            if (image.getFormat() == 201 || image.getFormat() == 301 || image.getFormat() == 302) {
                Mat mat = image.getSourceMat(image.getFormat());
                // Copies cols times rows bytes starting at the Mat's first element and treats each
                // byte as a luminance sample; the crop covers the full width and height, and false
                // leaves the image unflipped.
                byte[] array = new byte[mat.cols() * mat.rows()];
                mat.get(0, 0, array);
                int width = mat.width();
                int height = mat.height();
                LuminanceSource source = new PlanarYUVLuminanceSource(array, width, height, 0, 0, width, height, false);
                input = new BinaryBitmap(new HybridBinarizer(source));
            } else {
                Mat mat = image.getSourceMat(1);
                Bitmap bitmap = OpenCVUtils.matToBitmap(mat);
                // getPixels fills one packed ARGB int per pixel, row by row with a stride equal to
                // the width, which is the layout RGBLuminanceSource reads.
                int[] array = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(array, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), array);
                input = new BinaryBitmap(new HybridBinarizer(source));
            }
            // decodeWithState reuses the hints set by setHints instead of resetting them on each
            // call.
            Result result = mReader.decodeWithState(input);
            String rawResult = result.getText();
            ContentType format = getContentFormat(result.getBarcodeFormat());
            float decodeMills = (System.nanoTime() - decodeStart) / 1000000f;
            // Success reports confidence 1; empty text is treated as not found, with
            // ContentType.empty and confidence 0.
            if (!TextUtils.isEmpty(rawResult)) {
                return new DecodeResult(image, mDecoderInfo, true, rawResult, format, 1, decodeMills);
            } else {
                return new DecodeResult(image, mDecoderInfo, false, null, ContentType.empty(), 0, decodeMills);
            }
        } catch (ReaderException e) {
            // ReaderException covers ZXing's not-found, checksum and format failures, so these
            // become an ordinary, still timed, unsuccessful result instead of an exception.
            float decodeMills = (System.nanoTime() - decodeStart) / 1000000f;
            return new DecodeResult(image, mDecoderInfo, false, null, ContentType.empty(), 0, decodeMills);
        } catch (Exception e) {
            // Anything else, such as a failed Mat or Bitmap conversion, is wrapped in a
            // DecodeException.
            throw new DecodeException(image, e);
        } finally {
            // Logged even when an exception escapes.
            ZLog.i(TAG, "finish decode");
        }
    }

    @Override
    public String getId() {
        return mDecoderInfo.getId();
    }

    @Override
    public void release() {
        mReader.reset();
    }

    @Nullable
    @Override
    public Object getParam(String key) {
        // key must be non-null, because switching on a null String throws NullPointerException;
        // unknown keys return null.
        switch (key) {
            case ENABLE_QR_CODE:
                return isQRCodeEnabled();
        }
        return null;
    }

    public boolean isQRCodeEnabled() {
        return mQrCodeEnabled;
    }

    @Override
    public boolean setParam(String key, Object value) {
        //noinspection SwitchStatementWithoutDefaultBranch
        switch (key) {
            // A value that is not a Boolean falls out of the switch and returns false without
            // changing anything.
            case ENABLE_QR_CODE: {
                if (value instanceof Boolean) {
                    setQRCodeEnabled((boolean) value);
                    return true;
                }
            }
        }
        return false;
    }

    public void setQRCodeEnabled(boolean enable) {
        // Skips rebuilding the hints when the state is unchanged.
        if (mQrCodeEnabled != enable) {
            setHints(enable);
        }
    }
}
