/*
 * Fluent JSON writer interface: name and boolean value calls return the writer.
 */
package unnamed;

import java.io.IOException;

public interface JsonValueWriter {
    JsonValueWriter name(String str) throws IOException;

    JsonValueWriter value(boolean z) throws IOException;
}
