/*
 * Names a decoder and its version; getId joins them for display.
 */
package com.ixvoro.android.zview.decoder;

import android.text.TextUtils;

/**
 * 解码器信息。
 */
public class DecoderInfo {
    public final String name;
    public final String version;

    public DecoderInfo(String name) {
        this.name = name;
        this.version = "";
    }

    public DecoderInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getId() {
        // Example: name "qr" with version "2" gives "qr-2", while a null or empty version gives
        // just "qr".
        return TextUtils.isEmpty(version) ? name : name + "-" + version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return getId();
    }
}
