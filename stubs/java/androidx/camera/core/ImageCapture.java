// Stand-in for CameraX (androidx.camera, not served) and the camera it drives: no camera device is
// here, so a photo is a picture of the scene in front of the device: a white page with the text of
// the system property camera.scene (empty: a blank page), saved as a JPEG where the code asks.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    /** The text in front of the camera: the page it photographs. */
    public static String scene() {
        return System.getProperty("camera.scene", "");
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileResults {
        private final android.net.Uri savedUri;

        OutputFileResults(android.net.Uri savedUri) {
            this.savedUri = savedUri;
        }

        public android.net.Uri getSavedUri() {
            return savedUri;
        }
    }

    public static final class OutputFileOptions {
        final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static final class Builder {
        public ImageCapture build() {
            return new ImageCapture();
        }
    }

    /**
     * Takes the photo: the scene's page drawn and saved to the file asked for; the callback runs on [executor].
     * The photo is a phone camera's 4000x3000; the page's text (175 px, a line 250 px apart) wraps within a margin
     * of an eighth on each side, inside the cropper's first window.
     */
    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        // Unlike CameraX, which reports an error through onError when the use case is not bound to
        // a camera, this stub always draws and saves a photo, whatever was bound.
        int width = 4000, height = 3000;
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
        ink.setColor(Color.BLACK);
        ink.setTextSize(175f);
        float margin = width / 8f;
        float y = height / 8f + 175f;
        for (String paragraph : scene().split("\n")) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                if (!line.isEmpty() && ink.measureText(line + " " + word) > width - 2 * margin) {
                    canvas.drawText(line, margin, y, ink);
                    y += 250f;
                    line = word;
                } else {
                    line = line.isEmpty() ? word : line + " " + word;
                }
            }
            canvas.drawText(line, margin, y, ink);
            y += 250f;
        }
        try {
            options.file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(options.file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            executor.execute(() -> callback.onImageSaved(new OutputFileResults(android.net.Uri.fromFile(options.file))));
        } catch (IOException e) {
            executor.execute(() -> callback.onError(new ImageCaptureException("Photo not saved", e)));
        }
    }
}
