/*
 * Both switches are constant false. getApplicationContext supplies the AppController instance,
 * whose files folder CrashStorage keeps reports in.
 */
package core

import android.content.Context
import com.welvodor.AppController

/**
 * Switches of the crash and ANR reporting (app.anr, app.safety). No reporting service is set up,
 * so reporting is off.
 */
object FeatureFlags {
    fun isReportingEnabled(): Boolean = false

    fun isCrashReportingEnabled(): Boolean = false

    fun getApplicationContext(): Context = AppController.getInstance()
}
