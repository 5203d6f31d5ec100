/*
 * Runs the read side of an HTTP/2 connection. It reads one required first frame, then keeps
 * reading frames until the source reports no more. On every way out it closes the listener and
 * then the reader, with error codes chosen by how reading ended, and on a normal end it returns
 * the shared ErrorFactory.INSTANCE.
 */
package unnamed;

import java.io.IOException;

public final class Http2ReaderTask implements ReaderTask {

    public final ConnectionCallback listener;
    public final FrameSource reader;

    public Http2ReaderTask(ConnectionCallback listener, FrameSource reader) {
        this.listener = listener;
        this.reader = reader;
    }

    @Override
    public final Object call() {
        ConnectionCallback listener = this.listener;
        FrameSource reader = this.reader;
        // INTERNAL_ERROR remains only when something other than an IOException escapes. That case
        // is reported to the listener before the throwable is rethrown.
        Http2ErrorCode connectionErrorCode = Http2ErrorCode.INTERNAL_ERROR;
        Http2ErrorCode streamErrorCode = Http2ErrorCode.INTERNAL_ERROR;
        IOException errorException = null;
        try {
            if (!reader.readFrame(true, this)) {
                throw new IOException("Required SETTINGS preface not received");
            }
            // A false result ends the loop normally, which leads to NO_ERROR for the connection
            // and CANCEL for its streams.
            while (reader.readFrame(false, this)) {
            }
            connectionErrorCode = Http2ErrorCode.NO_ERROR;
            streamErrorCode = Http2ErrorCode.CANCEL;
        } catch (IOException e) {
            errorException = e;
            connectionErrorCode = Http2ErrorCode.PROTOCOL_ERROR;
            streamErrorCode = Http2ErrorCode.PROTOCOL_ERROR;
        } catch (Throwable th) {
            listener.close(connectionErrorCode, streamErrorCode, errorException);
            ResourceCloser.closeQuietly(reader);
            throw th;
        }
        listener.close(connectionErrorCode, streamErrorCode, errorException);
        ResourceCloser.closeQuietly(reader);
        return ErrorFactory.INSTANCE;
    }
}
