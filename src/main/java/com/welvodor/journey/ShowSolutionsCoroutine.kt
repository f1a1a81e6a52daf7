/*
 * Downloads an image on the IO dispatcher, saves it as a temp file in the cache directory,
 * Base64-encodes it and opens the doubt results screen. The Base64 text goes into the caller's
 * shared ref and into preferences, along with the OCR text; the class, subject and topic ids are
 * copied from preferences into the intent.
 */
package com.welvodor.journey

import android.content.Intent
import android.graphics.Bitmap
import com.welvodor.AppController
import com.welvodor.doubtresults.DoubtResultsActivity
import com.welvodor.utils.PrefsHelper
import com.squareup.picasso.Picasso
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun showSolutions(base64String: Ref.ObjectRef<String>, activity: JourneyActivity, ocrText: String, postUrl: String, imageUrl: String){

    // An IOException while downloading yields null, and the elvis return then ends the function
    // without opening any screen.
    val bitmap: Bitmap? = withContext(Dispatchers.IO) {
        try {
            Picasso.get().load(imageUrl).get()
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    } ?: return

    val imagePath = withContext(Dispatchers.IO) {
        AppController.getInstance().saveTempBitmap(bitmap!!, activity.cacheDir!!.toString())
    }

    // An empty path from saveTempBitmap skips encoding and navigation entirely.
    if (imagePath.isNotEmpty()) {
        base64String.element = withContext(Dispatchers.IO){
            AppController.getInstance().encodeImageToBase64(imagePath)
        }
        PrefsHelper.getInstance().putString(activity, "base64", base64String.element)
        PrefsHelper.getInstance().putString(activity, "ocr_text", ocrText)
        val intent = Intent(activity, DoubtResultsActivity::class.java)
        intent.putExtra("url", postUrl)
        intent.putExtra("class_id", PrefsHelper.getInstance()
            .getString(activity, "class_id"))
        intent.putExtra("subject_id", PrefsHelper.getInstance()
            .getString(activity, "subject_id"))
        intent.putExtra("topic_id", PrefsHelper.getInstance()
            .getString(activity, "topic_id"))
        intent.putExtra("image_url", imageUrl)
        // Throws if the activity has no practice question set.
        intent.putExtra("post_id", activity.practiceQuestion!!.postId)
        activity.startActivity(intent)
    }
}
