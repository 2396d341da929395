/*
 * Decodes phone numbers from camera images using one of two lazily built TelFinder instances,
 * chosen per frame by the image's aspect ratio, and reports each outcome as a DecodeResult.
 * decode(ImageData) picks the half-screen or full-screen helper, and each helper creates its
 * instance on first use. The private decode then runs that instance on the source Mat, times it
 * and checks the text against the current phone regex. The regex is shared mutable state, set
 * through setPhoneRegex or setParam and read on every decode; release frees whichever instances
 * have been created.
 */
package com.ixvoro.android.zview.decoder.telfinder;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoro.android.telfinder.TelFinder;
import com.ixvoro.android.telfinder.TelFinderResult;
import com.ixvoro.android.zview.core.Location;
import com.ixvoro.android.zview.core.ZLog;
import com.ixvoro.android.zview.core.image.ImageData;
import com.ixvoro.android.zview.decoder.ContentType;
import com.ixvoro.android.zview.decoder.DecodeException;
import com.ixvoro.android.zview.decoder.DecodeResult;
import com.ixvoro.android.zview.decoder.Decoder;
import com.ixvoro.android.zview.decoder.DecoderInfo;

import java.util.regex.Pattern;

import org.opencv.core.Mat;

public class TelFinderDecoder implements Decoder {
    public static final String PHONE_REGEX = "PhoneRegex";

    /**
     * Default pattern: the whole text must be 11 digits beginning with 1, and a second digit of 5
     * must not be followed by 4.
     */
    private static final String DEFAULT_PHONE_REGEX = "^1(([346789]\\d)|(5[^4\\D]))(\\d{8})$";

    private static final String NAME = "TelFinder";
    private static final String DEFAULT_FULLSCREEN_DETECTOR_MODEL_ASSET = "camera_td6v1.bin";
    private static final String DEFAULT_HALFSCREEN_DETECTOR_MODEL_ASSET = "camera_tdhv2.bin";
    private static final String DEFAULT_RECOGNIZER_MODEL_ASSET = "camera_trcv211.bin";
    private static final String TAG = "TelFinderDecoder";
    private static final boolean FREE = true;
    /**
     * Identity returned by getId; results carry the per-mode DecoderInfo instead.
     */
    private final DecoderInfo mDecoderInfo;
    /**
     * Built on the first full-screen decode; if creation yields null it stays null, so the next
     * call tries again.
     */
    private TelFinder mFullScreenDecoder;
    private DecoderInfo mFullScreenDecoderInfo;
    private TelFinder mHalfScreenDecoder;
    private DecoderInfo mHalfScreenDecoderInfo;

    private String mPhoneRegex = DEFAULT_PHONE_REGEX;
    private Context mAppContext;

    private TelFinderDecoder(Context appContext) {
        this.mDecoderInfo = new DecoderInfo(NAME, "1");
        this.mAppContext = appContext;
    }

    public static TelFinderDecoder createDefault(Context context) {
        return new TelFinderDecoder(context);
    }

    //region private api
    private DecodeResult decodeFullScreen(ImageData image) throws DecodeException {
        if (mFullScreenDecoder == null) {
            mFullScreenDecoder = TelFinder.createFromAsset(mAppContext, 6, DEFAULT_FULLSCREEN_DETECTOR_MODEL_ASSET, 6, DEFAULT_RECOGNIZER_MODEL_ASSET);
            mFullScreenDecoderInfo = new DecoderInfo(NAME, "d6r6");
        }
        // If createFromAsset returned null, the failure surfaces as a DecodeException instead of a
        // NullPointerException inside decode.
        if (mFullScreenDecoder == null) {
            throw new DecodeException(image, "can not create decoder");
        }
        return decode(mFullScreenDecoder, mFullScreenDecoderInfo, image);
    }

    private DecodeResult decodeHalfScreen(ImageData image) throws DecodeException {
        if (mHalfScreenDecoder == null) {
            // Uses a different detector asset and first numeric argument than the full-screen
            // path, but the same recognizer asset.
            mHalfScreenDecoder = TelFinder.createFromAsset(mAppContext, 10, DEFAULT_HALFSCREEN_DETECTOR_MODEL_ASSET, 6, DEFAULT_RECOGNIZER_MODEL_ASSET);
            mHalfScreenDecoderInfo = new DecoderInfo(NAME, "d10r6");
        }

        if (mHalfScreenDecoder == null) {
            throw new DecodeException(image, "can not create decoder");
        }
        return decode(mHalfScreenDecoder, mHalfScreenDecoderInfo, image);
    }
    //endregion

    @Override
    public DecodeResult decode(ImageData image) throws DecodeException {
        ZLog.i(TAG, "start decode");
        try {
            // Width over height picks the path: 2400x1080 gives 2.22 and goes to the half-screen
            // detector, while 1920x1080 gives 1.78 and goes to full screen.
            float aspectRatio = (float) image.getWidth() / image.getHeight();
            if (aspectRatio > 1.8f) {
                return decodeHalfScreen(image);
            } else {
                return decodeFullScreen(image);
            }
        } finally {
            // Logged even when decoding throws.
            ZLog.i(TAG, "finish decode");
        }
    }

    @Override
    public String getId() {
        return mDecoderInfo.getId();
    }

    @Nullable
    @Override
    public Object getParam(String key) {
        if (key == null) {
            return null;
        }

        // Only PHONE_REGEX is recognized; any other key yields null.
        if (TextUtils.equals(key, PHONE_REGEX)) {
            return getPhoneRegex();
        }
        return null;
    }

    public String getPhoneRegex() {
        return mPhoneRegex;
    }

    @Override
    public void release() {
        if (mFullScreenDecoder != null)
            mFullScreenDecoder.release();
        if (mHalfScreenDecoder != null)
            mHalfScreenDecoder.release();
    }

    @Override
    public boolean setParam(String key, Object value) {
        if (key == null) {
            return false;
        }
        // Returns true for PHONE_REGEX even when the value is not a String, in which case the
        // regex stays unchanged; a String that fails to compile throws from setPhoneRegex.
        if (key.equals(PHONE_REGEX)) {
            if (value instanceof String) {
                setPhoneRegex((String) value);
            }
            return true;
        }
        return false;
    }

    public void setPhoneRegex(@NonNull String regex) {
        //正则表达式非法的话，此处会抛异常
        Pattern.compile(regex);
        mPhoneRegex = regex;
    }

    /**
     * Runs one TelFinder on the image and wraps its output; the result is returned even when
     * success is false, still carrying the raw content, confidence and location.
     */
    private DecodeResult decode(@NonNull TelFinder telFinder, @NonNull DecoderInfo decoderInfo, @NonNull ImageData image) throws DecodeException {
        final long decodeStart = System.nanoTime();
        try {
            Mat src = image.getSourceMat(1);
            TelFinderResult result;
            result = telFinder.decode(src);

            // Elapsed nanoseconds divided by 1,000,000 gives milliseconds as a float, for example
            // 12,500,000 ns becomes 12.5.
            float decodeMills = (System.nanoTime() - decodeStart) / 1000000f;
            DecodeResult decodeResult;
            // String.matches requires the whole content to match mPhoneRegex, so a number embedded
            // in longer text fails.
            boolean success = result.isFound() && !TextUtils.isEmpty(result.getContent()) && result.getContent().matches(mPhoneRegex);
            decodeResult = new DecodeResult(image,
                    decoderInfo,
                    success,
                    result.getContent(),
                    ContentType.phoneNumber(),
                    result.getConfidence(),
                    decodeMills);
            // Location pairs the detected box and angle with the width and height of the Mat that
            // was decoded.
            decodeResult.setLocation(new Location(result.getCenterX(),
                    result.getCenterY(),
                    result.getWidth(),
                    result.getHeight(),
                    result.getDegree(),
                    src.width(), src.height()));
            return decodeResult;
        } catch (Exception e) {
            throw new DecodeException(image, e);
        }
    }
}
