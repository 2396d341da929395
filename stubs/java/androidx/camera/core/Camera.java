// Stand-in for CameraX (androidx.camera, device camera; frames come from stubs.camera.StillCamera):
// androidx.camera.core.Camera: the bound camera.
package androidx.camera.core;

public final class Camera {
    private final CameraControl cameraControl = new CameraControl();

    public Camera() {
    }

    public CameraControl getCameraControl() {
        return cameraControl;
    }
}
