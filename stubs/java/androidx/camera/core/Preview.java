// Stand-in for CameraX (androidx.camera, device camera; frames come from stubs.camera.StillCamera):
// androidx.camera.core.Preview: while bound and started, shows the still picture on its surface
// provider (a PreviewView).
package androidx.camera.core;

import android.util.Size;

import stubs.camera.StillCamera;

public final class Preview extends UseCase {
    private volatile SurfaceProvider surfaceProvider;
    private volatile boolean active;

    Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        show();
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
        show();
    }

    @Override
    public void unbind() {
        active = false;
    }

    /**
     * Pushes the picture only when the provider is set or activity changes, so a later change of
     * the still picture stays unseen until then, unlike CameraX's continuous stream.
     */
    private void show() {
        SurfaceProvider provider = surfaceProvider;
        StillCamera.Frame frame = StillCamera.current();
        if (active && provider != null && frame != null) {
            provider.show(frame.width, frame.height, frame.argb);
        }
    }

    public interface SurfaceProvider {
        /** Stand-in: shows one picture (ARGB pixels). */
        void show(int width, int height, int[] argb);
    }

    public static final class Builder {
        public Builder setTargetResolution(Size resolution) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
