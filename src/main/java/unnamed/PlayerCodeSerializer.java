/*
 * DataStore serializer for the PlayerCode protobuf. Reads parse the stream and fall back to the
 * default instance when the bytes are not a valid proto. Writes serialize the message straight to
 * the stream.
 */
package unnamed;

import android.util.Log;

import androidx.datastore.core.Serializer;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import uk.co.dalreria.trilbytvplayer.PlayerCode;

public final class PlayerCodeSerializer implements Serializer<PlayerCode> {
    public static final PlayerCodeSerializer INSTANCE = new PlayerCodeSerializer();
    /**
     * Set once in the static block and returned both as the default value and for unreadable data.
     */
    public static final PlayerCode DEFAULT_INSTANCE;

    @Override
    public final PlayerCode getDefaultValue() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object readFrom(InputStream input, Continuation<? super PlayerCode> continuation) {
        try {
            PlayerCode code = PlayerCode.parseFrom(input);
            code.getClass();
            return code;
        } catch (InvalidProtocolBufferException exception) {
            // Corrupt data is logged and replaced by the default value instead of failing the
            // read.
            Log.e("PlayerCodeSerializer", "Cannot read proto.", exception);
            return DEFAULT_INSTANCE;
        }
    }

    @Override
    public final Object writeTo(PlayerCode value, OutputStream outputStream, Continuation<? super Unit> continuation) {
        try {
            value.writeTo(outputStream);
        } catch (IOException exception) {
            // Wrapped as unchecked because this method declares no checked exceptions.
            throw new UncheckedIOException(exception);
        }
        // Unit is returned because the DataStore write contract expects a value.
        return Unit.INSTANCE;
    }

    static {
        PlayerCode defaultInstance = PlayerCode.getDefaultInstance();
        // Throws NullPointerException if the default instance were null, before it is stored.
        defaultInstance.getClass();
        DEFAULT_INSTANCE = defaultInstance;
    }
}
