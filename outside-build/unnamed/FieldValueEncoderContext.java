/*
 * Encodes exactly one value under a preset field name by passing it to a ValueEncoder; callers set
 * fieldName and inlineFlag before writing.
 */
package unnamed;

import java.io.IOException;

public final class FieldValueEncoderContext implements JsonValueWriter {
    public FieldName fieldName;
    /**
     * Set by the first write; any later write on the same instance throws EncodingException.
     */
    public boolean hasValue = false;
    public final ValueEncoder writer;
    public boolean inlineFlag = false;

    public FieldValueEncoderContext(final ValueEncoder writer) {
        super();
        this.writer = writer;
    }

    @Override
    public final JsonValueWriter name(final String value) throws IOException {
        if (hasValue) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        hasValue = true;
        writer.writeString(fieldName, value, inlineFlag);
        return this;
    }

    @Override
    public final JsonValueWriter value(final boolean value) throws IOException {
        if (hasValue) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        hasValue = true;
        // Booleans are written as integers, true as 1 and false as 0.
        writer.writeInt(fieldName, value ? 1 : 0, inlineFlag);
        return this;
    }
}
