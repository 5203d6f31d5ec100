/*
 * Holder pairing a file name with its bytes; the array is stored as given.
 */
package unnamed;

public final class NamedPayload {

    public final String name;
    public final byte[] bytes;

    public NamedPayload(String fileName, byte[] data) {
        name = fileName;
        bytes = data;
    }
}
