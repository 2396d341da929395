/*
 * Shows a live Camera preview in a SurfaceView child and passes each preview frame to an optional
 * ImageAnalyzer, cropped to a region when one is set. Binding a LifecycleOwner creates a
 * HandlerThread at ON_CREATE and opens the camera there. ON_START and ON_STOP start and stop the
 * preview, and ON_DESTROY releases the camera and quits that thread. The preview starts only once
 * the camera is open and the surface holder is set, so whichever of surfaceChanged, ON_START or
 * the open task comes last starts it. mCameraLock guards most camera access, because calls arrive
 * on the main thread, the camera thread and the shared executor. When the camera supports only
 * FOCUS_MODE_AUTO, autofocus reschedules itself through a main-thread message after each result.
 */
package com.ixvoro.android.zview.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.ixvoro.android.zview.core.Location;
import com.ixvoro.android.zview.core.Size;
import com.ixvoro.android.zview.core.ZLog;
import com.ixvoro.android.zview.core.image.ImageData;

import java.util.List;

/**
 * 提供基于Camera实现的相机预览功能，并能进行二维码条形码分析
 */
@Deprecated
public final class Camera1View extends FrameLayout implements CameraViewImpl {
    private static final String TAG = "Camera1View";

    /**
     * Message code for the delayed autofocus retry handled by mHandler.
     */
    private static final int MSG_AUTO_FOCUS = 100;
    /**
     * Delay in milliseconds before the next autofocus after a successful focus; a failed focus
     * retries after the shorter interval below.
     */
    private static final int DEFAULT_AUTO_FOCUS_LONG_INTERVAL = 5000;
    private static final int DEFAULT_AUTO_FOCUS_SHORT_INTERVAL = 1000;

    /**
     * Serializes use of mCamera and the preview and focus flags across the main thread, the camera
     * handler thread and the preview callback.
     */
    private final Object mCameraLock = new Object();

    @GuardedBy("mCameraLock")
    private Camera mCamera;
    // 正在打开的 camera id
    private int mCameraId = -1;
    /**
     * Set by surfaceCreated and surfaceChanged, and cleared only when the destroyed holder is the
     * current one. A non-null value is a precondition for startPreview.
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * Camera-thread handler. It is null until a bound LifecycleOwner reaches ON_CREATE, and it is
     * set back to null after the release at ON_DESTROY.
     */
    private Handler mCameraHandler;

    // preview 是否正在生效
    private boolean mPreviewing = false;

    // 是否需要进行自动对焦
    private boolean mNeedAutoFocus = false;
    // 是否正在进行自动对焦
    private boolean mAutoFocusing = false;

    // 预览数据处理器
    private ImageAnalyzer mImageAnalyzer;
    // 裁剪区域
    private Rect mCropRect;
    /**
     * Cached result of getCropLocation in preview-frame coordinates. It is reset to null whenever
     * the crop rect, the measured size or the restored state changes, so the next frame computes
     * it again.
     */
    private Location mCropLocation;

    // 预览数据复用
    private byte[] mPreviewBuffer;
    // 预览数据处理中标志位
    private boolean mConsuming = false;

    /**
     * The preview size and the callback buffer size both derive from this view's size, so a
     * surface size change triggers a full reconfigure.
     */
    private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            ZLog.v(TAG, "surfaceChanged " + width + "x" + height);
            mSurfaceHolder = holder;
            // The preview is stopped first because the preview size may only be changed while the
            // preview is not running. It is restarted after the new parameters are applied.
            if (isCameraOpened()) {
                stopPreview();
                configCamera();
                startPreview();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            ZLog.v(TAG, "surfaceCreated");
            mSurfaceHolder = holder;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            ZLog.v(TAG, "surfaceDestroyed");
            // Only the holder in use clears the field, so a destroy callback for some other holder
            // leaves the current one in place.
            if (mSurfaceHolder == holder) {
                mSurfaceHolder = null;
                // The preview cannot continue without a surface. Stopping here also clears the
                // autofocus flag.
                if (mPreviewing) {
                    stopPreview();
                }
            }
        }
    };

    /**
     * Main-thread handler that is used only for delayed autofocus retries. The focus request
     * itself runs on CAMERA_EXECUTOR, off the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_AUTO_FOCUS:
                    CameraUtils.CAMERA_EXECUTOR.execute(() -> requestAutoFocus());
                    break;

                default:
                    super.handleMessage(msg);
            }
        }

        private void requestAutoFocus() {
            startAutoFocus();
        }
    };

    /**
     * Frames arrive in the buffer registered by configCamera. The finally block hands that buffer
     * back even when analysis fails or no analyzer is set, so the next frame can be delivered.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            ZLog.v(TAG, "analysis start");
            try {
                if (data == null) {
                    return;
                }

                // 由于该回调方法的调用方是内部的 c 代码，不可能出现多个线程同时调用，所以可以无需担心重复的问题
                // 但是由于图片处理和 Preview 不是同一个线程，当前一张还没处理完，新的一张就来了，这样会导致 OOM，需要进行防范
                if (mConsuming) {
                    return;
                }

                // Set before analysis and cleared in finally. A frame that arrives while this is
                // true is returned at once without analysis.
                mConsuming = true;
                // Read once into a local, so replacing the analyzer during a frame does not affect
                // the frame already being handled.
                ImageAnalyzer imageAnalyzer = mImageAnalyzer;
                if (imageAnalyzer != null) {
                    // Computed on each frame, so a display rotation between frames is reflected in
                    // the ImageData.
                    int rotation = getCameraRotationDegree();
                    Camera.Parameters parameters = camera.getParameters();
                    Camera.Size size = parameters.getPreviewSize();
                    // TODO: 多线程时共享问题
                    ImageData imageData = ImageData.fromYuvBytes(
                            data,
                            ImageData.parseFormatFromImageFormat(parameters.getPreviewFormat()),
                            size.width,
                            size.height,
                            rotation
                    );

                    // YUV 数据从传感器输出，它是按物理位置显示的。这个 YUV 的 Size 和真实 View 的 size 是不一样的
                    // 所以需要根据旋转角度做个 size 变换，并且还需要做个 location 的 rotate 用于描述裁剪范围
                    // 如果 View 尺寸变化，那么裁剪区域是需要重新描述的，否则不需要
                    if (mCropRect != null) {
                        // The crop location is cached in mCropLocation. Frames of the same size
                        // and rotation reuse it until the view size or region changes.
                        imageData.setCropLocation(getCropLocation(mCropRect, size, rotation));
                    }

                    boolean delegate = imageAnalyzer.analysis(imageData);

                    // ImageAnalyzer 未接管 ImageData 时在此释放
                    if (!delegate) {
                        imageData.release();
                    }

                    // Returning here still runs the finally block. When the analyzer is null,
                    // control falls straight through to the finally block as well.
                    return;
                }
            } catch (Exception e) {
                ZLog.e(TAG, "onPreviewFrame failed", e);
            } finally {
                // Taken under the lock because closeCameraInternal may release the camera
                // concurrently. If mCamera is already null, the buffer is simply not re-added.
                synchronized (mCameraLock) {
                    if (mCamera != null) {
                        // 不论能否开启子线程进行 ImageData 的处理，这个 Buffer 都必须加回去给 Preview 使用，子线程异常时忽略即可
                        mCamera.addCallbackBuffer(data);
                    }
                }
                mConsuming = false;

                ZLog.v(TAG, "analysis stop");
            }

        }
    };

    public Camera1View(@NonNull Context context) {
        this(context, null);
    }

    public Camera1View(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends up here.
     */
    public Camera1View(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A view id is assigned when none is set, because the framework saves and restores view
        // state only for views that have an id, and ViewState depends on that.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        init(context);
    }

    /**
     * Checks the permission and whether the camera is already open on the caller's thread, then
     * posts the open and preview to the camera handler. A negative id selects the first
     * back-facing camera.
     */
    @Deprecated
    public void openCamera(int cameraId) {
        if (!CameraUtils.checkCameraPermission(getContext())) {
            ZLog.w(TAG, "Camera permission is not granted");
            return;
        }

        if (isCameraOpened()) {
            return;
        }

        ZLog.v(TAG, "openCamera start");

        // A second call made before the posted open finishes posts again. openCameraInternal then
        // returns early when the id is the same or negative.
        mCameraHandler.post(() -> openCameraAndPreview(cameraId));
    }

    /**
     * addObserver replays ON_CREATE and ON_START for an owner that is already started, so binding
     * late still creates the thread, opens the camera and tries the preview.
     */
    @Override
    public void openCamera(LifecycleOwner owner) {
        // A destroyed owner would never dispatch events, so the camera would never be opened or
        // released through it.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            ZLog.e(TAG, "openCamera failed, try to bind a destroyed LifecycleOwner");
            return;
        }

        owner.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            public void onStart() {
                ZLog.d(TAG, "onStart");
                // The call returns quietly if the camera is not open yet or the surface is
                // missing. In that case the open task or surfaceChanged starts the preview later.
                startPreview();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            public void onResume() {
                ZLog.d(TAG, "onResume");
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void onStop() {
                ZLog.d(TAG, "onStop");
                stopPreview();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void onDestroy() {
                ZLog.d(TAG, "onDestroy");
                // Posting to the camera thread makes the release run after any open or configure
                // tasks already queued there.
                mCameraHandler.post(() -> releaseCameraOnThread());
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
            public void onCreate() {
                ZLog.v(TAG, "onCreate");

                // 启动线程
                if (mCameraHandler == null) {
                    // The thread is created once and reused while mCameraHandler stays non-null.
                    HandlerThread handlerThread = new HandlerThread("Camera1View-HandleThread");
                    handlerThread.start();
                    mCameraHandler = new Handler(handlerThread.getLooper());
                }

                if (!CameraUtils.checkCameraPermission(getContext())) {
                    ZLog.w(TAG, "Camera permission is not granted");
                    return;
                }

                if (isCameraOpened()) {
                    return;
                }

                ZLog.v(TAG, "openCamera start");

                // Opening happens on the camera thread, so Camera callbacks are tied to that
                // thread's looper and the main thread is not blocked.
                mCameraHandler.post(() -> openCameraOnThread());
            }

            // With the surface already there, surfaceChanged and ON_START came too early to start
            // the preview, so it is started here; otherwise they start it.
            private void openCameraOnThread() {
                // 固定打开后置相机
                openCameraInternal(-1);

                ZLog.v(TAG, "openCamera finished");
                if (mSurfaceHolder != null) {
                    ZLog.v(TAG, "start preview after openCamera");
                    configCamera();
                    startPreview();
                }
            }

            // Closes the camera, drops queued work and quits the looper.
            private void releaseCameraOnThread() {
                // 关闭旧的 camera 清除旧预览配置
                if (isCameraOpened()) {
                    closeCameraInternal();
                }

                // 清除子线程消息
                mCameraHandler.removeCallbacksAndMessages(null);
                mCameraHandler.getLooper().quit();
                mCameraHandler = null;
            }
        });
    }

    /**
     * Mirrors openCamera: it checks the permission and the open state on the caller's thread, then
     * posts the stop-and-release to the camera thread.
     */
    @Override
    public void closeCamera() {
        if (!CameraUtils.checkCameraPermission(getContext())) {
            ZLog.w(TAG, "Camera permission is not granted");
            return;
        }

        if (!isCameraOpened()) {
            return;
        }

        mCameraHandler.post(() -> stopAndCloseCamera());
    }

    /**
     * The preview is stopped before release so that mPreviewing and mAutoFocusing are cleared. A
     * later open then starts the preview again.
     */
    private void stopAndCloseCamera() {
        stopPreview();
        closeCameraInternal();
    }

    /**
     * 打开相机并预览，须与 closeCamera 方法配合使用
     * 通过 openCamera(LifecycleOwner) 管理生命周期时请不要使用该方法打开 camera
     *
     * @param cameraId 如果大于等于0，则打开指定 id 的相机，如果小于0则默认打开后置
     */
    private void openCameraAndPreview(int cameraId) {
        openCameraInternal(cameraId);

        ZLog.v(TAG, "openCamera finished");
        if (mSurfaceHolder != null) {
            ZLog.v(TAG, "start preview after openCamera");
            configCamera();
            startPreview();
        }
    }

    /**
     * When a camera is already open, a request for the same id or for a negative id does nothing.
     * A different id closes the current camera first. For example, requesting id 1 while 0 is open
     * releases 0 and then opens 1. A negative id scans the cameras for the first
     * CAMERA_FACING_BACK one. If the open fails, mCamera stays null and mCameraId keeps -1 from
     * the close.
     */
    private void openCameraInternal(int cameraId) {
        if (isCameraOpened()) {
            if (mCameraId == cameraId || cameraId < 0) {
                ZLog.w(TAG, "camera is already opened");
                return;
            }

            // 切换的话需要关闭掉之前的 camera
            closeCameraInternal();
        }

        // 先确定要打开的目标相机 id
        int targetCameraId = -1;
        // The scan stops at the first back-facing match. With no match the method logs an error
        // and returns without opening anything.
        if (cameraId < 0) {
            int numberOfCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    targetCameraId = i;
                    break;
                }
            }

            if (targetCameraId < 0) {
                ZLog.e(TAG, "open camera failed, facing back camera is not found");
                return;
            }
        } else {
            targetCameraId = cameraId;
        }

        // 打开目标相机
        synchronized (mCameraLock) {
            // Camera.open throws a RuntimeException when the camera is in use or unavailable. The
            // catch leaves mCamera null, so isCameraOpened stays false.
            try {
                mCamera = Camera.open(targetCameraId);
                mCameraId = targetCameraId;
            } catch (Exception e) {
                ZLog.e(TAG, "open camera failed", e);
                // keep mCamera is null
            }
        }
    }

    @Nullable
    public Camera getCamera() {
        return mCamera;
    }

    public boolean isCameraOpened() {
        synchronized (mCameraLock) {
            return mCamera != null;
        }
    }

    /**
     * Three conditions must hold: the preview is not already running, the camera is open and the
     * surface is set. If any fails, the method returns with only a verbose log. On success it also
     * starts the autofocus loop when configCamera chose FOCUS_MODE_AUTO.
     */
    public void startPreview() {
        synchronized (mCameraLock) {
            if (mPreviewing) {
                ZLog.v(TAG, "startPreview canceled, camera is already previewing");
                return;
            }

            if (mCamera == null) {
                ZLog.v(TAG, "startPreview canceled, camera is not opened");
                return;
            }

            if (mSurfaceHolder == null) {
                ZLog.v(TAG, "startPreview canceled, surface is not prepared");
                return;
            }

            ZLog.v(TAG, "startPreview");
            try {
                mCamera.startPreview();
                mCamera.setPreviewDisplay(mSurfaceHolder);
                mPreviewing = true;
                ZLog.v(TAG, "startPreview success");

                if (mNeedAutoFocus) {
                    startAutoFocus();
                }
            } catch (Exception e) {
                ZLog.e(TAG, "startPreview failed", e);
                // TODO: 需要考虑出错后的处理
                mPreviewing = false;
            }
        }
    }

    /**
     * Does nothing unless a preview is running. Exceptions from the camera are logged and
     * swallowed, so callers can go on to reconfigure or release.
     */
    public void stopPreview() {
        synchronized (mCameraLock) {
            if (!mPreviewing) {
                ZLog.v(TAG, "stopPreview canceled, camera is not previewing");
                return;
            }
            // The flags are cleared before the null check so they never stay true once the camera
            // is gone; stopping the preview also cancels a pending focus callback.
            mPreviewing = false;
            mAutoFocusing = false;

            if (mCamera == null) {
                ZLog.v(TAG, "stopPreview canceled, camera is not opened");
                return;
            }

            ZLog.v(TAG, "stopPreview");
            try {
                mCamera.stopPreview();
                ZLog.v(TAG, "stopPreview success");
            } catch (Exception e) {
                ZLog.e(TAG, "stopPreview failed", e);
            }
        }
    }

    /**
     * Resetting mCameraId to -1 means a later openCameraInternal does not match the old id.
     */
    private void closeCameraInternal() {
        synchronized (mCameraLock) {
            if (mCamera != null) {
                mCamera.release();
            }
            mCamera = null;
            mCameraId = -1;
        }
    }

    /**
     * Left and top are converted to pixels. A width or height of zero or less falls back to the
     * full screen width or height in pixels. For example, with unit DIP, density 2, left 10, top
     * 20, width 100 and height 0 on a 1080x2340 screen, the rect is (20, 40, 220, 2380).
     */
    @Override
    public void setAnalysisRegion(int left, int top, int width, int height, int unit) {
        // 按 unit 换算为像素，宽高不大于 0 时使用屏幕宽高
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        left = (int) TypedValue.applyDimension(unit, left, metrics);
        top = (int) TypedValue.applyDimension(unit, top, metrics);
        width = width > 0 ? (int) TypedValue.applyDimension(unit, width, metrics) : metrics.widthPixels;
        height = height > 0 ? (int) TypedValue.applyDimension(unit, height, metrics) : metrics.heightPixels;
        // The rect is in view coordinates. getCropLocation maps it to sensor-frame coordinates
        // when the next frame arrives.
        mCropRect = new Rect(left, top, left + width, top + height);

        // 裁剪区域变化，裁剪范围需要重新计算
        mCropLocation = null;
    }

    @Override
    public void setImageAnalyzer(ImageAnalyzer analyzer) {
        // Takes effect from the next preview frame, because the callback reads the field once per
        // frame.
        mImageAnalyzer = analyzer;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 尺寸发生变化，裁剪范围需要重新计算
        mCropLocation = null;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast relies on the state having been produced by this class's onSaveInstanceState.
        ViewState viewState = (ViewState) state;
        super.onRestoreInstanceState(viewState.getSuperState());

        // 配置不会丢失
        mCropRect = viewState.cropRect;
        mCropLocation = null;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new ViewState(superState, mCropRect);
    }

    /**
     * Saved state that carries only the crop rect on top of the superclass state. The analyzer and
     * the camera are not saved.
     */
    public static class ViewState extends BaseSavedState {
        public final Rect cropRect;

        public ViewState(Parcelable superState, Rect cropRect) {
            super(superState);
            this.cropRect = cropRect;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // A null cropRect is written as a null marker and read back as null.
            out.writeParcelable(cropRect, flags);
        }

        /**
         * Uses ClassLoaderCreator so that API 24 and later pass the class loader to the
         * two-argument constructor.
         */
        public static final Creator<ViewState> CREATOR = new ClassLoaderCreator<ViewState>() {
            @Override
            public ViewState createFromParcel(Parcel source) {
                return new ViewState(source);
            }

            @RequiresApi(24)
            @Override
            public ViewState createFromParcel(Parcel source, ClassLoader loader) {
                return new ViewState(source, loader);
            }

            @Override
            public ViewState[] newArray(int size) {
                return new ViewState[size];
            }
        };

        public ViewState(Parcel source) {
            super(source);
            // The read order must match writeToParcel: superclass state first, then the rect.
            cropRect = source.readParcelable(Rect.class.getClassLoader());
        }

        @RequiresApi(24)
        public ViewState(Parcel source, ClassLoader loader) {
            super(source, loader);
            cropRect = source.readParcelable(Rect.class.getClassLoader());
        }
    }

    /**
     * Places a full-size SurfaceView at child index 0 and routes its surface lifecycle to
     * mSurfaceHolderCallback. addViewInLayout avoids requesting a layout while the view is still
     * being constructed.
     */
    private void init(@NonNull Context context) {
        SurfaceView surfaceView = new SurfaceView(context);
        addViewInLayout(surfaceView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(mSurfaceHolderCallback);
    }

    // 配置预览尺寸、预览回调缓冲、显示方向和对焦模式
    private void configCamera() {
        synchronized (mCameraLock) {
            if (mCamera == null) {
                ZLog.e(TAG, "setup camera failed, camera is not opened");
                return;
            }

            // setup preview size
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                // getWidth and getHeight are 0 before layout. The 0x0 target then makes
                // findBestSize pick the smallest supported size inside its area range.
                Size size = CameraUtils.findBestSize(mCamera, new Size(getWidth(), getHeight()));
                parameters.setPreviewSize(size.getWidth(), size.getHeight());
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                ZLog.e(TAG, "setup camera preview size failed:", e);
                // error occurred, but camera is can still works with default size
            }

            // setup preview callback data buffer
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                Camera.Size size = parameters.getPreviewSize();
                int format = parameters.getPreviewFormat();
                // image buffer = image data bits / 8, NV21 pixel is YUV = 8 + 2 + 2 = 12bits
                int bufferSize = size.width * size.height * ImageFormat.getBitsPerPixel(format) / 8;
                // The existing buffer is reused when the preview size keeps the same byte count.
                if (mPreviewBuffer == null || mPreviewBuffer.length != bufferSize) {
                    mPreviewBuffer = new byte[bufferSize];
                }
                // Only one buffer is registered, so at most one frame is outstanding. Frames
                // produced while it is out with the callback are dropped.
                mCamera.addCallbackBuffer(mPreviewBuffer);
                mCamera.setPreviewCallbackWithBuffer(previewCallback);
            } catch (Exception e) {
                ZLog.e(TAG, "setup camera preview buffer failed:", e);
            }

            // setup preview display orientation
            try {
                int degree = getCameraRotationDegree();
                mCamera.setDisplayOrientation(degree);
            } catch (Exception e) {
                ZLog.e(TAG, "setup camera display orientation failed:", e);
                // camera display orientation error, preview will be wrong, but qr still can be analyzed
            }

            // setup focus mode
            try {
                // Continuous modes focus on their own. Only plain AUTO needs explicit autoFocus
                // calls, so the flag is cleared first and set again only in that branch.
                mNeedAutoFocus = false;
                Camera.Parameters parameters = mCamera.getParameters();
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes != null) {
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        mNeedAutoFocus = true;
                    }
                }
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                ZLog.e(TAG, "setup camera focus mode failed:", e);
            }
        }
    }

    /**
     * Runs only while the preview is running, the camera is open, the AUTO focus mode is chosen
     * and no focus is in progress. Any pending retry message is removed so that only one retry is
     * ever queued.
     */
    private void startAutoFocus() {
        synchronized (mCameraLock) {
            if (mCamera == null) {
                return;
            }

            if (!mPreviewing) {
                return;
            }

            if (!mNeedAutoFocus) {
                return;
            }

            if (mAutoFocusing) {
                return;
            }

            mHandler.removeMessages(MSG_AUTO_FOCUS);
            try {
                ZLog.v(TAG, "autoFocus start");
                mAutoFocusing = true;
                mCamera.cancelAutoFocus();

                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                mCamera.setParameters(parameters);
                // The result arrives through onAutoFocusFinished, which schedules the next cycle.
                mCamera.autoFocus((success, c) -> onAutoFocusFinished(success, c));
            } catch (Exception e) {
                mAutoFocusing = false;
                ZLog.e(TAG, "autoFocus failed", e);
                // keep going
            }
        }
    }

    /**
     * Schedules the next focus on the main handler: 5000 ms after success, 1000 ms after failure.
     * The message then moves the request back onto CAMERA_EXECUTOR.
     */
    private void onAutoFocusFinished(boolean success, Camera camera) {
        mAutoFocusing = false;
        ZLog.v(TAG, "autoFocus finished: " + success);
        mHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, success ?
                DEFAULT_AUTO_FOCUS_LONG_INTERVAL : DEFAULT_AUTO_FOCUS_SHORT_INTERVAL);
    }

    /**
     * Maps display rotation to camera degrees: ROTATION_0 gives 90, 90 gives 0, 180 gives 270 and
     * 270 gives 180. This equals (90 - displayDegrees + 360) % 360. The same value is used for
     * setDisplayOrientation and for each frame's rotation.
     */
    private int getCameraRotationDegree() {
        int degree = 90;
        switch (getDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degree = 0;
                break;

            case Surface.ROTATION_180:
                degree = 270;
                break;

            case Surface.ROTATION_270:
                degree = 180;
                break;

            case Surface.ROTATION_0:
            default:
                // nothing doing here
                break;
        }

        return degree;
    }

    /**
     * Converts the crop rect from view coordinates to preview-frame coordinates. It rotates back
     * by the camera rotation and then scales to the preview size. For example, with rotation 90
     * the rect is rotated by (360 - 90) % 360 = 270 and then resized to a 1280x720 frame.
     */
    private Location getCropLocation(Rect cropRect, Camera.Size previewSize, int camRotateDegree) {
        if (mCropLocation != null) {
            return mCropLocation;
        }
        // 由于获取到的 YUV 是基于传感器的，因为是需要裁剪区域的换算
        // 裁剪区域相对于 View 大小发生了变化，所以裁剪区域的 size 基于 PreviewSize 是需要重新计算的
        Location cropLocation = new Location(cropRect, new Size(getWidth(), getHeight()));
        // preview size 反向旋转到基于预览大小的定位，即水平充满屏幕和垂直充满屏幕
        // 此处反向旋转角度是 360 - previewDegree
        cropLocation = Location.rotateBound(cropLocation, (360 - camRotateDegree) % 360);
        // 重新计算之后的基于预览大小的裁剪区域需要放缩到传感器图片大小即 preview callback data size
        // 此处预览图可能和数据图大小不同，所以放缩是基本操作
        cropLocation = Location.resizeBound(cropLocation,
                previewSize.width, previewSize.height);
        // Cached until setAnalysisRegion, onMeasure or onRestoreInstanceState clears it.
        mCropLocation = cropLocation;

        return cropLocation;
    }

}
