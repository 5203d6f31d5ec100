/*
 * Defines the JSON settings shared by server answers and stored data, and a factory for the HTTP
 * client used towards the server. Each call of ApiClient builds a new client with its own engine.
 */
package unnamed

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import common.NetworkConfig

/** Lenient JSON of the server's answers: keys the app does not know are skipped. */
val lenientJson = Json { ignoreUnknownKeys = true; isLenient = true; explicitNulls = false }

/** The app's HTTP client for the signage server: OkHttp, JSON bodies, the network timeout. */
fun ApiClient(): HttpClient = HttpClient(OkHttp) {
    install(ContentNegotiation) { json(lenientJson) }
    install(HttpTimeout) {
        // Connecting and waiting on the socket both use the same 30 000 ms.
        connectTimeoutMillis = NetworkConfig.TIMEOUT.toLong()
        socketTimeoutMillis = NetworkConfig.TIMEOUT.toLong()
    }
}
