// Stand-in for CameraX (androidx.camera, device camera; frames come from stubs.camera.StillCamera):
// androidx.camera.core.CameraControl: focus/metering and the torch of the bound camera.
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

import stubs.camera.DoneFuture;
import stubs.camera.StillCamera;

public final class CameraControl {
    CameraControl() {
    }

    /** A still picture is always sharp: focusing succeeds at once. */
    public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
        // Done at once, ignoring the point and the auto-cancel time; in CameraX the future
        // completes only after the camera has run its focus.
        return new DoneFuture<>(new FocusMeteringResult((action.flags & FocusMeteringAction.FLAG_AF) != 0));
    }

    public ListenableFuture<Void> cancelFocusAndMetering() {
        return new DoneFuture<>(null);
    }

    public ListenableFuture<Void> enableTorch(boolean torch) {
        StillCamera.setTorch(torch);
        return new DoneFuture<>(null);
    }
}
