// Stand-in for ML Kit text recognition (not served): no recognition model is here, so the text
// "found" in an image is the text of the page that the device's camera photographs (system
// property camera.scene, which the CameraX stand-in draws into its photos; empty: a blank page, so
// no text). The answer comes as ML Kit's does, a Play services Task.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

public class TextRecognizer {
    public Task<Text> process(InputImage image) {
        return Tasks.forResult(new Text(System.getProperty("camera.scene", "")));
    }
}
