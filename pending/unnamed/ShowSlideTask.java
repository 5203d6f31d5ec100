package unnamed;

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
            case 3:
                ImagePresenter imagePresenter = (ImagePresenter) this.first;
                ImageState imageState = (ImageState) this.second;
                if (!imagePresenter.isAlive() || imagePresenter.getHostActivity() == null) {
                    return;
                }
                // With no current layer, layer one becomes current and fades in over one second.
                // Otherwise the two layers alternate, cross-fading from the current one to the
                // other.
                if (imagePresenter.imageLayer == null || imagePresenter.frameLayer == null) {
                    imagePresenter.frameLayer = imagePresenter.layerOne;
                    imagePresenter.imageLayer = imagePresenter.imageOne;
                    FrameLayout frameLayout = imagePresenter.layerOne;
                    if (frameLayout != null) {
                        frameLayout.bringToFront();
                    }
                    View view = imagePresenter.frameLayer;
                    if (view != null) {
                        ViewPropertyAnimator animate = view.animate();
                        if (animate != null) {
                            ViewPropertyAnimator alpha = animate.alpha(1.0f);
                            if (alpha != null) {
                                alpha.setDuration(1000L);
                            }
                        }
                    }
                } else if (imagePresenter.imageLayer.equals(imagePresenter.imageOne) && Objects2.equal(imagePresenter.frameLayer, imagePresenter.layerOne)) {
                    ImagePresenter.crossFade(imagePresenter.layerOne, imagePresenter.layerTwo);
                    imagePresenter.frameLayer = imagePresenter.layerTwo;
                    imagePresenter.imageLayer = imagePresenter.imageTwo;
                } else {
                    ImagePresenter.crossFade(imagePresenter.layerTwo, imagePresenter.layerOne);
                    imagePresenter.frameLayer = imagePresenter.layerOne;
                    imagePresenter.imageLayer = imagePresenter.imageOne;
                }
                // Read after the layer switch, so the transform below applies to the layer now
                // shown. Example: a 1920 px wide frame gives 0.5, so translateX 100 shifts the
                // image by -50 px.
                float width = imagePresenter.frameLayer.getWidth() / 3840.0f;
                ImageTransform imageTransform = imageState.transform;
                String str = imageState.url;
                if (imageTransform != null) {
                    float f = imageTransform.scale;
                    ImageView imageView = imagePresenter.imageLayer;
                    if (imageView != null) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    View view2 = imagePresenter.frameLayer;
                    if (view2 != null) {
                        view2.setScaleX(f);
                    }
                    View view3 = imagePresenter.frameLayer;
                    if (view3 != null) {
                        view3.setScaleY(f);
                    }
                    View view4 = imagePresenter.imageLayer;
                    if (view4 != null) {
                        view4.setTranslationX(imageTransform.translateX * width * -1.0f);
                    }
                    View view5 = imagePresenter.imageLayer;
                    if (view5 != null) {
                        view5.setTranslationY(imageTransform.translateY * width * -1.0f);
                    }
                } else {
                    // With no transform, scale and translation are reset so values from an earlier
                    // slide do not carry over to this layer.
                    ImageOptions imageOptions = imagePresenter.controller;
                    ImageView imageView2 = imagePresenter.imageLayer;
                    if (imageOptions != null && imageOptions.centerCrop) {
                        if (imageView2 != null) {
                            imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    } else {
                        if (imageView2 != null) {
                            imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                    }
                    View view6 = imagePresenter.frameLayer;
                    if (view6 != null) {
                        view6.setScaleX(1.0f);
                    }
                    View view7 = imagePresenter.frameLayer;
                    if (view7 != null) {
                        view7.setScaleY(1.0f);
                    }
                    View view8 = imagePresenter.imageLayer;
                    if (view8 != null) {
                        view8.setTranslationX(0.0f);
                    }
                    View view9 = imagePresenter.imageLayer;
                    if (view9 != null) {
                        view9.setTranslationY(0.0f);
                    }
                }
                String str2 = imageState.path;
                // A non-blank path wins over the url. A url starting with "http" is loaded
                // remotely and any other url as a file. With neither, only the placeholder is
                // shown.
                if (str2 == null || StringUtilsKt.isBlank(str2)) {
                    if (str != null && !StringUtilsKt.isBlank(str)) {
                        if (StringUtil.startsWith(str, "http", false)) {
                            ImageLoader2 listener = ImageLoader.getInstance().load(str);
                            listener.placeholder = R.drawable.picture;
                            listener.into(imagePresenter.imageLayer);
                        } else {
                            ImageLoader2 listener2 = ImageLoader.getInstance().load(new File(str));
                            listener2.placeholder = R.drawable.picture;
                            listener2.into(imagePresenter.imageLayer);
                        }
                    } else {
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        new ImageLoader2(imageLoader, null, R.drawable.picture).into(imagePresenter.imageLayer);
                    }
                } else {
                    ImageLoader2 listener3 = ImageLoader.getInstance().load(new File(Objects.requireNonNull(imageState.path)));
                    listener3.placeholder = R.drawable.picture;
                    listener3.into(imagePresenter.imageLayer);
                }
                ImageOptions imageOptions2 = imagePresenter.controller;
                // The controller must be non-null here; a null one throws NullPointerException
                // before the slide count is taken.
                imageOptions2.getClass();
                imagePresenter.slideCount = imageOptions2.count;
                // Queues the next advance one second after this slide is shown.
                imagePresenter.handler.postDelayed(imagePresenter.advanceTask, 1000L);
                PlaybackListener playbackListener = imagePresenter.playbackListener;
                if (playbackListener != null) {
                    playbackListener.onShown();
                    return;
                }
                return;
            case 4:
                TextureHolder textureHolder = (TextureHolder) this.first;
                SurfaceTexture surfaceTexture = (SurfaceTexture) this.second;
                int i = TextureHolder.ID;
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
                alertDialog.player.messages.dispatch(message);
                return;
            case 10:
                final WakeLockTask activity = (WakeLockTask) this.first;
                final AtomicBoolean viewer = (AtomicBoolean) this.second;
                FlagCacheState demo = (FlagCacheState) activity.state;
                // A separate thread is started only while the flag is set; it runs the default
                // branch, which checks the flag again under the state's lock.
                if (viewer.get()) {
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
