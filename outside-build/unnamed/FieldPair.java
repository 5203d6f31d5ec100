/*
 * Holder pairing a field entry with the callback kept as its presence field.
 */
package unnamed;

public final class FieldPair {
    public final FieldEntry field;
    public final Callback presenceField;

    public FieldPair(FieldEntry field, Callback presenceField) {
        this.field = field;
        this.presenceField = presenceField;
    }
}
