/*
 * A lite message with four optional fields: count, primary, fallback and enabled. Each setter sets
 * its own presence bit in bitField0_: 1, 2, 4 or 8. The has* methods test those bits. The object
 * getters substitute NestedSettings' default instance for a null field. A static default instance
 * is created once and registered with LiteMessage. newBuilder and dynamicMethod derive builders,
 * new instances and the parser from it.
 */
package unnamed;

import java.util.Objects;

public final class SessionSettings extends LiteMessage {
    private static final SessionSettings DEFAULT_INSTANCE;
    private int bitField0_;
    private int count_;
    private NestedSettings primary_;
    private NestedSettings fallback_;
    private boolean enabled_;

    static {
        SessionSettings sessionSettings = new SessionSettings();
        DEFAULT_INSTANCE = sessionSettings;
        LiteMessage.registerDefaultInstance(SessionSettings.class, sessionSettings);
    }

    public static SessionSettingsBuilder newBuilder() {
        return (SessionSettingsBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public final void setCount(int count) {
        bitField0_ |= 1;
        this.count_ = count;
    }

    /**
     * No null check here. After setPrimary(null), bit 2 is set but getPrimary still returns the
     * default NestedSettings.
     */
    public final void setPrimary(NestedSettings primary) {
        this.primary_ = primary;
        bitField0_ |= 2;
    }

    public final void setFallback(NestedSettings fallback) {
        // Fails with NullPointerException before either the field or presence bit 4 changes.
        Objects.requireNonNull(fallback);
        this.fallback_ = fallback;
        bitField0_ |= 4;
    }

    public final void setEnabled(boolean enabled) {
        bitField0_ |= 8;
        this.enabled_ = enabled;
    }

    @Override // unnamed.LiteMessage
    public final Object dynamicMethod(int method) {
        // The request code is shifted down by one. Codes 3 to 7 return the schema descriptor, a
        // new instance, a builder, the default instance and the parser, in that order. Any other
        // code returns null.
        int ordinal = method - 1;
        if (ordinal != 2) {
            if (ordinal != 3) {
                if (ordinal != 4) {
                    if (ordinal != 5) {
                        if (ordinal != 6) {
                            return null;
                        }
                        return LiteMessage.parserFor(SessionSettings.class);
                    }
                    return DEFAULT_INSTANCE;
                }
                return new SessionSettingsBuilder(DEFAULT_INSTANCE);
            }
            return new SessionSettings();
        }
        // The schema descriptor is built around the default instance together with a five-entry
        // field array.
        Object[] fields = {"", "", "", "", ""};
        SessionSettings sessionSettings = DEFAULT_INSTANCE;
        return new MessageSchemaInfo(sessionSettings, "", fields);
    }

    public final boolean hasCount() {
        return (bitField0_ & 1) != 0;
    }

    public final int getCount() {
        return count_;
    }

    public final NestedSettings getPrimary() {
        NestedSettings primary = this.primary_;
        return primary == null ? NestedSettings.getDefaultInstance() : primary;
    }

    public final boolean hasFallback() {
        return (bitField0_ & 4) != 0;
    }

    public final NestedSettings getFallback() {
        NestedSettings fallback = this.fallback_;
        return fallback == null ? NestedSettings.getDefaultInstance() : fallback;
    }

    public final boolean hasEnabled() {
        return (bitField0_ & 8) != 0;
    }

    public final boolean getEnabled() {
        return enabled_;
    }
}
