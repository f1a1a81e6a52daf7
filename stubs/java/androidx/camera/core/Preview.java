// Stand-in for CameraX (androidx.camera, not served): the preview; the device stand-in shows none.
package androidx.camera.core;

public final class Preview extends UseCase {
    /** Where the preview would be drawn. */
    public interface SurfaceProvider {
    }

    private SurfaceProvider surfaceProvider;

    /**
     * Only stores the provider; unlike CameraX's Preview, nothing ever sends frames to it.
     */
    public void setSurfaceProvider(SurfaceProvider provider) {
        surfaceProvider = provider;
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
