/*
 * Combines the latest values of several sources into snapshots. One coroutine per source is
 * launched with the shared channel and countdown, results keep one slot per source that starts as
 * the marker fw1.b, and missing counts slots still holding it. Once no slot holds the marker,
 * every batch of received updates hands a copy to handler.handle. The loop ends only when
 * receiving from the channel fails, for example once it is closed.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

class ParallelAwaitLambda(
    private val deferreds: Array<CacheDirectoryProvider>,
    private val owner: ChannelCore,
    private val handler: SuspendBase,
    private val scope: FlowScope
): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val size = deferreds.size
        // With no sources nothing is launched and the handler is never called.
        if(size == 0) {
            return
        }

        val results = arrayOfNulls<Any>(size)
        results.fill(fw1.b, 0, size)
        val channel = Channel<IndexedValue<Any?>>(size)
        val remaining = AtomicInteger(size)
        for (i in 0 until size) {
            coroutineScope.launch(block = ParallelAwaitLambdaItem(deferreds, i, remaining, channel))
        }
        // seen keeps, per source, the round in which it was last taken, so comparing with the
        // current round avoids clearing the array each round.
        val seen = ByteArray(size)
        var missing = size
        var round: Byte = 0
        while(true) {
            round++
            var next = channel.receiveCatching().getOrNull() ?: break
            // Take what is already queued, but at most one update per source in each round
            while (true) {
                val previous = results[next.index]
                results[next.index] = next.value
                // missing drops once per source, on the first value that replaces the marker.
                if (previous === fw1.b) {
                    missing--
                }
                // The repeated source's value is already written before the inner loop stops.
                if(seen[next.index] == round) {
                    break
                }
                seen[next.index] = round
                next = channel.tryReceive().getOrNull() ?: break
            }
            // Hand on a snapshot once every source has produced a value
            if (missing == 0) {
                // values is sized by owner.providers.size, which must be at least the number of
                // sources or copyInto throws.
                val values = arrayOfNulls<CombinedValue>(owner.providers.size)
                @Suppress("UNCHECKED_CAST")
                results.copyInto(values as Array<Any?>)
                handler.handle(scope, values)
            }
        }
    }
}
