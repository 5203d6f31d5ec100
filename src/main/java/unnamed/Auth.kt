/*
 * Holds the JSON shapes of registration and login with the server, the status of the last sign-in
 * call, and the device facts sent when registering. SerialName maps the server's authcode and
 * snake-case token keys to these properties.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.provider.Settings
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class RegisterRequest(val model: String, val os: String, val identifier: String)

@Serializable
class RegisterResponse(val code: String = "", @SerialName("authcode") val authCode: String = "")

@Serializable
class PlayerLoginRequest(val code: String, @SerialName("authcode") val authCode: String)

/**
 * Missing keys decode as empty strings and an expiry of 0.
 */
@Serializable
class TokenResponse(
    @SerialName("access_token") val accessToken: String = "",
    @SerialName("refresh_token") val refreshToken: String = "",
    @SerialName("expires_in") val expiresIn: Long = 0L
)

/** The outcome of the last sign-in call: 0 ok, 1 other non-2xx, 2 rejected (400–403), 3 exception. */
object AuthState {
    @JvmField
    var status = 0
}

/** What the player tells the server about the device when it registers. */
object DeviceInfo {
    fun model(): String = Build.MODEL

    fun identifier(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
