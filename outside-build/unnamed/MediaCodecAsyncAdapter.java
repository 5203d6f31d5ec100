/*
 * Moves codec work from the caller's thread onto a dedicated HandlerThread. start() launches the
 * thread and binds a CodecHandler to its looper. The queue and parameter calls then post numbered
 * messages (1 input, 2 secure input, 4 parameters) to that handler, carrying QueueParams taken
 * from a shared pool. flush() discards every queued message, posts message 3 and blocks on the
 * shared Condition until its opened flag is set again. Each posting call first rethrows any
 * RuntimeException stored in pendingError, so an error recorded off-thread surfaces on the next
 * call, and handler is assigned only in start(), so start() must come first.
 */
package unnamed;

import android.media.MediaCodec;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public final class MediaCodecAsyncAdapter implements CodecAdapter {
    /**
     * Shared by every adapter; obtainInfo takes recycled QueueParams from its front while locking
     * on the deque itself.
     */
    public static final ArrayDeque pool = new ArrayDeque();
    public static final Object poolLock = new Object();
    public CodecHandler handler;
    /**
     * Holds at most one RuntimeException and is cleared as it is read, so each stored error is
     * thrown once.
     */
    public final AtomicReference pendingError;
    /**
     * Gates flush and shutdown so they act only while the thread is running; start() checks it to
     * stay a no-op on a second call.
     */
    public boolean started;
    public final HandlerThread thread;
    public final MediaCodec codec;
    public final Condition condition;

    public MediaCodecAsyncAdapter(MediaCodec mediaCodec, HandlerThread handlerThread) {
        Condition condition = new Condition(0);
        this.codec = mediaCodec;
        this.thread = handlerThread;
        this.condition = condition;
        this.pendingError = new AtomicReference();
    }

    /**
     * Returns a pooled QueueParams when one is available, else a new one; a reused instance keeps
     * values from its last message, so callers set the fields they send.
     */
    public static QueueParams obtainInfo() {
        ArrayDeque arrayDeque = pool;
        QueueParams params;
        synchronized (arrayDeque) {
            if (!arrayDeque.isEmpty()) {
                return (QueueParams) arrayDeque.removeFirst();
            }
            params = new QueueParams();
        }
        return params;
    }

    @Override
    public final void maybeThrowPendingError() {
        RuntimeException pending = (RuntimeException) this.pendingError.getAndSet(null);
        if (pending != null) {
            throw pending;
        }
    }

    @Override
    public final void setParameters(Bundle bundle) {
        maybeThrowPendingError();
        Handler handler = this.handler;
        String str = MathUtil.TAG;
        handler.obtainMessage(4, bundle).sendToTarget();
    }

    @Override
    public final void flush() {
        if (this.started) {
            try {
                Handler handler = this.handler;
                handler.getClass();
                // Drops every pending message, including queued input not yet handed on, before
                // the flush message is posted.
                handler.removeCallbacksAndMessages(null);
                Condition condition = this.condition;
                synchronized (condition) {
                    // Closing before message 3 is posted means the wait below cannot see an opened
                    // flag left over from earlier.
                    condition.opened = false;
                }
                Handler handler2 = this.handler;
                handler2.getClass();
                handler2.obtainMessage(3).sendToTarget();
                // wait until the handler thread opens the condition again
                synchronized (condition) {
                    while (!condition.opened) {
                        condition.clock.getClass();
                        // wait() releases the lock so the flag can be set, and the loop rechecks
                        // the flag after any wakeup.
                        condition.wait();
                    }
                }
                return;
            } catch (InterruptedException e) {
                // Restores the interrupt flag before converting to an unchecked exception, so code
                // up the stack can still see the interruption.
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public final void queueInputBuffer(int i, int i2, long j, int i3) {
        maybeThrowPendingError();
        QueueParams obtainInfo = obtainInfo();
        obtainInfo.index = i;
        obtainInfo.offset = i2;
        obtainInfo.presentationTimeUs = j;
        obtainInfo.flags = i3;
        Handler handler = this.handler;
        String str = MathUtil.TAG;
        handler.obtainMessage(1, obtainInfo).sendToTarget();
    }

    @Override
    public final void queueSecureInputBuffer(int i, CryptoData cryptoData, long j, int i2) {
        maybeThrowPendingError();
        QueueParams obtainInfo = obtainInfo();
        obtainInfo.index = i;
        // Secure input always starts at offset 0.
        obtainInfo.offset = 0;
        obtainInfo.presentationTimeUs = j;
        obtainInfo.flags = i2;
        MediaCodec.CryptoInfo cryptoInfo = obtainInfo.cryptoInfo;
        cryptoInfo.numSubSamples = cryptoData.numSubSamples;
        int[] iArr = cryptoData.numBytesOfClearData;
        int[] iArr2 = cryptoInfo.numBytesOfClearData;
        // Copies into the pooled array when it is long enough, avoiding allocation. For example, a
        // pooled length-4 array takes a length-2 source in place and keeps length 4, while a
        // length-1 array is replaced by a fresh length-2 copy. A null source leaves the pooled
        // array as it was.
        if (iArr != null) {
            if (iArr2 != null && iArr2.length >= iArr.length) {
                System.arraycopy(iArr, 0, iArr2, 0, iArr.length);
            } else {
                iArr2 = Arrays.copyOf(iArr, iArr.length);
            }
        }
        cryptoInfo.numBytesOfClearData = iArr2;
        int[] iArr3 = cryptoData.numBytesOfEncryptedData;
        int[] iArr4 = cryptoInfo.numBytesOfEncryptedData;
        if (iArr3 != null) {
            if (iArr4 != null && iArr4.length >= iArr3.length) {
                System.arraycopy(iArr3, 0, iArr4, 0, iArr3.length);
            } else {
                iArr4 = Arrays.copyOf(iArr3, iArr3.length);
            }
        }
        cryptoInfo.numBytesOfEncryptedData = iArr4;
        byte[] bArr = cryptoData.key;
        byte[] bArr2 = cryptoInfo.key;
        if (bArr != null) {
            if (bArr2 != null && bArr2.length >= bArr.length) {
                System.arraycopy(bArr, 0, bArr2, 0, bArr.length);
            } else {
                bArr2 = Arrays.copyOf(bArr, bArr.length);
            }
        }
        // Throws NullPointerException when both the source key and the pooled key are null; the iv
        // check below works the same way.
        bArr2.getClass();
        cryptoInfo.key = bArr2;
        byte[] bArr3 = cryptoData.iv;
        byte[] bArr4 = cryptoInfo.iv;
        if (bArr3 != null) {
            if (bArr4 != null && bArr4.length >= bArr3.length) {
                System.arraycopy(bArr3, 0, bArr4, 0, bArr3.length);
            } else {
                bArr4 = Arrays.copyOf(bArr3, bArr3.length);
            }
        }
        bArr4.getClass();
        cryptoInfo.iv = bArr4;
        cryptoInfo.mode = cryptoData.mode;
        // A new Pattern is built on each call, pairing the encrypted block count with the clear
        // block count.
        cryptoInfo.setPattern(new MediaCodec.CryptoInfo.Pattern(cryptoData.encryptedBlocks, cryptoData.clearBlocks));
        Handler handler = this.handler;
        String str = MathUtil.TAG;
        handler.obtainMessage(2, obtainInfo).sendToTarget();
    }

    @Override
    public final void shutdown() {
        if (this.started) {
            // Flushing first drops pending messages and waits for the flush handshake before the
            // looper is told to quit.
            flush();
            this.thread.quit();
        }
        // A later start() would call start on the same HandlerThread again, and Thread rejects a
        // second start with IllegalThreadStateException.
        this.started = false;
    }

    @Override
    public final void start() {
        if (this.started) {
            return;
        }
        HandlerThread handlerThread = this.thread;
        handlerThread.start();
        this.handler = new CodecHandler(this, handlerThread.getLooper());
        this.started = true;
    }
}
