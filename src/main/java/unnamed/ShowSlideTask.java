package unnamed;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import uk.co.dalreria.trilbytvplayer.R;
import kotlin.text.StringsKt;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.Objects;

/**
 * Runs the action picked by kind; first and second are cast to the types that action expects, so a
 * mismatched pair throws ClassCastException. Kind 3 shows a slide of a SlideshowPlaybackFragment.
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
            case 3:
                SlideshowPlaybackFragment imagePresenter = (SlideshowPlaybackFragment) this.first;
                ImageState imageState = (ImageState) this.second;
                if (!imagePresenter.isAdded() || imagePresenter.getActivity() == null) {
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
                } else if (imagePresenter.imageLayer.equals(imagePresenter.imageOne) && Objects.equals(imagePresenter.frameLayer, imagePresenter.layerOne)) {
                    SlideshowPlaybackFragment.crossFade(imagePresenter.layerOne, imagePresenter.layerTwo);
                    imagePresenter.frameLayer = imagePresenter.layerTwo;
                    imagePresenter.imageLayer = imagePresenter.imageTwo;
                } else {
                    SlideshowPlaybackFragment.crossFade(imagePresenter.layerTwo, imagePresenter.layerOne);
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
                    SlideList imageOptions = imagePresenter.controller;
                    ImageView imageView2 = imagePresenter.imageLayer;
                    if (imageOptions != null && imageOptions.autofill) {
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
                if (str2 == null || StringsKt.isBlank(str2)) {
                    if (str != null && !StringsKt.isBlank(str)) {
                        if (StringsKt.startsWith(str, "http", false)) {
                            RequestCreator listener = Picasso.get().load(str);
                            listener.placeholder(R.drawable.picture);
                            listener.into(imagePresenter.imageLayer);
                        } else {
                            RequestCreator listener2 = Picasso.get().load(new File(str));
                            listener2.placeholder(R.drawable.picture);
                            listener2.into(imagePresenter.imageLayer);
                        }
                    } else {
                        Picasso.get().load(R.drawable.picture).into(imagePresenter.imageLayer);
                    }
                } else {
                    RequestCreator listener3 = Picasso.get().load(new File(Objects.requireNonNull(imageState.path)));
                    listener3.placeholder(R.drawable.picture);
                    listener3.into(imagePresenter.imageLayer);
                }
                SlideList imageOptions2 = imagePresenter.controller;
                // The controller must be non-null here; a null one throws NullPointerException
                // before the slide count is taken.
                imageOptions2.getClass();
                imagePresenter.slideCount = imageOptions2.duration;
                // Queues the next advance one second after this slide is shown.
                imagePresenter.handler.postDelayed(imagePresenter.advanceTask, 1000L);
                PlaybackListener playbackListener = imagePresenter.playbackListener;
                if (playbackListener != null) {
                    playbackListener.onShown();
                    return;
                }
                return;
            default:
                throw new IllegalArgumentException("Unknown kind " + this.kind);
        }
    }
}
