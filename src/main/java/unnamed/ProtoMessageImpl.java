package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import uk.co.dalreria.trilbytvplayer.PlayerCode;

/**
 * The builder of PlayerCode; its setters write the builder's own copy of the message.
 */
public final class ProtoMessageImpl extends GeneratedMessageLite.Builder<PlayerCode, ProtoMessageImpl> implements MessageLiteOrBuilder {

    public ProtoMessageImpl(final GeneratedMessageLite builder) {
        super((PlayerCode) builder);
    }

    public ProtoMessageImpl setCode(String code) {
        copyOnWrite();
        PlayerCode.assignCode(instance, code);
        return this;
    }

    public ProtoMessageImpl setAuthCode(String authCode) {
        copyOnWrite();
        PlayerCode.assignAuthCode(instance, authCode);
        return this;
    }
}
