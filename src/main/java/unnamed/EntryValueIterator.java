/*
 * Iterator adapter that pulls items from a delegate and maps each through extractValue. By default
 * it treats items as Map.Entry and yields their values; remove goes straight to the delegate.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public abstract class EntryValueIterator<Entry, Type> implements Iterator<Type> {
    public final Iterator<Entry> delegate;

    public EntryValueIterator(Iterator<Entry> delegate) {
        // Fails at construction with NullPointerException on a null delegate.
        delegate.getClass();
        this.delegate = delegate;
    }

    /**
     * Subclasses may override this; the default throws ClassCastException for items that are not
     * Map.Entry.
     */
    public Type extractValue(Entry entry) {
        return (Type) ((Map.Entry) entry).getValue();
    }

    @Override
    public final boolean hasNext() {
        return this.delegate.hasNext();
    }

    @Override
    public final Type next() {
        return extractValue(this.delegate.next());
    }

    @Override
    public final void remove() {
        this.delegate.remove();
    }
}
