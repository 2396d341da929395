/*
 * Full-screen, zoomable preview of one image whose address comes from the "image_url" extra. Glide
 * downloads the image to a file while a default picture is shown. The file is then displayed in a
 * SubsamplingScaleImageView at a computed starting scale. A tap on the image closes the screen.
 */
package com.dratavia.poststation.common;

import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dratavia.poststation.R;
import com.dratavia.poststation.base.FEApp;
import com.mybase.view.BaseActivity;

import app.util2.DeviceUtils;

import java.io.File;

/**
 * 通用图片预览页面
 */
public class ImageActivity extends BaseActivity {

    public String imageUrl;
    public SubsamplingScaleImageView imageView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                imageUrl = bundle.getString("image_url", "");
            }
        }
        initImageView();
    }

    public final void initImageView() {
        setContentView(R.layout.common_activity_image_layout);
        imageView = findViewById(R.id.iv_image);
        imageView.setOnClickListener(new ImageTapListener());
        // Glide is bound to the application instance, so the download follows the application's
        // lifecycle rather than this activity's.
        Glide.with(FEApp.getInstance())
                .download(imageUrl)
                .into(new SimpleTarget<File>() {
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        imageView.setImage(ImageSource.resource(R.mipmap.ic_default));
                    }

                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        String imagePath = resource.getAbsolutePath();
                        // The starting scale comes from DeviceUtils for this file; zoom-out is
                        // limited to half of it and zoom-in to 5x, so a scale of 2 allows 1 to 5.
                        float scaleSize = DeviceUtils.getImageScale(imagePath);
                        imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
                        imageView.setMinScale((float) (scaleSize * 0.5));
                        imageView.setMaxScale(5f);
                        // The initial view uses that scale, centre point (0, 0) and orientation 0.
                        imageView.setImage(ImageSource.uri(imagePath), new ImageViewState(scaleSize, new PointF(0, 0), 0));
                    }
                });
    }

    public class ImageTapListener implements GestureDetector.OnDoubleTapListener, View.OnClickListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            finish();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
