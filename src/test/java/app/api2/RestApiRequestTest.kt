/*
 * Each test makes its own MockWebServer the app's server through app.server for the length of the
 * test. It drives RestApi with a fixed token and user id, then inspects the request the mock
 * recorded. send queues one canned success answer per call, so a test can send several requests in
 * a row.
 */
package app.api2

import android.os.Looper
import com.welvodor.utils.ResultCallback
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The request rules that every job rests on: controller path per version, header, user_id last. */
@RunWith(RobolectricTestRunner::class)
class RestApiRequestTest {
    private val server = MockWebServer()
    /**
     * Set by the callback: the data JSONObject on success, the message string on error.
     */
    private var result: Any? = null

    private val callback = object : ResultCallback<JSONObject> {
        override fun onSuccess(data: JSONObject) { result = data }
        override fun onError(errorMessage: String) { result = errorMessage }
    }

    /** The server the other tests point the app at, given back afterwards. */
    private var appServer: String? = null

    @Before
    fun startServer() {
        server.start()
        // The Start program or TestServer may already have set app.server, so the old value is
        // kept and put back in stopServer.
        appServer = System.getProperty("app.server")
        System.setProperty("app.server", "http://127.0.0.1:${server.port}")
    }

    @After
    fun stopServer() {
        if (appServer == null) System.clearProperty("app.server") else System.setProperty("app.server", appServer!!)
        server.shutdown()
    }

    private fun send(call: (RestApi) -> Unit): RecordedRequest {
        server.enqueue(MockResponse().setBody("""{"status":true,"response":true,"data":{"n":1}}"""))
        call(RestApi.create(" tok ", "42"))
        // Waits up to 5 s. A request that never arrives gives null, and the !! fails the test.
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        // Idling the main looper is what lets a callback queued there run. The loop gives up after
        // 100 rounds of 20 ms, about 2 s.
        for (i in 0 until 100) {
            if (result != null) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return request
    }

    @Test
    fun eachVersionPostsToItsController() {
        val base = "/backend-api-git/index.php/"
        val params = mapOf("topic_id" to "3")
        // Each RestApi method fixes the controller segment after the base path, and the name
        // passed in becomes the last segment.
        assertEquals(base + "Learning_api/a", send { it.fetchDefaultObject("a", params, callback) }.path)
        assertEquals(base + "Learning_api_v2/b", send { it.fetchV2Object("b", params, callback) }.path)
        assertEquals(base + "Learning_api_v3/c", send { it.verifyJourneyV3("c", params, callback) }.path)
        assertEquals(base + "Learning_api_v4/d", send { it.fetchV4ObjectWithLink("d", params, callback) }.path)
        assertEquals(base + "Api_controller/e", send { it.fetchControllerObjectT1("e", params, callback) }.path)
    }

    @Test
    fun tokenHeaderIsTrimmedAndUserIdFollowsTheOptions() {
        val request = send { it.fetchDefaultObject("a", linkedMapOf("topic_id" to "3", "user_id" to "9"), callback) }
        assertEquals("POST", request.method)
        assertEquals("tok", request.getHeader("Authorizationcode"))
        // linkedMapOf keeps the options' order. The caller's user_id=9 stays, and RestApi's own 42
        // is added after it rather than in its place.
        assertEquals("topic_id=3&user_id=9&user_id=42", request.body.readUtf8())
        assertEquals(1, (result as JSONObject).getInt("n"))
    }

    @Test
    fun apiControllerSendsNeitherTokenNorUserId() {
        val request = send { it.fetchControllerObjectT1("get_token", mapOf("phone" to "+91"), callback) }
        assertNull(request.getHeader("Authorizationcode"))
        // The body holds only the given field, form-encoded ('+' becomes %2B), with no user_id
        // appended.
        assertEquals("phone=%2B91", request.body.readUtf8())
    }
}
