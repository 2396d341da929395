package com.ixvoro.android.zview.decoder;

import androidx.annotation.Nullable;

import com.ixvoro.android.zview.core.image.ImageData;

/**
 * 图像解码接口
 */
public interface Decoder {

    /**
     * Failures are reported as DecodeException, which carries the id of the image.
     */
    DecodeResult decode(ImageData source) throws DecodeException;

    /**
     * 设置解码器参数
     *
     * @param key   参数键
     * @param value 参数值
     * @return true:设置成功 false:设置失败
     */
    boolean setParam(String key, Object value);

    /**
     * 获取当前的解码器的使用参数
     *
     * @param key 参数键
     * @return 参数值
     */
    @Nullable
    Object getParam(String key);

    /**
     * 释放解码器资源
     */
    void release();

    String getId();
}
