// Stand-in for CameraX (androidx.camera, device camera; frames come from stubs.camera.StillCamera):
// androidx.camera.core.UseCase: what ProcessCameraProvider.bindToLifecycle binds.
package androidx.camera.core;

public abstract class UseCase {
    /** Stand-in hook: the camera runs (lifecycle started) or not. */
    public abstract void setActive(boolean active);

    /** Stand-in hook: unbound from the camera. */
    public abstract void unbind();
}
