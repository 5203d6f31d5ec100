package unnamed;

import java.util.Calendar;
import java.util.Date;

import uk.co.dalreria.trilbytvplayer.PlayerActivity;

/**
 * Kinds 0 and 1 reload at once. Kind 2 reacts to a work status, kind 3 computes the next delay,
 * and any other kind reloads with 60.
 */
public final class PlayerActivityCallback implements CancelHandler {
    public final byte kind;
    public PlayerActivityCallback(PlayerActivity PlayerActivity, byte kind) {
        this.kind = kind;
        this.activity = PlayerActivity;
    }

    public final PlayerActivity activity;

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                Throwable th = (Throwable) obj;
                int state = PlayerActivity.staticState;
                this.activity.scheduleReload(0L);
                return ErrorFactory.INSTANCE;
            case 1:
                Throwable th2 = (Throwable) obj;
                int state2 = PlayerActivity.staticState;
                this.activity.scheduleReload(0L);
                return ErrorFactory.INSTANCE;
            case 2:
                WorkStatus workStatus = (WorkStatus) obj;
                int state3 = PlayerActivity.staticState;
                // A null status, or any state other than SUCCEEDED or FAILED, starts nothing.
                if (workStatus != null) {
                    PlaybackState playbackState = workStatus.state;
                    if (playbackState == PlaybackState.SUCCEEDED) {
                        this.activity.lastWorkFailed = false;
                        // Success chains kind 3 to compute a delay. Failure chains kind 4, which
                        // falls to the default of 60.
                        LaunchHelper.launch(AppSettings.lifecycleScope(this.activity), null, null, new PlayerTask(this.activity, null, (byte) 0), 3).onCompletion(new PlayerActivityCallback(this.activity, (byte) 3));
                    } else if (playbackState == PlaybackState.FAILED) {
                        this.activity.lastWorkFailed = true;
                        LaunchHelper.launch(AppSettings.lifecycleScope(this.activity), null, null, new PlayerTask(this.activity, null, (byte) 1), 3).onCompletion(new PlayerActivityCallback(this.activity, (byte) 4));
                    }
                }
                return ErrorFactory.INSTANCE;
            case 3:
                LazyViewModel lazyViewModel = this.activity.viewModelLazy;
                long delay = 0;
                // While reloads are paused, the delay stays 0.
                if (!this.activity.reloadPaused) {
                    long baseDelay;
                    // Each fast retry uses up one count until none are left. After that the delay
                    // is 120 when content is pending, else 60.
                    if (this.activity.fastRetriesLeft > 0) {
                        PlayerActivity playerActivity = this.activity;
                        playerActivity.fastRetriesLeft--;
                        baseDelay = 10;
                    } else if (this.activity.pendingContent != null) {
                        baseDelay = 120;
                    } else {
                        baseDelay = 60;
                    }
                    delay = baseDelay;
                    if (((PlayerViewModel) lazyViewModel.getValue()).metadata.getValue() != null && ((AlertState) ((PlayerViewModel) lazyViewModel.getValue()).metadata.getValue()).expiryMinutes > 0) {
                        long expiryMinutes = ((AlertState) ((PlayerViewModel) lazyViewModel.getValue()).metadata.getValue()).expiryMinutes;
                        Date now = Calendar.getInstance().getTime();
                        Calendar calendar = Calendar.getInstance();
                        // Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and
                        // MILLISECOND, so this is today's midnight.
                        calendar.set(11, 0);
                        calendar.set(12, 0);
                        calendar.set(13, 0);
                        calendar.set(14, 0);
                        long time = calendar.getTimeInMillis();
                        calendar.setTime(now);
                        // minutes since midnight
                        int value = (int) ((calendar.getTimeInMillis() - time) / 60000L);
                        // Minutes left until expiry, times 60. For example, expiry 600 at minute
                        // 599 gives 60, which beats a base of 120. A value below zero is clamped
                        // to 0.
                        long round = (expiryMinutes - value) * 60L;
                        if (round < baseDelay) {
                            delay = round >= 0 ? round : 0L;
                        }
                    }
                }
                this.activity.scheduleReload(delay);
                return ErrorFactory.INSTANCE;
            default:
                Throwable th3 = (Throwable) obj;
                int state4 = PlayerActivity.staticState;
                this.activity.scheduleReload(60L);
                return ErrorFactory.INSTANCE;
        }
    }
}
