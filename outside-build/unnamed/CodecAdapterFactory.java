/*
 * Packs three roles into three loosely typed fields, and what each field holds depends on how the
 * instance was built. As a result value, lowLatency is the success flag, name the message resource
 * id and listeners the cause. As a codec factory, name and listeners hold HandlerThreadFactory
 * values and lowLatency picks the callback path. As a completion notifier, name is the lock and
 * listeners the queue. Calling a method that does not match the role the fields were filled for
 * fails on its casts with ClassCastException.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Trace;
import android.view.Surface;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Queue;

public class CodecAdapterFactory implements CodecAdapterProvider {
    /**
     * Shared success result with no message and no cause.
     */
    public static final CodecAdapterFactory SUCCESS = new CodecAdapterFactory(true, null, null);
    public boolean lowLatency;
    public Object listeners;
    public Object name;

    public CodecAdapterFactory(boolean lowLatency, String messageResourceId, Exception cause) {
        this.lowLatency = lowLatency;
        this.name = messageResourceId;
        this.listeners = cause;
    }

    /**
     * Builds a new instance through the no-argument constructor with lowLatency true and both
     * object fields null, so it matches SUCCESS in content but not in identity.
     */
    public static CodecAdapterFactory success() {
        CodecAdapterFactory value = new CodecAdapterFactory();
        value.lowLatency = true;
        return value;
    }

    public static CodecAdapterFactory failure(String messageResourceId) {
        return new CodecAdapterFactory(false, messageResourceId, null);
    }

    public static CodecAdapterFactory failureWithException(String messageResourceId, Exception cause) {
        return new CodecAdapterFactory(false, messageResourceId, cause);
    }

    /**
     * name must be a non-null RemoteCall, or the check fails. The new instance points back to this
     * one through listeners and takes the ApiFeature array as its name. Its flag is true only when
     * that array is non-null and this flag was true: for example, lowLatency true with a null
     * array gives false.
     */
    public CodecAdapterFactory withParams() {
        CheckUtils.checkArgument("execute parameter required", (RemoteCall) name != null);
        ApiFeature[] factories = (ApiFeature[]) listeners;
        boolean expected = lowLatency;
        CodecAdapterFactory value = new CodecAdapterFactory();
        value.listeners = this;
        value.name = factories;
        boolean enabled = false;
        if (factories != null && expected) {
            enabled = true;
        }
        value.lowLatency = enabled;
        return value;
    }

    public CodecAdapterFactory() {
    }

    /**
     * listeners supplies the callback thread on the default path and name the adapter's own
     * thread. The requested flags start at 0 or 4 and may gain 8.
     */
    @Override
    public AsyncCodecAdapter createCodec(CodecConfiguration codecParameters) throws IOException {
        MediaCodec codec = null;
        AsyncCodecAdapter adapter = null;
        try {
            BufferEnqueuer asyncCallback;
            String codecName = ((CodecInfo) codecParameters.codecInfo).name;
            Trace.beginSection("createCodec:" + codecName);
            codec = MediaCodec.createByCodecName(codecName);
            int asyncCryptoFlag;
            // The PlaybackListener callback and flag 4 are used only when lowLatency is set and
            // the platform is at API 36 or later. Otherwise the callback gets a thread from
            // listeners and the flag starts at 0.
            if (lowLatency && Build.VERSION.SDK_INT >= 36) {
                asyncCallback = new PlaybackListener(codec, (byte) 11);
                asyncCryptoFlag = 4;
            } else {
                asyncCallback = new MediaCodecAsyncAdapter(codec, (HandlerThread) ((HandlerThreadFactory) this.listeners).get());
                asyncCryptoFlag = 0;
            }
            adapter = new AsyncCodecAdapter(codec, (HandlerThread) ((HandlerThreadFactory) this.name).get(), asyncCallback, (CodecListener) codecParameters.codecListener);
            Trace.endSection();
            Surface surface = (Surface) codecParameters.surface;
            // With no output surface, a codec that supports detached surfaces and API 35 or later,
            // 8 is added. For example, the low-latency path on API 36 with no surface configures
            // with 4 | 8 = 12.
            if (surface == null && ((CodecInfo) codecParameters.codecInfo).detachedSurfaceSupported && Build.VERSION.SDK_INT >= 35) {
                asyncCryptoFlag |= 8;
            }
            adapter.configure((MediaFormat) codecParameters.mediaFormat, surface, (MediaCrypto) codecParameters.crypto, asyncCryptoFlag);
            return adapter;
        } catch (Exception e) {
            // Once the adapter exists it is released instead of the bare codec it was built
            // around. If creation failed earlier, only the codec is released, and then the
            // original exception is rethrown.
            if (adapter == null) {
                if (codec != null) {
                    codec.release();
                }
            } else {
                adapter.release();
            }
            throw e;
        }
    }

    public String getName() {
        return (String) this.name;
    }

    /**
     * Locks on name, so name must be non-null. The queue is created on the first add.
     */
    public void addListener(CompletionListener listener) {
        synchronized (this.name) {
            Queue<CompletionListener> list = (Queue<CompletionListener>) this.listeners;
            if (list == null) {
                list = new ArrayDeque<>();
                this.listeners = list;
            }
            list.add(listener);
        }
    }

    /**
     * Here lowLatency marks that a drain is in progress. The first caller sets it and delivers
     * results; a concurrent caller returns at once, and its listeners are picked up by the running
     * loop. With no queue yet, nothing is notified.
     */
    public void notifyListeners(TaskResult result) {
        CompletionListener listener;
        synchronized (this.name) {
            if ((Queue<CompletionListener>) this.listeners != null) {
                if (!this.lowLatency) {
                    this.lowLatency = true;
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        while (true) {
            synchronized (this.name) {
                // Each listener is taken under the lock but called outside it, so a listener may
                // add more listeners without deadlocking. The flag is cleared only when the queue
                // is found empty.
                listener = (CompletionListener) ((Queue<CompletionListener>) this.listeners).poll();
                if (listener == null) {
                    this.lowLatency = false;
                    return;
                }
            }
            listener.onComplete(result);
        }
    }
}
