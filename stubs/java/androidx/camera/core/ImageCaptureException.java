// Stand-in for CameraX (androidx.camera, not served): a photo that could not be taken or saved.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    /**
     * CameraX's constructor also takes an error code; this stub has only message and cause.
     */
    public ImageCaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
