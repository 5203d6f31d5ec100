package unnamed;

import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.work.WorkInfo;

import java.util.Calendar;
import java.util.Date;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import uk.co.dalreria.trilbytvplayer.PlayerActivity;

/**
 * Kinds 0 and 1 reload at once. Kind 2 reacts to a work status, kind 3 computes the next delay,
 * and any other kind reloads with 60.
 */
public final class PlayerActivityCallback implements Function1<Object, Unit> {
    public final byte kind;
    public PlayerActivityCallback(PlayerActivity PlayerActivity, byte kind) {
        this.kind = kind;
        this.activity = PlayerActivity;
    }

    public final PlayerActivity activity;

    @Override
    public final Unit invoke(Object obj) {
        switch (kind) {
            case 0:
                Throwable th = (Throwable) obj;
                int state = PlayerActivity.staticState;
                this.activity.scheduleReload(0L);
                return Unit.INSTANCE;
            case 1:
                Throwable th2 = (Throwable) obj;
                int state2 = PlayerActivity.staticState;
                this.activity.scheduleReload(0L);
                return Unit.INSTANCE;
            case 2:
                WorkInfo workStatus = (WorkInfo) obj;
                int state3 = PlayerActivity.staticState;
                // A null status, or any state other than SUCCEEDED or FAILED, starts nothing.
                if (workStatus != null) {
                    WorkInfo.State playbackState = workStatus.getState();
                    if (playbackState == WorkInfo.State.SUCCEEDED) {
                        this.activity.lastWorkFailed = false;
                        // Success chains kind 3 to compute a delay. Failure chains kind 4, which
                        // falls to the default of 60.
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PlayerTask(this.activity, null, (byte) 0)).invokeOnCompletion(new PlayerActivityCallback(this.activity, (byte) 3));
                    } else if (playbackState == WorkInfo.State.FAILED) {
                        this.activity.lastWorkFailed = true;
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PlayerTask(this.activity, null, (byte) 1)).invokeOnCompletion(new PlayerActivityCallback(this.activity, (byte) 4));
                    }
                }
                return Unit.INSTANCE;
            case 3:
                Lazy lazyViewModel = this.activity.viewModelLazy;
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
                    if (((PlayerViewModel) lazyViewModel.getValue()).playlist.getValue() != null && ((AlertState) ((PlayerViewModel) lazyViewModel.getValue()).playlist.getValue()).expiryMinutes > 0) {
                        long expiryMinutes = ((AlertState) ((PlayerViewModel) lazyViewModel.getValue()).playlist.getValue()).expiryMinutes;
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
                return Unit.INSTANCE;
            default:
                Throwable th3 = (Throwable) obj;
                int state4 = PlayerActivity.staticState;
                this.activity.scheduleReload(60L);
                return Unit.INSTANCE;
        }
    }
}
