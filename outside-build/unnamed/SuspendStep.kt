/*
 * Runs six different suspendable bodies from one class, chosen by kind. Each body is a
 * hand-written state machine: it stores its resume point in label and keeps what it needs across a
 * suspension in arg and target. Whenever a callee suspends, it returns the suspended marker.
 * invoke builds a fresh frame through create, bound to the given continuation, and starts it with
 * the unit value. Later resumes arrive as invokeSuspend calls carrying the awaited callee's
 * result, which each body passes through ResultUtils.throwOnFailure before using. The bodies cover
 * a cached-state check with a locked update, a polling fetch-and-emit loop, session startup and
 * foreground handling, binding to and calling a service, and draining a channel while a shared
 * counter stays above zero.
 */
package unnamed

import android.os.IInterface
import android.util.Log
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLongFieldUpdater
import sun.misc.Unsafe

/**
 * One type serves both as the factory (through invoke) and as the running frame; frames made by
 * create start at label 0.
 */
class SuspendStep
: SuspendBase,
    SuspendFunction {

    // Resume point of the state machine. 0 means not started, and each body sets it just before a
    // call that may suspend, so the next invokeSuspend knows which result it is receiving. A value
    // a body does not expect ends in the 'resume before invoke' failure.
    var label: Byte = 0

    // Selects the body in invoke, create and invokeSuspend. Values 0 through 4 have their own
    // branches and any other value runs the channel-draining body; create only produces kinds 0 to
    // 5.
    val kind: Byte
    // First captured value. target is the second, and some bodies overwrite it to keep a collector
    // in the frame across a suspension (kind 1 and the channel body) or clear it once it is no
    // longer needed.
    val arg: Any?
    var target: Any? = null


    // Used for kinds that capture a single value (1 and 5); target starts null, and for kind 1
    // create fills it in.
    constructor(x: Any?, completion: CoroutineContinuation?, kind: Byte) : super(2, completion) {
        this.kind = kind
        arg = x
    }

    // Used for kinds 0, 2, 3 and 4, which capture two values.
    constructor(target: Any?, x: Any?, completion: CoroutineContinuation?, kind: Byte) : super(
        2,
        completion
    ) {
        this.kind = kind
        this.target = target
        arg = x
    }


    // Entry point. It casts the first argument to check its type, makes a new frame bound to the
    // continuation p2 and runs it from label 0. Only kind 1 keeps that argument, as its target
    // collector; the other kinds' create ignores it. A wrong argument type fails the cast before
    // anything runs.
    override fun invoke(p1: Any?, p2: Any?): Any? =
        when (kind.toInt()) {
            0 -> {
                val scope = p1 as ScopeHolder
                (create(p2 as CoroutineContinuation, scope) as SuspendStep).invokeSuspend(UnitValue.instance)
            }
            1 -> {
                val collector = p1 as ValueCollector
                (create(p2 as CoroutineContinuation, collector) as SuspendStep).invokeSuspend(UnitValue.instance)
            }
            2 -> {
                val scope = p1 as ScopeHolder
                (create(p2 as CoroutineContinuation, scope) as SuspendStep).invokeSuspend(UnitValue.instance)
            }
            3 -> {
                val scope = p1 as ScopeHolder
                (create(p2 as CoroutineContinuation, scope) as SuspendStep).invokeSuspend(UnitValue.instance)
            }
            4 -> {
                val scope = p1 as ScopeHolder
                (create(p2 as CoroutineContinuation, scope) as SuspendStep).invokeSuspend(UnitValue.instance)
            }
            else -> {
                val scope = p1 as ScopeHolder
                (create(p2 as CoroutineContinuation, scope) as SuspendStep).invokeSuspend(UnitValue.instance)
            }
        }


    // Copies the captured values into a new frame at label 0, casting each one to the type its
    // body uses, so a wrong capture fails here rather than mid-run. The value parameter is used
    // only for kind 1.
    override fun create(completion: CoroutineContinuation?, value: Any?): CoroutineContinuation =
        when (kind.toInt()) {
            0 -> SuspendStep(target as ProducerScope, arg as ProducerArgs, completion, 0)
            1 -> {
                val d = SuspendStep(arg as FlowScope, completion, 1)
                d.target = value
                d
            }
            2 -> SuspendStep(target as SessionCollector, arg as SessionStartArgs, completion, 2)
            3 -> SuspendStep(target as ServiceBinder, arg as ServiceConnection, completion, 3)
            4 -> SuspendStep(target as ForegroundUpdater, arg as SessionEvent, completion, 4)
            else -> SuspendStep(arg as CommandRunner, completion, 5)
        }

    // Runs the body for kind, starting or continuing from label. It returns the suspended marker
    // when a callee suspends, null after reporting an unexpected state, and otherwise the body's
    // final value.
    override fun invokeSuspend(result: Any?): Any? {
        val unit = UnitValue.instance
        val suspended = SuspensionState.COROUTINE_SUSPENDED

        when (kind.toInt()) {
            0 -> {
                val producerArgs = arg as ProducerArgs
                val producer = target as ProducerScope
                // Labels: 0 is the first run, 1 resumes from the loading-state lock, 2 resumes
                // from readAndInit and 3 resumes from the final lock. Labels 1 and 3 return the
                // lock's result unchanged.
                val state = label.toInt()
                if (state != 0) {
                    if (state == 1) {
                        ResultUtils.throwOnFailure(result)
                        return result
                    }
                    if (state != 2) {
                        if (state != 3) {
                            ErrorLogger.fail("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        ResultUtils.throwOnFailure(result)
                        return result
                    }
                    // Resumed after readAndInit, so execution continues to the locked update
                    // below.
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    // The path depends on the cached state at this moment. A loading state goes
                    // straight to the lock, an error state rethrows its stored exception, failed
                    // or idle states are re-read first, and any other state is reported as a
                    // failure.
                    val current = producer.cache.currentState()
                    if (current is LoadingState) {
                        val transform = producerArgs.transform
                        val callerContext = producerArgs.callerContext
                        label = 1
                        return producer.coordinator().lock(ProducerBlock(producer, callerContext, transform, null), this)
                    }
                    if (current !is FailedState && current !is IdleState) {
                        if (current is ErrorState) {
                            throw current.finalException
                        }
                        if (current is BugState) {
                            ErrorLogger.fail("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                        } else {
                            CastHelpers.noWhenBranchMatched()
                        }
                        return null
                    }
                    // The comparison is by identity: if the cached state is no longer the exact
                    // instance the caller passed, its read exception is thrown instead of
                    // re-reading.
                    if (current !== producerArgs.expectedState) {
                        throw (current as FailedState).readException
                    }
                    // The state is still the one the caller saw, so read it again first.
                    label = 2
                    if (producer.readAndInit(this) === suspended) {
                        return suspended
                    }
                }
                // Reached both when readAndInit finishes without suspending and when it resumes at
                // label 2. The update runs under the coordinator's lock with the caller's context
                // and transform.
                val transform = producerArgs.transform
                val callerContext = producerArgs.callerContext
                label = 3
                return producer.coordinator().lock(ProducerBlock(producer, callerContext, transform, null), this)
            }
            1 -> {
                val jobKey = JobKey.instance
                val poller = arg as FlowScope
                val context = poller.context
                val collector = target as ValueCollector
                // Labels map to the next step. 1 (fetch returned) goes to emitting the fetched
                // value, 2 (emit finished) goes back to fetching, and 3 (delay finished) goes back
                // to the job check.
                val state = label.toInt()
                var fetched: Any? = null
                var step: Int
                if (state != 0) {
                    if (state == 1) {
                        ResultUtils.throwOnFailure(result)
                        fetched = result
                        step = 2
                    } else if (state == 2) {
                        ResultUtils.throwOnFailure(result)
                        step = 1
                    } else {
                        if (state != 3) {
                            ErrorLogger.fail("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        ResultUtils.throwOnFailure(result)
                        step = 0
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    step = 0
                }
                // Step 0 checks the job, step 1 fetches, step 2 emits the fetched result.
                while (true) {
                    when (step) {
                        0 -> {
                            // A missing job in the context counts as active, so the loop also runs
                            // outside a job.
                            val job = context.get(jobKey) as SubscriberState?
                            if (job?.isActive() ?: true) {
                                step = 1
                                continue
                            }
                            return unit
                        }
                        1 -> {
                            val job = context.get(jobKey) as SubscriberState?
                            if (job?.isActive() ?: true) {
                                val request = poller.request
                                // Storing the collector in target before each suspending call
                                // keeps it in the frame across the suspension.
                                target = collector
                                label = 1
                                fetched = poller.fetch(request, this)
                                if (fetched === suspended) {
                                    return suspended
                                }
                                step = 2
                                continue
                            }
                        }
                        else -> {
                            // A null result skips emission and falls through to the keepPolling
                            // check below.
                            val fetchResult = fetched as FetchResult?
                            if (fetchResult != null) {
                                val text = fetchResult.text
                                val timestamp = fetchResult.timestamp
                                val description = fetchResult.description
                                val subtitle = fetchResult.subtitle
                                val title = fetchResult.title
                                // A result carrying only text, or only a timestamp, is dropped
                                // unless the matching flag allows it. For example, with title,
                                // subtitle, description and timestamp all null, text set and
                                // emitTextOnly false, nothing is emitted and the loop fetches
                                // again at once.
                                if (title == null && subtitle == null && description == null && timestamp == null && text != null && !poller.emitTextOnly
                                    || title == null && subtitle == null && description == null && text == null && timestamp != null && !poller.emitTimestampOnly) {
                                    step = 1
                                    continue
                                }
                                target = collector
                                label = 2
                                if (collector.emit(fetchResult, this) === suspended) {
                                    return suspended
                                }
                                // After an emission the loop fetches again without waiting. Only a
                                // null result, or an inactive job at the fetch step, reaches the
                                // delay.
                                step = 1
                                continue
                            }
                        }
                    }
                    // With keepPolling false, the body ends the first time the delay check is
                    // reached. Otherwise it runs PollDelayBlock in the poller's context and starts
                    // over at the job check.
                    if (!poller.keepPolling) {
                        break
                    }
                    target = collector
                    label = 3
                    if (CoroutineBuilders.withContext(context, PollDelayBlock(poller, null), this) === suspended) {
                        return suspended
                    }
                    step = 0
                }
                return unit
            }
            2 -> {
                val collector = target as SessionCollector
                val settings = collector.settings
                // Labels: 0 loads the registered subscribers, 1 resumes with them, and 2 resumes
                // after the settings update and skips straight to the enabled check.
                val state = label.toInt()
                if (state != 2) {
                    val subscribers: Any?
                    if (state == 1) {
                        ResultUtils.throwOnFailure(result)
                        subscribers = result
                    } else if (state == 0) {
                        ResultUtils.throwOnFailure(result)
                        val registry = SubscriberRegistry.instance
                        label = 1
                        subscribers = registry.registeredSubscribers(this)
                        if (subscribers === suspended) {
                            return suspended
                        }
                    } else {
                        ErrorLogger.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    val observers = (subscribers as Map<*, *>).values
                    // Each value is cast to SessionIdStore. Startup stops early when there are no
                    // subscribers or none has data collection enabled, so settings are updated
                    // only when at least one subscriber has it enabled.
                    if (observers.isEmpty() || observers.none { (it as SessionIdStore).subscriber.isDataCollectionEnabled() }) {
                        Log.d("FirebaseSessions", "No Sessions subscribers. Not listening to lifecycle events.")
                        return unit
                    }
                    label = 2
                    if (settings.updateSettings(this) === suspended) {
                        return suspended
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                }
                // A local override wins over the remote setting, and with neither set the feature
                // counts as enabled.
                val enabled = settings.localOverrides.sessionEnabled() ?: settings.remoteSettings.sessionEnabled() ?: true
                if (!enabled) {
                    Log.d("FirebaseSessions", "Sessions SDK disabled. Not listening to lifecycle events.")
                } else {
                    // A listener is added to backgroundListeners only on this enabled path; when
                    // disabled, nothing is registered.
                    val app = collector.app
                    val sg = LogUtil(17)
                    app.checkNotDeleted()
                    app.backgroundListeners.add(sg)
                }
                return unit
            }
            3 -> {
                // Labels: 0 starts binding, 1 resumes with the bound service, and 2 resumes with
                // the service call's result, which is returned unchanged.
                val state = label.toInt()
                if (state != 0 && state != 1) {
                    if (state == 2) {
                        ResultUtils.throwOnFailure(result)
                        return result
                    }
                    ErrorLogger.fail("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                if (state == 0) {
                    ResultUtils.throwOnFailure(result)
                }
                val service: IInterface
                // The label 1 failure check sits inside the try, so a bind that fails on resume is
                // logged as well as rethrown. Cancellations are rethrown without logging.
                try {
                    val bound: Any?
                    if (state == 1) {
                        ResultUtils.throwOnFailure(result)
                        bound = result
                    } else {
                        val binder = target as ServiceBinder
                        label = 1
                        bound = ServiceFetcher.awaitService(binder, this)
                        if (bound === suspended) return suspended
                    }
                    service = bound as IInterface
                } catch (e: Throwable) {
                    if (e !is CancellationException) {
                        TranscodeJob.get().error(LogTag.tag, "Unable to bind to service", e)
                    }
                    throw e
                }
                val connection = arg as ServiceConnection
                label = 2
                // Whatever callService returns, the suspended marker included, is passed straight
                // back.
                return ApiCompat.callService(service, connection, this)
            }
            4 -> {
                val event = arg as SessionEvent
                val updater = target as ForegroundUpdater
                // Labels: 0 runs the update, 1 resumes from it, and 2 resumes after the change
                // notification. On success, both 1 and 2 end with unit.
                val state = label.toInt()
                if (state != 0 && state != 1) {
                    if (state == 2) {
                        ResultUtils.throwOnFailure(result)
                        return unit
                    }
                    ErrorLogger.fail("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                if (state == 0) {
                    ResultUtils.throwOnFailure(result)
                }
                // Any Exception from starting or resuming the update, including a failed result at
                // label 1, is kept and leads to the fallback below. Other Throwables propagate.
                val failure: Exception = try {
                    if (state == 1) {
                        ResultUtils.throwOnFailure(result)
                        return unit
                    }
                    val dataStore = updater.dataStore
                    val op = UpdateAction(updater, null, 1)
                    label = 1
                    if (dataStore.updateData(op, this) === suspended) {
                        return suspended
                    }
                    return unit
                } catch (e: Exception) {
                    e
                }
                // The update failed, so fall back to a locally generated session.
                Log.d("FirebaseSessions", "App foregrounded, failed to update data. Message: " + failure.message)
                // Only an expired session is replaced; otherwise the failure is only logged.
                if (!updater.isSessionExpired(event)) {
                    return unit
                }
                val details = updater.sessionGenerator.generateNewSession(event.sessionDetails)
                // The order is fixed: sessionData is updated first, then the refresh is launched
                // on the repository's background context without being awaited, then the change is
                // reported in FALLBACK mode.
                updater.sessionData = SessionEvent.copy(event, details, null, null, 4)
                val repository = updater.sessionRepository
                CoroutineBuilders.launch(CoroutineJobs.scopeOf(repository.backgroundContext), null, null, SessionRefresher(repository, details, null), 3)
                val sessionId = details.sessionId
                label = 2
                if (updater.notifySessionChanged(sessionId, SessionFallbackMode.FALLBACK, this) !== suspended) {
                    return unit
                }
                return suspended
            }
            else -> {
                val runner = arg as CommandRunner
                // Labels: 0 is the first run, 1 resumes with a received value, and 2 resumes after
                // the collector handled it. Both resume paths set emitted to unit, which the body
                // returns once the counter reaches zero.
                val state = label.toInt()
                var emitted: Any? = null
                var collector: SuspendFunction? = null
                var received: Any? = null
                var step: Int
                if (state != 0) {
                    if (state != 1) {
                        if (state != 2) {
                            ErrorLogger.fail("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        ResultUtils.throwOnFailure(result)
                        emitted = unit
                        step = 2
                    } else {
                        collector = target as ChannelCollector
                        ResultUtils.throwOnFailure(result)
                        emitted = unit
                        received = result
                        step = 1
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    // The shared counter must be positive on entry; otherwise the failure is
                    // reported and null is returned.
                    if ((runner.activeCount as SessionSnapshotCounter).counter.get() <= 0) {
                        ErrorLogger.fail("Check failed.")
                        return null
                    }
                    step = 0
                }
                // Step 0 receives from the channel, step 1 hands the value on, step 2 counts down.
                outer@ while (true) {
                    when (step) {
                        0 -> {
                            // Each receive first checks that the runner's scope is still active.
                            JobHelpers.ensureActive((runner.scope as ScopeHolder).context())
                            collector = runner.collector as ChannelCollector
                            val channel = runner.channel as ChannelCore
                            // target and label are set before receiving, so a resume at label 1
                            // can recover the collector from target.
                            target = collector
                            label = 1
                            val receivers: AtomicLongFieldUpdater<ChannelCore> = ChannelCore.receiversUpdater
                            val unsafe: Unsafe = UnsafeHolder.unsafe
                            val offset = ChannelCore.receiveSegmentOffset
                            // The receive segment is read with a volatile Unsafe load at the
                            // channel's field offset; it is the starting point for locating each
                            // claimed cell.
                            var segment = unsafe.getObjectVolatile(channel, offset) as SegmentNode
                            while (!channel.isClosedForReceive()) {
                                // Each attempt claims the next receive index, and its segment and
                                // cell follow from segmentSize. For example, if segmentSize were
                                // 32, index 70 would give segment 2, cell 6. If no segment is
                                // found, that claim is abandoned and the next index is tried.
                                val index = receivers.getAndIncrement(channel)
                                val size = SegmentConstants.segmentSize
                                val segmentId = index / size
                                val cell = (index % size).toInt()
                                if (segment.id != segmentId) {
                                    val found = channel.findSegmentReceive(segmentId, segment) ?: continue
                                    segment = found
                                }
                                // The first try passes no waiter, so a plain suspend result is not
                                // expected here and ends in the 'unexpected' failure below. A
                                // failed cell moves on to the next index, and earlier segments are
                                // cleaned when the index is below the senders count.
                                received = channel.updateCellReceive(segment, cell, index, null)
                                val suspendMarker = SegmentConstants.cellSuspend
                                if (received !== suspendMarker) {
                                    val failedMarker = SegmentConstants.cellFailed
                                    if (received === failedMarker) {
                                        if (index < channel.sendersCount()) {
                                            segment.cleanPrev()
                                        }
                                        continue
                                    }
                                    emitted = unit
                                    if (received === SegmentConstants.cellSuspendNoWaiter) {
                                        // No value yet: park on a cancellable continuation until one arrives.
                                        val undelivered = channel.onUndeliveredElement
                                        // The waiter wraps this frame's intercepted continuation,
                                        // so a value delivered later resumes this body at label 1.
                                        val waiter = RuntimeHelpers.cancellableContinuation(ContinuationHelpers.intercepted(this))
                                        try {
                                            // The same cell is retried with the waiter. A suspend
                                            // result registers cancellation cleanup for that cell,
                                            // a failure starts a fresh claim loop, and a value
                                            // resumes the waiter at once.
                                            val next = channel.updateCellReceive(segment, cell, index, waiter)
                                            if (next === suspendMarker) {
                                                waiter.invokeOnCancellation(segment, cell)
                                            } else if (next === failedMarker) {
                                                if (index < channel.sendersCount()) {
                                                    segment.cleanPrev()
                                                }
                                                // This loop claims new indices with the same waiter
                                                // until it parks, gets a value, or finds the channel
                                                // closed; in the closed case the waiter is resumed
                                                // with the receive exception.
                                                var retrySegment = UnsafeHolder.unsafe.getObjectVolatile(channel, offset) as SegmentNode
                                                while (true) {
                                                    if (channel.isClosedForReceive()) {
                                                        val e = channel.receiveException()
                                                        waiter.resumeWith(FailureResult(e))
                                                        break
                                                    }
                                                    val retryIndex = receivers.getAndIncrement(channel)
                                                    val retrySize = SegmentConstants.segmentSize
                                                    val retryId = retryIndex / retrySize
                                                    val retryCell = (retryIndex % retrySize).toInt()
                                                    val current: SegmentNode
                                                    if (retrySegment.id != retryId) {
                                                        current = channel.findSegmentReceive(retryId, retrySegment) ?: continue
                                                    } else {
                                                        current = retrySegment
                                                    }
                                                    val value = channel.updateCellReceive(current, retryCell, retryIndex, waiter)
                                                    if (value === SegmentConstants.cellSuspend) {
                                                        waiter.invokeOnCancellation(current, retryCell)
                                                        break
                                                    }
                                                    if (value === SegmentConstants.cellFailed) {
                                                        if (retryIndex < channel.sendersCount()) {
                                                            current.cleanPrev()
                                                        }
                                                        retrySegment = current
                                                        continue
                                                    }
                                                    if (value === SegmentConstants.cellSuspendNoWaiter) {
                                                        throw IllegalStateException("unexpected")
                                                    }
                                                    current.cleanPrev()
                                                    val onCancel: CancellationCallback?
                                                    if (undelivered != null) {
                                                        onCancel = CancellationCallback(
                                                            3, channel, ChannelCore::class.java,
                                                            "onCancellationImplDoNotCall",
                                                            "onCancellationImplDoNotCall(Ljava/lang/Throwable;Ljava/lang/Object;Lkotlin/coroutines/CoroutineContext;)V",
                                                            0, 0
                                                        )
                                                    } else {
                                                        onCancel = null
                                                    }
                                                    waiter.resume(value, onCancel)
                                                    break
                                                }
                                            } else {
                                                segment.cleanPrev()
                                                val onCancel: CancellationCallback?
                                                if (undelivered != null) {
                                                    onCancel = CancellationCallback(
                                                        3, channel, ChannelCore::class.java,
                                                        "onCancellationImplDoNotCall",
                                                        "onCancellationImplDoNotCall(Ljava/lang/Throwable;Ljava/lang/Object;Lkotlin/coroutines/CoroutineContext;)V",
                                                        0, 0
                                                    )
                                                } else {
                                                    onCancel = null
                                                }
                                                waiter.resume(next, onCancel)
                                            }
                                        } catch (e: Throwable) {
                                            waiter.releaseClaimedReusable()
                                            throw e
                                        }
                                        // The waiter's result is compared against the suspended
                                        // marker just below; a value goes straight on to step 1.
                                        received = waiter.getResult()
                                    } else {
                                        segment.cleanPrev()
                                    }
                                    if (received === suspended) {
                                        return suspended
                                    }
                                    step = 1
                                    continue@outer
                                }
                                ErrorLogger.fail("unexpected")
                                return null
                            }
                            // Once the channel is closed for receive, the loop ends by throwing
                            // the channel's receive exception.
                            throw channel.receiveException()
                        }
                        1 -> {
                            // The collector is taken from the local variable, and target is
                            // cleared so the frame no longer holds it during the call.
                            target = null
                            label = 2
                            if (collector!!.invoke(received, this) === suspended) {
                                return suspended
                            }
                            step = 2
                        }
                        else -> {
                            // Each handled value decrements the shared counter, and the body
                            // returns only on the decrement that reaches zero. For example,
                            // starting at 2 with no other decrements, two values are received and
                            // handed on before returning.
                            val remaining = (runner.activeCount as SessionSnapshotCounter).counter.decrementAndGet()
                            if (remaining == 0) {
                                return emitted
                            }
                            step = 0
                        }
                    }
                }
            }
        }
    }
}
