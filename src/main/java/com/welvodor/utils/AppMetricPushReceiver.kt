/*
 * Posts a big-text notification titled "Melvano" that opens HomeActivity, but only when the
 * broadcast carries a ".extra.payload" string and a non-null context; otherwise the broadcast is
 * ignored.
 */
package com.welvodor.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.welvodor.home.HomeActivity

class AppMetricPushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        val notificationPayload = intent.getStringExtra(".extra.payload")
        if (notificationPayload != null && context != null) {
            NotificationHelper.getInstance().createBigTextNotification(
                context,
                "Melvano",
                notificationPayload,
                Intent(context, HomeActivity::class.java),
                "1"
            )
        }


    }

}
