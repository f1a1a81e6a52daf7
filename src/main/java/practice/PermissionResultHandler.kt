/*
 * Turns a Boolean permission result into a jump to this app's system details settings screen,
 * started from the fragment.
 */
package practice

import android.content.Intent
import android.net.Uri
import practice.PracticeFragment as NewPracticeFragment

private class PermissionResultHandler(
    private val fragment: NewPracticeFragment
) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        openAppSettingsIfGranted(p1);
    }

    /**
     * A false result does nothing, so no settings screen opens.
     */
    fun openAppSettingsIfGranted(granted: Boolean) {
        if (granted) {
            val intent = Intent()
            intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The "package" scheme URI holding the host activity's package name picks which app's
            // details page the settings screen shows.
            val uri = Uri.fromParts(
                "package",
                fragment.hostActivity.packageName,
                null
            );
            intent.data = uri
            fragment.startActivity(intent)
        }
    }
}
