/*
 * Runs the launch screen. On create it checks stored data against the installed version and clears
 * it when stale, then sets launch flags, starts dynamic-link resolution and records the version. A
 * progress bar animation then picks the next screen: sign-in when no "id" is stored, a token
 * request when a phone is stored but no "api_tokenn", otherwise home. A resolved dynamic link for
 * a signed-in user can open home first, and the animation listener then does nothing because the
 * activity is finishing. Each route starts the next screen and finishes this one.
 */
package com.welvodor.splash

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.pm.PackageInfoCompat
import app.api2.RestApi
import com.facebook.FacebookSdk
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.welvodor.R
import com.welvodor.home.HomeActivity
import com.welvodor.signin.SignInActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class SplashActivity : AppCompatActivity() {

    /**
     * Filled by checkAppVersion with the installed versionName and written back as "app_version"
     * in startSplashFlow, so checkAppVersion has to run first or an empty string is saved.
     */
    private var currentVersion = "";

    // Stored data is only kept when the saved major and minor version match the installed one
    private fun checkAppVersion(): Boolean {
        // Starts true so an unchanged version, or one differing only after the minor part, keeps
        // stored data; each failing branch below sets it false.
        var valid: Boolean = true
        val lContext: Context = this
        val packageName: String = packageName
        val pInfo: PackageInfo = lContext.getPackageManager().getPackageInfo(packageName, 0)
        Log.e("check_version_", "packageInfo ${pInfo}")
        val appVersion: String = pInfo.versionName
        val appCode: Long = PackageInfoCompat.getLongVersionCode(pInfo)
        Log.e("check_version_", "versionName ${appVersion}")

        val lastVersion = PrefsHelper.getInstance().getString(this, "app_version")
        Log.e("check_version_", "appVersion ${lastVersion}")
        currentVersion = appVersion;
        // No saved "id" means there is no signed-in data worth keeping, so the data counts as
        // stale.
        if (PrefsHelper.getInstance().getString(this, "id").isEmpty()) {
            valid = false
        } else if (lastVersion.isEmpty()) {
            valid = false
        } else if (PrefsHelper.getInstance().getString(this, "app_version") != appVersion) {

            val versionNameList = appVersion.split(".")
            val appVersionList = lastVersion.split(".")
            Log.e("check_version_", "versionNameList ${versionNameList}")
            Log.e("check_version_", "appVersionList ${appVersionList}")


            // Compares the first two dot-separated parts as strings. Example: installed "2.4.1"
            // against saved "2.3.9" gives ["2","4","1"] and ["2","3","9"]; majors match but minors
            // differ, so false. Against saved "2.4.0" both match and valid stays true.
            if (versionNameList[0] != appVersionList[0]) {
                valid = false
            } else if (versionNameList[1] != appVersionList[1]) {
                valid = false
            }
        }
        return valid
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        FacebookSdk.setAutoInitEnabled(true)
        FacebookSdk.setAutoLogAppEventsEnabled(true)
        FacebookSdk.fullyInitialize()

        // Clearing happens before startSplashFlow, so the flags and version written there survive
        // this launch.
        if (!checkAppVersion()) {
            PrefsHelper.getInstance().clear();
        }
        startSplashFlow()
    }

    private fun startSplashFlow() {
        // Written on every launch after any clearing, so these values hold whatever was stored
        // before.
        PrefsHelper.getInstance().putBoolean(this, "check_plan_benefits", true)
        PrefsHelper.getInstance().putBoolean(this, "ai_mode_one", false)
        PrefsHelper.getInstance().remove(this, "is_scratch_close")


        resolveDynamicLink()


        // Saved here so the next launch compares its installed version against this one.
        PrefsHelper.getInstance().putString(
            this, "app_version", currentVersion
        )
        // Read once here and handed to the listener, which uses this copy to choose between
        // sign-in and the signed-in routes.
        val id = PrefsHelper.getInstance().getString(this, "id")


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Focus mode silences all notifications
            if (PrefsHelper.getInstance().getString(this, "focus_mode") == "1") {
                // INTERRUPTION_FILTER_NONE blocks every interruption; setInterruptionFilter exists
                // only from Android M, hence the version check above.
                val nmm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                nmm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);


            }

        }

        val progressBar: ProgressBar = findViewById<View>(R.id.progressBar9) as ProgressBar
        // Animates from the bar's current progress to 100 over 2000 ms after a 200 ms delay, so
        // navigation happens about 2.2 s after launch.
        val progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.progress, 100)
        progressAnimator.startDelay = 200
        progressAnimator.duration = 2000
        progressAnimator.addListener(SplashAnimationListener(id, this))
        progressAnimator.interpolator = DecelerateInterpolator()
        progressAnimator.start()
    }

    /**
     * Decides the next screen once the progress animation ends; only onAnimationEnd does any work.
     */
    class SplashAnimationListener(private val id: String, activity: SplashActivity) : Animator.AnimatorListener {
        var id_ = id
        var activity_ = activity

        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            // A dynamic link may already have opened home and finished the activity; returning
            // here avoids starting a second screen.
            if (activity_.isFinishing) return

            if (id_.isNotEmpty()) {

                // A stored phone without a saved token means the token is fetched before going
                // home, and TokenCallback then completes the navigation.
                if (PrefsHelper.getInstance().getString(activity_, "phone")
                        .isNotEmpty() && PrefsHelper.getInstance().getString(activity_, "api_tokenn").isEmpty()
                ) {
                    var formBody: MutableMap<String, String> = ArrayMap()
                    formBody["phone"] = PrefsHelper.getInstance().getString(activity_, "phone")

                    RestApi.create("", "").fetchControllerObjectT1(
                        "get_token", formBody, TokenCallback(activity_)
                    )
                } else {
                    activity_.startActivity(Intent(activity_.applicationContext, HomeActivity::class.java))
                    activity_.finish()
                }
            } else {
                activity_.startActivity(Intent(activity_.applicationContext, SignInActivity::class.java))
                activity_.finish()
            }

        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

        /**
         * Receives the get_token result. On success it saves the "Authorization" value as
         * "api_tokenn" and opens HomeActivity; on error it also opens HomeActivity. Either way the
         * splash finishes.
         */
        class TokenCallback(activity: SplashActivity) : ResultCallback<JSONObject> {
            var activity_ = activity

            override fun onSuccess(data: JSONObject) {
                var token = data.getString("Authorization")
                PrefsHelper.getInstance().putString(activity_, "api_tokenn", token)
                activity_.startActivity(Intent(activity_.applicationContext, HomeActivity::class.java))
                activity_.finish()
            }

            /**
             * Goes home after a token error so the splash does not stay open.
             */
            override fun onError(errorMessage: String) {
                Log.e("Splash","token error: $errorMessage")
                activity_.startActivity(Intent(activity_.applicationContext, HomeActivity::class.java))
                activity_.finish()
            }
        }
    }


    fun resolveDynamicLink() {
        // The link resolves on its own schedule. For a signed-in user it opens HomeActivity and
        // finishes the splash, and the animation-driven navigation then does nothing.
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnSuccessListener { data ->
            handleDeepLink(this, data)
        }.addOnFailureListener {
            logDeepLinkError(it)
        }
    }

    private fun handleDeepLink(activity: SplashActivity, linkData: PendingDynamicLinkData?) {


        if (linkData != null) {
            // Signed-out users are left to the animation, which sends them to sign-in.
            if (activity.isFinishing || PrefsHelper.getInstance().getString(activity, "id").isEmpty()) return
            val deepLink = linkData.link
            Log.e("firebaseDeeplink", "sgfgfdgfdg ${deepLink}")
            // A link without a "payment" parameter gives null here, so HomeActivity receives the
            // key with a null value.
            var data = deepLink?.getQueryParameter("payment")
            Log.e("check_dynmic_link", "data $data")

            var intent = Intent(activity, HomeActivity::class.java)
            intent.putExtra("payment", data)
            activity.startActivity(intent)
            activity.finish()
        }
    }

    private fun logDeepLinkError(it: Exception) {
        // Uses print rather than Log, and prints an empty string when the exception has no
        // message.
        print(it.localizedMessage ?: "")
    }
}
