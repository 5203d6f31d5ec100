/*
 * Holds one process-wide AtomicLong, starting at 42, shared by all callers.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public abstract class SequenceCounters {
    public static final AtomicLong nextId = new AtomicLong(42L);
}
