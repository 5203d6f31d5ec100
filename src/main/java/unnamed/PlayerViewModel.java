/*
 * Keeps player display state in LiveData fields that the UI observes. update copies one
 * MediaItemInfo snapshot into them, refresh posts a timestamp asking for a reload, and
 * setCurrentUrl records the stream being played. Every change goes through setValue, so these
 * methods must run on the main thread.
 */
package unnamed;

import kotlin.text.StringsKt;
import androidx.lifecycle.MutableLiveData;
import android.graphics.Color;
import android.util.Log;

import androidx.lifecycle.ViewModel;

import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.Json;

import java.util.Date;

/**
 * Holds the player info as observable fields. update sets each field only when its value differs, so
 * unchanged values are never set again.
 */
public final class PlayerViewModel extends ViewModel {
    public final MutableLiveData<String> text;
    public final MutableLiveData<String> name;
    public final MutableLiveData<Integer> topLeft;
    public final MutableLiveData<Integer> topRight;
    public final MutableLiveData<Integer> color;
    public final MutableLiveData<String> bottomLeftText;
    public final MutableLiveData<String> currentUrl;
    public final MutableLiveData<Integer> bottomLeft;
    public final MutableLiveData<String> bottomRightText;
    public final MutableLiveData<String> topRightText;
    public final MutableLiveData<AlertState> playlist;
    public final MutableLiveData<Integer> bottomRight;
    /**
     * A plain int copied from each item; it is not observable.
     */
    public int variant = 0;
    public final MutableLiveData<String> logo = new MutableLiveData<>();
    public final MutableLiveData<String> location = new MutableLiveData<>();
    public final MutableLiveData<Date> timestamp = new MutableLiveData<>();
    public final MutableLiveData<Float> rotation = new MutableLiveData<>(Float.valueOf(0.0f));
    public final MutableLiveData<String> topLeftText = new MutableLiveData<>();
    /** The player's account and balance, for the info dialog. */
    public final MutableLiveData<String> accountText = new MutableLiveData<>();
    public final MutableLiveData<String> balanceText = new MutableLiveData<>();
    /** The base address of stream paths. */
    public final MutableLiveData<String> basePath = new MutableLiveData<>();

    public PlayerViewModel() {
        Integer zero = 0;
        this.currentUrl = new MutableLiveData<>();
        this.playlist = new MutableLiveData<>();
        this.name = new MutableLiveData<>();
        this.text = new MutableLiveData<>();
        // -1 is the same white that update falls back to, so an item with no colour leaves this
        // value unchanged.
        this.color = new MutableLiveData<>(Integer.valueOf(-1));
        // The four corner values start at 0, so an item with all corners 0 sets none of them.
        this.topLeft = new MutableLiveData<>(zero);
        this.topRight = new MutableLiveData<>(zero);
        this.topRightText = new MutableLiveData<>();
        this.bottomLeft = new MutableLiveData<>(zero);
        this.bottomLeftText = new MutableLiveData<>();
        this.bottomRight = new MutableLiveData<>(zero);
        this.bottomRightText = new MutableLiveData<>();
    }

    /**
     * Null details clears both name and location to null.
     */
    public final void update(MediaItemInfo item, Date date) {
        float rotation = item.rotation;
        AlertState playlist = item.playlist;
        String topLeftText = item.topLeftText;
        int bottomRight = item.bottomRight;
        String bottomRightText = item.bottomRightText;
        int bottomLeft = item.bottomLeft;
        String bottomLeftText = item.bottomLeftText;
        int topRight = item.topRight;
        String topRightText = item.topRightText;
        int topLeft = item.topLeft;
        String logo = item.logo;
        String text = item.text;
        // Set on every call, unlike the other fields, so timestamp observers fire on each update.
        this.timestamp.setValue(date);
        this.variant = item.variant;
        MutableLiveData<String> nameValue = this.name;
        String currentName = nameValue.getValue();
        ItemDetails details = item.details;
        // The comparison is null-safe and case-sensitive, so a null name after a null name sets
        // nothing. Null details also clears account and balance, and resets colour to -1.
        if (!StringsKt.equals(currentName, details != null ? details.name : null, false)) {
            nameValue.setValue(details != null ? details.name : null);
        }
        MutableLiveData<String> textValue = this.text;
        if (!StringsKt.equals(textValue.getValue(), text, false)) {
            textValue.setValue(text);
        }
        MutableLiveData<String> logoValue = this.logo;
        if (!StringsKt.equals(logoValue.getValue(), logo, false)) {
            logoValue.setValue(logo);
        }
        // Account and balance are read from details, like name and location.
        if (!StringsKt.equals(this.accountText.getValue(), details != null ? details.account : null, false)) {
            this.accountText.setValue(details != null ? details.account : null);
        }
        if (!StringsKt.equals(this.balanceText.getValue(), details != null ? details.balance : null, false)) {
            this.balanceText.setValue(details != null ? details.balance : null);
        }
        if (!StringsKt.equals(this.basePath.getValue(), item.basePath, false)) {
            this.basePath.setValue(item.basePath);
        }
        MutableLiveData<String> locationValue = this.location;
        if (!StringsKt.equals(locationValue.getValue(), details != null ? details.location : null, false)) {
            locationValue.setValue(details != null ? details.location : null);
        }
        // Missing or unparsable colours fall back to white.
        int colorCode = -1;
        // Color.parseColor throws on unknown text. "#FF0000" gives 0xFFFF0000, while "nope" leaves
        // -1.
        if (details != null) {
            String colorText = details.color;
            if (colorText != null) {
                try {
                    colorCode = Color.parseColor(colorText);
                } catch (Exception ignored) {}
            }
        }
        MutableLiveData<Integer> colorValue = this.color;
        Integer currentColor = colorValue.getValue();
        // A null current value counts as different, so the first item always sets it.
        if (currentColor == null || colorCode != currentColor.intValue()) {
            colorValue.setValue(colorCode);
        }
        MutableLiveData<Integer> topLeftValue = this.topLeft;
        Integer currentTopLeft = topLeftValue.getValue();
        if (currentTopLeft == null || topLeft != currentTopLeft.intValue()) {
            topLeftValue.setValue(topLeft);
        }
        MutableLiveData<String> topRightTextValue = this.topRightText;
        if (!StringsKt.equals(topRightTextValue.getValue(), topRightText, false)) {
            topRightTextValue.setValue(topRightText);
        }
        MutableLiveData<Integer> topRightValue = this.topRight;
        Integer currentTopRight = topRightValue.getValue();
        if (currentTopRight == null || topRight != currentTopRight.intValue()) {
            topRightValue.setValue(topRight);
        }
        MutableLiveData<String> bottomLeftTextValue = this.bottomLeftText;
        if (!StringsKt.equals(bottomLeftTextValue.getValue(), bottomLeftText, false)) {
            bottomLeftTextValue.setValue(bottomLeftText);
        }
        MutableLiveData<Integer> bottomLeftValue = this.bottomLeft;
        Integer currentBottomLeft = bottomLeftValue.getValue();
        if (currentBottomLeft == null || bottomLeft != currentBottomLeft.intValue()) {
            bottomLeftValue.setValue(bottomLeft);
        }
        MutableLiveData<String> bottomRightTextValue = this.bottomRightText;
        if (!StringsKt.equals(bottomRightTextValue.getValue(), bottomRightText, false)) {
            bottomRightTextValue.setValue(bottomRightText);
        }
        MutableLiveData<Integer> bottomRightValue = this.bottomRight;
        Integer currentBottomRight = bottomRightValue.getValue();
        if (currentBottomRight == null || bottomRight != currentBottomRight.intValue()) {
            bottomRightValue.setValue(bottomRight);
        }
        MutableLiveData<String> topLeftTextValue = this.topLeftText;
        if (!StringsKt.equals(topLeftTextValue.getValue(), topLeftText, false)) {
            topLeftTextValue.setValue(topLeftText);
        }
        MutableLiveData<AlertState> playlistValue = this.playlist;
        String encoded;
        // The stored playlist is encoded with a nullable serializer. Equality is decided by
        // comparing JSON text, not object identity.
        if (playlistValue.getValue() != null) {
            Json codec = Json.Default;
            AlertState current = playlistValue.getValue();
            encoded = codec.encodeToString(BuiltinSerializersKt.getNullable(AlertState.Companion.serializer()), current);
        } else {
            // The empty string never equals any JSON output. While the stored playlist is null, a
            // null playlist encodes as null and is set again on every call.
            encoded = "";
        }
        Json codec = Json.Default;
        // Any new playlist whose encoding differs from the stored text replaces it.
        if (!codec.encodeToString(BuiltinSerializersKt.getNullable(AlertState.Companion.serializer()), playlist).equals(encoded)) {
            playlistValue.setValue(playlist);
        }
        MutableLiveData<Float> rotationValue = this.rotation;
        Float currentRotation = rotationValue.getValue();
        // Compared with !=, so a NaN rotation never equals itself and is set on every call.
        if (currentRotation == null || currentRotation.floatValue() != rotation) {
            rotationValue.setValue(rotation);
        }
    }

    /** Set each time the player info is to be read again from the store; PlayerActivity reads it. */
    public final MutableLiveData<Long> refreshRequest = new MutableLiveData<>();

    /**
     * Each call posts a new value, and LiveData notifies observers even when two calls land in the
     * same millisecond.
     */
    public final void refresh() {
        refreshRequest.setValue(System.currentTimeMillis());
    }

    public final void setCurrentUrl(String url) {
        MutableLiveData<String> current = this.currentUrl;
        // Null-safe: a null URL after a null URL neither logs nor sets.
        if (!StringsKt.equals(url, current.getValue(), false)) {
            Log.i("PlayerViewModel", "Playing: " + url);
            current.setValue(url);
        }
    }
}
