/*
 * Detects playback stalls by recording the player's period, window, ad group and content position,
 * then checking again after a delay posted to the owner's handler as message 2. Each call to
 * checkPosition does one of four things. If playback has stopped, it cancels the check. If the
 * snapshot is unchanged but the interval has not passed, it does nothing. If the snapshot has
 * stayed the same for at least intervalMs, it reports an error through the owner's controller.
 * Otherwise it records a new snapshot and posts the next check. The pending flag and the last*
 * fields carry state between calls.
 */
package unnamed;

import android.os.SystemClock;

import java.util.Objects;

public final class PlaybackPositionTracker {
    public final int intervalMs;
    /**
     * Set only when a new snapshot is recorded, so the stall timer counts from the first unchanged
     * snapshot.
     */
    public long lastCheckRealtimeMs;
    public int lastWindowIndex;
    public boolean pending;
    public final PlaybackWatchdog owner;
    public Object lastPeriodUid;
    public int lastAdGroupIndex;
    public long lastPositionMs;

    public PlaybackPositionTracker(PlaybackWatchdog owner, int intervalMs) {
        this.owner = owner;
        this.intervalMs = intervalMs;
    }

    public final void checkPosition() {
        PlaybackWatchdog owner = this.owner;
        MessageHandler handler = owner.handler;
        PlaybackSource player = owner.player;
        if (!player.isPlaying()) {
            if (this.pending) {
                handler.removeMessages(2);
            }
            this.pending = false;
            return;
        }
        MediaTimeline timeline = player.getTimeline();
        // An empty timeline gives a null uid, and Objects.equals later treats two nulls as the
        // same period.
        Object periodUid = timeline.isEmpty() ? null : timeline.getUidOfPeriod(player.getCurrentPeriodIndex());
        int windowIndex = player.getCurrentWindowIndex();
        int adGroupIndex = player.getCurrentAdGroupIndex();
        long positionMs = player.getContentPosition();
        // With a known period and window index -1, the position is shifted by the period's offset
        // in its window, converted from microseconds. For example, 3000 ms minus 1,000,000 µs
        // gives 2000 ms.
        if (periodUid != null && windowIndex == -1) {
            positionMs -= MathUtil.usToMs(timeline.getPeriodByUid(periodUid, owner.period).positionInWindowUs);
        }
        owner.clock.getClass();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Position unchanged since the last check: report a stall once the interval has passed.
        if (this.pending && Objects.equals(periodUid, this.lastPeriodUid) && windowIndex == this.lastWindowIndex && adGroupIndex == this.lastAdGroupIndex && positionMs == this.lastPositionMs) {
            // Example: with intervalMs 1000, a snapshot at 5000 ms and a check at 6000 ms, 6000 -
            // 5000 >= 1000 reports error code 1003. When a stall is reported, pending stays true
            // and nothing new is scheduled.
            if (elapsedRealtime - this.lastCheckRealtimeMs >= this.intervalMs) {
                PlaybackController controller = owner.controller;
                StallDetails details = new StallDetails(2, this.intervalMs);
                controller.errorListener.onPlaybackError(new PlaybackError(2, details, 1003));
            }
            return;
        }
        // Position moved: remember it and schedule the next check.
        this.pending = true;
        this.lastCheckRealtimeMs = elapsedRealtime;
        this.lastPeriodUid = periodUid;
        this.lastWindowIndex = windowIndex;
        this.lastAdGroupIndex = adGroupIndex;
        this.lastPositionMs = positionMs;
        handler.removeMessages(2);
        // Posts the next check, message 2, through the underlying Android Handler with a delay of
        // intervalMs.
        handler.androidHandler.sendEmptyMessageDelayed(2, this.intervalMs);
    }
}
