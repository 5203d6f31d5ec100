/*
 * Growable int buffer: data holds the elements and count the used prefix, which build copies out.
 */
package unnamed;

import java.util.Arrays;

public final class IntList extends PrimitiveArrayBuilder {
    public int[] data;
    public int count;

    @Override
    public final Object build() {
        return new IntArrayHolder(Arrays.copyOf(this.data, this.count));
    }

    /**
     * Grows to at least double the current length. A length of 8 asked for 10 becomes 16; asked
     * for 20 it becomes 20.
     */
    @Override
    public final void ensureCapacity(int minCapacity) {
        int[] current = this.data;
        if (current.length < minCapacity) {
            int newLength = current.length * 2;
            if (minCapacity < newLength) {
                minCapacity = newLength;
            }
            this.data = Arrays.copyOf(current, minCapacity);
        }
    }

    @Override
    public final int getSize() {
        return this.count;
    }
}
