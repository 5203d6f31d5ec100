/*
 * Pairs a string id with a playback state as a value object whose equality and hash use both
 * fields.
 */
package unnamed;

public final class IdAndState {
    public String id;
    public PlaybackState state;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IdAndState)) {
            return false;
        }
        IdAndState idAndState = (IdAndState) obj;
        return Objects2.areEqual(this.id, idAndState.id) && this.state == idAndState.state;
    }

    @Override
    public final int hashCode() {
        // Calls hashCode on both fields directly, so a null id or state throws
        // NullPointerException here.
        return this.state.hashCode() + (this.id.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "IdAndState(id=" + this.id + ", state=" + this.state + ")";
    }
}
