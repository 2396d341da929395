// Stand-in for CameraX (androidx.camera, device camera; frames come from stubs.camera.StillCamera):
// androidx.camera.core.MeteringPoint: a normalised point of the preview.
package androidx.camera.core;

public class MeteringPoint {
    private final float x;
    private final float y;

    MeteringPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
