package unnamed;

import android.graphics.Color;
import android.util.Log;

import java.util.Date;

/**
 * Holds observable per-track fields. update sets each field only when its value differs, so
 * unchanged values are never set again.
 */
public final class PlayerViewModel extends BaseViewModel {
    public final MutableObservableValue album;
    public final MutableObservableValue artist;
    public final MutableObservableValue badgeCount;
    public final MutableObservableValue bitrate;
    public final MutableObservableValue color;
    public final MutableObservableValue comment;
    public final MutableObservableValue currentUrl;
    public final MutableObservableValue discNumber;
    public final MutableObservableValue language;
    public final MutableObservableValue lyrics;
    public final MutableObservableValue metadata;
    public final MutableObservableValue rating;
    /**
     * Plain int, overwritten on every update without a change check.
     */
    public int index = 0;
    public final MutableObservableValue title = new MutableObservableValue();
    public final MutableObservableValue subtitle = new MutableObservableValue();
    public final MutableObservableValue timestamp = new MutableObservableValue();
    public final MutableObservableValue volume = new MutableObservableValue(Float.valueOf(0.0f));
    public final MutableObservableValue genre = new MutableObservableValue();

    public PlayerViewModel() {
        Integer zero = 0;
        this.currentUrl = new MutableObservableValue();
        this.metadata = new MutableObservableValue();
        this.artist = new MutableObservableValue();
        this.album = new MutableObservableValue();
        // Starts at -1, the same fallback that update uses.
        this.color = new MutableObservableValue(Integer.valueOf(-1));
        this.badgeCount = new MutableObservableValue(zero);
        this.bitrate = new MutableObservableValue(zero);
        this.lyrics = new MutableObservableValue();
        this.discNumber = new MutableObservableValue(zero);
        this.comment = new MutableObservableValue();
        this.rating = new MutableObservableValue(zero);
        this.language = new MutableObservableValue();
    }

    /**
     * Null details clears both artist and subtitle to null.
     */
    public final void update(MediaItemInfo item, Date date) {
        float volume = item.volume;
        TrackMetadata metadata = item.metadata;
        String genre = item.genre;
        int rating = item.rating;
        String language = item.language;
        int discNumber = item.discNumber;
        String comment = item.comment;
        int bitrate = item.bitrate;
        String lyrics = item.lyrics;
        int badgeCount = item.badgeCount;
        String title = item.title;
        String album = item.album;
        // Set on every call, even when the date is unchanged.
        this.timestamp.setValue(date);
        this.index = item.index;
        ObservableValue artistValue = this.artist;
        String currentArtist = (String) artistValue.getValue();
        ItemDetails details = item.details;
        if (!TextUtil.textEquals(currentArtist, details != null ? details.artist : null, false)) {
            artistValue.setValue(details != null ? details.artist : null);
        }
        ObservableValue albumValue = this.album;
        if (!TextUtil.textEquals((String) albumValue.getValue(), album, false)) {
            albumValue.setValue(album);
        }
        ObservableValue titleValue = this.title;
        if (!TextUtil.textEquals((String) titleValue.getValue(), title, false)) {
            titleValue.setValue(title);
        }
        ObservableValue subtitleValue = this.subtitle;
        if (!TextUtil.textEquals((String) subtitleValue.getValue(), details != null ? details.subtitle : null, false)) {
            subtitleValue.setValue(details != null ? details.subtitle : null);
        }
        // Missing or unparsable colours fall back to white.
        int colorCode = -1;
        if (details != null) {
            String colorText = details.color;
            if (colorText != null) {
                try {
                    // parseColor throws on text it cannot read. Catching it keeps the -1 fallback.
                    colorCode = Color.parseColor(colorText);
                } catch (Exception ignored) {}
            }
        }
        ObservableValue colorValue = this.color;
        Integer currentColor = (Integer) colorValue.getValue();
        // A null stored value always counts as a change, for this and the integer fields below.
        if (currentColor == null || colorCode != currentColor.intValue()) {
            colorValue.setValue(colorCode);
        }
        ObservableValue badgeCountValue = this.badgeCount;
        Integer currentBadgeCount = (Integer) badgeCountValue.getValue();
        if (currentBadgeCount == null || badgeCount != currentBadgeCount.intValue()) {
            badgeCountValue.setValue(badgeCount);
        }
        ObservableValue lyricsValue = this.lyrics;
        if (!TextUtil.textEquals((String) lyricsValue.getValue(), lyrics, false)) {
            lyricsValue.setValue(lyrics);
        }
        ObservableValue bitrateValue = this.bitrate;
        Integer currentBitrate = (Integer) bitrateValue.getValue();
        if (currentBitrate == null || bitrate != currentBitrate.intValue()) {
            bitrateValue.setValue(bitrate);
        }
        ObservableValue commentValue = this.comment;
        if (!TextUtil.textEquals((String) commentValue.getValue(), comment, false)) {
            commentValue.setValue(comment);
        }
        ObservableValue discNumberValue = this.discNumber;
        Integer currentDiscNumber = (Integer) discNumberValue.getValue();
        if (currentDiscNumber == null || discNumber != currentDiscNumber.intValue()) {
            discNumberValue.setValue(discNumber);
        }
        ObservableValue languageValue = this.language;
        if (!TextUtil.textEquals((String) languageValue.getValue(), language, false)) {
            languageValue.setValue(language);
        }
        ObservableValue ratingValue = this.rating;
        Integer currentRating = (Integer) ratingValue.getValue();
        if (currentRating == null || rating != currentRating.intValue()) {
            ratingValue.setValue(rating);
        }
        ObservableValue genreValue = this.genre;
        if (!TextUtil.textEquals((String) genreValue.getValue(), genre, false)) {
            genreValue.setValue(genre);
        }
        ObservableValue metadataValue = this.metadata;
        String encoded;
        // The stored metadata is encoded with a nullable serializer. Equality is decided by
        // comparing JSON text, not object identity.
        if (metadataValue.getValue() != null) {
            JsonCodec codec = JsonCodec.DEFAULT;
            Object current = metadataValue.getValue();
            encoded = codec.encodeToString((ValueSerializer) SerializerUtil.nullable(TrackMetadata.Companion.serializer()), current);
        } else {
            encoded = "";
        }
        JsonCodec codec = JsonCodec.DEFAULT;
        // Any new metadata whose encoding differs from the stored text replaces it.
        if (!codec.encodeToString((ValueSerializer) TrackMetadata.Companion.serializer(), metadata).equals(encoded)) {
            metadataValue.setValue(metadata);
        }
        ObservableValue volumeValue = this.volume;
        Float currentVolume = (Float) volumeValue.getValue();
        // Compared with !=, so a NaN volume never equals itself and is set on every call.
        if (currentVolume == null || currentVolume.floatValue() != volume) {
            volumeValue.setValue(volume);
        }
    }

    public final void setCurrentUrl(String url) {
        ObservableValue current = this.currentUrl;
        // Logs and sets only when the URL differs from the current one.
        if (!TextUtil.textEquals(url, (String) current.getValue(), false)) {
            Log.i("PlayerViewModel", "Playing: " + url);
            current.setValue(url);
        }
    }
}
