/*
 * Shows a back-camera CameraX preview inside a frame layout and passes each analysis frame to a
 * pluggable analyzer, after converting it to an OpenCV Mat and attaching an optional crop region.
 * `openCamera` posts the open if the view is attached; otherwise it parks the open in
 * `openCameraRunnable` until `onAttachedToWindow`. When the provider future resolves on the main
 * thread, preview and analysis are bound and a focus/metering loop starts that reschedules itself
 * after each result. Each round picks its target from a tap point, then the analysis region
 * centre, then the view centre.
 */
package com.ixvoro.android.zview.camera;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.ixvoro.android.zview.core.Location;
import com.ixvoro.android.zview.core.PointF;
import com.ixvoro.android.zview.core.Size;
import com.ixvoro.android.zview.core.ZLog;
import com.ixvoro.android.zview.core.image.ImageData;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.opencv.core.Mat;

public final class CameraView extends FrameLayout implements CameraViewImpl {

    private static final String TAG = "CameraView";

    /**
     * Main-looper handler that runs both the delayed tap-point clear and each delayed refocus
     * round, so all of them execute on the UI thread.
     */
    private final Handler mDispatchHandler;

    private final PreviewView mPreviewView;

    /**
     * Created lazily in `bindCameraUseCase` and shut down and nulled by `closeCamera`, so a bind
     * after a close gets a fresh single thread.
     */
    private ExecutorService analysisExecutor;
    private ProcessCameraProvider mCameraProvider;
    private Camera mCamera;
    /**
     * Written from the UI thread and read once per frame on the analysis thread, which copies it
     * into a local before use.
     */
    private ImageAnalyzer mImageAnalyzer;
    /**
     * 图片裁剪位置，如果为空就是全图
     */
    private Rect mAnalysisRegion;
    private boolean mFocusOnTapEnabled = true;
    @Nullable
    private PointF mManualFocusPoint = null;

    @Nullable
    private Runnable openCameraRunnable = null;
    /**
     * Kept as one instance so `removeCallbacks` can match it; a new method reference on each call
     * would not be removed.
     */
    private final Runnable clearFocusPointTask = this::clearFocusPointDelayed;

    public CameraView(@NonNull Context context) {
        this(context, null);
    }

    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A generated ID is given when the layout supplied none, since views without an ID do not
        // take part in state saving.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        mDispatchHandler = new Handler(Looper.getMainLooper());
        mPreviewView = new PreviewView(context);
        mPreviewView.setId(View.generateViewId());
        // Adds the preview at index 0, filling the frame, without requesting a layout pass during
        // construction.
        addViewInLayout(mPreviewView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        setOnTouchListener(this::handleTouch);
    }

    /**
     * `ACTION_UP` is turned into a click and never moves focus. Any other action (down, move,
     * cancel) moves the tap point and restarts metering when tap focus is on, so dragging
     * refocuses on every move event. Returning false on down when tap focus is off means the rest
     * of that gesture is not delivered here.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // 确认是否为点击操作
            return v.performClick();
        }

        if (mFocusOnTapEnabled) {
            setManualFocusPoint(event.getX(), event.getY());
            setFocusAndMetering();
            return true;
        }

        return false;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onAttachedToWindow() {
        // Attached to the window, open the camera if necessary
        super.onAttachedToWindow();

        // The pending open is cleared before posting so that detaching and re-attaching does not
        // open the camera a second time.
        Runnable runnable = openCameraRunnable;
        if (runnable != null) {
            openCameraRunnable = null;
            post(runnable);
        }
    }

    @Override
    public void openCamera(LifecycleOwner lifecycleOwner) {
        // Both branches end in `openCameraInternal`; the attached branch still posts, so the open
        // runs after the current message completes.
        if (isAttachedToWindow()) {
            post(() -> openCameraNow(lifecycleOwner));
        } else {
            openCameraRunnable = () -> openCameraLater(lifecycleOwner);
        }
    }

    @Override
    public void closeCamera() {
        ProcessCameraProvider cameraProvider = mCameraProvider;
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        mCameraProvider = null;
        // A later bind makes a new analysis executor.
        if (analysisExecutor != null) {
            analysisExecutor.shutdown();
            analysisExecutor = null;
        }
    }

    @Override
    public void setImageAnalyzer(ImageAnalyzer imageAnalyzer) {
        mImageAnalyzer = imageAnalyzer;
    }

    @Override
    public void setAnalysisRegion(int offsetX, int offsetY, int width, int height, int unit) {
        // Each value is converted from the given unit with `applyDimension` and truncated to int.
        // A zero or negative width or height falls back to the full display size. Example: DP at
        // density 3 with offsetX 20 gives 60 px; width 0 on a 1080 px display gives 1080, so the
        // right edge is 1140. The tap point is then cleared so the new region's centre becomes the
        // focus target.
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        offsetX = (int) TypedValue.applyDimension(unit, offsetX, metrics);
        offsetY = (int) TypedValue.applyDimension(unit, offsetY, metrics);
        width = (width > 0 ? (int) TypedValue.applyDimension(unit, width, metrics) : metrics.widthPixels);
        height = (height > 0 ? (int) TypedValue.applyDimension(unit, height, metrics) : metrics.heightPixels);
        mAnalysisRegion = new Rect(offsetX, offsetY, offsetX + width, offsetY + height);
        clearManualFocusPoint();
        setFocusAndMetering();
    }

    public void setFocusOnTapEnabled(boolean focusOnTapEnabled) {
        mFocusOnTapEnabled = focusOnTapEnabled;
    }

    public void setManualFocusPoint(float x, float y) {
        mManualFocusPoint = new PointF(x, y);
        // The 5000 ms delay matches the 5 s auto-cancel of the focus action; an earlier tap's clear
        // is dropped so it cannot wipe this point early.
        mDispatchHandler.removeCallbacks(clearFocusPointTask);
        // Any tap resets this 5 s timer, so the point is cleared 5 s after the latest tap.
        mDispatchHandler.postDelayed(clearFocusPointTask, 5000);
    }

    public void clearManualFocusPoint() {
        mManualFocusPoint = null;
    }

    /**
     * 此方法为点击聚焦后，执行聚焦动作的指定延时后的收尾动作
     */
    private void clearFocusPointDelayed() {
        mManualFocusPoint = null;
    }

    @Nullable
    public Camera getCamera() {
        return mCamera;
    }

    private void openCameraNow(LifecycleOwner lifecycleOwner) {
        openCameraInternal(lifecycleOwner);
    }

    /**
     * 调用此方法后，必须等到 onAttachedToWindow() 被调用才能连接到摄像头
     */
    private void openCameraLater(LifecycleOwner lifecycleOwner) {
        openCameraInternal(lifecycleOwner);
    }

    /**
     * 打开摄像头终执行体
     */
    private void openCameraInternal(LifecycleOwner lifecycleOwner) {
        // The listener runs on the main executor, so binding happens on the main thread, as
        // `bindToLifecycle` requires.
        ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(getContext());
        future.addListener(
                () -> onCameraProviderReady(future, lifecycleOwner),
                ContextCompat.getMainExecutor(getContext())
        );
    }

    private void onCameraProviderReady(ListenableFuture<ProcessCameraProvider> future, LifecycleOwner lifecycleOwner) {
        // Each failure is only logged. If the provider cannot be obtained, the bind call below
        // fails and is logged too, leaving the camera unbound.
        try {
            mCameraProvider = future.get();
        } catch (ExecutionException | InterruptedException e) {
            ZLog.w(TAG, "get CameraProvider failed", e);
        }

        try {
            bindCameraUseCase(lifecycleOwner, mCameraProvider);
        } catch (Exception e) {
            ZLog.w(TAG, "bind CameraProvider failed", e);
        }
    }

    /**
     * 绑定各种用例，在主线程中执行
     */
    private void bindCameraUseCase(LifecycleOwner lifecycleOwner, ProcessCameraProvider cameraProvider) {
        // 先判断是否有后置摄像头
        boolean hasBackCamera = false;
        // Unreadable camera info counts as having no back camera, so nothing is bound and
        // `mCamera` keeps its previous value.
        try {
            hasBackCamera = cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
        } catch (CameraInfoUnavailableException e) {
            hasBackCamera = false;
        }

        if (!hasBackCamera) {
            ZLog.e(TAG, "back camera is not supported.");
            return;
        }

        // 从规格建立一个摄像头选择器实例
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();

        if (analysisExecutor == null) {
            // A single named thread handles frames one at a time in arrival order.
            analysisExecutor = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "CameraXAnalysis"));
        }

        // 初始化预览用例
        Preview preview = new Preview.Builder()
                .setTargetResolution(new android.util.Size(
                        720,
                        1280
                ))
                .setTargetRotation(getDisplay().getRotation())
                .build();

        // 初始化图像分析用例
        ImageAnalysis analysis = new ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setTargetResolution(new android.util.Size(
                        720,
                        1280
                ))
                .build();

        // 将图像分析器填充到图像分析用例中，和执行它的线程池
        analysis.setAnalyzer(analysisExecutor, this::analyzeImage);

        // 重新绑定用例之前先解除所有绑定
        cameraProvider.unbindAll();

        // 实际上将用例绑定到摄像头提供程序（相机实例）
        mCamera = cameraProvider.bindToLifecycle(lifecycleOwner, cameraSelector, preview, analysis);

        // 设置预览的表面提供程序
        preview.setSurfaceProvider(mPreviewView.getSurfaceProvider());

        // 清除上一次聚焦点位置
        clearManualFocusPoint();

        // Starts the first focus round; later rounds come from `scheduleFocusReset`.
        setFocusAndMetering();
    }

    /**
     * 设置聚焦和测光点，结束后按聚焦结果延时重新聚焦
     */
    private void setFocusAndMetering() {
        // Does nothing before the first bind, so a tap then only records the point for the first
        // round.
        Camera camera = mCamera;
        if (camera == null) {
            return;
        }

        // 先取消之前的聚焦
        try {
            // The running action is cancelled first, so only one focus/metering action is active
            // at a time.
            camera.getCameraControl()
                    .cancelFocusAndMetering();
        } catch (Exception e) {
            ZLog.w(TAG, "cancel focus error", e);
        }

        try {
            MeteringPoint point = getFocusPoint();
            // Metering covers auto-focus, auto-exposure and white balance at one point, and the
            // camera drops the action on its own after 5 s.
            FocusMeteringAction action = new FocusMeteringAction.Builder(
                    point,
                    FocusMeteringAction.FLAG_AF | FocusMeteringAction.FLAG_AE | FocusMeteringAction.FLAG_AWB
            ).setAutoCancelDuration(5, TimeUnit.SECONDS)
                    .build();
            ListenableFuture<FocusMeteringResult> future = camera.getCameraControl().startFocusAndMetering(action);
            // The result is handled on the main thread, where it schedules the next round.
            future.addListener(() -> scheduleFocusReset(future), ContextCompat.getMainExecutor(getContext()));
        } catch (Exception e) {
            ZLog.w(TAG, "set focus error", e);
        }
    }

    /**
     * PreviewView pixel coordinates are mapped to the sensor by the preview's factory. Example:
     * with no tap and no region on a 1080x1920 preview, the point is (540, 960).
     */
    private MeteringPoint getFocusPoint() {
        MeteringPointFactory factory = mPreviewView.getMeteringPointFactory();

        PointF manualFocusPoint = mManualFocusPoint;
        if (manualFocusPoint != null) {
            return factory.createPoint(manualFocusPoint.getX(), manualFocusPoint.getY());
        }

        Rect analysisRegion = mAnalysisRegion;
        if (analysisRegion != null) {
            return factory.createPoint(analysisRegion.centerX(), analysisRegion.centerY());
        }

        return factory.createPoint(mPreviewView.getWidth() >> 1, mPreviewView.getHeight() >> 1);
    }

    /**
     * A successful focus waits 2000 ms and a failed one 1000 ms before the next round. A future
     * that completes with an error, as when a tap cancels the running action, schedules nothing,
     * so a tap does not add a second loop.
     */
    private void scheduleFocusReset(ListenableFuture<FocusMeteringResult> future) {
        try {
            FocusMeteringResult result = future.get();
            boolean focusSucceed = result.isFocusSuccessful();

            long delay = focusSucceed ? 2000 : 1000;
            mDispatchHandler.postDelayed(this::setFocusAndMetering, delay);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Runs on the analysis thread. The frame is always closed at the end, because every
     * `Throwable` is caught above it; with keep-only-latest, no newer frame is delivered while
     * this one is still open. Without an available analyzer, the frame is just closed.
     */
    private void analyzeImage(ImageProxy image) {
        ZLog.v(TAG, "analysis start");

        ImageAnalyzer imageAnalyzer = mImageAnalyzer;
        Mat mat;

        if (imageAnalyzer != null && imageAnalyzer.available()) {
            try {
                mat = Utils.yuv420ImageToMat(image);
                if (mat != null) {
                    int imageRotation = image.getImageInfo().getRotationDegrees();
                    ImageData imageData = ImageData.fromYuvMat(mat, 301, imageRotation);
                    if (mAnalysisRegion != null) {
                        // 必须使用预览图的尺寸，而不是控件的尺寸
                        Size imageSize = new Size(image.getWidth(), image.getHeight());
                        Location location = getCropLocation(mAnalysisRegion, imageSize, imageRotation);
                        imageData.setCropLocation(location);
                    }

                    // A true return hands ownership of `imageData` to the analyzer; on false it is
                    // released here.
                    if (!imageAnalyzer.analysis(imageData)) {
                        // 如果未被分析器接收，立即释放图像 Mat
                        imageData.release();
                    }
                }
            } catch (Throwable t) {
                ZLog.e(TAG, "analyser error", t);
            }
        }

        image.close();
        ZLog.v(TAG, "analysis stop");
    }

    /**
     * The region is given in view pixels. It is rotated back by (360 - rotation) % 360 into the
     * frame's unrotated orientation, then scaled to the frame size. Example: rotation 90 rotates
     * by 270, and rotation 0 gives 0 rather than 360.
     */
    private Location getCropLocation(Rect originRect, Size realImageSize, int imageRotation) {
        // 原始的显示框是基于当前控件的显示效果，因此真实的截图区域需要基于当前控件的尺寸
        Location location = new Location(originRect, new Size(getWidth(), getHeight()));
        location = Location.rotateBound(location, (360 - imageRotation) % 360);

        // 我们真正要输出的是原生视频帧图像，因此把基于控件的区域按照相同比例转移给视频帧
        location = Location.resizeBound(location, realImageSize.getWidth(), realImageSize.getHeight());
        return location;
    }

    /**
     * Saved-state holder for an optional crop rectangle, which may be null.
     */
    public static class ViewState extends BaseSavedState {
        public static final Creator<ViewState> CREATOR = new Creator<ViewState>() {
            @Override
            public ViewState createFromParcel(Parcel source) {
                return new ViewState(source);
            }

            @Override
            public ViewState[] newArray(int size) {
                return new ViewState[size];
            }
        };

        public final Rect cropRect;

        public ViewState(Parcelable parcelable, Rect cropRect) {
            super(parcelable);
            this.cropRect = cropRect;
        }

        public ViewState(Parcel source) {
            super(source);

            // The read must mirror `writeToParcel`. On API 23+ `readTypedObject` handles null
            // itself. Older APIs read an int marker where 0 means null and any other value means a
            // Rect follows.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cropRect = source.readTypedObject(Rect.CREATOR);
            } else {
                // read rect
                int readCode = source.readInt();
                if (readCode == 0) {
                    cropRect = null;
                } else {
                    cropRect = Rect.CREATOR.createFromParcel(source);
                }
            }
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            // Both paths can write a null rect: the typed-object call on API 23+, or an int marker
            // of 0 or 1 before the Rect fields on older APIs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                out.writeTypedObject(cropRect, flags);
            } else {
                // write rect
                if (cropRect != null) {
                    out.writeInt(1);
                    cropRect.writeToParcel(out, flags);
                } else {
                    out.writeInt(0);
                }
            }
        }
    }
}
