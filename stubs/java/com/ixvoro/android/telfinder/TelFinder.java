// Stand-in for the TelFinder phone-number OCR engine (com.ixvoro.android.telfinder, a vendor's native
// library with its own model assets; no registry serves it). The OCR is handed on to tesseract
// (org.bytedeco:tesseract) with the English data of Debian's tesseract-ocr-eng package, read as
// digits only: the first text line holding 11 digits that start with 1 (a mobile number; spaces
// inside are dropped) is the number found. The vendor's model assets are not used.
// The tessdata folder: system property "telfinder.tessdata", else $TESSDATA_PREFIX, else
// /usr/share/tesseract-ocr/<version>/tessdata.
package com.ixvoro.android.telfinder;

import android.content.Context;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.tesseract.ResultIterator;
import org.bytedeco.tesseract.TessBaseAPI;
import org.opencv.core.Mat;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.natives.HostNatives;

import static org.bytedeco.tesseract.global.tesseract.PSM_SPARSE_TEXT;
import static org.bytedeco.tesseract.global.tesseract.RIL_TEXTLINE;
import static org.bytedeco.tesseract.global.tesseract.TessDeleteText;
import static org.bytedeco.tesseract.global.tesseract.TessResultIteratorDelete;

public class TelFinder {
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private TessBaseAPI api;

    private TelFinder(TessBaseAPI api) {
        this.api = api;
    }

    /** @return the engine, or null when the OCR data cannot be loaded. */
    public static TelFinder createFromAsset(Context context, int detectorVersion, String detectorAsset,
                                            int recognizerVersion, String recognizerAsset) {
        File tessdata = findTessdata();
        if (tessdata == null) {
            return null;
        }
        HostNatives.pin();
        TessBaseAPI api = new TessBaseAPI();
        if (api.Init(tessdata.getAbsolutePath(), "eng") != 0) {
            api.close();
            return null;
        }
        api.SetVariable("tessedit_char_whitelist", "0123456789");
        api.SetPageSegMode(PSM_SPARSE_TEXT);
        return new TelFinder(api);
    }

    /** Reads a gray (8-bit, one channel) image. */
    public synchronized TelFinderResult decode(Mat gray) {
        if (api == null) {
            throw new IllegalStateException("released");
        }
        int w = gray.cols();
        int h = gray.rows();
        byte[] pixels = new byte[w * h];
        gray.get(0, 0, pixels);
        api.SetImage(pixels, w, h, 1, w);
        if (api.Recognize(null) != 0) {
            return TelFinderResult.notFound();
        }
        ResultIterator lines = api.GetIterator();
        if (lines == null) {
            return TelFinderResult.notFound();
        }
        try (IntPointer left = new IntPointer(1); IntPointer top = new IntPointer(1);
             IntPointer right = new IntPointer(1); IntPointer bottom = new IntPointer(1)) {
            do {
                BytePointer text = lines.GetUTF8Text(RIL_TEXTLINE);
                if (text == null) {
                    continue;
                }
                String line = text.getString().replaceAll("\\s", "");
                TessDeleteText(text);
                Matcher matcher = MOBILE.matcher(line);
                if (matcher.find()) {
                    lines.BoundingBox(RIL_TEXTLINE, left, top, right, bottom);
                    float confidence = lines.Confidence(RIL_TEXTLINE) / 100f;
                    return new TelFinderResult(true, matcher.group(), confidence,
                            (left.get() + right.get()) / 2f, (top.get() + bottom.get()) / 2f,
                            right.get() - left.get(), bottom.get() - top.get(), 0);
                }
            } while (lines.Next(RIL_TEXTLINE));
        } finally {
            TessResultIteratorDelete(lines);
        }
        return TelFinderResult.notFound();
    }

    public synchronized void release() {
        if (api != null) {
            api.End();
            api.close();
            api = null;
        }
    }

    private static File findTessdata() {
        String configured = System.getProperty("telfinder.tessdata", System.getenv("TESSDATA_PREFIX"));
        if (configured != null && new File(configured, "eng.traineddata").isFile()) {
            return new File(configured);
        }
        File[] versions = new File("/usr/share/tesseract-ocr").listFiles();
        if (versions != null) {
            for (File version : versions) {
                File tessdata = new File(version, "tessdata");
                if (new File(tessdata, "eng.traineddata").isFile()) {
                    return tessdata;
                }
            }
        }
        return null;
    }
}
