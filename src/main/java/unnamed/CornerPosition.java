/*
 * Five corner positions, each carrying a byte id from 0 for NONE to 4.
 */
package unnamed;

public enum CornerPosition {
    NONE(0),
    TOP_LEFT(1),
    TOP_RIGHT(2),
    BOTTOM_LEFT(3),
    BOTTOM_RIGHT(4);

    public final byte id;

    CornerPosition(int value) {
        id = (byte) value;
    }
}
