package com.ixvoro.android.zview.core.image;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Image formats of {@link ImageData}: 1 gray, 100 RGB, 101 RGBA, 200 NV21, 201 NV12, 301 I420,
 * 302 YV12.
 */
@IntDef({1, 100, 101, 200, 201, 301, 302})
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
public @interface ImageFormat {
}
