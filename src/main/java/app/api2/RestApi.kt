/*
 * Builds HTTP requests to one backend and passes each reply to a callback chosen for that
 * endpoint, which unpacks it for a ResultCallback. Most public methods pick a path through
 * buildDefaultRequest, buildVersionedRequest or buildPrefixedRequest. These attach the trimmed
 * shared token as an Authorizationcode header, copy the caller's params and, unless told not to,
 * add the shared user_id. Token, user id, the auth switch and the cancel flag live in the
 * companion object and are read each time a request is built, so create must run before any
 * request that needs them. A few methods build their request directly: controller calls without
 * token or user_id, image uploads, a form-encoded post to a full URL, a payment call with its own
 * client, and an image download loop that checks the cancel flag before each file.
 */
package app.api2

import android.util.Log
import app.model.Module
import app.model.QuestionDetail
import app.model.TestQuestion
import com.google.gson.Gson
import com.welvodor.utils.ResultCallback
import com.welvodor.utils.ValueCallback
import errors.NetworkError
import java.io.File
import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import listeners.ResponseListener
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject

/**
 * Instances hold only the Gson parser and the last download call. Everything a request needs from
 * the session comes from the companion, so any RestApi instance builds the same requests.
 */
class RestApi {
    /**
     * One Gson for this instance, reached through getGsonValue. fetchTestList and fetchTestArray
     * use it to parse the "data" array.
     */
    private val gson = Gson()
    private val pendingListeners: ValueCallback<String> =
        SuccessFlagListener()
    /**
     * Holds the request of the image that downloadImages is working on or last worked on. It is
     * null until the first download, only this class can replace it, and it is replaced once per
     * image.
     */
    var lastCall: y2.a_2<y2.a_2<*>>? = null
        private set


    companion object {
        private var instance: RestApi? = null
        /**
         * Read by downloadImages before each image. When it is true, the method returns without
         * calling either listener, so callers learn of a cancel only through their own flag.
         */
        private var cancelled = false
        /**
         * Decides whether the builders and upload methods pass a client from clientBuilder to v().
         * It starts false, and only isAuthEnabled reads it.
         */
        private var authEnabled = false
        /**
         * Sent, after trimming, as the Authorizationcode header by the three builders, the upload
         * methods and fetchStringViaFile. The controller, form-encoded and payment calls do not
         * send it.
         */
        private var token = ""
        /**
         * Added as the user_id field by the three builders when includeUserId is true. The upload
         * methods send it only if the caller's params contain it.
         */
        private var userId = ""
        /**
         * Always overwrites the token and the user id, even when an instance already exists, and
         * only the first call creates the instance. Example: create("a", "u1") followed by
         * create("b", "u2") returns the same object both times, and requests built after the
         * second call carry token b and user_id u2.
         */
        fun create(apiToken: String, userId: String): RestApi {
            setToken(apiToken)
            setUserId(userId)
            if (getInstance() == null) {
                setInstance(RestApi())
            }
            // The non-null assertion holds, because the slot was filled just above when it was
            // empty and setInstance accepts only non-null values.
            return getInstance()!!
        }

        /**
         * Public view of cancelled. A caller sets it to true to stop downloadImages before its
         * next image. downloadImages only reads the flag, so it stays true until a caller sets it
         * back to false.
         */
        var isCancelled: Boolean
            get() {
                return cancelled
            }
            set(value) {
                cancelled = value
            }

        /**
         * Returns null until create or setInstance has stored an instance.
         */
        fun getInstance(): RestApi? {
            return instance
        }

        /**
         * Replaces the shared instance outright, so later create calls return this value instead
         * of making their own.
         */
        fun setInstance(value: RestApi) {
            instance = value
        }

        /**
         * Each read builds a new OkHttpClient.Builder, whose TLS socket factory comes from an
         * SSLContext initialised with the default TrustManagerFactory. Calling init with a null
         * KeyStore makes that factory use the platform's default trust store. Any failure during
         * setup is rethrown as a RuntimeException, so a caller building a request sees it as an
         * unchecked exception.
         */
        val clientBuilder: OkHttpClient.Builder
            get() {
                try {
                    val trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                    trustManagerFactory.init(null as KeyStore?)
                    val trustManagers = trustManagerFactory.trustManagers
                    val sslContext = SSLContext.getInstance("SSL")
                    sslContext.init(null, trustManagers, SecureRandom())
                    val sslSocketFactory = sslContext.socketFactory
                    val builder = OkHttpClient.Builder()
                    // OkHttp takes the trust manager together with the socket factory. The first
                    // entry in the default factory's list is cast to X509TrustManager for that
                    // purpose.
                    builder.sslSocketFactory(
                        sslSocketFactory,
                        trustManagers[0] as X509TrustManager
                    )
                    return builder
                } catch (e: Exception) {
                    throw RuntimeException(e)
                }
            }

        val isAuthEnabled: Boolean
            get() {
                return authEnabled
            }

        /**
         * Builders read token at the moment they run, so a new value affects only requests built
         * after this call. Surrounding spaces are kept here and removed only when the header is
         * set.
         */
        fun setToken(value: String) {
            token = value
        }

        /**
         * The user id is stored as given and is never trimmed before being sent as user_id.
         */
        fun setUserId(value: String) {
            userId = value
        }
    }

    // Version 1 is the unversioned controller; anything other than 1-3 goes to v4.
    private fun buildVersionedRequest(
        version: Int = 1,
        url: String,
        options: Map<String, String>,
        includeUserId: Boolean = true
    ): y2.a_2.m_2<*> {
        // Only a mask is logged. An empty token logs nothing after the label, and any other token
        // logs three asterisks, so the header value itself does not appear in the log.
        Log.e("check_token", "token: " + (if (token.isEmpty()) "" else "***"))
        // The logged URL and the request URL come from two separate when blocks, which must list
        // the same versions, or the log will disagree with what is sent. Example: version 3 with
        // url "get_list" both logs and builds Learning_api_v3/get_list, while version 0 and
        // version 7 both fall through to the v4 path.
        when (version) {
            1 -> Log.e("check_full_url", "url: https://www.learning.example/backend-api-git/index.php/Learning_api/$url")
            2 -> Log.e("check_full_url", "url: https://www.learning.example/backend-api-git/index.php/Learning_api_v2/$url")
            3 -> Log.e("check_full_url", "url: https://www.learning.example/backend-api-git/index.php/Learning_api_v3/$url")
            else -> Log.e("check_full_url", "url: https://www.learning.example/backend-api-git/index.php/Learning_api_v4/$url")
        }
        val request = when (version) {
            1 -> x2.a_2.e("https://www.learning.example/backend-api-git/index.php/Learning_api/" + url)
            2 -> x2.a_2.e("https://www.learning.example/backend-api-git/index.php/Learning_api_v2/" + url)
            3 -> x2.a_2.e("https://www.learning.example/backend-api-git/index.php/Learning_api_v3/" + url)
            else -> x2.a_2.e("https://www.learning.example/backend-api-git/index.php/Learning_api_v4/" + url)
        }
        // v() receives a freshly built client only while isAuthEnabled is true. When it is false,
        // v() is not called at all.
        if (isAuthEnabled) {
            request.v(clientBuilder.build())
        }
        // Trimming removes spaces a caller may have left around the value passed to create or
        // setToken.
        request.t("Authorizationcode", token.trim())
        // Caller params are copied in the map's iteration order with their values unchanged. A key
        // named user_id is not filtered out.
        for (eachKey in options.keys) {
            request.s(eachKey, options[eachKey])
        }
        // user_id is added after the caller's params, so a caller-supplied user_id is followed by
        // the shared one. fetchOptionalObject and fetchDefaultObjectN1 pass false here to leave it
        // out.
        if (includeUserId)
            request.s("user_id", userId)
        return request
    }

    /**
     * Joins prefix and url with no separator, so the prefix must end with a slash. Prefix
     * "Some_api/" with url "list" gives index.php/Some_api/list, but prefix "Some_api" would give
     * index.php/Some_apilist. The remaining steps match buildVersionedRequest, in the same order:
     * masked log, auth client, token header, params, then user_id. Only fetchControllerObject
     * calls this method.
     */
    private fun buildPrefixedRequest(
        url: String,
        prefix: String,
        options: Map<String, String>,
        includeUserId: Boolean = true
    ): y2.a_2.m_2<*> {
        Log.e("check_token", "token: " + (if (token.isEmpty()) "" else "***"))
        Log.e("check_full_url", "url: https://www.learning.example/backend-api-git/index.php/$prefix$url")
        val request = x2.a_2.e("https://www.learning.example/backend-api-git/index.php/" + prefix + url)
        if (isAuthEnabled) {
            request.v(clientBuilder.build())
        }
        request.t("Authorizationcode", token.trim())
        for (eachKey in options.keys) {
            request.s(eachKey, options[eachKey])
        }
        if (includeUserId)
            request.s("user_id", userId)
        return request
    }

    /**
     * Produces the same request as buildVersionedRequest with version 1: the unversioned
     * Learning_api path, masked token log, auth client, header, params and then user_id. Most of
     * the fetchDefault methods use it, so a change here changes all of them together.
     */
    private fun buildDefaultRequest(
        url: String,
        options: Map<String, String>,
        includeUserId: Boolean = true
    ): y2.a_2.m_2<*> {
        Log.e("check_token", "token: " + (if (token.isEmpty()) "" else "***"))
        Log.e("check_full_url", "url: https://www.learning.example/backend-api-git/index.php/Learning_api/$url")
        val request = x2.a_2.e("https://www.learning.example/backend-api-git/index.php/Learning_api/" + url)
        if (isAuthEnabled) {
            request.v(clientBuilder.build())
        }
        request.t("Authorizationcode", token.trim())
        for (eachKey in options.keys) {
            request.s(eachKey, options[eachKey])
        }
        if (includeUserId)
            request.s("user_id", userId)
        return request
    }

    /**
     * The default-path fetch methods here build the same request. Each wraps the listener in a
     * callback (some share one), which decides how the response is unpacked and reported.
     */
    fun fetchDefaultObject(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)
        request.w(y2.e_2.MEDIUM).u().s(DataOnlyCallback(onDataLoadedListener))
    }

    /**
     * Despite its post prefix, this builds its request through buildDefaultRequest exactly as the
     * fetch methods do. Only RazorpayKeyCallback sets it apart from fetchDefaultObject.
     */
    fun postDefaultObject(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)
        request.w(y2.e_2.MEDIUM).u().s(RazorpayKeyCallback(onDataLoadedListener))
    }

    /**
     * Sends url and params to the v2 path with user_id appended. UserCoinsCallback alone decides
     * what reaches the listener and when.
     */
    fun fetchV2Object(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(2, url, params)
        request.w(y2.e_2.MEDIUM).u().s(UserCoinsCallback(onDataLoadedListener))
    }

    /**
     * Builds on the Api_controller path without any of the shared builders, so there is no masked
     * log, no Authorizationcode header and no user_id; only the caller's params are sent.
     * SignDateCallback is also used by fetchDefaultObjectR2, which uses the default path instead.
     */
    fun postControllerObject(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {

        val request = x2.a_2.e("https://www.learning.example/backend-api-git/index.php/Api_controller/" + url)
        if (isAuthEnabled) {
            request.v(clientBuilder.build())
        }
        for (eachKey in params.keys) {
            request.s(eachKey, params[eachKey])
        }
        request.w(y2.e_2.MEDIUM).u().s(SignDateCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectB(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)
        request.w(y2.e_2.MEDIUM).u().s(DataObjectCallback3(onDataLoadedListener))
    }

    /**
     * Builds the same request as fetchDefaultObject and differs only in passing the listener
     * through DataNodeCallback.
     */
    fun postDefaultObjectB(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM)
            .u().s(DataNodeCallback(onDataLoadedListener))
    }

    /**
     * Also passes url to x() before u(). fetchV4Object, fetchV4ObjectWithLinkO1, fetchV2ObjectL,
     * fetchV4ObjectN0, fetchV4ObjectR0, fetchV4ObjectLinkS2, fetchV4ObjectLinkW1 and
     * fetchPagedObjectU1 repeat that step.
     */
    fun fetchV4ObjectWithLink(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(4, url, params)
        request.w(y2.e_2.MEDIUM).x(url).u().s(HomePerformanceCallback2(onDataLoadedListener))
    }

    /**
     * Passes the fixed string verify_journey to x() whatever url is. verifyJourneyC2 (v3,
     * DataObjectListenerTwo) and verifyJourneyY2 (v2, RawResponseCallback) do the same, so the
     * three differ only in path version or callback.
     */
    fun verifyJourneyV3(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(3, url, params)
        request.w(y2.e_2.MEDIUM).x("verify_journey")
            .u().s(RawResponseCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectC(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)
        request.w(y2.e_2.MEDIUM).u().s(SignupPlanCallback(onDataLoadedListener))
    }

    /**
     * Sends the same default request as the object methods, but the listener expects a JSONArray,
     * which ArrayDataCheckCallback has to supply from the reply.
     */
    fun fetchDefaultArray(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildDefaultRequest(url, params)
        request.w(y2.e_2.MEDIUM).u().s(ArrayDataCheckCallback(onDataLoadedListener))
    }

    fun fetchDefaultArrayC(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(CommentListCallback(onDataLoadedListener))
    }

    /**
     * Sends to the v4 path and passes url to x(). NullCheckCallback decides what reaches the
     * listener.
     */
    fun fetchV4Object(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(4, url, params)
        request.w(y2.e_2.MEDIUM).x(url).u().s(NullCheckCallback(onDataLoadedListener))
    }

    /**
     * Fetches each question's image into dir one at a time, in list order, and stops at the first
     * failure. Progress reports the zero-based index of each saved image and then the list size,
     * so three images report 0, 1, 2 and then 3 before "Completed".
     */
    fun downloadImages(
        dir: String,
        questionList: List<QuestionDetail>,
        onDataLoadedListener: ResultCallback<String>,
        progressListener: ResultCallback<Int>
    ) {
        for (i in questionList.indices) {
            // Checked only at the top of each pass. Setting the flag while an image is being
            // handled takes effect at the next image, and nothing is reported for the cancel.
            if (cancelled) {
                Log.e("RestApi", "cancel download: $cancelled")
                return
            }
            val logo_img1 = questionList[i].image
            val urlArray = logo_img1.split("/")
            val logo_img_name = urlArray[urlArray.size - 1]
            // The name followed by the loop index goes to p(), so the same file name at positions
            // 0 and 4 yields "a b.png0" and "a b.png4".
            val request = x2.a_2.c(
                logo_img1.replace(" ", "%20"),
                dir,
                logo_img_name
            )
                .p(logo_img_name + i).o(y2.e_2.HIGH).n()
            // Stored before o() is called, so after a failure lastCall still refers to the request
            // for the image that failed.
            lastCall = request
            val response = request!!.o()
            // Only e() on the response decides success. A failure sends a single error for the
            // whole batch and ends the loop, after the earlier images have already reported their
            // progress.
            if (response!!.e()) {
                val result = response.c()
                progressListener.onSuccess(i)
                Log.d(
                    "RestApi",
                    "liveTest image : " + i + " " + result.code
                )
            } else {
                onDataLoadedListener.onError("Failed to get get image")

                return
            }
        }
        // This runs only when every image was handled. A failure or a cancel returns before this
        // point, so it never reports "Completed". An empty list reports 0 and then "Completed".
        progressListener.onSuccess(questionList.size)
        onDataLoadedListener.onSuccess("Completed")

    }

    /**
     * Sends the standard default-path request. SilentDataObjectCallback alone decides how the
     * reply and any error reach the listener.
     */
    fun fetchDefaultObjectD1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)
        request.w(y2.e_2.MEDIUM).u().s(SilentDataObjectCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectE(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)
        request.w(y2.e_2.MEDIUM).u().s(PrefixedErrorDataCallback(onDataLoadedListener))
    }

    /**
     * Array listener on the default path. AllIndiaTestListCallback has to produce the JSONArray
     * from the reply.
     */
    fun fetchDefaultArrayE(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildDefaultRequest(url, params)
        request.w(y2.e_2.MEDIUM).u().s(AllIndiaTestListCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectE1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)
        request.w(y2.e_2.MEDIUM).u().s(ResponseDataObjectCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectF(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)
        request.w(y2.e_2.MEDIUM).u().s(ModuleDataCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectF0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(NullableDataCallback3(onDataLoadedListener))
    }

    fun fetchDefaultObjectF1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)
        request.w(y2.e_2.MEDIUM).u().s(ResponseDataCallback2(onDataLoadedListener))
    }

    /**
     * Sends to the v3 path with user_id appended. SafeObjectLoggingCallback is shared with
     * fetchDefaultObjectV, which sends the same params to the unversioned path.
     */
    fun fetchV3Object(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(3, url, params)
        request.w(y2.e_2.MEDIUM).u().s(SafeObjectLoggingCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectG0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)
        request.w(y2.e_2.MEDIUM).u().s(DataObjectCallback(onDataLoadedListener))
    }

    /**
     * Unlike the builders, this uses url as a complete address and adds no auth client, no token
     * header and no user_id. Only the params and the form content type, passed to t(), go with it.
     * fetchListOfJsonObjects reuses this method by passing a WebResultsCallback in place of a
     * plain listener.
     */
    fun postFormEncodedObject(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = x2.a_2.e(url)
        for (eachKey in params.keys) {
            request.s(eachKey, params[eachKey])
        }
        request.w(y2.e_2.MEDIUM).t(
            "Content-Type",
            "application/x-www-form-urlencoded"
        ).u().s(ErrorLoggingObjectCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectH(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)
        request.w(y2.e_2.MEDIUM).u().s(OrderIdCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectH0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)
        request.w(y2.e_2.MEDIUM).u().s(ObjectDataCallback4(onDataLoadedListener))
    }

    /**
     * Parses the reply into TestQuestion objects here instead of passing the JSONObject to a
     * separate callback class.
     */
    fun fetchTestList(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<List<TestQuestion>>
    ) {
        val request = buildDefaultRequest(url, params)
        request.w(y2.e_2.MEDIUM).u().s(
            object : ResponseListener {
                // When the response has no "data" key, or "data" is not an array, onError is
                // called.
                override fun onResponse(response: JSONObject?) {
                    val arrayResult = response!!.optJSONArray("data")
                    if (arrayResult != null) {
                        // Gson's fromJson with a Type parses into whatever generic type that Type
                        // describes. The result is then used as a List<TestQuestion>.
                        val listType = ItemListTypeToken().type
                        val testList: List<TestQuestion> =
                            getGsonValue().fromJson(arrayResult.toString(), listType)
                        onDataLoadedListener.onSuccess(testList)
                    } else {
                        onDataLoadedListener.onError("error: no data")
                    }
                }

                // Network failures reach the listener as text starting with "error: ", the same
                // prefix used when data is missing.
                override fun onError(error: NetworkError?) {
                    onDataLoadedListener.onError("error: " + error!!.message)
                }
            }
        )
    }

    fun fetchDefaultObjectI(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(NullableDataObjectCallback3(onDataLoadedListener))
    }

    /**
     * Array listener on the default path. MatchesCallback turns the reply into the JSONArray that
     * is passed on.
     */
    fun fetchDefaultArrayI(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(MatchesCallback(onDataLoadedListener))
    }

    fun fetchDefaultArrayI1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(QuestionSetCallback(onDataLoadedListener))
    }

    /**
     * The only caller of buildPrefixedRequest. controller becomes the prefix, so it must be passed
     * with a trailing slash. ExtendSaleDateCallback is shared with fetchV4ObjectY, which uses the
     * v4 path instead.
     */
    fun fetchControllerObject(
        url: String,
        params: Map<String, String>,
        controller: String,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildPrefixedRequest(url, controller, params)

        request.w(y2.e_2.MEDIUM).u().s(ExtendSaleDateCallback(onDataLoadedListener))
    }


    /**
     * Sends to the v3 path. TokenExpiryCallback2 is a separate class from the TokenExpiryCallback
     * used by fetchV2ObjectZ1.
     */
    fun fetchV3ObjectJ(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(3, url, params)
        request.w(y2.e_2.MEDIUM).u().s(TokenExpiryCallback2(onDataLoadedListener))
    }

    fun fetchDefaultObjectJ1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(FullLengthCallback(onDataLoadedListener))
    }

    fun fetchDefaultArrayK(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(AddOnsListCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectK0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(PassthroughObjectCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectK1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)
        request.w(y2.e_2.MEDIUM).u().s(LiveTestCallback2(onDataLoadedListener))
    }

    /**
     * ArrayListener is passed to r() here and in fetchV3ArrayI0, but to s() in fetchV3ArrayT0, so
     * the same class is attached through two different methods.
     */
    fun fetchDefaultArrayL(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().r(ArrayListener(onDataLoadedListener))
    }

    fun fetchDefaultObjectL0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(PracticeDataCallback(onDataLoadedListener))
    }

    fun fetchV2Array(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildVersionedRequest(2, url, params)

        request.w(y2.e_2.MEDIUM).u().s(ArrayConnectionCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectM(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(DataObjectListener(onDataLoadedListener))
    }

    fun fetchDefaultObjectM0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ResponseDataCallback3(onDataLoadedListener))
    }

    fun fetchDefaultObjectM1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(MarkNotificationCallback(onDataLoadedListener))
    }

    /**
     * StringToArrayListener goes to t(). fetchV3ObjectG0, fetchV3ObjectH0 and fetchV4ObjectJ0 end
     * their chains with t() as well.
     */
    fun fetchV3Array(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildVersionedRequest(3, url, params)

        request.w(y2.e_2.MEDIUM).u().t(StringToArrayListener(onDataLoadedListener))
    }

    /**
     * Sends to the v3 path. MilestoneListListener has to turn the reply into the List<Module> that
     * the listener expects.
     */
    fun fetchProductList(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<List<Module>>
    ) {
        val request = buildVersionedRequest(3, url, params)

        request.w(y2.e_2.MEDIUM).u().s(MilestoneListListener(onDataLoadedListener))
    }

    fun fetchV3ObjectN1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(3, url, params)
        request.w(y2.e_2.MEDIUM).u().s(ObjectListener(onDataLoadedListener))
    }

    fun fetchV3ObjectO(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(3, url, params)

        request.w(y2.e_2.MEDIUM).u().s(AssessmentStatsCallback(onDataLoadedListener))
    }

    /**
     * fetchDefaultObjectA2 and fetchDefaultObjectB2 build exactly this request with the same
     * TokenExpiredListener, so the three behave alike for the same url and params.
     */
    fun fetchDefaultObjectO0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(TokenExpiredListener(onDataLoadedListener))
    }



    fun fetchV4ObjectWithLinkO1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(4, url, params)
        request.w(y2.e_2.MEDIUM).x(url).u().s(NullableObjectListener(onDataLoadedListener))
    }

    fun fetchDefaultArrayP(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ArrayDataCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectP0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(PracticeQuestionListener(onDataLoadedListener))
    }

    /**
     * Builds through x2.a_2.f on the Learning_api path and sets the token with o(). An imagePath
     * entry that is present and non-empty becomes a File given to p() as "file", and every other
     * key goes to s(). imagePath itself is never sent as a field, and user_id is sent only if
     * params contains it. uploadImageFormQ1 and uploadImageFormX2 repeat these steps with other
     * callbacks.
     */
    fun uploadImageForm(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = x2.a_2.f("https://www.learning.example/backend-api-git/index.php/Learning_api/" + url)
        if (isAuthEnabled) {
            request.v(clientBuilder.build())
        }
        request.o("Authorizationcode", token.trim())
        // Example: imagePath "photo.jpg" with name "A" sends the file plus the field name=A. An
        // imagePath of length zero attaches no file, and name=A is still sent.
        if (params.containsKey("imagePath")) {
            if (params["imagePath"]!!.length > 0) {
                request.p("file", File(params["imagePath"]!!))
            }
        }
        for (eachKey in params.keys) {
            if (eachKey != "imagePath") {
                request.s(eachKey, params[eachKey])
            }
        }
        request.w(y2.e_2.MEDIUM).u().s(NullableDataListener(onDataLoadedListener))
    }

    fun fetchDefaultObjectQ(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ObjectDataCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectQ0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(DataObjectOrStringCallback(onDataLoadedListener))
    }

    /**
     * Identical in its steps to uploadImageForm. Only SignUpCallback, which receives the reply,
     * differs.
     */
    fun uploadImageFormQ1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = x2.a_2.f("https://www.learning.example/backend-api-git/index.php/Learning_api/" + url)
        if (isAuthEnabled) {
            request.v(clientBuilder.build())
        }
        request.o("Authorizationcode", token.trim())
        if (params.containsKey("imagePath")) {
            if (params["imagePath"]!!.length > 0) {
                request.p("file", File(params["imagePath"]!!))
            }
        }
        for (eachKey in params.keys) {
            if (eachKey != "imagePath") {
                request.s(eachKey, params[eachKey])
            }
        }
        request.w(y2.e_2.MEDIUM)
            .u().s(SignUpCallback(onDataLoadedListener))
    }

    /**
     * Array listener on the v2 path with user_id appended. ArrayDataCallback2 produces the array.
     */
    fun fetchV2ArrayR(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildVersionedRequest(2, url, params)

        request.w(y2.e_2.MEDIUM).u().s(ArrayDataCallback2(onDataLoadedListener))
    }

    fun fetchDefaultObjectR0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ErrorLogCallback(onDataLoadedListener))
    }

    /**
     * String listener on the default path. SkipMessageCallback decides which text reaches
     * onSuccess or onError.
     */
    fun fetchDefaultStringR1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<String>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(SkipMessageCallback(onDataLoadedListener))
    }

    fun fetchV2Object2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(2, url, params)

        request.w(y2.e_2.MEDIUM).u().s(AssignmentDataCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectS0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(TokenCheckCallback(onDataLoadedListener))
    }

    /**
     * Only delegates, so the request and the NullableDataObjectCallback2 handling are exactly
     * those of fetchDefaultObjectX, and changing that method changes this one.
     */
    fun fetchSameAsXList(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        fetchDefaultObjectX(url, params, onDataLoadedListener)
    }

    fun fetchV2ObjectT(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(2, url, params)

        request.w(y2.e_2.MEDIUM).u().s(AssignmentCompletionCallback(onDataLoadedListener))
    }

    /**
     * Array listener on the v2 path. OfferBannerErrorListener turns the reply into the JSONArray.
     */
    fun fetchV2ArrayT0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildVersionedRequest(2, url, params)

        request.w(y2.e_2.MEDIUM).u().s(OfferBannerErrorListener(onDataLoadedListener))
    }

    fun fetchDefaultObjectT1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ResetCallback(onDataLoadedListener))
    }

    fun fetchV2ObjectU(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(2, url, params)

        request.w(y2.e_2.MEDIUM).u().s(DataOrErrorCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectU0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(SessionCheckCallback(onDataLoadedListener))
    }

    /**
     * The url is also passed to x(). The listener receives a List of JSONObject built by
     * TopicSearchCallback.
     */
    fun fetchPagedObjectU1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<List<JSONObject>>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).x(url).u().s(TopicSearchCallback(onDataLoadedListener))
    }

    /**
     * Takes no params and sends no token header and no user_id. Only the auth client may be
     * attached before the chain hands ArrayDataPlainCallback to s().
     */
    fun fetchControllerArray(
        url: String,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {

        val request = x2.a_2.e("https://www.learning.example/backend-api-git/index.php/Api_controller/" + url)
        if (isAuthEnabled) {
            request.v(clientBuilder.build())
        }
        request.w(y2.e_2.MEDIUM).u().s(ArrayDataPlainCallback(onDataLoadedListener))
    }

    fun fetchV4ObjectV0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(4, url, params)

        request.w(y2.e_2.MEDIUM).u().s(ObjectDataErrorLogCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectV1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ObjectDataBaseCallback(onDataLoadedListener))
    }

    fun fetchDefaultArrayW(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ArrayDataSimpleCallback(onDataLoadedListener))
    }

    /**
     * order_id, key and secret must all be present; if any is missing, the listener gets an error
     * at once and no request is built. order_id is placed in the path, so "ord1" gives
     * orders/ord1/payments/. params also goes to BasicAuthAuthenticator, and OkHttp consults an
     * Authenticator when the server answers 401. No param is added as a field, and the shared
     * token, user_id and clientBuilder are not used.
     */
    fun createRazorpayPayments(
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {

        if (params.containsKey("order_id") && params.containsKey("key") && params.containsKey("secret")) {
            val url = "https://api.razorpay.com/v1/orders/" + params["order_id"] + "/payments/"
            // A new client is built on each call, separately from clientBuilder, to carry the
            // authenticator. It is passed to r() for this request only.
            val client: OkHttpClient = OkHttpClient.Builder()
                .authenticator(
                    BasicAuthAuthenticator(
                        params
                    )
                )
                .build()
            // Built with x2.a_2.d and finished with s(HIGH).q(), the same chain shape
            // fetchStringViaFile uses, rather than the w().u().s() chain of the builder-based
            // methods.
            val request = x2.a_2.d(url)
            request.r(client)
            request.s(y2.e_2.HIGH)
                .q()
                .s(DirectObjectCallback(onDataLoadedListener))
        } else {

            onDataLoadedListener.onError("Please send the required parameters")
        }

    }

    /**
     * Uses the same direct Api_controller build as postControllerObject: the caller's params only,
     * with no token header and no user_id. DirectObjectPlainCallback handles the reply.
     */
    fun fetchControllerObjectW1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {

        val request = x2.a_2.e("https://www.learning.example/backend-api-git/index.php/Api_controller/" + url)
        if (isAuthEnabled) {
            request.v(clientBuilder.build())
        }
        for (eachKey in params.keys) {
            request.s(eachKey, params[eachKey])
        }
        request.w(y2.e_2.MEDIUM).u().s(DirectObjectPlainCallback(onDataLoadedListener))
    }

    fun fetchV2ArrayX(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildVersionedRequest(2, url, params)

        request.w(y2.e_2.MEDIUM).u().s(ArrayDataCallback3(onDataLoadedListener))
    }

    fun fetchDefaultObjectX0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(DataObjectCallback4(onDataLoadedListener))
    }

    /**
     * Sends to the v3 path. FullDataCallback decides what part of the reply the listener receives.
     */
    fun fetchV3ObjectX1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(3, url, params)
        request.w(y2.e_2.MEDIUM).u().s(FullDataCallback(onDataLoadedListener))
    }

    fun fetchV2ArrayY(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildVersionedRequest(2, url, params)

        request.w(y2.e_2.MEDIUM).u().s(ArrayDataRawCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectY0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(NullableDataCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectY1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ExplodeJourneyCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectZ(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ResponseDataCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectZ0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {

        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(SafeObjectCallback(onDataLoadedListener))
    }

    /**
     * Despite the V2 in its name, this passes 4 to buildVersionedRequest, so the request goes to
     * the v4 path.
     */
    fun fetchV2ObjectZ1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {

        val request = buildVersionedRequest(4, url, params)

        request.w(y2.e_2.MEDIUM).u().s(TokenExpiryCallback(onDataLoadedListener))
    }

    /**
     * Default-path request whose listener takes a List<JSONObject>. ConceptListCallback has to
     * build that list from the reply.
     */
    fun fetchListOfObjects(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<List<JSONObject>>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ConceptListCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectA1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {

        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(InternetErrorDataListener(onDataLoadedListener))
    }

    fun fetchDefaultObjectA2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(TokenExpiredListener(onDataLoadedListener))
    }

    /**
     * Array listener on the default path. ArrayDataListenerTwo produces the JSONArray.
     */
    fun fetchDefaultArrayB0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {

        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ArrayDataListenerTwo(onDataLoadedListener))
    }

    fun fetchDefaultObjectB1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {

        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(InternetErrorDataObjectListener(onDataLoadedListener))
    }

    fun fetchDefaultObjectB2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(TokenExpiredListener(onDataLoadedListener))
    }

    fun fetchV2ObjectC0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(2, url, params)

        request.w(y2.e_2.MEDIUM).u().s(NonNullObjectListener(onDataLoadedListener))
    }

    /**
     * Builds the same request as fetchDefaultObjectP0 with the same PracticeQuestionListener, so
     * the two behave alike for the same url and params.
     */
    fun fetchDefaultObjectC1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)
        request.w(y2.e_2.MEDIUM).u().s(PracticeQuestionListener(onDataLoadedListener))
    }

    /**
     * Sends to the v3 path and passes verify_journey to x(), like verifyJourneyV3, but the reply
     * goes to DataObjectListenerTwo instead of RawResponseCallback.
     */
    fun verifyJourneyC2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(3, url, params)

        request.w(y2.e_2.MEDIUM).x("verify_journey").u()
            .s(DataObjectListenerTwo(onDataLoadedListener))
    }

    fun fetchDefaultObjectD0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(DataObjectExceptionCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectD1b(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(DataObjectCallback(onDataLoadedListener))
    }

    fun fetchV2ObjectD2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(2, url, params)

        request.w(y2.e_2.MEDIUM).u()
            .s(DataObjectExceptionMessageCallback(onDataLoadedListener))
    }

    /**
     * Same request and same NullableDataCallback as fetchDefaultObjectY0.
     */
    fun fetchDefaultObjectE0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(NullableDataCallback(onDataLoadedListener))
    }

    /**
     * Uses the same ExplodeJourneyCallback as fetchDefaultObjectY1, but sends to the v3 path
     * instead of the unversioned one.
     */
    fun fetchV3ObjectE1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(3, url, params)

        request.w(y2.e_2.MEDIUM).u().s(ExplodeJourneyCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectE2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(NetworkErrorDataCallback(onDataLoadedListener))
    }

    /**
     * Passing false leaves out user_id, so only the caller's params and the token header go with
     * the request. fetchDefaultObjectN1 does the same with DataArrayCallback2.
     */
    fun fetchOptionalObject(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildDefaultRequest(url, params, false)

        request.w(y2.e_2.MEDIUM).u().s(ArrayDataCallback(onDataLoadedListener))
    }



    /**
     * Despite Object in its name, the listener takes a JSONArray, handled by ArrayDataCallback as
     * in fetchDefaultArrayP, fetchDefaultArrayU0 and fetchDefaultArrayV0.
     */
    fun fetchDefaultObjectF1b(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildDefaultRequest(url, params)
        request.w(y2.e_2.MEDIUM).u().s(ArrayDataCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectF2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(PayloadCallback(onDataLoadedListener))
    }

    /**
     * DataObjectCallback5 is passed to t() instead of s().
     */
    fun fetchV3ObjectG0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(3, url, params)

        request.w(y2.e_2.MEDIUM).u().t(DataObjectCallback5(onDataLoadedListener))
    }

    fun fetchV3ObjectG1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(3, url, params)

        // This ends with r() rather than s(), passing FirstItemCallback.
        request.w(y2.e_2.MEDIUM).u().r(FirstItemCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectG2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ObjectDataCallback3(onDataLoadedListener))
    }

    /**
     * String listener on the default path. fetchStringT2 builds the same request with the same
     * ApiCalledCallback.
     */
    fun fetchDefaultString(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<String>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ApiCalledCallback(onDataLoadedListener))
    }

    fun fetchV3ObjectH0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(3, url, params)

        // This ends with t() rather than s(), the same as fetchV3ObjectG0 but with
        // ObjectDataCallback.
        request.w(y2.e_2.MEDIUM).u().t(ObjectDataCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectH2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(InternetErrorDataCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectI2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(NullableDataObjectCallback2(onDataLoadedListener))
    }

    /**
     * Sends to the v3 path and passes ArrayListener to r(), as fetchDefaultArrayL does on the
     * default path.
     */
    fun fetchV3ArrayI0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildVersionedRequest(3, url, params)

        request.w(y2.e_2.MEDIUM).u().r(ArrayListener(onDataLoadedListener))
    }

    fun fetchDefaultObjectI1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(CheckSelectedQuestionCallback(onDataLoadedListener))
    }

    fun fetchV3ObjectI2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(3, url, params)

        request.w(y2.e_2.MEDIUM).u().s(PaymentDetailsCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectJ(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(DataObjectCallback(onDataLoadedListener))
    }

    /**
     * ResponseDataCallback goes to t() here, but to s() in fetchDefaultObjectZ, which also uses
     * the default path instead of v4.
     */
    fun fetchV4ObjectJ0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(4, url, params)

        request.w(y2.e_2.MEDIUM).u().t(ResponseDataCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectJ1b(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ResponseObjectCallback(onDataLoadedListener))
    }

    fun fetchV4ObjectJ2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(4, url, params)

        request.w(y2.e_2.MEDIUM).u().s(NullableDataCallback2(onDataLoadedListener))
    }

    fun fetchV2ObjectK(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(2, url, params)

        request.w(y2.e_2.MEDIUM).u().s(ObjectDataCallback(onDataLoadedListener))
    }

    fun fetchDefaultArrayK0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ArrayDataCallback4(onDataLoadedListener))
    }

    fun fetchV2ArrayK1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {

        val request = buildVersionedRequest(2, url, params)

        request.w(y2.e_2.MEDIUM).u().s(ArrayDataCallback5(onDataLoadedListener))
    }

    /**
     * One of four builder-based methods that pass y2.e_2.HIGH to w(); the others are
     * fetchHighPriorityObjectP2, fetchHighPriorityObjectS1 and fetchDefaultObjectQ2. The rest pass
     * MEDIUM.
     */
    fun fetchHighPriorityObjectK2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.HIGH).u().s(FullTestSubmitListener(onDataLoadedListener))
    }

    /**
     * Sends to the v2 path and also passes url to x(). RewardsCallback handles the reply.
     */
    fun fetchV2ObjectL(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(2, url, params)

        request.w(y2.e_2.MEDIUM).x(url).u().s(RewardsCallback(onDataLoadedListener))
    }

    fun fetchDefaultArrayL0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildDefaultRequest(url, params)
        request.w(y2.e_2.MEDIUM).u().s(ArrayDataCallback6(onDataLoadedListener))
    }

    fun fetchV2ObjectL1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {

        val request = buildVersionedRequest(2, url, params)

        request.w(y2.e_2.MEDIUM).u().s(DataObjectCallback(onDataLoadedListener))
    }

    /**
     * Despite the V2 in its name, the version depends on url: "submit_journey_test" goes to the v3
     * path, and any other url goes to the unversioned path through version 1.
     */
    fun fetchV2ObjectL2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val version = if (url == "submit_journey_test") 3 else 1
        val request = buildVersionedRequest(version, url, params)

        request.w(y2.e_2.MEDIUM).u()
            .s(DiagnosticSubmitCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectM0b(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {

        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ObjectDataCallback(onDataLoadedListener))
    }

    fun fetchV2ObjectM1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(2, url, params)

        request.w(y2.e_2.MEDIUM).u().s(PassThroughCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectM2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(DataObjectCallback2(onDataLoadedListener))
    }

    fun fetchV4ObjectN0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(4, url, params)

        request.w(y2.e_2.MEDIUM).x(url).u().s(SubmitConceptCallback(onDataLoadedListener))
    }

    /**
     * Object in the name, but the listener takes a JSONArray. The false argument also leaves out
     * user_id.
     */
    fun fetchDefaultObjectN1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {

        val request = buildDefaultRequest(url, params, false)

        request.w(y2.e_2.MEDIUM).u().s(DataArrayCallback2(onDataLoadedListener))
    }

    fun fetchDefaultObjectN2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(LiveTestSubmitCallback(onDataLoadedListener))
    }

    fun fetchDefaultArrayO0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(DataArrayCallback(onDataLoadedListener))
    }

    /**
     * Same request and same DataObjectCallback as fetchDefaultObjectG0, fetchDefaultObjectD1b and
     * fetchDefaultObjectJ. fetchDefaultObjectQ2 differs only in passing HIGH to w().
     */
    fun fetchDefaultObjectO1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(DataObjectCallback(onDataLoadedListener))
    }

    /**
     * InternetErrorDataCallback is also used by fetchDefaultObjectH2, which sends to the
     * unversioned path instead of v2.
     */
    fun fetchV2ObjectO2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(2, url, params)

        request.w(y2.e_2.MEDIUM).u().s(InternetErrorDataCallback(onDataLoadedListener))
    }

    /**
     * url must be a complete address, because postFormEncodedObject adds no base path, token
     * header or user_id. Because postFormEncodedObject takes a ResultCallback<JSONObject>,
     * WebResultsCallback is what connects the List<JSONObject> listener to it.
     */
    fun fetchListOfJsonObjects(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<List<JSONObject>>
    ) {
        postFormEncodedObject(url, params, WebResultsCallback(onDataLoadedListener))
    }

    fun fetchV4ObjectP1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(4, url, params)

        request.w(y2.e_2.MEDIUM).u().s(ObjectDataCallback2(onDataLoadedListener))
    }

    fun fetchHighPriorityObjectP2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.HIGH).u().s(NullableDataListener(onDataLoadedListener))
    }

    /**
     * Returns the single Gson held by this instance, not a new one per call.
     */
    fun getGsonValue(): Gson {
        return gson
    }

    /**
     * Built with x2.a_2.d on the Learning_api path, with the token set through p(). The chain is
     * finished with s(HIGH).q(), the same shape createRazorpayPayments uses, and no user_id is
     * added.
     */
    fun fetchStringViaFile(
        url: String, params: Map<String, String>,
        onDataLoadedListener: ResultCallback<String>
    ) {

        val request = x2.a_2.d("https://www.learning.example/backend-api-git/index.php/Learning_api/" + url)
        if (isAuthEnabled) {
            request.r(clientBuilder.build())
        }
        request.p("Authorizationcode", token.trim())
        request.s(y2.e_2.HIGH).q().s(ApiCalledCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectQ2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.HIGH).u().s(DataObjectCallback(onDataLoadedListener))
    }

    fun fetchV4ObjectR0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(4, url, params)

        request.w(y2.e_2.MEDIUM).x(url).u().s(ObjectResultCallback(onDataLoadedListener))
    }

    /**
     * Differs from fetchTestList only in logging the whole response and in parsing with
     * ResultListTypeToken instead of ItemListTypeToken.
     */
    fun fetchTestArray(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<List<TestQuestion>>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(
            object : ResponseListener {
                override fun onResponse(response: JSONObject?) {
                    Log.e("RestApi", "Test: $response")
                    // Same contract as fetchTestList. A response without a "data" array calls
                    // onError.
                    val arrayResult = response!!.optJSONArray("data")
                    if (arrayResult != null) {
                        val listType = ResultListTypeToken().type
                        val testList: List<TestQuestion> =
                            getGsonValue().fromJson(arrayResult.toString(), listType)
                        onDataLoadedListener.onSuccess(testList)
                    } else {
                        onDataLoadedListener.onError("error: no data")
                    }
                }
                override fun onError(error: NetworkError?) {
                    onDataLoadedListener.onError("error: " + error!!.message)

                }
            }
        )
    }

    /**
     * Same callback as postControllerObject, but this request goes through buildDefaultRequest, so
     * it carries the token header and user_id that postControllerObject leaves out.
     */
    fun fetchDefaultObjectR2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(SignDateCallback(onDataLoadedListener))
    }

    /**
     * Uses the same ResponseDataObjectCallback as fetchDefaultObjectE1, but sends to the v4 path
     * instead of the unversioned one.
     */
    fun fetchV4ObjectS(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(4, url, params)
        request.w(y2.e_2.MEDIUM).u().s(ResponseDataObjectCallback(onDataLoadedListener))
    }

    /**
     * Same request and same SafeObjectCallback as fetchDefaultObjectZ0. fetchV4Object2 uses that
     * callback on the v4 path.
     */
    fun fetchDefaultObjectS0b(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(SafeObjectCallback(onDataLoadedListener))
    }

    /**
     * Same PassThroughCallback as fetchV2ObjectM1, but on the default path and with HIGH passed to
     * w().
     */
    fun fetchHighPriorityObjectS1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.HIGH).u().s(PassThroughCallback(onDataLoadedListener))
    }

    fun fetchV4ObjectLinkS2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(4, url, params)

        request.w(y2.e_2.MEDIUM).x(url).u().s(DataObjectCallback(onDataLoadedListener))
    }

    fun fetchV4Object2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(4, url, params)

        request.w(y2.e_2.MEDIUM).u().s(SafeObjectCallback(onDataLoadedListener))
    }

    fun fetchV3ArrayT0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildVersionedRequest(3, url, params)

        request.w(y2.e_2.MEDIUM).u().s(ArrayListener(onDataLoadedListener))
    }

    /**
     * Uses the same direct Api_controller build as postControllerObject and
     * postControllerObjectZ2, with no token header and no user_id. Only GetPostCallback differs.
     */
    fun fetchControllerObjectT1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {

        val request = x2.a_2.e("https://www.learning.example/backend-api-git/index.php/Api_controller/" + url)
        if (isAuthEnabled) {
            request.v(clientBuilder.build())
        }
        for (eachKey in params.keys) {
            request.s(eachKey, params[eachKey])
        }
        request.w(y2.e_2.MEDIUM)
            .u()
            .s(GetPostCallback(onDataLoadedListener))
    }

    /**
     * Builds the same request with the same ApiCalledCallback as fetchDefaultString.
     * fetchStringViaFile shares the callback but builds its request another way.
     */
    fun fetchStringT2(
        url: String, params: Map<String, String>,
        onDataLoadedListener: ResultCallback<String>
    ) {

        val request = buildDefaultRequest(url, params)
        request.w(y2.e_2.MEDIUM).u().s(ApiCalledCallback(onDataLoadedListener))
    }

    fun fetchV4ObjectU(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(4, url, params)

        request.w(y2.e_2.MEDIUM).u().s(PasscodeCheckCallback(onDataLoadedListener))
    }

    fun fetchDefaultArrayU0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ArrayDataCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectU1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)
        request.w(y2.e_2.MEDIUM).u().s(ObjectDataCallback(onDataLoadedListener))
    }

    /**
     * FirstItemCallback is passed to s() here, while fetchV3ObjectG1 passes it to r() on the v3
     * path.
     */
    fun fetchDefaultObjectU2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(FirstItemCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectV(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(SafeObjectLoggingCallback(onDataLoadedListener))
    }

    /**
     * fetchDefaultArrayP, fetchDefaultArrayU0, fetchDefaultArrayW0, fetchDefaultArrayX1 and
     * fetchDefaultArrayY1 build this same request with ArrayDataCallback. fetchOptionalObject
     * differs only by leaving out user_id.
     */
    fun fetchDefaultArrayV0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ArrayDataCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectV1b(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {

        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ObjectDataCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectV2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {

        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ObjectDataCallback(onDataLoadedListener))
    }

    /**
     * fetchDefaultObjectQ, fetchDefaultObjectU1, fetchDefaultObjectV1b, fetchDefaultObjectV2,
     * fetchDefaultObjectW2 and fetchDefaultObjectM0b build this same request with
     * ObjectDataCallback, so they behave alike for the same url and params.
     */
    fun fetchDefaultObjectW(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ObjectDataCallback(onDataLoadedListener))
    }

    fun fetchDefaultArrayW0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ArrayDataCallback(onDataLoadedListener))
    }

    /**
     * ErrorLoggingObjectCallback is shared with postFormEncodedObject. Here the request goes
     * through the v4 builder, so it also carries the token header and user_id.
     */
    fun fetchV4ObjectLinkW1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {

        val request = buildVersionedRequest(4, url, params)
        request.w(y2.e_2.MEDIUM).x(url).u().s(ErrorLoggingObjectCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectW2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ObjectDataCallback(onDataLoadedListener))
    }

    /**
     * fetchSameAsXList delegates here, and fetchDefaultObjectI2 builds the same request with the
     * same NullableDataObjectCallback2.
     */
    fun fetchDefaultObjectX(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(NullableDataObjectCallback2(onDataLoadedListener))
    }

    fun fetchDefaultArrayX0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ArrayPassthroughCallback(onDataLoadedListener))
    }

    fun fetchDefaultArrayX1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ArrayDataCallback(onDataLoadedListener))
    }

    /**
     * Repeats the steps of uploadImageForm and passes the reply to ObjectDataCallback, the
     * callback many default-path fetch methods use.
     */
    fun uploadImageFormX2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = x2.a_2.f("https://www.learning.example/backend-api-git/index.php/Learning_api/" + url)
        if (isAuthEnabled) {
            request.v(clientBuilder.build())
        }

        request.o("Authorizationcode", token.trim())
        if (params.containsKey("imagePath")) {
            if (params["imagePath"]!!.length > 0) {
                request.p("file", File(params["imagePath"]!!))
            }
        }
        for (eachKey in params.keys) {
            if (eachKey != "imagePath") {
                request.s(eachKey, params[eachKey])
            }
        }
        request.w(y2.e_2.MEDIUM).u().s(ObjectDataCallback(onDataLoadedListener))
    }

    /**
     * Same ExtendSaleDateCallback as fetchControllerObject, but the request goes to the v4 path
     * instead of a caller-chosen prefix.
     */
    fun fetchV4ObjectY(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {

        val request = buildVersionedRequest(4, url, params)

        request.w(y2.e_2.MEDIUM).u().s(ExtendSaleDateCallback(onDataLoadedListener))
    }

    fun fetchV2ObjectY0(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(2, url, params)

        request.w(y2.e_2.MEDIUM).u().s(RawResponseCallback2(onDataLoadedListener))
    }

    fun fetchDefaultArrayY1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(ArrayDataCallback(onDataLoadedListener))
    }

    /**
     * Passes verify_journey to x() like verifyJourneyV3 and uses the same RawResponseCallback, but
     * sends to the v2 path instead of v3.
     */
    fun verifyJourneyY2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildVersionedRequest(2, url, params)

        request.w(y2.e_2.MEDIUM).x("verify_journey").u()
            .s(RawResponseCallback(onDataLoadedListener))
    }

    /**
     * The listener receives an Int, which FilteredQuestionCountCallback has to derive from the
     * reply.
     */
    fun fetchDefaultObjectZ2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<Int>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(FilteredQuestionCountCallback(onDataLoadedListener))
    }

    fun fetchDefaultObjectZ0b(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {
        val request = buildDefaultRequest(url, params)

        request.w(y2.e_2.MEDIUM).u().s(DataFieldCallback(onDataLoadedListener))
    }

    /**
     * Array listener on the v2 path. NestedArrayCallback produces the JSONArray passed on.
     */
    fun fetchV2ArrayZ1(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONArray>
    ) {
        val request = buildVersionedRequest(2, url, params)

        request.w(y2.e_2.MEDIUM).u().s(NestedArrayCallback(onDataLoadedListener))
    }

    /**
     * Builds like postControllerObject on the Api_controller path, with only the caller's params
     * and no token header or user_id. LoadingSpeedTestCallback handles the reply.
     */
    fun postControllerObjectZ2(
        url: String,
        params: Map<String, String>,
        onDataLoadedListener: ResultCallback<JSONObject>
    ) {

        val request = x2.a_2.e("https://www.learning.example/backend-api-git/index.php/Api_controller/" + url)
        if (isAuthEnabled) {
            request.v(clientBuilder.build())
        }
        for (eachKey in params.keys) {
            request.s(eachKey, params[eachKey])
        }
        request.w(y2.e_2.MEDIUM).u().s(LoadingSpeedTestCallback(onDataLoadedListener))
    }
}
