// The library kinds of the merged ShowSlideTask (media3, Crashlytics, datatransport, androidx.core);
// only kind 3, the slideshow's "show slide", is the app's. Out of the build.
package unnamed;

import com.squareup.picasso.Picasso;
import kotlin.text.StringsKt;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.PowerManager;
import android.view.Surface;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs one of several small actions picked by kind; first and second are cast to the types that
 * action expects, so a mismatched pair throws ClassCastException. Kinds 0 to 10 have their own
 * branch; any other value runs the wake-lock release branch.
 */
public final class ShowSlideTask implements Runnable {
    public final byte kind;
    public final Object first;
    public final Object second;

    /**
     * The constructor takes obj first and obj2 second, and the kind byte comes last, although kind
     * is the first field.
     */
    public ShowSlideTask(Object obj, Object obj2, byte b) {
        this.kind = b;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ActionHandler actionHandler = (ActionHandler) this.first;
                actionHandler.handleEvent((Event) this.second);
                return;
            case 1:
                LoadRequest loadRequest = (LoadRequest) this.first;
                CountDownLatch countDownLatch = (CountDownLatch) this.second;
                try {
                    // Any exception from take or schedule is caught and dropped here, so the
                    // caller is not told of the failure.
                    RequestHolder requestHolder = loadRequest.holder;
                    Task task = ((Task) requestHolder.queue).take(Priority.HIGHEST);
                    ServiceLocator serviceLocator = ServiceLocator.get();
                    serviceLocator.scheduler.schedule(task, 1);
                } catch (Exception unused) {
                }
                // Counted down even when take or schedule throws, so a thread waiting on the latch
                // is always released.
                countDownLatch.countDown();
                return;
            case 2:
                TypefaceCallback typefaceCallback = (TypefaceCallback) this.first;
                Typeface typeface = (Typeface) this.second;
                typefaceCallback.onTypefaceRetrieved(typeface);
                return;
            case 4:
                TextureHolder textureHolder = (TextureHolder) this.first;
                SurfaceTexture surfaceTexture = (SurfaceTexture) this.second;
                int i = TextureHolder.ID;
                // The old texture and surface are read before the fields are overwritten, so they
                // can still be released after the swap.
                SurfaceTexture surfaceTexture2 = textureHolder.surfaceTexture;
                Surface surface = textureHolder.surface;
                Surface surface2 = new Surface(surfaceTexture);
                textureHolder.surfaceTexture = surfaceTexture;
                textureHolder.surface = surface2;
                // Every renderer gets the new surface before the old texture and surface are
                // released, so no player is left holding a released surface.
                for (PlayerRenderer target : (CopyOnWriteArrayList<PlayerRenderer>) textureHolder.renderers) {
                    target.player.setVideoSurface(surface2);
                }
                if (surfaceTexture2 != null) {
                    surfaceTexture2.release();
                }
                if (surface != null) {
                    surface.release();
                    return;
                }
                return;
            case 5:
                SessionEvent sessionEvent = (SessionEvent) this.first;
                SessionInfo sessionInfo = (SessionInfo) this.second;
                ((FlagCacheState) sessionEvent.target).sendRequest(sessionInfo, 3);
                return;
            case 6:
                Runnable runnable = (Runnable) this.first;
                ReleasableLock releasableLock = (ReleasableLock) this.second;
                try {
                    // release runs in finally whether run returns or throws, and an exception from
                    // run still propagates after the lock is released.
                    runnable.run();
                    return;
                } finally {
                    releasableLock.release();
                }
            case 7:
                final PlayerCallback outer = (PlayerCallback) this.first;
                Metadata metaData = (Metadata) this.second;
                PlayerRenderer playerRenderer = outer.renderer;
                String tag = MathUtil.TAG;
                // Metadata is stored on the player before event 25 is sent, so listeners reading
                // the player see the new value.
                playerRenderer.player.metadata = metaData;
                // Event 25 carries a MetadataEvent that wraps the same metadata object stored just
                // above.
                playerRenderer.player.listeners.sendEvent(25, new MetadataEvent(metaData));
                return;
            case 8:
                PlayerCallback outer2 = (PlayerCallback) this.first;
                Listener session2 = (Listener) this.second;
                synchronized (session2) {
                }
                PlayerRenderer player2 = outer2.renderer;
                String tag2 = MathUtil.TAG;
                EventController controller = player2.player.controller;
                ControlToken controlToken = controller.createToken((ControlHandle) controller.source.handle);
                // The token comes from the controller's own source handle; command 1020 carries a
                // kind-8 listener task.
                controller.sendCommand(controlToken, 1020, new ListenerTask(controlToken, session2, (byte) 8));
                return;
            case 9:
                final PlayerCallback alertHandler = (PlayerCallback) this.first;
                final Message2 message = (Message2) this.second;
                PlayerRenderer alertDialog = alertHandler.renderer;
                String tag3 = MathUtil.TAG;
                // The message is dispatched on the player reached through the callback's renderer.
                alertDialog.player.messages.dispatch(message);
                return;
            case 10:
                final WakeLockTask activity = (WakeLockTask) this.first;
                final AtomicBoolean viewer = (AtomicBoolean) this.second;
                FlagCacheState demo = (FlagCacheState) activity.state;
                // A separate thread is started only while the flag is set; it runs the default
                // branch, which checks the flag again under the state's lock.
                if (viewer.get()) {
                    // Kind 11 has no case, so the new thread takes the default branch. It receives
                    // the state as first and the flag as second, the order in which that branch
                    // casts them.
                    Thread showSlideTask = new Thread(new ShowSlideTask(demo, viewer, (byte) 11), "ExoPlayer:WakeLockManager");
                    showSlideTask.start();
                    return;
                }
                return;
            default:
                final FlagCacheState axe = (FlagCacheState) this.first;
                final AtomicBoolean text = (AtomicBoolean) this.second;
                // Holding the state's lock while checking the flag keeps the check and the release
                // together.
                synchronized (axe) {
                    // A cleared flag leaves the wake lock held, and a null wake lock is skipped.
                    if (text.get()) {
                        PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) axe.wakeLock;
                        if (wakeLock != null) {
                            wakeLock.release();
                        }
                    }
                }
                return;
        }
    }
}
