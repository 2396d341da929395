// Stand-in for CameraX (androidx.camera, device camera; frames come from stubs.camera.StillCamera):
// androidx.camera.core.ImageInfo.
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
