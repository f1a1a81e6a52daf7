/*
 * Downloads an image with Picasso, saves it to the cache directory and Base64-encodes the saved
 * file. It then stores the encoding and text in preferences and opens DoubtResultsActivity with
 * the stored class, subject and topic IDs. Network and disk work runs on the IO dispatcher, and
 * the rest resumes on the caller's context. The encoding is also written into the caller's shared
 * ref.
 */
package com.welvodor.completedjourney

import android.content.Intent
import com.welvodor.AppController
import com.welvodor.doubtresults.DoubtResultsActivity
import com.welvodor.utils.PrefsHelper
import com.squareup.picasso.Picasso
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun solutionFlow1(
    base64: Ref.ObjectRef<String?>,
    activity: CompletedJourneyActivity,
    finalText: String,
    postId: String,
    imageKey: String
) {

    /*  LOAD BITMAP */

    val bitmap =

        withContext(Dispatchers.IO) {

            try {
                // Picasso's synchronous get() is not allowed on the main thread, hence the IO
                // dispatcher; a failed load yields null and the function returns without
                // navigating.
                Picasso.get().load(imageKey).get()
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
        } ?: return

    /*  SAVE IMAGE  */

    val imagePath =

        withContext(Dispatchers.IO) {

            AppController.getInstance().saveTempBitmap(bitmap!!, activity.cacheDir!!.toString())
        }


    // An empty path skips both encoding and navigation.
    if (imagePath.isNotEmpty()) {

        /*  BASE64  */

        base64.element = withContext(Dispatchers.IO) {

            AppController.getInstance().encodeImageToBase64(imagePath)
        }
    }

    if (imagePath.isNotEmpty()) {

        PrefsHelper.getInstance().apply {

            putString(activity, "base64", base64.element!!)
            putString(activity, "ocr_text", finalText)
        }

        val intent = Intent(activity, DoubtResultsActivity::class.java).apply {

            putExtra("class_id", PrefsHelper.getInstance().getString(activity, "class_id"))
            putExtra("subject_id", PrefsHelper.getInstance().getString(activity, "subject_id"))
            putExtra("topic_id", PrefsHelper.getInstance().getString(activity, "topic_id"))
            putExtra("url", postId)
            putExtra("image_url", imageKey)

            // post_id comes from the question at practicePosition, while the url extra carries the
            // postId argument.
            putExtra(

                "post_id",

                activity.practiceQuestions!![activity.practicePosition].postId
            )
        }

        activity.startActivity(intent)
    }
}
