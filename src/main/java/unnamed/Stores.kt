/*
 * Declares the app's DataStore files and the two serializers that turn their bytes into typed
 * values. Settings and player info are protobuf-lite messages, and the tokens are a class written
 * as JSON. Each Context extension is one process-wide DataStore for its file name, created on
 * first use. Reading it yields the serializer's default value until the file exists. Unreadable
 * bytes become CorruptionException, and because no corruption handler is given, reading such a
 * file fails rather than falling back to the default.
 */
package unnamed

import android.content.Context
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.DataStore
import androidx.datastore.core.Serializer
import androidx.datastore.dataStore
import com.google.protobuf.InvalidProtocolBufferException
import com.google.protobuf.MessageLite
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import uk.co.dalreria.trilbytvplayer.PlayerCode
import uk.co.dalreria.trilbytvplayer.PlayerInfo
import uk.co.dalreria.trilbytvplayer.PlayerSetup

/** The app's settings: whether setup was skipped. */
val Context.settingsStore: DataStore<PlayerSetup> by dataStore(
    "settings.pb", ProtoStoreSerializer(PlayerSetup.getDefaultInstance()) { PlayerSetup.parseFrom(it) })

/** DataStore serializer of a protobuf-lite message. */
class ProtoStoreSerializer<T : MessageLite>(
    override val defaultValue: T,
    private val parse: (InputStream) -> T
) : Serializer<T> {
    override suspend fun readFrom(input: InputStream): T = try {
        parse(input)
    } catch (exception: InvalidProtocolBufferException) {
        // Only a protobuf parse error is turned into corruption; any other IOException from the
        // stream propagates unchanged.
        throw CorruptionException("Cannot read proto.", exception)
    }

    override suspend fun writeTo(t: T, output: OutputStream) = t.writeTo(output)
}

/** The player's registration code and auth code. */
val Context.codeStore: DataStore<PlayerCode> by dataStore("code.pb", PlayerCodeSerializer.INSTANCE)

/** The player's access token, its expiry and the refresh token. */
val Context.tokenStore: DataStore<Tokens> by dataStore("tokens.json", JsonStoreSerializer(Tokens(), Tokens.serializer()))

/** The player info from the server: the content JSON and when it was refreshed. */
val Context.deviceStore: DataStore<PlayerInfo> by dataStore(
    "player.pb", ProtoStoreSerializer(PlayerInfo.getDefaultInstance()) { PlayerInfo.parseFrom(it) })

/**
 * Every field has a default, so Tokens() is the value before the file exists, and JSON that lacks
 * a field still decodes to that field's default.
 */
@Serializable
data class Tokens(val accessToken: String = "", val expiry: Long = 0L, val refreshToken: String = "")

/** DataStore serializer of a class that kotlinx.serialization writes as JSON. */
class JsonStoreSerializer<T>(override val defaultValue: T, private val serializer: KSerializer<T>) : Serializer<T> {
    override suspend fun readFrom(input: InputStream): T = try {
        // The whole file is read as UTF-8 text. The default Json rejects unknown keys, so a key
        // that Tokens lacks makes the read fail as corruption.
        Json.decodeFromString(serializer, input.readBytes().decodeToString())
    } catch (exception: SerializationException) {
        throw CorruptionException("Cannot read json.", exception)
    }

    override suspend fun writeTo(t: T, output: OutputStream) = output.write(Json.encodeToString(serializer, t).encodeToByteArray())
}
