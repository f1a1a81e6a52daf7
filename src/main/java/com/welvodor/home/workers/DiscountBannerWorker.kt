/*
 * Background WorkManager job that decides whether to post a discount notification from dates kept
 * in preferences. It formats the current time and compares it with the stored banner date, through
 * AppController's day difference, and with the stored start time. When both checks pass, it marks
 * the banner as showing and posts a big-text notification that opens HomeActivity. Any exception
 * ends the work as failed; otherwise it reports success, whether or not a notification was posted.
 */
package com.welvodor.home.workers

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.welvodor.AppController
import com.welvodor.home.HomeActivity
import com.welvodor.utils.NotificationHelper
import com.welvodor.utils.PrefsHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DiscountBannerWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    private val context: Context = appContext

    private val dateFormat = SimpleDateFormat("yyy-MM-dd kk:mm:ss", Locale.ENGLISH)

    override fun doWork(): Result {
        try {
            val calendar = Calendar.getInstance()
            val currentDate = dateFormat.format(calendar.time)
            val prefsHelper = PrefsHelper.getInstance()
            val date1 = prefsHelper.getString(context, "banner_date")
            val controller = AppController.getInstance()
            // The window below accepts a difference of 0, 1 or 2. A difference of 2 shows the
            // banner, while 3 or -1 skips it.
            val daysDiff = controller.daysBetween(currentDate, date1, true).toInt()
            val startTime = prefsHelper.getString(context, "banner_start_time")
            // The start time must use the same pattern as currentDate, or parse throws and the
            // work fails.
            val bannerDate = dateFormat.parse(startTime)

            Log.e("dateCheck", "inside worker current: "+ currentDate+" bannerEnd: "+date1)

            // Show the banner only within the first three days and after its start time
            if (!(daysDiff < 0 ||  daysDiff >= 3) && calendar.time.after(bannerDate)) {
                // The showing flag is written before the notification is posted.
                prefsHelper.putString(context, "banner_showed", "banner_showing")
                val intent = Intent(context, HomeActivity::class.java)
                NotificationHelper.getInstance().createBigTextNotification(applicationContext,
                    "Special Discount For You ",
                    "Buy Melvano Plus in next 2 days & save big with discounts !",
                    intent, "1")
            }

        } catch(e: Exception) {
            Toast.makeText(context, "Please check banner service", Toast.LENGTH_SHORT).show()
            return Result.failure()

        }

        return Result.success()
    }
}
