/*
 * Receives Firebase Cloud Messaging data messages, parses them as JSON and routes each one to a
 * single notification builder, chosen by which key its nested jsonData object carries. Each
 * builder reads the title and message text, packs an Intent with extras for the screen to open,
 * and passes both to NotificationHelper. Exceptions from builders that have no try block of their
 * own reach the catch in onMessageReceived, so a malformed payload is logged and no notification
 * is shown. Token refreshes are passed on to AppController.
 */
package com.welvodor.utils

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.welvodor.AppController
import com.welvodor.home.HomeActivity
import com.welvodor.liveclasslecture.LiveClassLectureActivity
import com.welvodor.liveclassvideo.LiveClassVideoActivity
import com.welvodor.questionbank.QuestionBankActivity
import org.json.JSONObject
import java.util.Locale

@SuppressLint("Registered")
class FirebaseNotificationService : FirebaseMessagingService() {
    /**
     * Only the data map is read; a message whose data map is empty produces nothing beyond the
     * first log line.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        Log.e("check_notification", "data " + remoteMessage.data)
        if (remoteMessage.data.isNotEmpty()) {
            Log.e("check_notification", "Jordan Data Payload: ${remoteMessage.data}")
            try {
                // The data map is turned into text and parsed, and the result must hold a "data"
                // object; if parsing fails or that object is missing, the exception is logged
                // below and no notification is shown.
                val data = JSONObject(remoteMessage.data.toString()).getJSONObject("data")
                // Branches are checked top to bottom and the first key found wins, so a jsonData
                // holding both live_class_id and action goes only to the live class handler. A
                // payload with no jsonData, or with none of these keys, falls through to the
                // default notification.
                when {
                    data.has("jsonData") && data.getJSONObject("jsonData")
                        .has("live_class_id") -> {
                        handleLiveClassNotification(data)
                    }

                    data.has("jsonData") && data.getJSONObject("jsonData")
                        .has("question_bank") -> {
                        showQuestionBankNotification(data)
                    }

                    data.has("jsonData") && data.getJSONObject("jsonData")
                        .has("mock_test") -> {
                        showMockTestNotification(data)
                    }

                    data.has("jsonData") && data.getJSONObject("jsonData")
                        .has("no_activity") -> {
                        showInactiveReminderNotification(data)
                    }

                    data.has("jsonData") && data.getJSONObject("jsonData")
                        .has("action") -> {
                        showActionNotification(data)
                    }

                    data.has("jsonData") && data.getJSONObject("jsonData")
                        .has("gift_credits") -> {
                        showGiftCoinsNotification(data)
                    }

                    data.has("jsonData") && data.getJSONObject("jsonData")
                        .has("api_function") -> {
                        showSalesExtendNotification(data)
                    }

                    else -> {
                        showDefaultNotification(data)
                    }
                }
            } catch (e: Exception) {
                // Catches parsing failures and errors thrown by handlers without their own try,
                // such as a missing required key or a non-numeric test_submitted_id.
                Log.e(TAG, "Exception: " + e.message)
            }
        } //end of if.
    }

    /**
     * Opens HomeActivity with show_plans set to "1"; a missing title or message is caught and
     * logged here rather than in the caller.
     */
    private fun showGiftCoinsNotification(data: JSONObject) {
        Log.e("check_notification", "createGiftCoinsNotification " + data)

        try {
            val body = data.getString("message")
            val title = data.getString("title")
            val intent = Intent(applicationContext, HomeActivity::class.java)

            intent.putExtra("show_plans", "1")
            NotificationHelper.getInstance().createBigTextNotification(applicationContext, title, body, intent, "1")
        } catch (e: Exception) {
            Log.e("FirebaseMessaging", "Error: " + e.message)
        }
    }

    /**
     * The outer type field picks the screen: pre_live_class opens LiveClassLectureActivity,
     * started_live_class opens LiveClassVideoActivity, and any other or missing type shows
     * nothing. Missing title, message or extras throw to the caller's catch.
     */
    private fun handleLiveClassNotification(data: JSONObject) {
        val title = data.getString("title")
        val body = data.getString("message")

        if (data.has("jsonData")) {
            if (data.has("type") && data.getString("type")
                    .equals("pre_live_class", ignoreCase = true)
            ) {

                Log.e("notification", "pre_live_class")

                val intent = Intent(this, LiveClassLectureActivity::class.java)
                val jsonData = data.getJSONObject("jsonData")
                intent.putExtra("live_class_id", jsonData.getString("live_class_id"))
                intent.putExtra("price", jsonData.getString("subject_id"))

                NotificationHelper.getInstance().createBigTextNotification(
                    applicationContext, title, body, intent, "1"
                )
            } else if (data.has("type") && data.getString("type")
                    .equals("started_live_class", ignoreCase = true)
            ) {
                Log.e("notification", "started_live_class")

                val intent = Intent(this, LiveClassVideoActivity::class.java)
                val jsonData = data.getJSONObject("jsonData")
                intent.putExtra("lecture_id", jsonData.getString("lecture_id"))
                intent.putExtra("subject_name", jsonData.getString("subject_name"))
                intent.putExtra("topic_name", jsonData.getString("topic_name"))

                NotificationHelper.getInstance().createBigTextNotification(
                    applicationContext, title, body, intent, "1"
                )
            }
        }
    }

    /**
     * Uses the formatted title and message when present and falls back to the plain ones; missing
     * keys throw to the caller's catch.
     */
    private fun showMockTestNotification(data: JSONObject) {
        val title = if (data.has("formattedTitle")) data.getString("formattedTitle")
        else data.getString("title")

        val body = if (data.has("formattedMessage")) data.getString("formattedMessage")
        else data.getString("message")

        if (data.has("jsonData")) {

            val intent = Intent(this, HomeActivity::class.java)
            val jsonData = data.getJSONObject("jsonData")
            intent.putExtra("topic_id", jsonData.getString("topic_id"))
            intent.putExtra("topic_name", jsonData.getString("topic_name"))
            intent.putExtra("test_submitted_id", jsonData.getString("test_submitted_id"))
            intent.putExtra("load_mock_test", "1")

            // The last argument is test_submitted_id converted with toInt, so "42" becomes 42; a
            // non-numeric value throws NumberFormatException, which onMessageReceived catches, and
            // nothing is shown.
            NotificationHelper.getInstance().createHighlightedNotification(
                applicationContext, title, body, intent, "1",
                jsonData.getString("test_submitted_id").toInt()
            )
        }
    }

    /**
     * All four text keys are read with getString before anything else, so the payload must carry
     * formattedTitle, formattedMessage, title and message, or the caller's catch swallows it; both
     * the plain and formatted pairs go to createCustomNotification.
     */
    private fun showInactiveReminderNotification(data: JSONObject) {
        val textTitle = data.getString("formattedTitle")
        val textMsg = data.getString("formattedMessage")
        val title = data.getString("title")
        val body = data.getString("message")

        if (data.has("jsonData")) {
            val intent = Intent(this, HomeActivity::class.java)
            val jsonData = data.getJSONObject("jsonData")
            intent.putExtra("no_activity", "1")
            intent.putExtra("inactive_days", jsonData.getString("inactive_days"))

            NotificationHelper.getInstance().createCustomNotification(
                applicationContext, title, body, textTitle, textMsg, intent, "1"
            )
        }
    }

    /**
     * Builds the fallback notification, fills the user's first name into the text and can add
     * course-resume extras; every error is logged here.
     */
    private fun showDefaultNotification(data: JSONObject) {
        Log.e("check_notification", "createNotification " + data)

        try {
            var body = data.getString("message")
            // Only the exact substring "Dont" is changed, so "dont" stays as it is.
            body = body.replace("Dont", "Don't")
            // Every occurrence of "name" is replaced by the first word of the stored name, with
            // its first letter title-cased: a stored "asha rao" and a body "Hi name" give "Hi
            // Asha". If the stored name is empty, split yields one empty string, capitalisation is
            // skipped and "name" is simply removed.
            if (body.contains("name")) {
                var name =
                    PrefsHelper.getInstance().getString(applicationContext, "name").split(" ")[0]
                if (name.isNotEmpty()) {
                    val firstChar = name[0]
                    val capitalFirstChar =
                        if (firstChar.isLowerCase()) firstChar.titlecase(Locale.getDefault())
                        else firstChar.toString()
                    name = capitalFirstChar + name.substring(1)
                }

                body = body.replace("name", name)
            }

            var title = data.getString("title")
            // Same first-name substitution as for the body, applied to the title.
            if (title.contains("name")) {
                var name =
                    PrefsHelper.getInstance().getString(applicationContext, "name").split(" ")[0]
                if (name.isNotEmpty()) {
                    val firstChar = name[0]
                    val capitalFirstChar =
                        if (firstChar.isLowerCase()) firstChar.titlecase(Locale.getDefault())
                        else firstChar.toString()
                    name = capitalFirstChar + name.substring(1)
                }

                title = title.replace("name", name)
            }


            // Without jsonData, or without journey_id, the intent opens HomeActivity with no
            // extras.
            val intent = Intent(applicationContext, HomeActivity::class.java)

            if (data.has("jsonData")) {

                val jsonData = data.getJSONObject("jsonData")

                // Resume extras are added only when journey_id is present. In that case class_id,
                // subject_id, topic_id and status must also be present, or the catch below drops
                // the whole notification.
                if (jsonData.has("journey_id")) {

                    intent.putExtra("class_id", jsonData.getString("class_id"))
                    intent.putExtra("subject_id", jsonData.getString("subject_id"))
                    intent.putExtra("topic_id", jsonData.getString("topic_id"))
                    intent.putExtra("journey_id", jsonData.getString("journey_id"))
                    intent.putExtra("status", jsonData.getString("status"))
                    intent.putExtra("Resume course", "1")
                }
            }

            NotificationHelper.getInstance()
                .createBigTextNotification(applicationContext, title, body, intent, "1")
        } catch (e: Exception) {
            Log.e("FirebaseMessaging", "Error: " + e.message)
        }
    }

    /**
     * Opens QuestionBankActivity for the given topic and prefers the formatted text; when jsonData
     * is missing, no notification is shown.
     */
    private fun showQuestionBankNotification(data: JSONObject) {
        val title = if (data.has("formattedTitle")) data.getString("formattedTitle")
        else data.getString("title")

        val body = if (data.has("formattedMessage")) data.getString("formattedMessage")
        else data.getString("message")

        if (data.has("jsonData")) {

            val intent = Intent(this, QuestionBankActivity::class.java)
            val jsonData = data.getJSONObject("jsonData")
            intent.putExtra("topic_id", jsonData.getString("topic_id"))
            intent.putExtra("topic_name", jsonData.getString("topic_name"))

            NotificationHelper.getInstance()
                .createBigTextNotification(applicationContext, title, body, intent, "1")
        }
    }

    /**
     * Passes action, api_function and api_controller to HomeActivity, with page set to an empty
     * string when absent; any missing required key is caught and logged here.
     */
    private fun showSalesExtendNotification(data: JSONObject) {
        try {
            Log.e("check_notification", "createSalesExtendNotification data " + data)
            val title = data.getString("title")
            val body = data.getString("message")

            val intent = Intent(applicationContext, HomeActivity::class.java)
            if (data.has("jsonData")) {
                val jsonData = data.getJSONObject("jsonData")
                intent.putExtra("action", jsonData.getString("action"))
                intent.putExtra("api_function", jsonData.getString("api_function"))
                intent.putExtra("api_controller", jsonData.getString("api_controller"))

                if (jsonData.has("page")) {
                    intent.putExtra("page", jsonData.getString("page"))
                } else {
                    intent.putExtra("page", "")
                }
            }

            NotificationHelper.getInstance()
                .createSalesExtendNotification(applicationContext, title, body, intent, "1")


        } catch (err: Exception) {
            Log.e("check_notification", "createSalesExtendNotification " + err.message)
        }
    }

    /**
     * A non-empty banner_link selects the banner notification; otherwise the sales-extend builder
     * is used. A missing title, message or action throws to the caller's catch.
     */
    private fun showActionNotification(data: JSONObject) {

        val title = data.getString("title")
        val body = data.getString("message")

        if (data.has("jsonData")) {
            val intent = Intent(this, HomeActivity::class.java)
            val jsonData = data.getJSONObject("jsonData")
            var bannerLink = ""
            if (jsonData.has("banner_link")) {
                bannerLink = jsonData.getString("banner_link")
            }
            intent.putExtra("action", jsonData.getString("action"))

            if (bannerLink != "") {
                NotificationHelper.getInstance()
                    .createBannerNotification(
                        applicationContext, title, body,
                        bannerLink, intent, "1"
                    )

                Log.e("check_notification", "if")
            } else {
                Log.e("check_notification", "else")
                NotificationHelper.getInstance()
                    .createSalesExtendNotification(applicationContext, title, body, intent, "1")
            }

        }
    }

    /**
     * Each new registration token is forwarded through registerDeviceToken to
     * AppController.updateDeviceToken.
     */
    override fun onNewToken(s: String) {
        super.onNewToken(s)
        registerDeviceToken(s)
    }

    fun registerDeviceToken(token: String) {
        AppController.getInstance().updateDeviceToken(token)
    }

    companion object {
        /**
         * Tag used by the log line in onMessageReceived's outer catch.
         */
        private val TAG = FirebaseNotificationService::class.java.simpleName
    }
}
