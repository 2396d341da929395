/*
 * Describes what kind of content a decode produced: a name, normally one of the string constants,
 * plus an optional subtype such as a barcode symbology from BarCodeType. The factory methods build
 * the common names with an empty subtype. The fields are final, and toString reports only the
 * name.
 */
package com.ixvoro.android.zview.decoder;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 内容类型。
 */
public class ContentType {

    public static final String EMPTY = "Empty"; //合法的空数据
    public static final String PHONE_NUMBER = "PhoneNumber"; //电话号码
    public static final String QR_CODE = "QRCode"; //二维码
    public static final String BAR_CODE = "BarCode"; //条形码
    public static final String UNKNOWN = "Unknown"; //无法识别的内容
    /**
     * 内容名称，即上面常数
     */
    public final String name;

    /**
     * 子类型
     */
    public final String subType;

    public ContentType(String name) {
        this.name = name;
        // An empty subtype makes hasSubType false.
        this.subType = "";
    }

    public ContentType(@NonNull String name, String subType) {
        this.name = name;
        this.subType = subType;
    }

    public static ContentType create(String type, String subType) {
        return new ContentType(type, subType);
    }

    public static ContentType empty() {
        return new ContentType(EMPTY);
    }

    public static ContentType phoneNumber() {
        return new ContentType(PHONE_NUMBER);
    }

    public static ContentType qrCode() {
        return new ContentType(QR_CODE);
    }

    public static ContentType barCode() {
        return new ContentType(BAR_CODE);
    }

    public static ContentType unknown() {
        return new ContentType(UNKNOWN);
    }

    @NonNull
    public String getName() {
        return name;
    }

    public String getSubType() {
        return subType;
    }

    public boolean hasSubType() {
        // Both null, which create can pass, and the empty string count as no subtype.
        return subType != null && !subType.isEmpty();
    }

    @Override
    @NonNull
    public String toString() {
        // Leaves out the subtype, so two types that differ only in subtype print the same.
        return name;
    }

    public static class BarCodeType {
        public static final String CODE_128 = "Code128"; //Code 128
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }
}
