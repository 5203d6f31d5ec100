/*
 * Reads JSON tokens from a character source through a fixed char array that is refilled on demand.
 * ensureBuffered compacts the unread tail to the front and tops the buffer up once bufferPosition
 * or fewer chars remain. ensureIndex tells the scanners whether an index is readable, refilling
 * when they run past the end. The inherited currentPosition is shared by every method and is reset
 * to 0 by each refill. Once the source is exhausted no further refills happen.
 */
package unnamed;

public class TokenReader extends JsonTokenReader {

    public final CharSource reader;
    public final CharBuffer buffer;
    // Refill threshold; set to -1 once the source is exhausted
    public int bufferPosition;

    public TokenReader(CharSource reader, char[] buffer, ReaderOptions options) {
        super(options);
        this.reader = reader;
        // A refill is triggered when 128 or fewer unread chars remain.
        this.bufferPosition = 128;
        this.buffer = new CharBuffer(buffer);
        // Fills from index 0 so data is buffered before the first token is read.
        fillBuffer(0);
    }

    // Moves the unread tail to the front and fills the rest from the source
    public final void fillBuffer(int offset) {
        CharBuffer charBuffer = this.buffer;
        char[] buf = charBuffer.chars;
        // With a non-zero offset, the offset unread chars starting at currentPosition are moved to
        // the front, since the copy length reduces to offset.
        if (offset != 0) {
            int length = this.currentPosition;
            System.arraycopy(buf, length,
                    buf, 0, length + offset - length);
        }
        int i = offset;
        int limit = charBuffer.size;
        // A read may return fewer chars than asked for, so it loops until the buffer's size is
        // reached.
        while (i != limit) {
            CharSource source = this.reader;
            int count = ((CharReader) source.delegate).read(buf, i, limit - i);
            // At end of input the size shrinks to what was actually read. For example, if only 40
            // chars arrived, size becomes 40.
            if (count == -1) {
                charBuffer.size = Math.min(buf.length, i);
                this.bufferPosition = -1;
                break;
            } else {
                i += count;
            }
        }
        // Positions are now relative to the compacted buffer, so scanning restarts at index 0.
        this.currentPosition = 0;
    }

    @Override
    public final CharSequence getCharSequence() {
        return this.buffer;
    }

    @Override
    public int skipWhitespace() {
        // Skips spaces, newlines, carriage returns and tabs across refills. It returns the first
        // other index, or -1 at end of input, and stores the same value as currentPosition.
        int idx = this.currentPosition;
        while (true) {
            idx = ensureIndex(idx);
            if (idx != -1) {
                char[] buf = this.buffer.chars;
                char ch = buf[idx];
                if (ch == ' ' || ch == '\n' || ch == '\r' || ch == '\t') {
                    idx++;
                } else {
                    this.currentPosition = idx;
                    return idx;
                }
            } else {
                this.currentPosition = idx;
                return idx;
            }
        }
    }

    @Override
    public final void appendRange(int i, int i2) {
        char[] cArr = this.buffer.chars;
        // Appends chars from i up to but excluding i2 to the inherited escapedString builder.
        escapedString.append(cArr, i, i2 - i);
    }

    @Override
    public final int ensureIndex(int pos) {
        CharBuffer buffer1 = this.buffer;
        int size = buffer1.size;
        // An index inside the buffered data is returned unchanged.
        if (pos < size) {
            return pos;
        }
        // Otherwise pos is stored and a refill attempted; after compaction the char at pos sits at
        // index 0. For example, size 100 and pos 100 with threshold 128 refill and return 0. With
        // the source exhausted, no refill happens and currentPosition stays non-zero, or the
        // buffer is empty, so -1 is returned.
        this.currentPosition = pos;
        ensureBuffered();
        if (this.currentPosition != 0 || buffer1.length() == 0) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean hasNextValue() {
        // Refills first so the lookahead works on as much buffered data as possible.
        ensureBuffered();
        int idx = this.currentPosition;
        while (true) {
            idx = ensureIndex(idx);
            if (idx != -1) {
                char ch = this.buffer.chars[idx];
                if (!(ch == ' ' || ch == '\n' || ch == '\r' || ch == '\t')) {
                    this.currentPosition = idx;
                    // Only reports whether the first non-whitespace char can start a value; that
                    // char is not consumed.
                    return JsonTokenReader.isValidValueStart(ch);
                }
                idx++;
            } else {
                this.currentPosition = idx;
                return false;
            }
        }
    }

    @Override
    public final String readString() {
        // Consumes the opening quote, skipping any whitespace before it.
        expect('\"');
        int startIdx = this.currentPosition;
        CharBuffer chBuffer = this.buffer;

        int lastIdxToRead = chBuffer.size;
        char[] chars = chBuffer.chars;
        int k = -1;
        // Fast path: looks for the closing quote within the data already buffered.
        for (int j = startIdx; j < lastIdxToRead; j++) {
            if (chars[j] == '\"') {
                k = j;
                break;
            }
        }
        if (k != -1) {
            // A backslash before the closing quote hands over to the inherited escape-aware
            // reader, starting at that backslash.
            for (int i = startIdx; i < k; i++) {
                if (chars[i] == '\\') {
                    return readEscapedString(chBuffer, this.currentPosition, i);
                }
            }
            // With no escapes, the chars are copied directly and the position moves just past the
            // closing quote.
            this.currentPosition = k + 1;
            return StringUtil.fromChars(chars, startIdx, Math.min(k, chBuffer.size));
        }

        // The closing quote is not buffered yet. ensureIndex may refill and shift the data, so
        // both the returned index and currentPosition are read again.
        int lastBufferableIndex = ensureIndex(startIdx);
        int indexInc = this.currentPosition;
        if (lastBufferableIndex == -1) {
            int errorIdx = indexInc;
            // The error points at the char before the position, or reports EOF when the position
            // equals the size.
            if (indexInc > 0) {
                errorIdx = indexInc - 1;
            }
            JsonTokenReader.fail(this,
                    TextUtil.concat("Expected quotation mark '\"', but had '",
                    indexInc != chBuffer.size && errorIdx >= 0 ? String.valueOf(chBuffer.chars[errorIdx]) : "EOF", "' instead"), errorIdx, null, 4);
            throw null;
        }

        return readEscapedString(chBuffer, indexInc, lastBufferableIndex);
    }

    @Override
    public byte nextTokenType() {
        ensureBuffered();
        int idx = this.currentPosition;
        while (true) {
            idx = ensureIndex(idx);
            if (idx != -1) {
                char ch = this.buffer.chars[idx];
                int i = idx + 1;
                // Chars of class 3 are skipped; any other class is returned with its char
                // consumed. At end of input it returns 10 and stores -1.
                byte type = CharClass.classify(ch);
                if (type != 3) {
                    this.currentPosition = i;
                    return type;
                }
                idx = i;
            } else {
                this.currentPosition = idx;
                return (byte) 10;
            }
        }
    }

    @Override
    public void expect(char symbol) {
        ensureBuffered();
        int idx = this.currentPosition;
        while (true) {
            idx = ensureIndex(idx);
            if (idx != -1) {
                char ch = this.buffer.chars[idx];
                // The first non-whitespace char is consumed even on a mismatch, so failExpected
                // sees the position after it.
                if (!(ch == ' ' || ch == '\n' || ch == '\r' || ch == '\t')) {
                    this.currentPosition = idx + 1;
                    if (ch != symbol) {
                        failExpected(symbol);
                        throw null;
                    } else {
                        return;
                    }
                }
                idx++;
            } else {
                // Input ran out before any non-whitespace char, so the expectation also fails.
                this.currentPosition = idx;
                break;
            }
        }
        failExpected(symbol);
        throw null;
    }

    @Override
    public final void ensureBuffered() {
        int idx = this.currentPosition;
        int l = this.buffer.size - idx;
        // Skips the refill while more than bufferPosition chars remain, and always once the
        // threshold is -1. For example, size 1000 and position 900 leave 100, which is 128 or
        // fewer, so fillBuffer(100) runs.
        if (l > bufferPosition) {
            return;
        }
        fillBuffer(l);
    }

    @Override
    public final String substring(int i, int i2) {
        CharBuffer charBuffer = this.buffer;
        // The end index is capped at the buffer size.
        return StringUtil.fromChars(charBuffer.chars, i, Math.min(i2, charBuffer.size));
    }
}
