/*
 * Shows the image named by the "uri" string extra in a CropImageView, lets the user rotate and
 * crop it, and returns the cropped image's URI string as the "result" extra with RESULT_OK.
 * onCreate parses the extra, starts loading the image asynchronously and wires the listeners. The
 * crop button starts an asynchronous crop, and its completion listener delivers the result and
 * closes the activity.
 */
package com.welvodor.cropimage

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.canhub.cropper.CropImageView
import com.welvodor.R
import app.ids.ViewIds

class CropImageActivity : AppCompatActivity() {
    private var imageUri: Uri? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop_image)
        try {
            intent.extras?.let {
                // A missing "uri" key leaves imageUri null, because the forced unwrap below needs
                // a value.
                imageUri = Uri.parse(it.getString("uri"))
            }
        } catch (e: Exception) {
            Log.e("CropActivity", "Please check intent params")
            e.printStackTrace()
        }
        // Loading runs asynchronously, and load failures only reach the listener registered next,
        // which logs them.
        findViewById<CropImageView>(ViewIds.cropImageView)?.setImageUriAsync(imageUri!!)
        findViewById<CropImageView>(ViewIds.cropImageView)?.setOnSetImageUriCompleteListener { view, uri, error ->
            error?.printStackTrace()
            Log.e("crop", "error: ${error?.message}")
        }
        // Fires once croppedImageAsync, started by the crop button, has finished.
        findViewById<CropImageView>(ViewIds.cropImageView)?.setOnCropImageCompleteListener { view, result ->
            Log.e("crop", "result: ${result.uriContent} ${result.originalUri} ${result.isSuccessful}")
            val intent = Intent()
            // Only the content URI's string is returned, so the caller must parse it back into a
            // Uri.
            intent.putExtra("result", result.uriContent.toString())
            setResult(RESULT_OK, intent)
            finish()
        }
        // Closes without calling setResult, so the caller gets Android's default RESULT_CANCELED.
        findViewById<ImageView>(ViewIds.closeButton)?.setOnClickListener { finish() }
        findViewById<ImageView>(ViewIds.cropButton)?.setOnClickListener { findViewById<CropImageView>(ViewIds.cropImageView)?.croppedImageAsync() }
        // Rotation is in degrees, so right turns +90 and left turns -90.
        findViewById<ImageView>(ViewIds.rotateRightButton)?.setOnClickListener { findViewById<CropImageView>(ViewIds.cropImageView)?.rotateImage(90) }
        findViewById<ImageView>(ViewIds.rotateLeftButton)?.setOnClickListener { findViewById<CropImageView>(ViewIds.cropImageView)?.rotateImage(-90) }
    }
}
