package unnamed;

import com.google.protobuf.GeneratedMessageLite;

import uk.co.dalreria.trilbytvplayer.PlayerInfo;

/**
 * The builder of PlayerInfo; its setters write the builder's own copy of the message.
 */
public final class InfoBuilder extends GeneratedMessageLite.Builder<PlayerInfo, InfoBuilder> {

    public InfoBuilder(final PlayerInfo defaultInstance) {
        super(defaultInstance);
    }

    public InfoBuilder setData(String data) {
        copyOnWrite();
        PlayerInfo.assignData(instance, data);
        return this;
    }

    public InfoBuilder setRefreshed(long refreshed) {
        copyOnWrite();
        PlayerInfo.assignRefreshed(instance, refreshed);
        return this;
    }
}
