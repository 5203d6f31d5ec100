package unnamed;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

import uk.co.dalreria.trilbytvplayer.PlayerCode;

public final class PlayerCodeSerializer implements DataSerializer {
    public static final PlayerCodeSerializer INSTANCE = new PlayerCodeSerializer();
    public static final PlayerCode DEFAULT_INSTANCE;

    @Override
    public final Object getDefaultValue() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object readFrom(InputStream input) {
        try {
            PlayerCode code = PlayerCode.parseFrom(input);
            code.getClass();
            return code;
        } catch (ProtoParseException exception) {
            Log.e("PlayerCodeSerializer", "Cannot read proto.", exception);
            return DEFAULT_INSTANCE;
        }
    }

    @Override
    public final void writeTo(Object value, OutputStream outputStream) {
        ((PlayerCode) value).writeTo(outputStream);
    }

    static {
        // Fetched once at class load. getClass() fails fast if it is null.
        PlayerCode defaultInstance = PlayerCode.getDefaultInstance();
        defaultInstance.getClass();
        DEFAULT_INSTANCE = defaultInstance;
    }
}
