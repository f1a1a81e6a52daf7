/*
 * Callback that takes a yes/no answer. On yes it opens the system app-details settings screen for
 * this app's package; on no it does nothing.
 */
package com.welvodor.assesmenttest

import android.content.Intent
import android.net.Uri
import android.provider.Settings

class AppSettingsPermissionCallback(private val activity: AssessmentTestActivity): (Boolean) -> kotlin.Unit {
    override operator fun invoke(proceedToSettings: Boolean) {
        if (proceedToSettings) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The package URI picks which app's details page the settings screen shows.
            val uri = Uri.fromParts("package", activity.packageName, null)
            intent.data = uri
            activity.startActivity(intent)
        }
    }
}
