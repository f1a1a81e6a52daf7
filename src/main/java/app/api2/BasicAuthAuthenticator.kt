/*
 * Supplies HTTP Basic credentials when OkHttp asks this Authenticator to answer an authentication
 * challenge.
 */
package app.api2

import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class BasicAuthAuthenticator(private val credentials: Map<String, String>) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request =
        response.request.newBuilder()
            .header(
                "Authorization",
                Credentials.basic(credentials["key"]!!, credentials["secret"]!!)
            )
            .build()
}
