package unnamed;

import kotlin.text.StringsKt;
import androidx.lifecycle.MutableLiveData;
import android.graphics.Color;
import android.util.Log;

import androidx.lifecycle.ViewModel;

import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.Json;

import java.util.Date;

/**
 * Holds observable per-track fields. update sets each field only when its value differs, so
 * unchanged values are never set again.
 */
public final class PlayerViewModel extends ViewModel {
    public final MutableLiveData<String> album;
    public final MutableLiveData<String> artist;
    public final MutableLiveData<Integer> badgeCount;
    public final MutableLiveData<Integer> bitrate;
    public final MutableLiveData<Integer> color;
    public final MutableLiveData<String> comment;
    public final MutableLiveData<String> currentUrl;
    public final MutableLiveData<Integer> discNumber;
    public final MutableLiveData<String> language;
    public final MutableLiveData<String> lyrics;
    public final MutableLiveData<AlertState> metadata;
    public final MutableLiveData<Integer> rating;
    /**
     * Plain int, overwritten on every update without a change check.
     */
    public int index = 0;
    public final MutableLiveData<String> title = new MutableLiveData<>();
    public final MutableLiveData<String> subtitle = new MutableLiveData<>();
    public final MutableLiveData<Date> timestamp = new MutableLiveData<>();
    public final MutableLiveData<Float> volume = new MutableLiveData<>(Float.valueOf(0.0f));
    public final MutableLiveData<String> genre = new MutableLiveData<>();
    /** The player's account and balance, for the info dialog. */
    public final MutableLiveData<String> walletText = new MutableLiveData<>();
    public final MutableLiveData<String> balanceText = new MutableLiveData<>();
    /** The base address of stream paths. */
    public final MutableLiveData<String> basePath = new MutableLiveData<>();

    public PlayerViewModel() {
        Integer zero = 0;
        this.currentUrl = new MutableLiveData<>();
        this.metadata = new MutableLiveData<>();
        this.artist = new MutableLiveData<>();
        this.album = new MutableLiveData<>();
        // Starts at -1, the same fallback that update uses.
        this.color = new MutableLiveData<>(Integer.valueOf(-1));
        this.badgeCount = new MutableLiveData<>(zero);
        this.bitrate = new MutableLiveData<>(zero);
        this.lyrics = new MutableLiveData<>();
        this.discNumber = new MutableLiveData<>(zero);
        this.comment = new MutableLiveData<>();
        this.rating = new MutableLiveData<>(zero);
        this.language = new MutableLiveData<>();
    }

    /**
     * Null details clears both artist and subtitle to null.
     */
    public final void update(MediaItemInfo item, Date date) {
        float volume = item.volume;
        AlertState metadata = item.metadata;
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
        MutableLiveData artistValue = this.artist;
        String currentArtist = (String) artistValue.getValue();
        ItemDetails details = item.details;
        if (!StringsKt.equals(currentArtist, details != null ? details.artist : null, false)) {
            artistValue.setValue(details != null ? details.artist : null);
        }
        MutableLiveData albumValue = this.album;
        if (!StringsKt.equals((String) albumValue.getValue(), album, false)) {
            albumValue.setValue(album);
        }
        MutableLiveData titleValue = this.title;
        if (!StringsKt.equals((String) titleValue.getValue(), title, false)) {
            titleValue.setValue(title);
        }
        if (!StringsKt.equals(this.walletText.getValue(), details != null ? details.account : null, false)) {
            this.walletText.setValue(details != null ? details.account : null);
        }
        if (!StringsKt.equals(this.balanceText.getValue(), details != null ? details.balance : null, false)) {
            this.balanceText.setValue(details != null ? details.balance : null);
        }
        if (!StringsKt.equals(this.basePath.getValue(), item.basePath, false)) {
            this.basePath.setValue(item.basePath);
        }
        MutableLiveData subtitleValue = this.subtitle;
        if (!StringsKt.equals((String) subtitleValue.getValue(), details != null ? details.subtitle : null, false)) {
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
        MutableLiveData colorValue = this.color;
        Integer currentColor = (Integer) colorValue.getValue();
        // A null stored value always counts as a change, for this and the integer fields below.
        if (currentColor == null || colorCode != currentColor.intValue()) {
            colorValue.setValue(colorCode);
        }
        MutableLiveData badgeCountValue = this.badgeCount;
        Integer currentBadgeCount = (Integer) badgeCountValue.getValue();
        if (currentBadgeCount == null || badgeCount != currentBadgeCount.intValue()) {
            badgeCountValue.setValue(badgeCount);
        }
        MutableLiveData lyricsValue = this.lyrics;
        if (!StringsKt.equals((String) lyricsValue.getValue(), lyrics, false)) {
            lyricsValue.setValue(lyrics);
        }
        MutableLiveData bitrateValue = this.bitrate;
        Integer currentBitrate = (Integer) bitrateValue.getValue();
        if (currentBitrate == null || bitrate != currentBitrate.intValue()) {
            bitrateValue.setValue(bitrate);
        }
        MutableLiveData commentValue = this.comment;
        if (!StringsKt.equals((String) commentValue.getValue(), comment, false)) {
            commentValue.setValue(comment);
        }
        MutableLiveData discNumberValue = this.discNumber;
        Integer currentDiscNumber = (Integer) discNumberValue.getValue();
        if (currentDiscNumber == null || discNumber != currentDiscNumber.intValue()) {
            discNumberValue.setValue(discNumber);
        }
        MutableLiveData languageValue = this.language;
        if (!StringsKt.equals((String) languageValue.getValue(), language, false)) {
            languageValue.setValue(language);
        }
        MutableLiveData ratingValue = this.rating;
        Integer currentRating = (Integer) ratingValue.getValue();
        if (currentRating == null || rating != currentRating.intValue()) {
            ratingValue.setValue(rating);
        }
        MutableLiveData genreValue = this.genre;
        if (!StringsKt.equals((String) genreValue.getValue(), genre, false)) {
            genreValue.setValue(genre);
        }
        MutableLiveData metadataValue = this.metadata;
        String encoded;
        // The stored metadata is encoded with a nullable serializer. Equality is decided by
        // comparing JSON text, not object identity.
        if (metadataValue.getValue() != null) {
            Json codec = Json.Default;
            Object current = metadataValue.getValue();
            encoded = codec.encodeToString((SerializationStrategy) BuiltinSerializersKt.getNullable(AlertState.Companion.serializer()), current);
        } else {
            encoded = "";
        }
        Json codec = Json.Default;
        // Any new metadata whose encoding differs from the stored text replaces it.
        if (!codec.encodeToString((SerializationStrategy) BuiltinSerializersKt.getNullable(AlertState.Companion.serializer()), metadata).equals(encoded)) {
            metadataValue.setValue(metadata);
        }
        MutableLiveData volumeValue = this.volume;
        Float currentVolume = (Float) volumeValue.getValue();
        // Compared with !=, so a NaN volume never equals itself and is set on every call.
        if (currentVolume == null || currentVolume.floatValue() != volume) {
            volumeValue.setValue(volume);
        }
    }

    /** Set each time the player info is to be read again from the store; PlayerActivity reads it. */
    public final MutableLiveData<Long> refreshRequest = new MutableLiveData<>();

    public final void refresh() {
        refreshRequest.setValue(System.currentTimeMillis());
    }

    public final void setCurrentUrl(String url) {
        MutableLiveData current = this.currentUrl;
        // Logs and sets only when the URL differs from the current one.
        if (!StringsKt.equals(url, (String) current.getValue(), false)) {
            Log.i("PlayerViewModel", "Playing: " + url);
            current.setValue(url);
        }
    }
}
