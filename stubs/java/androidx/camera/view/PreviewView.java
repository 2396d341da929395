// Stand-in for CameraX (androidx.camera, device camera; frames come from stubs.camera.StillCamera):
// androidx.camera.view.PreviewView: shows the preview's picture, and maps view points for metering.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {
    private final ImageView pictureView;

    public PreviewView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK); // a camera with nothing in front of it shows dark
        pictureView = new ImageView(context);
        pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(pictureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return (width, height, argb) -> post(() -> pictureView.setImageBitmap(
                Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)));
    }

    public MeteringPointFactory getMeteringPointFactory() {
        // Divides by the view size only, ignoring the centre crop; CameraX maps points through the
        // preview's transform.
        return new MeteringPointFactory(getWidth(), getHeight());
    }
}
