/*
 * Mutable holder for a value with an int state and a timestamp.
 */
package unnamed;

public final class TimedValue {
    public int state;
    public long timestamp;
    public Object value;
}
