/*
 * Protobuf-lite builder for PlayerCode. Its two setters store a code and an auth code through
 * PlayerCode's assign methods and return the builder so calls can be chained.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import uk.co.dalreria.trilbytvplayer.PlayerCode;

/**
 * The builder of PlayerCode; its setters write the builder's own copy of the message.
 */
public final class CodeBuilder extends GeneratedMessageLite.Builder<PlayerCode, CodeBuilder> implements MessageLiteOrBuilder {

    public CodeBuilder(final PlayerCode defaultInstance) {
        super(defaultInstance);
    }

    public CodeBuilder setCode(String code) {
        // copyOnWrite must come before the assign so the write never reaches a message that was
        // already built.
        copyOnWrite();
        PlayerCode.assignCode(instance, code);
        return this;
    }

    public CodeBuilder setAuthCode(String authCode) {
        copyOnWrite();
        PlayerCode.assignAuthCode(instance, authCode);
        return this;
    }
}
