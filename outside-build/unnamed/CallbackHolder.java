/*
 * Wraps one Holder reference in a final field for later callbacks.
 */
package unnamed;

public final class CallbackHolder {
    public final Holder source;

    public CallbackHolder(Holder holder) {
        this.source = holder;
    }
}
