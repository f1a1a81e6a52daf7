package app.api2

import bt.a_2
import bt.g_2
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class BasicAuthAuthenticator(private val credentials: Map<String, String>) : a_2 {

    /**
     * Returns the failed response's request with an Authorization header from "key" and "secret".
     * A missing entry throws.
     */
    override fun a(route: Route?, response: Response): Request =
        response.request().newBuilder()
            .header(
                "Authorization",
                g_2.a(credentials["key"]!!, credentials["secret"]!!)
            )
            .build()
}
