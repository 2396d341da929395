// Stand-in for CameraX (androidx.camera, device camera; frames come from stubs.camera.StillCamera):
// androidx.camera.lifecycle.ProcessCameraProvider: one back camera; bound use cases run while their
// lifecycle is started and are unbound when it is destroyed.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.camera.DoneFuture;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private final List<UseCase> bound = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new DoneFuture<>(INSTANCE);
    }

    public boolean hasCamera(CameraSelector cameraSelector) throws CameraInfoUnavailableException {
        return cameraSelector.selectsBackCamera();
    }

    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        if (!cameraSelector.selectsBackCamera()) {
            throw new IllegalArgumentException("No available camera can be found");
        }
        List<UseCase> cases = Arrays.asList(useCases);
        synchronized (bound) {
            // Binding a use case twice is accepted here and adds it again; CameraX refuses a use
            // case already bound to another lifecycle.
            bound.addAll(cases);
        }
        lifecycleOwner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_START || event == Lifecycle.Event.ON_STOP) {
                for (UseCase useCase : cases) {
                    useCase.setActive(event == Lifecycle.Event.ON_START);
                }
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                unbind(cases);
            }
        });
        return new Camera();
    }

    public void unbindAll() {
        List<UseCase> all;
        synchronized (bound) {
            all = new ArrayList<>(bound);
        }
        unbind(all);
    }

    private void unbind(List<UseCase> cases) {
        for (UseCase useCase : cases) {
            useCase.unbind();
        }
        synchronized (bound) {
            bound.removeAll(cases);
        }
    }
}
