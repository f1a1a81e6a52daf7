/*
 * Opens this app's own details page in the system settings when it is called with true, and does
 * nothing on false; invoke only forwards to openAppSettings.
 */
package com.welvodor.fulllengthtest

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import kotlin.jvm.internal.Lambda

internal class AppSettingsOpener(private val activity: FullLengthTestActivity) : Lambda<Unit>(1),
    Function1<Boolean, Unit> {

    fun openAppSettings(accepted: Boolean) {
        if (accepted) {
            val i = Intent()
            i.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // NEW_TASK lets the settings screen start in its own task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The package URI picks this app's details page.
            i.data = Uri.fromParts("package", activity.packageName, null)
            activity.startActivity(i)
        }
    }

    override fun invoke(accepted: Boolean) {
        openAppSettings(accepted)
    }

}
