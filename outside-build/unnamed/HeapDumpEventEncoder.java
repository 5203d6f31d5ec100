/*
 * Serializes a heap dump event by writing its trigger code and two boolean flags to the supplied
 * writer under fixed field names. The encoder holds no state, so the single shared INSTANCE serves
 * every call.
 */
package unnamed;

import java.io.IOException;

public final class HeapDumpEventEncoder implements Encoder {
    public static final FieldName TRIGGER_KEY = FieldName.of("trigger");
    public static final FieldName HEAP_DUMP_ENABLED_KEY = FieldName.of("isHeapDumpCollectionEnabled");
    public static final FieldName HEAP_DUMP_GENERATED_KEY = FieldName.of("wasHeapDumpGenerated");
    public static final HeapDumpEventEncoder INSTANCE = new HeapDumpEventEncoder();

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // Both arguments are cast unchecked, so a wrong type throws ClassCastException. The event
        // is read through HeapDumpData, which must also be its runtime type.
        HeapDumpEvent heapDumpEvent = (HeapDumpEvent) obj;
        DataWriter dataWriter = (DataWriter) obj2;
        dataWriter.writeInt(TRIGGER_KEY, ((HeapDumpData) heapDumpEvent).trigger);
        dataWriter.writeBoolean(HEAP_DUMP_ENABLED_KEY, ((HeapDumpData) heapDumpEvent).heapDumpEnabled);
        dataWriter.writeBoolean(HEAP_DUMP_GENERATED_KEY, ((HeapDumpData) heapDumpEvent).heapDumpGenerated);
    }
}
