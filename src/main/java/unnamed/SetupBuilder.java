/*
 * Builds a PlayerSetup with the skip flag set, changing only the builder's own message.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;

import uk.co.dalreria.trilbytvplayer.PlayerSetup;

/**
 * The builder of PlayerSetup; setSkip marks the setup as skipped in the builder's own copy.
 */
public final class SetupBuilder extends GeneratedMessageLite.Builder<PlayerSetup, SetupBuilder> {

    public SetupBuilder(final PlayerSetup defaultInstance) {
        super(defaultInstance);
    }

    public SetupBuilder setSkip() {
        // copyOnWrite gives the builder a private copy first, so the default instance and messages
        // built earlier keep their flags.
        copyOnWrite();
        PlayerSetup.enableSkip(instance);
        return this;
    }
}
