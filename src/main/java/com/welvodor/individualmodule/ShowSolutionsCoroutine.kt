/*
 * Suspend step that turns an image URL into a base64 payload and opens the doubt results screen.
 * On the IO dispatcher, it downloads the bitmap with Picasso, saves it under the activity's cache
 * directory and encodes the saved file into textRef. The base64 and OCR text then go into
 * preferences. The stored class, subject and topic ids, the URLs and the current question's post
 * id are passed to DoubtResultsActivity.
 */
package com.welvodor.individualmodule

import android.content.Intent
import com.welvodor.AppController
import com.welvodor.doubtresults.DoubtResultsActivity
import com.welvodor.utils.PrefsHelper
import com.squareup.picasso.Picasso
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun showSolutionsCoroutine(textRef: Ref.ObjectRef<String?>, activity: IndividualModuleActivity, ocrText: String?, url: String?, imageUrl: String?) {
    val mainBitmap = withContext(Dispatchers.IO) {
        Picasso.get().load(imageUrl).get()
    }

    val imagePath = withContext(Dispatchers.IO) {
        AppController.getInstance().saveTempBitmap(mainBitmap!!,
                activity.cacheDir!!.toString())
    }
    // An empty path skips both encoding and navigation, leaving textRef unchanged.
    if (imagePath.isNotEmpty()) {
        textRef.element = withContext(Dispatchers.IO) {
            AppController.getInstance().encodeImageToBase64(imagePath)
        }
    }

    if (imagePath.isNotEmpty()) {
        val prefsHelper = PrefsHelper.getInstance()
        // A null encoding or null OCR text is stored as an empty string.
        prefsHelper.putString(activity, "base64", textRef.element ?: "")
        prefsHelper.putString(activity, "ocr_text", ocrText ?: "")

        val intent = Intent(activity, DoubtResultsActivity::class.java)
        intent.putExtra("class_id", prefsHelper.getString(activity, "class_id"))
        intent.putExtra("subject_id", prefsHelper.getString(activity, "subject_id"))
        intent.putExtra("topic_id", prefsHelper.getString(activity, "topic_id"))
        intent.putExtra("url", url)
        intent.putExtra("image_url", imageUrl)
        // practiceIndex must lie inside practiceQuestionList, or this lookup throws before the
        // activity starts.
        intent.putExtra("post_id", activity.practiceQuestionList[activity.practiceIndex].postId)

        activity.startActivity(intent)
    }
}
