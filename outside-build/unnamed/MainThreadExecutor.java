/*
 * Lazily created singleton that posts Runnables to the Android main thread through an asynchronous
 * Handler, which is created on first use.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadExecutor extends LaunchHelper {
    public static volatile MainThreadExecutor instance;
    public static final CompanionHolder Companion = new CompanionHolder((byte) 0);
    public final MainThreadState mainThreadHolder = new MainThreadState();

    public static MainThreadExecutor getInstance() {
        // Double-checked locking: the volatile field lets this unlocked read see a fully built
        // instance.
        MainThreadExecutor mainThreadExecutor = instance;
        if (mainThreadExecutor != null) {
            return mainThreadExecutor;
        }
        synchronized (MainThreadExecutor.class) {
            if (instance == null) {
                instance = new MainThreadExecutor();
            }
        }
        return instance;
    }

    public final void post(Runnable runnable) {
        MainThreadState mainThreadState = this.mainThreadHolder;
        if (mainThreadState.handler == null) {
            Object obj = mainThreadState.lock;
            synchronized (obj) {
                // The second check under the lock means concurrent first posts create only one
                // Handler.
                if (mainThreadState.handler == null) {
                    // An async Handler's messages are not held back by synchronization barriers on
                    // the main looper.
                    mainThreadState.handler = Handler.createAsync(Looper.getMainLooper());
                }
            }
        }
        mainThreadState.handler.post(runnable);
    }
}
