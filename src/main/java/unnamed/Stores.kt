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
        throw CorruptionException("Cannot read proto.", exception)
    }

    override suspend fun writeTo(t: T, output: OutputStream) = t.writeTo(output)
}
