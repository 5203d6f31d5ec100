/*
 * Holds a two-argument function reference named readIfAbsent, bound to this instance and the given
 * descriptor, plus an isReading flag.
 */
package unnamed;

public final class ReadCache {
    public final FunctionReference readerDelegate;
    public boolean isReading;

    public ReadCache(SerialDescriptor serialDescriptor) {
        this.readerDelegate = new FunctionReference(serialDescriptor, new ReferenceInfo(2, this, ReadCache.class, "readIfAbsent", "readIfAbsent(Lkotlinx/serialization/descriptors/SerialDescriptor;I)Z", 0));
    }
}
