/*
 * Builds the OkHttp client for image loading, with its TLS socket factory tied to the first X509
 * trust manager of the platform's default trust store.
 */
package elnoro.ikun.chicken.float_voice

import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

/** The HTTP client Glide loads images through. */
object BaseGlide {
    /**
     * A client whose TLS uses the platform's default trust store, set up explicitly. Returns null
     * when that setup fails; certificates and host names are always checked.
     */
    fun getSSLOkHttpClient(): OkHttpClient? {
        return try {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory load the system's default CA certificates.
            factory.init(null as KeyStore?)
            val trustManager = factory.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
                ?: throw IllegalStateException("No X509TrustManager among the platform's trust managers")
            val sslContext = SSLContext.getInstance("TLS")
            // With no key managers, no client certificate is offered; a null SecureRandom uses the
            // default source.
            sslContext.init(null, arrayOf(trustManager), null)
            OkHttpClient.Builder()
                .sslSocketFactory(sslContext.socketFactory, trustManager)
                .build()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
