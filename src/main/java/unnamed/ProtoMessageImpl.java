package unnamed;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Adds no fields or behavior of its own; everything comes from ProtoBase.
 */
public final class ProtoMessageImpl extends ProtoBase implements ProtoOrBuilder {

    public ProtoMessageImpl(final GeneratedMessageLite builder) {
        super(builder);
    }
}
