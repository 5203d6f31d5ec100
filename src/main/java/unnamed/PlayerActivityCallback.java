/*
 * Reacts to events for a PlayerActivity by scheduling its next reload, with kind choosing the
 * reaction. Kind 2 observes background work and launches a PlayerTask in the activity's lifecycle
 * scope; that task's completion chains back into kind 3 after success or kind 4 after failure.
 * Kind 3 picks the delay from retry state, pending content and the playlist's expiry minute.
 */
package unnamed;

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

public final class PlayerActivityCallback implements Function1<Object, Unit> {
    public final byte kind;
    public PlayerActivityCallback(PlayerActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public final PlayerActivity activity;

    @Override
    public final Unit invoke(Object obj) {
        // Kinds 0 and 1 reload at once; kind 4 and any other value without a case wait 60.
        switch (kind) {
            case 0:
                this.activity.scheduleReload(0L);
                return Unit.INSTANCE;
            case 1:
                this.activity.scheduleReload(0L);
                return Unit.INSTANCE;
            case 2:
                WorkInfo workStatus = (WorkInfo) obj;
                // A null WorkInfo and any state other than SUCCEEDED or FAILED change nothing.
                if (workStatus != null) {
                    WorkInfo.State workState = workStatus.getState();
                    if (workState == WorkInfo.State.SUCCEEDED) {
                        this.activity.lastWorkFailed = false;
                        // invokeOnCompletion also fires if the job is cancelled, for example when
                        // the lifecycle scope ends, so a reload is scheduled either way.
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PlayerTask(this.activity, null, (byte) 0)).invokeOnCompletion(new PlayerActivityCallback(this.activity, (byte) 3));
                    } else if (workState == WorkInfo.State.FAILED) {
                        this.activity.lastWorkFailed = true;
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PlayerTask(this.activity, null, (byte) 1)).invokeOnCompletion(new PlayerActivityCallback(this.activity, (byte) 4));
                    }
                }
                return Unit.INSTANCE;
            case 3:
                Lazy<PlayerViewModel> lazyViewModel = this.activity.viewModelLazy;
                long delay = 0;
                // While reloadPaused is set the delay stays 0, so the reload is immediate.
                if (!this.activity.reloadPaused) {
                    long baseDelay;
                    // Priority: fast retries first (10, each using up one), then 120 with pending
                    // content, else 60.
                    if (this.activity.fastRetriesLeft > 0) {
                        this.activity.fastRetriesLeft--;
                        baseDelay = 10;
                    } else if (this.activity.pendingContent != null) {
                        baseDelay = 120;
                    } else {
                        baseDelay = 60;
                    }
                    delay = baseDelay;
                    // Only a loaded playlist with expiryMinutes above 0 can shorten the delay,
                    // never lengthen it.
                    if (lazyViewModel.getValue().playlist.getValue() != null && lazyViewModel.getValue().playlist.getValue().expiryMinutes > 0) {
                        long expiryMinutes = lazyViewModel.getValue().playlist.getValue().expiryMinutes;
                        Date now = Calendar.getInstance().getTime();
                        Calendar calendar = Calendar.getInstance();
                        // today's midnight
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        long time = calendar.getTimeInMillis();
                        calendar.setTime(now);
                        // minutes since midnight
                        int minuteOfDay = (int) ((calendar.getTimeInMillis() - time) / 60000L);
                        // Minutes left times 60, the unit baseDelay is compared in. With
                        // expiryMinutes 600 at 09:59 it is 60, below 120, so delay becomes 60; at
                        // 10:05 it is -300 and is clamped to 0.
                        long untilExpiry = (expiryMinutes - minuteOfDay) * 60L;
                        if (untilExpiry < baseDelay) {
                            delay = untilExpiry >= 0 ? untilExpiry : 0L;
                        }
                    }
                }
                this.activity.scheduleReload(delay);
                return Unit.INSTANCE;
            default:
                this.activity.scheduleReload(60L);
                return Unit.INSTANCE;
        }
    }
}
