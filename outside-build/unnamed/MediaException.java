/*
 * Final subclass of MediaBaseException that passes its exception and int upward.
 */
package unnamed;

public final class MediaException extends MediaBaseException {
    public MediaException(Exception exc, int i) {
        super(exc, i);
    }
}
