/*
 * Holds the int codes for content item types and server player actions as boxed Integer constants.
 * The two groups reuse values, so 1 is both FILE and RESET_PLAYER, and a code has meaning only
 * within its group.
 */
package common;

/**
 * Types of the legacy download items (item types of the content) and of the server's player
 * actions.
 */
public final class ActionType {
    public static final Integer FILE = 1;
    public static final Integer TITLE_SCREEN = 2;
    public static final Integer TWITTER = 4;
    public static final Integer SLIDESHOW = 5;
    public static final Integer TITLE_SLIDE = 6;
    public static final Integer TWITTER_FEED = 7;
    public static final Integer INSTAGRAM = 8;

    /** Player actions: forget the player's state and cache, or restart the app. */
    public static final Integer RESET_PLAYER = 1;
    public static final Integer RESTART_APP = 2;

    private ActionType() {
    }
}
