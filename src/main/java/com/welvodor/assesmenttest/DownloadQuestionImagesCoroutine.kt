/*
 * Downloads the activity's question images on a background thread and reports per-item progress to
 * the activity's progress bar and percentage text. When the download ends, with success or error,
 * it loads the questions into the pager and starts the test timers. Every UI change is posted back
 * with runOnUiThread.
 */
package com.welvodor.assesmenttest

import android.util.Log
import app.api2.RestApi
import app.ids.ViewIds
import com.welvodor.utils.ResultCallback
import com.welvodor.utils.WrapContentViewPager
import java.io.File
import java.text.DecimalFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Downloads images for the activity's questions into mediaStorageDir on the IO dispatcher.
 * questionList must be non-null or the launched job throws.
 */
fun CoroutineScope.downloadQuestionImagesCoroutine(
    token: String,
    userId: String,
    mediaStorageDir: File,
    activity: AssessmentTestActivity
) {
    // Launched on the IO dispatcher so the download stays off the main thread; cancelling the
    // receiving scope cancels this job.
    this.launch(Dispatchers.IO) {
        val restApi = RestApi.create(token, userId)
        restApi.downloadImages(
            mediaStorageDir.absolutePath,
            activity.questionList!!,
            object : ResultCallback<String> {

                override fun onSuccess(data: String) {
                    Log.e("test", data)
                    activity.runOnUiThread {
                        refreshQuestionList(activity)
                    }
                }

                // An error takes the same refresh path as success, so the test starts either way.
                override fun onError(errorMessage: String) {
                    Log.e("test", "error: $errorMessage")
                    activity.runOnUiThread {
                        refreshQuestionList(activity)
                    }
                }
            },
            object :
                ResultCallback<Int> {
                override fun onSuccess(data: Int) {
                    val progress = data
                    reportProgress(activity, progress)
                }

                override fun onError(errorMessage: String) {

                }
            })

    }
}
private fun refreshQuestionList(activity: AssessmentTestActivity) {
    // Does nothing unless a progress dialog exists and RestApi.isAuthEnabled is false.
    if (activity.progressDialog != null && !RestApi.isAuthEnabled) {
        if (activity.progressDialog != null && activity.progressDialog
                ?.isShowing!!
        ) activity.progressDialog?.dismiss()
        (activity
            .testPagerAdapter).questions = activity
            .questionList!!
        (activity.findViewById<WrapContentViewPager>(ViewIds.pager) as WrapContentViewPager?)?.adapter = activity
            .testPagerAdapter
        // The countdown and duration tracking start only after the adapter holds the questions,
        // and the index is reset to the first page.
        activity.startCountdown()
        activity.currentIndex = 0
        activity.startTrackingDuration()
    }
}

private fun reportProgress(activity: AssessmentTestActivity, progress: Int) {
    activity.runOnUiThread {
        updateProgressView(activity, progress)
    }
}

/**
 * The bar shows progress + 1 out of the question count, but the percentage uses the raw value.
 * With 8 questions and progress 2, the bar reads 3 of 8 and the text reads 25%.
 */
private fun updateProgressView(activity: AssessmentTestActivity, progress: Int) {
    if (activity.progressBar == null) return
    if (!RestApi.isAuthEnabled) {
        activity.progressBar!!
            .max = activity
            .questionList!!
            .size
        activity.progressBar!!.progress = progress + 1
        val p: Double = progress.toDouble() / activity.questionList!!.size * 100
        // The pattern prints no decimals, so the percentage is rounded to a whole number.
        val df = DecimalFormat("####0")
        Log.e("check_loadig_perce", df.format(p))
        activity.percentView!!
            .text = df.format(p) + "%"
    }
}
