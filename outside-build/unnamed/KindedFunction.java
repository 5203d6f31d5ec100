/*
 * Function whose behaviour depends on the kind byte. Kind 0 returns the set-bit count of an
 * Integer. Any other kind reads a profiling file, parses it, and returns the result in an
 * Optional, or Optional.empty when reading or parsing fails.
 */
package unnamed;

import android.util.JsonReader;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Optional;
import java.util.function.Function;

public final class KindedFunction implements Function {
    public final byte kind;

    public KindedFunction(byte b) {
        this.kind = b;
    }

    @Override
    public final Object apply(Object obj) {
        switch (kind) {
            case 0:
                // For example, 6 (binary 110) gives 2.
                return Integer.valueOf(Integer.bitCount(((Integer) obj).intValue()));
            default:
                File file = (File) obj;
                try {
                    ProfilingParser profilingParser = ProfilingFiles.parser;
                    String contents = ProfilingFiles.readFile(file);
                    profilingParser.getClass();
                    try {
                        JsonReader jsonReader = new JsonReader(new StringReader(contents));
                        try {
                            return Optional.of(ProfilingParser.parse(jsonReader));
                        } finally {
                            // The reader is closed even when parsing throws.
                            jsonReader.close();
                        }
                    } catch (IllegalStateException e) {
                        // Parse errors are rewrapped as IOException, so the single catch below
                        // logs them and returns empty.
                        throw new IOException(e);
                    }
                } catch (IOException e2) {
                    Log.w("FirebaseCrashlytics", "Unable to read the Profiling Manager file ", e2);
                    return Optional.empty();
                }
        }
    }
}
