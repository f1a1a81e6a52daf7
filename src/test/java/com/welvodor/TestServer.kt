package com.welvodor

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.karumi.dexter.Dexter
import com.karumi.dexter.DexterActivity
import com.welvodor.home.HomeActivity
import com.welvodor.start.Start
import com.welvodor.utils.PrefsHelper
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.time.Duration

/**
 * The server stand-in on this machine, started once, with the app pointed at it. Each Robolectric sandbox (a test in
 * another graphics mode gets one) loads this object anew: the server, its log and the phone numbers given out are
 * kept in system properties, which the sandboxes share, so that every test talks to the one server.
 */
object TestServer {
    /**
     * The lock keeps two sandboxes from both starting a server. The first finds no
     * test.server.log, starts the server on a free port and publishes the three properties, with
     * the log path last. Later loads only read that path back.
     */
    val log: Path = synchronized(System.getProperties()) {
        System.getProperty("test.server.log")?.let { Paths.get(it) } ?: Files.createTempFile("stub-server", ".log").also {
            System.setProperty("test.server", "http://127.0.0.1:${StubServer.start(0, it).address.port}")
            System.setProperty("app.server", System.getProperty("test.server"))
            System.setProperty("test.server.log", it.toString())
        }
    }
    /**
     * A client of its own, so its calls never count in waitForEveryAnswer, which watches a
     * different instance.
     */
    private val client = OkHttpClient()

    /** Runs the main looper until [condition] holds, while the server's answers come back (10 s at most). */
    fun waitFor(what: String, condition: () -> Boolean) {
        // 500 rounds with 20 ms sleeps, about 10 s. The condition is checked right after each
        // idle, so one that already holds costs no sleep.
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The screen [from] started last, checked to be a [type], created and shown. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // Takes the intent off the queue, so a second call gets the start after it.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** [waitFor] with the main looper's clock moving on, for screens whose steps come after a delay (loaders, timers). */
    /** Waits until the app's own HTTP client has no request on its way and the main looper has handled every answer. */
    fun waitForEveryAnswer() {
        // Reads the static DEFAULT_CLIENT field by reflection. Each round needs both conditions at
        // once: no call running and a main looper with nothing left to do.
        val calls = (y2.a_2::class.java.getDeclaredField("DEFAULT_CLIENT").apply { isAccessible = true }.get(null) as OkHttpClient).dispatcher
        waitFor("every answer handled") { calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle }
    }

    /**
     * Each check first moves the looper clock by 50 ms, so the 500 rounds can cover up to 25 s of
     * the app's time.
     */
    fun waitAWhileFor(what: String, condition: () -> Boolean) =
        waitFor(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); condition() }

    fun newPhone() = synchronized(System.getProperties()) {
        // Ten-digit numbers exceed Int's range, hence toLong. Each call returns the stored number
        // and stores the next, so the first two calls give 9700000000 and then 9700000001.
        System.getProperty("test.server.phone", "9700000000").also { System.setProperty("test.server.phone", (it.toLong() + 1).toString()) }
    }

    /** The last word of the last log line that holds [text], e.g. the code sent by SMS. */
    fun lastWordAfter(text: String): String? =
        Files.readAllLines(log).lastOrNull { it.contains(text) }?.substringAfterLast(' ')

    /** A new user signed in with the code from the log and registered (ENGINEERING, IIT_JEE): the sign-in answer plus "phone". */
    fun registerUser(name: String): JSONObject {
        val phone = "+91" + newPhone()
        // The stub server writes the code to its log, from which lastWordAfter reads it back.
        post("Api_controller/send_otp_new", mapOf("phone" to phone))
        val otp = lastWordAfter(" SMS to $phone: ")!!
        // The verify answer carries the user_id and the Authorization token that registration
        // uses.
        val user = post("Api_controller/verify_otp_new_v2", mapOf("phone" to phone, "otp" to otp))
        post("Learning_api/register_new_app_v2", mapOf("name" to name, "phone" to phone, "avatar_id" to "1",
            "stream" to "ENGINEERING", "exam_type" to "IIT_JEE", "user_id" to user.getString("user_id")), user.getString("Authorization"))
        // put returns the same object, so the caller gets the verify answer with "phone" added.
        return user.put("phone", phone)
    }

    /** A new user registered and signed in as the sign-in screen leaves it (stored id, token, phone, name, stream). */
    fun signedIn(name: String): JSONObject {
        val app = RuntimeEnvironment.getApplication()
        val user = registerUser(name)
        mapOf("id" to user.getString("user_id"), "api_tokenn" to user.getString("Authorization"),
            "phone" to user.getString("phone"), "name" to name, "stream_name" to "ENGINEERING")
            .forEach { (key, value) -> PrefsHelper.getInstance().putString(app, key, value) }
        // Tests build activities directly instead of going through Start's Launcher, so they
        // repeat its preparation here.
        Start.installProviders(app)
        Start.hostWithoutGpu()
        // Dexter keeps its one permission request in a static; a request left open by an earlier
        // test (its screen never answered) would refuse every later one, so each test starts afresh.
        Dexter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        return user
    }

    /** Home as the start opens it for the signed-in user, its permission request (Dexter) answered. */
    fun openHome(intent: Intent = Intent()): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java, intent.setClass(RuntimeEnvironment.getApplication(), HomeActivity::class.java))
            .setup().get().also { answerPermissionRequests(it) }

    /** Answers the permission requests (Dexter's screen) that [activity] started so far; the grants are the test's own. */
    fun answerPermissionRequests(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivity }
        .filter { it.component?.className == DexterActivity::class.java.name }
        .forEach { Robolectric.buildActivity(DexterActivity::class.java, it).setup() }

    fun post(path: String, form: Map<String, String>, token: String = ""): JSONObject {
        val body = FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build()
        // Always aimed at test.server, whatever app.server holds at the time (RestApiRequestTest
        // changes app.server).
        val request = Request.Builder().url(System.getProperty("test.server") + "/backend-api-git/index.php/$path")
            .header("Authorizationcode", token).post(body).build()
        // The call is synchronous, and use closes the response. A body that is not JSON makes the
        // JSONObject constructor throw.
        return client.newCall(request).execute().use { JSONObject(it.body!!.string()) }
    }
}
