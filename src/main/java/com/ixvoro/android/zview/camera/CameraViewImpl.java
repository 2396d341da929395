package com.ixvoro.android.zview.camera;

import androidx.lifecycle.LifecycleOwner;

/**
 * Contract of a view that owns a camera session tied to a lifecycle.
 */
public interface CameraViewImpl {
    /**
     * 打开摄像头，它是和LifecycleOwner绑定的
     *
     * @param lifecycleOwner In most of case, lifecycleOwner is an Activity/Fragment
     */
    void openCamera(LifecycleOwner lifecycleOwner);

    /**
     * 关闭摄像头
     */
    void closeCamera();

    /**
     * Frames reach the analyzer on the analysis thread. Passing null stops analysis.
     */
    void setImageAnalyzer(ImageAnalyzer imageAnalyzer);

    /**
     * 设置分析区域，用于裁剪交给 ImageAnalyzer 的图像，并作为默认的聚焦点
     *
     * @param offsetX 切图X轴偏移距离
     * @param offsetY 切图Y轴偏移距离
     * @param width   切图宽度，如果为0，则使用全屏
     * @param height  切图高度，如果为0，则使用全屏
     * @param unit    声明上面的单位，如果为DP，系统会自动按照分辨率换算成像素
     */
    void setAnalysisRegion(int offsetX, int offsetY, int width, int height, int unit);
}
