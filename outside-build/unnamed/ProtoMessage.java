/*
 * Adds no state; its constructor only forwards its one argument to ProtoBase.
 */
package unnamed;

public final class ProtoMessage extends ProtoBase implements ProtoMessageOrBuilder {
   public ProtoMessage(com.google.protobuf.j0 defaultInstance) {
      super(defaultInstance);
   }
}
