// Stand-in for CameraX (androidx.camera, not served): what a camera is bound for (preview, capture).
package androidx.camera.core;

/**
 * Has no members here, unlike CameraX's UseCase.
 */
public abstract class UseCase {
}
