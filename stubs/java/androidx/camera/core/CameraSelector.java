// Stand-in for CameraX (androidx.camera, not served): the camera chosen; there is one, the device stand-in.
package androidx.camera.core;

public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {}
}
