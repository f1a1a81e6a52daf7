/*
 * Obtains the platform's default X509 trust manager once, when an instance is created, and routes
 * every certificate check and issuer query through it, so its verdicts are the default's. A
 * rejected chain surfaces as the CertificateException that the default manager throws.
 */
package app.api2

import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Trust manager that delegates all checks to the platform's default trust manager.
 */
class TrustAllCertificates : X509TrustManager {
    /**
     * Calling init with a null KeyStore makes the factory load the system's default trusted CA
     * certificates; first() throws NoSuchElementException if no X509 manager is returned.
     */
    private val defaultTrustManager: X509TrustManager = TrustManagerFactory
        .getInstance(TrustManagerFactory.getDefaultAlgorithm())
        .apply { init(null as KeyStore?) }
        .trustManagers
        .filterIsInstance<X509TrustManager>()
        .first()

    @Throws(CertificateException::class)
    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
        defaultTrustManager.checkClientTrusted(chain, authType)
    }

    @Throws(CertificateException::class)
    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        defaultTrustManager.checkServerTrusted(chain, authType)
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return defaultTrustManager.acceptedIssuers
    }
}
