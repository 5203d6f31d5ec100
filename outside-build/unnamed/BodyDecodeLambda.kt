/*
 * A suspend function over an output channel; invoking it casts the stored input to
 * CacheDirectoryProvider and passes everything to repository.bindValues.
 */
package unnamed

import kotlinx.serialization.SerializationStrategy
import java.nio.charset.Charset

class BodyDecodeLambda(
    private val repository: ItemProvider,
    private val input: Any,
    private val serializer: SerializationStrategy<*>,
    private val charset: Charset): suspend (OutputChannel) -> Unit {

    override suspend fun invoke(target: OutputChannel) {
        repository.bindValues(input as CacheDirectoryProvider, serializer, charset, target)
    }
}
