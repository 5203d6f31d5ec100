/*
 * Holds a mutable width and height, with flags marking them locked and set.
 */
package unnamed;

public final class Dimensions {
    public int width;
    public int height;
    public boolean isLocked;
    public boolean isSet;
}
