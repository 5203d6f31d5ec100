/*
 * Gets an access token for the player in one of three ways: it reuses the stored token, refreshes
 * it through the token endpoint, or logs the device in with its code and auth code. refreshToken
 * falls back to loginDevice when no refresh token is stored or when a refresh answers 400–403.
 * loginDevice first calls upgradeAndRegister so that a code pair exists. The three methods share
 * the code, token and device data stores. Most network outcomes write a number to
 * AuthState.status: 0 on success, 1 or 2 on a failed status, and 3 on an exception.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebView
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.Parameters
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import kotlinx.coroutines.flow.first
import uk.co.dalreria.trilbytvplayer.PlayerCode
import uk.co.dalreria.trilbytvplayer.PlayerInfo
import uk.co.dalreria.trilbytvplayer.workers.CacheWorker

/** Registration, player login and token refresh with the signage server. */
object AuthHelper {

    // Delegates to refreshToken with force false, so a still-valid stored token is reused.
    @JvmStatic
    suspend fun refreshTokenIfNeeded(context: Context): String {
        return refreshToken(context, false)
    }

    /**
     * Gives the device a code pair, either migrated from legacy shared preferences when both old
     * values exist or fetched from the register endpoint. Both paths reset the token and device
     * stores, so the next refreshToken finds no refresh token and goes through loginDevice.
     */
    suspend fun upgradeAndRegister(context: Context) {
        try {
            val registeredCode = context.codeStore.data.first().code
            // Registration continues only while the stored code is blank.
            if (!registeredCode.isBlank()) {
                return
            }

            // Upgrade old settings
            try {
                // The legacy file name is the package name plus "_preferences", which is the name
                // Android uses for default shared preferences.
                val preferences = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
                val code = preferences.getString("code", null)
                val authcode = preferences.getString("authcode", null)

                // Both legacy values must be non-null and non-blank for migration to run.
                // Otherwise control falls through to server registration.
                if (code != null && !code.isBlank() && authcode != null && !authcode.isBlank()) {
                    context.codeStore.updateData { PlayerCode.newBuilder(it).setCode(code).setAuthCode(authcode).build() }
                    context.tokenStore.updateData { Tokens() }
                    context.deviceStore.updateData { PlayerInfo.getDefaultInstance() }

                    // The legacy values are dropped once they have been copied, so a later run
                    // with a blank code store goes to server registration instead of migrating
                    // again.
                    preferences.edit().clear().apply()

                    // Upgrade old cache
                    val applicationContext = context.applicationContext
                    val cacheDir = applicationContext.cacheDir
                    if (cacheDir.exists())
                        // This removes the whole application cache directory, not only the entries
                        // written here.
                        cacheDir.deleteRecursively()
                    // A web view is built on the main thread only.
                    Handler(Looper.getMainLooper()).post {
                        try {
                            val view = WebView(applicationContext)
                            view.clearCache(true)
                            view.clearFormData()
                            view.clearHistory()
                        } catch (e: Exception) {
                            Log.e("GeneralHelpers", "Error clearing WebView cache", e)
                        }
                    }

                    // Emptying the worker's failed-id set means no cache id stays marked as failed
                    // after migration.
                    CacheWorker.failedCacheIds.clear()
                    Log.d("AuthHelpers", "Device upgraded with code: $code")
                    // Returning here skips server registration. An exception anywhere in the
                    // migration is logged by the catch below, and registration then runs instead.
                    return
                }
            } catch (e: Exception) {
                Log.e("AuthHelpers", "Upgrade old settings failed", e)
            }

            val client = ApiClient()
            val request = HttpRequestBuilder()
            request.method = HttpMethod.Post
            request.url.takeFrom("https://api.signage-host.example/player/register")
            request.contentType(ContentType.Application.Json)
            request.setBody(RegisterRequest(
                DeviceInfo.model(),
                "Android " + Build.VERSION.RELEASE,
                DeviceInfo.identifier(context)
            ))
            // The finally block closes the client whether execute returns or throws, so each call
            // creates and releases its own client.
            val response = try { HttpStatement(request, client).execute() } finally { client.close() }
            val status = response.status.value
            // Only statuses from 200 to 299 count as success; for example, 204 passes and 302
            // fails.
            if (200 > status || status >= 300) {
                Log.d("AuthHelpers", "Device registration failed with status " + response.status.value)
                AuthState.status = 1
                return
            }
            val registration = response.body<RegisterResponse>()
            // Building from the stored record keeps its other fields and replaces only the code
            // and auth code.
            context.codeStore.updateData { PlayerCode.newBuilder(it).setCode(registration.code).setAuthCode(registration.authCode).build() }
            context.tokenStore.updateData { Tokens() }
            context.deviceStore.updateData { PlayerInfo.getDefaultInstance() }
            Log.d("AuthHelpers", "Device registered with code: " + registration.code)
        } catch (e: Exception) {
            Log.d("AuthHelpers", "Register error", e)
            // Status 3 covers any exception from the network, body parsing or a data store write.
            AuthState.status = 3
        }
    }

    /**
     * The stored token is returned while force is false, it is not blank, and the current time is
     * before the expiry. Setting force to true forces a network refresh.
     */
    suspend fun refreshToken(context: Context, force: Boolean): String {
        try {
            // Each first() call reads the current store value, so the token, expiry and refresh
            // token are separate snapshots.
            var token = context.tokenStore.data.first().accessToken
            val expiry = context.tokenStore.data.first().expiry
            // Expiry is compared in epoch milliseconds, the same unit the with helper stores.
            if (!force && !token.isBlank() && System.currentTimeMillis() < expiry) {
                return token
            }
            val refreshToken = context.tokenStore.data.first().refreshToken
            if (refreshToken.isBlank()) {
                // With no refresh token, a full device login runs and its result is returned
                // unchanged, even if it is empty.
                return loginDevice(context)
            }

            val client = ApiClient()
            val request = HttpRequestBuilder()
            request.method = HttpMethod.Post
            request.url.takeFrom("https://auth.signage-host.example/connect/token")
            request.contentType(ContentType.Application.FormUrlEncoded)
            // The body is a URL-encoded refresh_token grant carrying the client id and the stored
            // refresh token.
            val form = Parameters.build {
                append("client_id", "YOUR_CLIENT_ID")
                append("refresh_token", refreshToken)
                append("grant_type", "refresh_token")
            }
            request.setBody(FormDataContent(form))
            val response = try { HttpStatement(request, client).execute() } finally { client.close() }
            val status = response.status.value
            if (200 > status || status >= 300) {
                Log.d("AuthHelpers", "Token refresh failed with status " + response.status.value)
                val failedStatus = response.status.value
                // Statuses 400–403 start a device login, and its token is returned. Other failures
                // set status 1 and return the old token.
                if (400 <= failedStatus && failedStatus < 404) {
                    // For example, a 401 replaces the token with loginDevice's result, which may
                    // be empty if login also fails.
                    token = loginDevice(context)
                } else {
                    AuthState.status = 1
                }
                // For failures outside 400–403, such as 500, this is the token read from the store
                // at the start.
                return token
            }
            val tokens = response.body<TokenResponse>()
            // The with helper sets expiry to now plus expiresIn seconds converted to milliseconds,
            // and it keeps the old refresh token when the answer's is blank.
            context.tokenStore.updateData { it.with(tokens) }
            token = tokens.accessToken
            AuthState.status = 0
            Log.d("AuthHelpers", "Token refreshed")
            return token
        } catch (e: Exception) {
            Log.d("AuthHelpers", "Get Token error", e)
            AuthState.status = 3
            // Callers get an empty string after an exception, the same value loginDevice returns
            // on failure.
            return ""
        }
    }

    /**
     * Registration runs first so that codes can exist before login is tried. An empty string comes
     * back when either code is blank, on any non-2xx status, or on an exception.
     */
    suspend fun loginDevice(context: Context): String {
        var token = ""
        // upgradeAndRegister returns right after one store read when a code is already stored, so
        // calling it on every login adds no network traffic after the first registration.
        upgradeAndRegister(context)
        try {
            // The code pair is read after registration, so a pair written just now by migration or
            // registration is used here.
            val code = context.codeStore.data.first().code
            val authcode = context.codeStore.data.first().authCode
            if (code.isBlank()) {
                return token
            }
            if (authcode.isBlank()) {
                return token
            }

            val client = ApiClient()
            val request = HttpRequestBuilder()
            request.method = HttpMethod.Post
            request.url.takeFrom("https://auth.signage-host.example/device/playerlogin")
            request.contentType(ContentType.Application.Json)
            request.setBody(PlayerLoginRequest(code, authcode))
            val response = try { HttpStatement(request, client).execute() } finally { client.close() }
            val status = response.status.value
            if (200 > status || status >= 300) {
                Log.d("AuthHelpers", "Device login failed with status " + response.status.value)
                val failedStatus = response.status.value
                // Statuses 400–403 set status 2 here rather than starting another login as
                // refreshToken does; every other non-2xx status sets 1.
                AuthState.status = if (400 <= failedStatus && failedStatus < 404) 2 else 1
                return token
            }
            val tokens = response.body<TokenResponse>()
            // A successful login replaces the stored access token, expiry and refresh token in one
            // store update.
            context.tokenStore.updateData { it.with(tokens) }
            token = tokens.accessToken
            AuthState.status = 0
            Log.d("AuthHelpers", "Device logged in")
            return token
        } catch (e: Exception) {
            Log.d("AuthHelpers", "Login error", e)
            AuthState.status = 3
        }
        return token
    }
}

/** The tokens of a token answer, the refresh token kept when the answer has none. */
private fun Tokens.with(answer: TokenResponse) = Tokens(
    answer.accessToken,
    System.currentTimeMillis() + answer.expiresIn * 1000,
    answer.refreshToken.ifBlank { refreshToken }
)
