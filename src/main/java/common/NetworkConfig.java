/*
 * Holds the one timeout that ApiClient uses for both connecting and socket reads.
 */
package common;

/** Network settings shared by the app's HTTP calls. */
public final class NetworkConfig {
    /** Connect and read timeout of a call to the server, in milliseconds. */
    public static final int TIMEOUT = 30000;

    private NetworkConfig() {
    }
}
