/*
 * A coroutine job that wraps a ChannelCore and forwards interception, value transformation,
 * awaiting, receiving and iteration to it. The job's completion drives the channel: success closes
 * it with a null cause, completion with a Throwable closes or cancels it with that cause, and
 * cancellation cancels both the channel and this coroutine. registerHandler installs at most one
 * close handler in a volatile slot of the channel, using compare-and-swap, and runs it at once if
 * the channel is already closed.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import sun.misc.Unsafe;

public final class DeferredCoroutine extends AbstractDeferred implements CompletableHandle, JobHandle {
    public final ChannelCore owner;

    public DeferredCoroutine(CoroutineContext coroutineContext, ChannelCore channelCore) {
        super(coroutineContext, true);
        this.owner = channelCore;
    }

    @Override
    public final Object intercept(Continuation continuation, Object obj) {
        return this.owner.intercept(continuation, obj);
    }

    @Override
    public final Object transform(Object obj) {
        return this.owner.transform(obj);
    }

    @Override
    public final void cancel(CancellationException cancellationException) {
        // Returns early when already cancelled, so a repeated cancel call has no effect.
        if (isCancelled()) {
            return;
        }
        // A null cause is replaced by a JobCancellationException carrying the default message and
        // this job.
        if (cancellationException == null) {
            cancellationException = new JobCancellationException(cancellationExceptionMessage(), null, this);
        }
        cancelInternal(cancellationException);
    }

    @Override
    public final void onCompletionInternal(Throwable th, boolean z) {
        // closeOrCancel returning false means the channel was already closed; the Throwable is
        // then reported to the context's handler only when the flag is false.
        if (!this.owner.closeOrCancel(th, false) && !z) {
            Checks.handleCoroutineException(context, th);
        }
    }

    @Override
    public final ChannelIterator iterator() {
        ChannelCore channelCore = this.owner;
        // getClass only makes a null owner fail here with NullPointerException.
        channelCore.getClass();
        return new ChannelIterator(channelCore);
    }

    @Override
    public final void onSuccess(Object obj) {
        this.owner.close(null);
    }

    public final void registerHandler(CompletionHandler completionHandler) {
        ChannelCore channelCore = this.owner;
        channelCore.getClass();
        long offset = ChannelCore.CLOSE_HANDLER_OFFSET;
        Unsafe unsafe;
        // Retries the null-to-handler swap while the slot is still empty; once another value is
        // seen the loop ends and that value is examined below.
        do {
            unsafe = UnsafeHolder.UNSAFE;
            if (unsafe.compareAndSwapObject(channelCore, ChannelCore.CLOSE_HANDLER_OFFSET, null, completionHandler)) {
                return;
            }
        } while (unsafe.getObjectVolatile(channelCore, offset) == null);
        Object objectVolatile;
        // When the slot holds the closed marker, this handler claims it by swapping in the invoked
        // marker and runs at once with the close cause; a lost swap re-reads the slot.
        while (true) {
            objectVolatile = UnsafeHolder.UNSAFE.getObjectVolatile(channelCore, offset);
            SegmentSymbol closedMarker = SegmentConstants.CLOSE_HANDLER_CLOSED;
            if (objectVolatile != closedMarker) {
                break;
            }
            SegmentSymbol invokedMarker = SegmentConstants.CLOSE_HANDLER_INVOKED;
            Unsafe unsafe1;
            do {
                unsafe1 = UnsafeHolder.UNSAFE;
                if (unsafe1.compareAndSwapObject(channelCore, ChannelCore.CLOSE_HANDLER_OFFSET, closedMarker, invokedMarker)) {
                    completionHandler.invoke(channelCore.closeCause());
                    return;
                }
            } while (unsafe1.getObjectVolatile(channelCore, offset) == closedMarker);
        }
        // Any other value means a handler is already present: either one that already ran, or one
        // still waiting.
        if (objectVolatile == SegmentConstants.CLOSE_HANDLER_INVOKED) {
            ErrorLogger.illegalState("Another handler was already registered and successfully invoked");
            return;
        }
        LogUtil.illegalStateWith(objectVolatile, "Another handler is already registered: ");
    }

    @Override
    public final Object awaitValue() {
        return this.owner.awaitValue();
    }

    @Override
    public final Object awaitInternal(ParallelAwaitLambda parallelAwaitLambda) {
        ChannelCore channelCore = this.owner;
        channelCore.getClass();
        return ChannelCore.receiveInternal(channelCore, parallelAwaitLambda);
    }

    @Override
    public final void cancelInternal(Throwable th) {
        // Callers must pass a CancellationException, or this cast throws ClassCastException.
        CancellationException cancellationException = (CancellationException) th;
        this.owner.closeOrCancel(cancellationException, true);
        cancelCoroutine(cancellationException);
    }
}
