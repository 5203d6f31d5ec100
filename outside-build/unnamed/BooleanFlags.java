/*
 * Immutable value holding three boolean flags copied from a builder, with value equality and a
 * hash that packs the flags into a small integer; DEFAULT is built once, at class load, from a
 * fresh builder's settings.
 */
package unnamed;

public final class BooleanFlags {
    public static final BooleanFlags DEFAULT;
    public final boolean enabled;
    public final boolean visible;
    public final boolean compact;

    public BooleanFlags(BooleanFlagsBuilder builder) {
        super();
        enabled = builder.enabled;
        visible = builder.visible;
        compact = builder.compact;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        else if (o != null && BooleanFlags.class == o.getClass()) {
            BooleanFlags c = (BooleanFlags) o;
            return enabled == c.enabled && visible == c.visible && compact == c.compact;
        }
        else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        int enabledBit;
        int visibleBit;
        int compactBit;
        enabledBit = 0;
        visibleBit = 0;
        compactBit = 0;
        if (enabled) {
            enabledBit = 1;
        }

        if (visible) {
            visibleBit = 1;
        }

        if (compact) {
            compactBit = 1;
        }

        // Each flag takes its own bit, so the result is in 0..7 and distinct flag combinations
        // never collide; for example enabled=true, visible=false, compact=true gives 4 + 0 + 1 =
        // 5.
        return (enabledBit << 2) + (visibleBit << 1) + compactBit;
    }

    static {
        DEFAULT = new BooleanFlagsBuilder().build();
    }
}
