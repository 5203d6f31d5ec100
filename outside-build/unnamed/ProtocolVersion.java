/*
 * Immutable protocol name plus version, with constants for common HTTP, SPDY and QUIC versions.
 * equals, hashCode and toString all use the same three fields, so two values built from the same
 * arguments are interchangeable.
 */
package unnamed;

public final class ProtocolVersion {
    public final String name;
    public final byte major;
    /**
     * Records only whether the minor number was nonzero, so versions 1.1 and 1.2 compare equal and
     * both print as 1.1.
     */
    public final boolean minor;
    public static final ProtocolVersion HTTP_1_0 = new ProtocolVersion(1, 0, "HTTP");
    public static final ProtocolVersion HTTP_1_1 = new ProtocolVersion(1, 1, "HTTP");
    public static final ProtocolVersion HTTP_2 = new ProtocolVersion(2, 0, "HTTP");
    public static final ProtocolVersion HTTP_3 = new ProtocolVersion(3, 0, "HTTP");
    public static final ProtocolVersion SPDY_3 = new ProtocolVersion(3, 0, "SPDY");
    public static final ProtocolVersion QUIC_1_0 = new ProtocolVersion(1, 0, "QUIC");

    public ProtocolVersion(int major, int minor, String name) {
        this.name = name;
        // Narrowed to a byte, so a major above 127 wraps: 256 becomes 0.
        this.major = (byte) major;
        this.minor = minor != 0;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProtocolVersion)) {
            return false;
        }
        ProtocolVersion protocolVersion = (ProtocolVersion) other;
        return this.name.equals(protocolVersion.name) && this.major == protocolVersion.major && this.minor == protocolVersion.minor;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.name.hashCode();
        return Integer.hashCode(this.minor ? 1 : 0) + HashHelper.combine(this.major, hashCode * 31, 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder(this.name);
        builder.append('/');
        builder.append((int) this.major);
        builder.append('.');
        // For example, HTTP_1_1 prints HTTP/1.1 and HTTP_2 prints HTTP/2.0.
        builder.append(this.minor ? 1 : 0);
        return builder.toString();
    }
}
