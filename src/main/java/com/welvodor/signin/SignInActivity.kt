/*
 * Runs a phone-number sign-in and sign-up flow as one activity that hosts step fragments through a
 * FragmentNavigator. The intro step sends an OTP through ApiClient. A Play services SMS consent
 * receiver can read the code back, and the results return through the DataView and EventView
 * overrides. A verified response either saves an existing user's profile to PrefsHelper and opens
 * HomeActivity, or rebuilds the client with the returned token and walks a new user through name,
 * avatar, stream and exam-type steps before registration. Fragments reach back through the
 * companion's static references and through callbacks wired in onCreate, so onCreate must run
 * before any of them.
 */
package com.welvodor.signin

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.util.ArrayMap
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.home.HomeActivity
import com.welvodor.utils.AppUtils
import com.welvodor.utils.FragmentNavigator
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ResultCallback
import com.welvodor.utils.ValueCallback

import app.model2.AvatarData
import viewcallbacks.DataView
import viewcallbacks.EventView
import app.examtype.ExamTypeFragment
import app.examtype.IntroFragment
import app.examtype.NameFragment
import app.examtype.ProfilePictureFragment
import app.examtype.StreamTypeFragment
import app.ids.ViewIds
import app.model.ExamType
import app.model.StreamType
import app.api2.RestApi
import presenters.ApiClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference

import org.json.JSONObject

/**
 * The activity itself receives every API result, because it is passed as the view argument to each
 * ApiClient it creates.
 */
class SignInActivity : AppCompatActivity(), DataView, EventView {

    private var nameFragment: NameFragment? = null
    private var registerFragment: ExamTypeFragment? = null
    private var examTypeFragment: StreamTypeFragment? = null
    private var avatarFragment: ProfilePictureFragment? = null
    private var introFragment: IntroFragment? = null
    /**
     * Created in onCreate and then used with !! in several places, so none of those methods may
     * run before onCreate has built it.
     */
    var fragmentNavigator: FragmentNavigator? = null
        private set

    private var networkDialog: Dialog? = null
    private var otpDialog: Dialog? = null
    private var otpTimer: CountDownTimer? = null
    private var errorView: TextView? = null
    /**
     * Set once the SMS receiver is registered, so a second startSmsConsent call does not register
     * it again.
     */
    private var smsListening = false
    /**
     * Starts true and is cleared after the stream step asks for registration.
     */
    var backExitEnabled = true
    /**
     * Records which channel the last OTP went out on, so clearFields resends over the same one.
     */
    var whatsAppOtp = false
    var phoneNumber = ""
    /**
     * Cleared whenever a new number is entered and set when clearFields asks for a resend.
     */
    var otpSent = false
    /**
     * Kept by showInfo so that showStatus can persist the same passcode once the server accepts
     * it.
     */
    private var enteredOtp: String = ""
    /**
     * Replaced in showDetails for new users by a client built with the returned token, so later
     * registration calls go through that client.
     */
    private var apiClient: ApiClient? = null
    /**
     * Filled by the avatar fragment's picture callback and later sent by registerNewUser.
     */
    var avatarPath = ""
    /**
     * Invoked with the local file path once a picked or cropped image has been resolved.
     */
    var imageCallback: ResultCallback<String>? = null
    /**
     * Holds the fragments in the same order as fragmentTags, and FragmentNavigator receives both
     * lists.
     */
    var fragments: java.util.ArrayList<Fragment>? = null
        private set


    /**
     * Static state and helpers. appContext and signInListener are lateinit and only set in
     * onCreate, so reading them earlier throws UninitializedPropertyAccessException. The helpers
     * take the activity as an explicit parameter.
     */
    companion object{
        lateinit var appContext: WeakReference<Context>
        lateinit var signInListener: EventView

        // Colours the four step indicators up to the current step
        private fun highlightSteps(
            this_: SignInActivity,
            hasFirst: Boolean,
            hasSecond: Boolean,
            hasThird: Boolean,
            hasFourth: Boolean
        )
        {
            // All four indicators are made visible first, because setHeaderVisibility can hide
            // them.
            this_.findViewByIdCached(ViewIds.stepOne)?.visibility = View.VISIBLE
            this_.findViewByIdCached(ViewIds.stepTwo)?.visibility = View.VISIBLE
            this_.findViewByIdCached(ViewIds.stepFour)?.visibility = View.VISIBLE
            this_.findViewByIdCached(ViewIds.stepThree)?.visibility = View.VISIBLE

            // The blocks run in sequence and each one sets all the colours it touches, so the last
            // true flag decides the result. For example, (false, true, false, false) leaves steps
            // one and two in colorPrimary and steps three and four in darkgrey.
            if (hasFirst){
                this_.findViewByIdCached(ViewIds.stepOne)?.setBackgroundResource(R.color.colorPrimary)
                this_.findViewByIdCached(ViewIds.stepTwo)?.setBackgroundResource(R.color.darkgrey)
                this_.findViewByIdCached(ViewIds.stepThree)?.setBackgroundResource(R.color.darkgrey)
                this_.findViewByIdCached(ViewIds.stepFour)?.setBackgroundResource(R.color.darkgrey)
            }

            if (hasSecond) {
                this_.findViewByIdCached(ViewIds.stepTwo)?.setBackgroundResource(R.color.colorPrimary)
                this_.findViewByIdCached(ViewIds.stepOne)?.setBackgroundResource(R.color.colorPrimary)
                this_.findViewByIdCached(ViewIds.stepThree)?.setBackgroundResource(R.color.darkgrey)
                this_.findViewByIdCached(ViewIds.stepFour)?.setBackgroundResource(R.color.darkgrey)

            }

            if (hasThird) {
                this_.findViewByIdCached(ViewIds.stepTwo)?.setBackgroundResource(R.color.colorPrimary)
                this_.findViewByIdCached(ViewIds.stepThree)?.setBackgroundResource(R.color.colorPrimary)
                this_.findViewByIdCached(ViewIds.stepOne)?.setBackgroundResource(R.color.colorPrimary)
                this_.findViewByIdCached(ViewIds.stepFour)?.setBackgroundResource(R.color.darkgrey)
            }

            // The fourth step paints every indicator in colorPrimary.
            if (hasFourth) {
                this_.findViewByIdCached(ViewIds.stepTwo)?.setBackgroundResource(R.color.colorPrimary)
                this_.findViewByIdCached(ViewIds.stepFour)?.setBackgroundResource(R.color.colorPrimary)
                this_.findViewByIdCached(ViewIds.stepOne)?.setBackgroundResource(R.color.colorPrimary)
                this_.findViewByIdCached(ViewIds.stepThree)?.setBackgroundResource(R.color.colorPrimary)
            }


        }

        private fun dismissNetworkDialog(this_: SignInActivity, view: View) {

            this_.networkDialog?.dismiss()
        }

        /**
         * Receives the result of the SMS consent screen. It runs only when the user allowed
         * reading the message, and it passes the extracted code to handleSmsOtp.
         */
        private fun onSmsConsentResult(this_: SignInActivity, result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) {
                val intentData = result.data
                val extrasBundle = intentData?.extras
                if (intentData != null) {
                    val smsMessage = intentData.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                    if (smsMessage != null) {
                        // The code follows the "<#>" prefix when present
                        val otpString = if (smsMessage.contains("<#>")) {
                            // For example, "<#> 1234 is your code" splits on spaces into "<#>",
                            // "1234" and so on, so index 1 gives "1234". Without the prefix, index
                            // 0 is taken.
                            smsMessage.split(" ")[1]
                        } else {
                            smsMessage.split(" ")[0]
                        }
                        this_.handleSmsOtp(otpString)
                    }
                }
            }
        }

        /**
         * Handles the cropper result. The returned URI is copied to a local file before imagePath
         * is set and imageCallback is notified.
         */
        private fun onImageCropResult(activity: SignInActivity, result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) {
                val resultData = result.data
                if (resultData != null && resultData.data != null) {
                    val croppedUri = resultData.data!!
                    // The coroutine starts on the main thread so that the toast and the callback
                    // run there.
                    GlobalScope.launch(Dispatchers.Main){
                        try {
                            // Only the file copy is moved to the IO dispatcher, and the result
                            // resumes on Main. Any exception from the copy or the callback ends up
                            // in the catch block and shows a retry toast.
                            val copiedFile = withContext(Dispatchers.IO){
                                AppController.instance.copyUriToFile(activity.applicationContext, croppedUri)
                            }
                            Log.e("signin", "uri: $croppedUri path: $copiedFile")
                            activity.imagePath = copiedFile.absolutePath
                            activity.imageCallback?.onSuccess(activity.imagePath)

                        }catch (e: Exception){
                            e.printStackTrace()
                            Toast.makeText(activity.applicationContext,"Please try again", Toast.LENGTH_SHORT).show()
                        }

                    }

                } else {
                    Toast.makeText(activity.applicationContext, "Try again with other image", Toast.LENGTH_SHORT).show()
                }
            }
        }

        /**
         * Handles the picker result. A returned URI is copied into the app's pictures directory by
         * resolveUriToPath. When there is no URI, a fixed temp_file.jpg path in the same directory
         * is used instead.
         */
        private fun onImagePicked(this_: SignInActivity, result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) {
                val resultData = result.data
                val imageUri: Uri
                // If resolveUriToPath returns null, imagePath becomes an empty string and the
                // check below decides the outcome.
                if (resultData?.data != null) {
                    imageUri = resultData.data!!
                    this_.imagePath = this_.resolveUriToPath(this_,imageUri) ?: ""
                } else {
                    this_.imagePath = this_.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString()+"/temp_file.jpg"
                }
                Log.e("signin", "image path: ${this_.imagePath}")
                Log.e("signin", "image uri: ${resultData?.data}")
                // The callback runs only when File.totalSpace for that path is positive. Otherwise
                // a toast suggests another picker or the built-in avatars.
                if(File(this_.imagePath).totalSpace > 0){
                    this_.imageCallback?.onSuccess(this_.imagePath)
                }else{
                    Toast.makeText(this_, "Please use other app to pick or use our avatars", Toast.LENGTH_SHORT).show()
                }
            }
        }

        private fun onBackClicked(this_: SignInActivity, view: View) {

            this_.onBackPressed()
        }
    }

    /**
     * Maps view IDs to views that have already been found. Only non-null lookups are stored, so a
     * missing view is searched for again on each call.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Parallel to fragments: the tag at index i names the fragment at index i.
     */
    private var fragmentTags: java.util.ArrayList<String>? = null
    private val requestCode = 2
    var imagePath: String = ""




    /**
     * Sizes each of the four step indicators to a quarter of the screen width minus 20 dp. From
     * API 30 it uses the activity's display, and before that the deprecated defaultDisplay.
     */
    private fun adjustImageWidths() {
        val metrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= 30){
            display?.getRealMetrics(metrics)
        }else{
            windowManager.defaultDisplay.getMetrics(metrics)
        }
        val width = metrics.widthPixels

        // For example, if dpToPx(20f) returns 60, a 1080-pixel-wide screen gives 1080 / 4 - 60 =
        // 210 pixels per indicator.
        val newDp = (width / 4) - AppController.instance.dpToPx(20f).toInt()

        // The cast requires each indicator's parent to be a LinearLayout, and it throws if the
        // view or its params are missing.
        var params = findViewByIdCached(ViewIds.stepTwo)?.layoutParams as LinearLayout.LayoutParams

        params.width = newDp

        findViewByIdCached(ViewIds.stepTwo)?.layoutParams = params
        findViewByIdCached(ViewIds.stepTwo)?.requestLayout()


        var params1 = findViewByIdCached(ViewIds.stepOne)?.layoutParams as LinearLayout.LayoutParams

        params1.width = newDp

        findViewByIdCached(ViewIds.stepOne)?.layoutParams = params1
        findViewByIdCached(ViewIds.stepOne)?.requestLayout()

        var params11 = findViewByIdCached(ViewIds.stepThree)?.layoutParams as LinearLayout.LayoutParams

        params11.width = newDp

        findViewByIdCached(ViewIds.stepThree)?.layoutParams = params11
        findViewByIdCached(ViewIds.stepThree)?.requestLayout()

        var params12 = findViewByIdCached(ViewIds.stepFour)?.layoutParams as LinearLayout.LayoutParams

        params12.width = newDp

        findViewByIdCached(ViewIds.stepFour)?.layoutParams = params12
        findViewByIdCached(ViewIds.stepFour)?.requestLayout()





    }

    /**
     * Builds the step fragments. Only intro and name enter the navigator's initial list. The
     * avatar and stream fragments are created here so that callbacks can be attached to them in
     * onCreate.
     */
    private fun initFragments() {
        fragments = java.util.ArrayList<Fragment>()
        introFragment = IntroFragment.newInstance()
        nameFragment = NameFragment.newInstance()
        avatarFragment = ProfilePictureFragment.newInstance()
        examTypeFragment = StreamTypeFragment()

        fragments?.add(introFragment!!)
        fragments?.add(nameFragment!!)

        // The tags must be added in the same order as the fragments above.
        fragmentTags = java.util.ArrayList()
        fragmentTags!!.add("intro_fragment")
        fragmentTags?.add("name_fragment")
    }

    private fun createTempPictureFile(): File {
        return File(
            getExternalFilesDir(Environment.DIRECTORY_PICTURES),
            "tempPicture.jpg"
        )
    }


    /**
     * Copies the stream in 8 KB chunks into tempPicture.jpg, so each pick overwrites the previous
     * one. A null stream produces no file and returns null.
     */
    private fun copyStreamToTempFile(imageStream: InputStream?): File? {
        var tempFile: File? = null

        if (imageStream != null) {
            val buffer = ByteArray(8192)
            var bytesRead: Int
            tempFile = createTempPictureFile()

            FileOutputStream(tempFile).use { outputStream ->
                while ((imageStream.read(buffer).also { bytesRead = it }) != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                }
                outputStream.flush()
            }
        }

        return tempFile
    }
    /**
     * Only URIs with an authority, such as content URIs, are opened. Any other URI, or an I/O
     * failure, returns null after the stack trace is printed.
     */
    private fun resolveUriToPath(context: Context, uri: Uri): String? {
        var outputPath: String? = null

        if (uri.authority != null) {
            try {
                // The use block closes the input stream even when the copy throws.
                context.contentResolver.openInputStream(uri)?.use { imageStream ->
                    val tempFile: File? = copyStreamToTempFile(imageStream)
                    outputPath = tempFile?.path
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return outputPath
    }

    /**
     * Sends the stream request with empty params. The resulting list arrives in showEvents.
     */
    private fun requestStreamSelection() {
        val params = ArrayMap<String, String>()
        apiClient?.trackSelectStream("select_stream", params)
    }

    // --- API callbacks ---
    override fun showDetails(response: JSONObject) {

        // Handles an OTP verification response. It records the signup date and token, then either
        // finishes into HomeActivity for an "old_user" or moves a new user to the next step.
        Log.e("check_register_response", "otp: $response")

        // The "error" check comes first, so getBoolean("status") is only reached when no error key
        // is present. A missing "status" key throws JSONException.
        if (response.has("error") || !response.getBoolean("status")){
            errorView?.visibility = View.VISIBLE
            errorView?.text = "Invalid OTP"
            IntroFragment.introFragmentListeners.setLoading(false)
            return
        }
        AppController.instance.logAnalyticsEvent("mel_otp_verified")
        // Loading stays on while the activity either leaves or advances.
        IntroFragment.introFragmentListeners.setLoading(true)
        otpDialog?.dismiss()

        otpTimer?.cancel()


        if (response.has("signup_date")){
            var signDate = response.getString("signup_date")
            Log.e("check_sign_date", "onOtpVerified "+signDate)
            PrefsHelper.getInstance().putString(this, "sign_up_date", signDate)
        }



        val responseType = response.getString("type")
        val token = response.getString("Authorization")
        // The token is written before the branch on user type, so both branches see the saved
        // token.
        PrefsHelper.getInstance().putString(this, "api_tokenn", token)
        Log.e("signin", "token received")

        // The type comparison ignores case. Any type other than "old_user" is handled as a new
        // user.
        if (responseType.equals("old_user", ignoreCase = true)) {
            PrefsHelper.getInstance().putString(this, "show_back_exit", "1")
            val userId = response.getString("user_id")
            val avatar = response.getString("image")
            val username = response.getString("name")
            PrefsHelper.getInstance().putString(this, "stream_name", response.getString("stream"))

            if (response.has("email") && response.getString("email") != "null") {
                PrefsHelper.getInstance().putString(this, "email", response.getString("email"))
            }

            PrefsHelper.getInstance().putString(this, "name", username)
            PrefsHelper.getInstance().putString(this, "id", userId)
            PrefsHelper.getInstance().putString(this, "image", avatar)

            finish()
            startActivity(Intent(this, HomeActivity::class.java))
        } else {
            // Later requests such as streams, exam types and registration use this client, which
            // is built with the token.
            apiClient = ApiClient(RestApi.create(token, ""), this)

            PrefsHelper.getInstance().putString(this, "show_back_exit", "0")

            fragmentNavigator!!.showNext()
        }


    }

    /**
     * Handles the registration response. The avatar step's Next button and progress bar are reset
     * before the result is checked, so a failure leaves the step usable again.
     */
    override fun showTrialResult(response: JSONObject) {
        AppUtils.dismissDialog()
        Log.e("check_register_response", "response4->> $response")

        avatarFragment?.getNextButton()?.isEnabled = true
        avatarFragment?.getNextButton()?.setTextColor(Color.WHITE)
        avatarFragment?.getProgressBar()?.visibility = View.GONE

        // A response counts as a success only if it has "user_id" and no "error".
        if (response.has("error") || !response.has("user_id")) {
            errorView?.text = "Please check your details and try again."
            Toast.makeText(this, "Please check your details and try again.", Toast.LENGTH_SHORT).show()
            return
        }


        if (response.has("signup_date")){
            val signDate = response.getString("signup_date")
            Log.e("check_sign_date", "onUserRegistered $signDate")
            PrefsHelper.getInstance().putString(this, "sign_up_date", signDate)
        }

        AppController.instance.logAnalyticsEvent("mel_account_created")


        val userId = response.getString("user_id")
        val imageUrl = response.getString("image")
        val name = response.getString("name")
        if (response.has("email")) {
            PrefsHelper.getInstance().putString(this, "email", response.getString("email"))
        }
        PrefsHelper.getInstance().putString(this, "name", name)
        PrefsHelper.getInstance().putString(this, "id", userId)
        // Unlike the other handlers, the image is stored only when it is non-empty and not "null"
        // in any letter case.
        if ((!imageUrl.isEmpty() && !imageUrl.equals("null", ignoreCase = true))) {
            PrefsHelper.getInstance().putString(this, "image", imageUrl)
        }
        PrefsHelper.getInstance().putString(this, "stream_name", response.getString("stream"))


        finish()
        startActivity(Intent(this, HomeActivity::class.java))
    }

    /**
     * Handles a passcode login response. On success it stores the same profile keys as an old-user
     * OTP login, also saves the passcode that was entered, and goes to HomeActivity.
     */
    override fun showStatus(response: JSONObject) {
        AppUtils.dismissDialog()

        if (response.has("error") || !response.getBoolean("status")){
            IntroFragment.introFragmentListeners.showToast("Please check your details and try again.")
            return
        }
        if (response.has("signup_date")){
            val signDate = response.getString("signup_date")
            Log.e("check_sign_date", "onOtpVerified $signDate")
            PrefsHelper.getInstance().putString(this, "sign_up_date", signDate)
        }


        val responseType = response.getString("type")
        val token = response.getString("Authorization")
        PrefsHelper.getInstance().putString(this, "api_tokenn", token)
        // enteredOtp was set by showInfo before the request was sent.
        PrefsHelper.getInstance().putString(this@SignInActivity, "passcode", enteredOtp)
        PrefsHelper.getInstance().putString(this, "show_back_exit", "1")
        val userId = response.getString("user_id")
        val avatar = response.getString("image")
        val username = response.getString("name")
        PrefsHelper.getInstance().putString(this, "stream_name", response.getString("stream"))

        if (response.has("email") && response.getString("email") != "null") {
            PrefsHelper.getInstance().putString(this, "email", response.getString("email"))
        }

        PrefsHelper.getInstance().putString(this, "name", username)
        PrefsHelper.getInstance().putString(this, "id", userId)
        PrefsHelper.getInstance().putString(this, "image", avatar)


        finish()
        startActivity(Intent(this, HomeActivity::class.java))
    }

    /**
     * Logs in with a passcode. It shows a progress dialog and sends the stored phone number with
     * the passcode.
     */
    override fun showInfo(otp: String) {
        enteredOtp = otp
        with(AppUtils) { showProgressDialog() }


        val params = ArrayMap<String, String>()
        params["phone"] = PrefsHelper.getInstance().getString(this, "phone")
        params["passcode"] = otp

        Log.e("check_pass_code", params.keys.toString())
        apiClient?.trackPasscode("verify_passcode", params)
    }

    /**
     * Copies the avatar list into a new ArrayList and passes it to NameFragment.vatarListners.
     */
    override fun showReplays(avatarList: List<AvatarData>) {
        Log.e("check_avatar_list", avatarList.toString())


        val list = ArrayList<AvatarData>()
        list.clear()


        list.addAll(avatarList)
        NameFragment.vatarListners.onLiveClassesLoaded(list)
    }

    /**
     * A code received here is verified through verifyOtp, which reads the phone number from
     * preferences.
     */
    override fun showWarning(otp: String) {
        verifyOtp(otp)
    }

    /**
     * Handles the result of sending an OTP. Every branch re-enables the intro buttons and hides
     * its progress bar. "error" reports a network failure, a true "response" closes the intro
     * dialog, and false reports the daily limit.
     */
    override fun showPerformance(response: JSONObject) {
        if (response.has("error")) {
            errorView?.visibility = View.VISIBLE
            errorView?.text = "Not able to send OTP, Check your internet"
            introFragment?.nextLayout?.isEnabled = true
            introFragment?.progressBar?.visibility = View.GONE
            introFragment?.nextLayout?.alpha = 1f
            introFragment?.whatsappButton?.isEnabled = true
            introFragment?.whatsappButton?.alpha = 1f
            Toast.makeText(this, "Not able to send OTP, Check your internet", Toast.LENGTH_SHORT).show()
            return
        }

        // getBoolean throws JSONException when "response" is missing.
        val result = response.getBoolean("response")
        if (result) {
            introFragment?.nextLayout?.isEnabled = true
            introFragment?.progressBar?.visibility = View.GONE
            introFragment?.nextLayout?.alpha = 1f
            introFragment?.whatsappButton?.isEnabled = true
            introFragment?.whatsappButton?.alpha = 1f


            IntroFragment.introFragmentListeners.dismissDialog()
        } else {
            introFragment?.nextLayout?.isEnabled = true
            introFragment?.progressBar?.visibility = View.GONE
            introFragment?.nextLayout?.alpha = 1f
            introFragment?.whatsappButton?.isEnabled = true
            introFragment?.whatsappButton?.alpha = 1f
            Toast.makeText(
                this,
                "OTP Limit exceeded for the day please login tomorrow",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Every reported message produces the same network-issue dialog, whatever its text.
     */
    override fun showMessage(message: String) {
        showNetworkIssueDialog()
    }

    /**
     * Applies the same visibility to the toolbar and to the step views named below.
     */
    fun setHeaderVisibility(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        findViewByIdCached(ViewIds.toolbar)?.visibility = visibility
        findViewByIdCached(ViewIds.stepOne)?.visibility = visibility
        findViewByIdCached(ViewIds.stepTwo)?.visibility = visibility
        findViewByIdCached(ViewIds.stepFour)?.visibility = visibility
    }

    /**
     * Starts SMS user-consent listening once for the given phone number. A null phone does
     * nothing.
     */
    fun startSmsConsent(phone: String?) {
        if (!smsListening) {
            if (phone == null) {
                return
            }
            // For example, "+91" followed by ten digits is shown as just the ten digits.
            introFragment?.setPhoneText(phone.replace("+91", ""))
            // Passing null as the sender lets the consent prompt accept a message from any sender.
            SmsRetriever.getClient(this).startSmsUserConsent(null)
            val filter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
            // Only Play services, which holds SEND_PERMISSION, may deliver to this receiver
            if (Build.VERSION.SDK_INT >= 26) {
                registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED)
            } else {
                registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null)
            }
            smsListening = true
        }
    }



    /**
     * Requests the exam types for one stream ID. The result arrives in onExamTypeLoaded.
     */
    fun requestExamTypes(streamType: String) {
        val params = ArrayMap<String, String>()
        params["stream_id"] = streamType
        Log.e("signin", "exam type params: $params")
        apiClient?.trackExamTypeRequest("select_exam_type", params)
    }

    /**
     * The avatar list returns through showReplays.
     */
    fun requestAvatarList() {
        apiClient?.trackEvent("get_avatar_list_v2")
    }

    override fun resetForm() {
        requestAvatarList()
    }

    /**
     * Sends a v2 registration with the chosen avatar ID and a fixed "na" device token, showing a
     * progress dialog first.
     */
    override fun showDialog(name: String, image: String, streamType: String, examtype: String) {
        with(AppUtils) { showProgressDialog() }

        val params = ArrayMap<String, String>()
        params["exam_type"] = examtype
        params["stream"] = streamType
        params["name"] = name
        params["phone"] = PrefsHelper.getInstance().getString(this, "phone")
        params["avatar_id"] = image
        params["device_token"] = "na"

        for (key in params.keys) {
            Log.e("check_register_response", "$key -> ${params[key]}")
        }

        apiClient?.trackRegister("register_new_app_v2", params)
    }

    /**
     * Resends the OTP to the stored phone number, over the alternative channel only if the last
     * send used it.
     */
    override fun clearFields() {
        otpSent = true
        if (whatsAppOtp){
            sendOtp(PrefsHelper.getInstance().getString(this, "phone"), true)
        }else{
            sendOtp(PrefsHelper.getInstance().getString(this, "phone"))
        }
    }

    /**
     * Stores the stream list on the stream fragment and immediately requests exam types for the
     * first stream. An empty list shows a toast and resets the avatar step's progress.
     */
    override fun showEvents(streamList: List<StreamType>) {
        Log.e("signin", "onStreamLoaded: $streamList")

        if (!streamList.isEmpty()) {
            examTypeFragment?.streams = streamList

            // The !! throws if the first stream has a null ID.
            val stream = streamList[0].id!!
            requestExamTypes(stream)
        } else {
            Toast.makeText(this, "Network issue try again", Toast.LENGTH_SHORT).show()
            avatarFragment?.resetProgress()
        }
    }

    /**
     * Hands exam types to both fragment references. If the stream fragment is already showing, it
     * refreshes in place. Otherwise the navigator advances, which makes the first load move the
     * flow forward.
     */
    override fun onExamTypeLoaded(examTypeList: List<ExamType>) {
        Log.e("signin", "onExamTypeLoaded: $examTypeList")
        examTypeFragment?.examTypes = examTypeList
        registerFragment?.examTypes = examTypeList
        if (fragmentNavigator?.currentTag == "stream_type_fragment") {
            examTypeFragment?.updateExamTypes(examTypeList)
        } else {
            fragmentNavigator?.showNext()
        }
    }

    /**
     * Setup order matters. The companion references are set first, and a tokenless client is
     * created for the OTP calls. The fragments must exist before the navigator receives them and
     * before the callbacks below are attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        signInListener = this
        appContext = WeakReference(this)
        val signInInstance = this



        val api = RestApi.create("", "")
        apiClient = ApiClient(api, this)

        initFragments()
        fragmentNavigator = FragmentNavigator(getSupportFragmentManager())
        fragmentNavigator!!.setFragments(fragments)
        fragmentNavigator?.setTags(fragmentTags)
        fragmentNavigator?.showNext()

        // The handler forwards to onBackPressed, so the toolbar back button and the system back
        // button behave the same.
        findViewByIdCached(ViewIds.backButton)?.setOnClickListener { view -> onBackClicked(signInInstance, view)
        }

        // Runs after setContentView so that the indicator views and their LinearLayout params can
        // be found.
        adjustImageWidths()

        // The plain intro callback only advances to the next fragment.
        introFragment?.setCallback(object : ValueCallback<String> {
            override fun accept(value: String) {
                fragmentNavigator?.showNext()
            }
        })

        // Sends an SMS OTP. Both flags are reset and the phone number is saved first, so that
        // verifyOtp, showInfo and clearFields read this number from preferences.
        introFragment?.setSmsCallback(object : ValueCallback<String> {
            override fun accept(phone: String) {
                otpSent = false
                whatsAppOtp = false
                PrefsHelper.getInstance().putString(this@SignInActivity, "phone", phone)
                sendOtp(phone, false)
            }
        })

        // Only records the number and resets the flags, without sending anything.
        introFragment?.setNumberCallback(object : ValueCallback<String> {
            override fun accept(phone: String) {
                otpSent = false
                whatsAppOtp = false
                PrefsHelper.getInstance().putString(this@SignInActivity, "phone", phone)
                phoneNumber = phone
            }
        })

        // Same as the SMS callback, but sets whatsAppOtp so that a later resend uses the same
        // channel.
        introFragment?.setWhatsappCallback(object : ValueCallback<String> {
            override fun accept(phone: String) {
                otpSent = false
                whatsAppOtp = true
                PrefsHelper.getInstance().putString(this@SignInActivity, "phone", phone)
                sendOtp(phone, true)
            }
        })

        // The name is saved to preferences, where registerNewUser reads it back.
        nameFragment?.valueCallback = object : ValueCallback<String> {
            override fun accept(s: String) {
                PrefsHelper.getInstance().putString(this@SignInActivity, "name", s)
            }
        }

        // Registers using the avatar path, the stored "exam_type" and the stream name from the
        // stored "selected_stream".
        registerFragment?.setCallback(object : ValueCallback<String> {
            override fun accept(t: String) {
                Log.e("signin", "register; path: $avatarPath examtype: $t")
                val examTypeJson = PrefsHelper.getInstance()
                    .getString(this@SignInActivity, "exam_type")
                val selectedStream = PrefsHelper.getInstance()
                    .getString(this@SignInActivity, "selected_stream")
                // "selected_stream" must hold a JSON object with "stream_name". Otherwise the
                // JSONObject constructor or getString throws.
                val streamName = JSONObject(selectedStream).getString("stream_name")
                registerNewUser(avatarPath, examTypeJson, streamName)
            }
        })

        // Records the chosen image and then requests streams, which continues the chain through
        // showEvents and onExamTypeLoaded.
        avatarFragment?.setPictureCallback(object : ValueCallback<String> {
            override fun accept(image: String) {
                Log.e("signin", "onImageSelect: $image")
                Log.e("signin", "onNExt: " + fragments)

                avatarPath = image
                requestStreamSelection()
            }
        })

        // Uses the same registration path as the register callback, and also clears
        // backExitEnabled.
        examTypeFragment?.nextListener = object : ValueCallback<String> {
            override fun accept(o: String) {
                val examTypeJson = PrefsHelper.getInstance()
                    .getString(this@SignInActivity, "exam_type")
                val selectedStream = PrefsHelper.getInstance()
                    .getString(this@SignInActivity, "selected_stream")
                val streamName = JSONObject(selectedStream).getString("stream_name")
                registerNewUser(avatarPath, examTypeJson, streamName)
                backExitEnabled = false
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * With one tag left on the navigator's stack, the default back behaviour applies. Otherwise it
     * returns to the previous step.
     */
    override fun onBackPressed() {
        Log.e("SignIn", "backstack: " + fragmentNavigator!!.tagStack!!.size)
        if (fragmentNavigator!!.tagStack!!.size == 1) {
            super.onBackPressed()
        } else {
            fragmentNavigator?.showPrevious()
        }
    }

    /**
     * Unregisters the SMS receiver when the activity is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, and that case is only logged here.
        try {
            unregisterReceiver(smsReceiver)
        } catch (e: Exception) {
            Log.e("home", "Receiver not available")
        }
    }

    /**
     * Posts the phone number to "send_otp_new". The result arrives in showPerformance.
     */
    private fun sendOtp(phone: String, isWhatsApp: Boolean = false) {
        Log.e("check_code", "params $phone")
        val params = ArrayMap<String, String>()
        params["phone"] = phone
        // The "whats_app" key is sent only for that channel and is otherwise absent.
        if (isWhatsApp){
            params["whats_app"] = "1"
        }
        apiClient?.trackSendOtp("send_otp_new", params)
    }

    /**
     * Verifies the code against the phone number stored in preferences, not the phoneNumber field.
     */
    private fun verifyOtp(otp: String) {

        val params = ArrayMap<String, String>()
        params["phone"] = PrefsHelper.getInstance().getString(this, "phone")
        params["otp"] = otp

        apiClient?.trackVerifyOtp("verify_otp_new_v2", params)
    }

    /**
     * Sends a registration request with the name and phone number from preferences and a fixed
     * device token. The image is sent under one of two keys, depending on the path.
     */
    private fun registerNewUser(imagePath: String, examType: String, streamType: String) {
        Log.e("check_sign_up", " examType -- $examType, imagePath -- $imagePath, streamType -- $streamType")
        val params = ArrayMap<String, String?>()
        params["exam_type"] = examType
        params["stream"] = streamType
        params["name"] = PrefsHelper.getInstance().getString(this@SignInActivity, "name")
        params["phone"] = PrefsHelper.getInstance().getString(this@SignInActivity, "phone")
        // A path ending in ".xml", or containing "Group" in any letter case, is sent as "image".
        // For example, "avatar_Group_2" matches the second test.
        if (imagePath.endsWith(".xml")) {
            params["image"] = imagePath
        } else if (imagePath.contains("Group", ignoreCase = true)) {
            params["image"] = imagePath
        } else if (!imagePath.isEmpty()) {
            // Any other non-empty path, such as the copied tempPicture.jpg path, is sent as
            // "imagePath".
            params["imagePath"] = imagePath
        } else if (imagePath.isEmpty()) {
            // With no image, the string "null" is sent as "image".
            params["image"] = "null"
        }
        params["device_token"] = " 0"

        for (key in params.keys) {
            Log.e("Signin", "$key -> ${params[key]}")
        }

        apiClient?.trackRegister("register_new_app", params)
    }

    /**
     * Passes on only four-character codes. For example, "1234" goes to the intro fragment and
     * "123456" shows a length-mismatch toast.
     */
    private fun handleSmsOtp(otp: String) {
        if (otp.length == 4) {
            Log.e("check_read_otp", otp)
            IntroFragment.introFragmentListeners.showError(otp)
        } else {
            Toast.makeText(this, "OTP Length Mismatch", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showNetworkIssueDialog() {
        // At most one dialog is shown; later calls return while it is showing.
        if (networkDialog?.isShowing == true) {
            return
        }
        try {
            // A new Dialog is built on every call that gets past the check above.
            networkDialog = Dialog(this)
            networkDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            networkDialog?.setCancelable(true)
            networkDialog?.setCanceledOnTouchOutside(true)
            networkDialog?.setContentView(R.layout.dialog_network_issue)
            networkDialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val btnRetry = networkDialog?.findViewById<Button?>(R.id.btnRetry)
            // The retry button only closes the dialog and does not repeat any request.
            btnRetry?.setOnClickListener { view -> dismissNetworkDialog(this, view) }
            networkDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Updates the step indicators from any thread.
     */
    fun updateStepIndicators(
        hasFirst: Boolean,
        hasSecond: Boolean,
        hasThird: Boolean,
        hasFourth: Boolean
    ) {
        // runOnUiThread runs the update immediately when called on the UI thread, and posts it
        // otherwise.
        runOnUiThread(object : Runnable {
            override fun run() {
                highlightSteps(this@SignInActivity, hasFirst, hasSecond, hasThird, hasFourth)
            }
        })
    }

    /**
     * Receives Play services SMS retrieval broadcasts. On success it opens the consent screen, and
     * on timeout it shows a toast.
     */
    private val smsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
                val extras = intent.extras
                // The !! and the cast assume that every SMS_RETRIEVED_ACTION broadcast carries a
                // Status extra.
                val smsRetrieverStatus = extras!!.get(SmsRetriever.EXTRA_STATUS) as Status

                // Status codes other than SUCCESS and TIMEOUT are ignored.
                when (smsRetrieverStatus.statusCode) {
                    CommonStatusCodes.SUCCESS -> {
                        val consentIntent =
                            extras.getParcelable<Intent?>(SmsRetriever.EXTRA_CONSENT_INTENT)
                        try {
                            // The consent result is delivered to onSmsConsentResult.
                            consentLauncher.launch(consentIntent)
                        } catch (e: ActivityNotFoundException) {
                            Log.e("signin", "error: " + e.message)
                        }
                    }
                    CommonStatusCodes.TIMEOUT -> Toast.makeText(
                        this@SignInActivity,
                        "Otp timeout",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * Looks views up through viewCache. The cache lasts as long as the activity, so the same view
     * instance is returned for every later call with that ID.
     */
    fun findViewByIdCached(@IdRes id: Int): View? {
        val cachedView = viewCache[id]
        if (cachedView != null) {
            return cachedView
        }

        val view = findViewById<View>(id)
        if (view != null) {
            viewCache[id] = view
        }
        return view
    }

    /**
     * The launchers are initialised as properties, so they are registered during construction.
     * AndroidX requires registration before the activity is STARTED.
     */
    val imagePickLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onImagePicked(this, result) }

    private val imageCropLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onImageCropResult(this, result) }

    /**
     * Starts the SMS consent intent and routes its result to onSmsConsentResult.
     */
    val consentLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onSmsConsentResult(this, result) }

}
