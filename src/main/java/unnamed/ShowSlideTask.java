/*
 * For kind 3, alternates between two stacked layer and image pairs of a slideshow fragment. The
 * first pair fades in on its first use, and later runs cross-fade between the pairs. It then
 * applies the slide's transform, or a default scale type, and loads the picture with Picasso.
 * Afterwards it copies the controller's duration into slideCount, schedules advanceTask one second
 * later and notifies the playback listener. Nothing runs or is scheduled when the fragment is
 * detached or has no activity.
 */
package unnamed;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import uk.co.dalreria.trilbytvplayer.R;
import kotlin.text.StringsKt;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import java.io.File;
import java.util.Objects;

/**
 * Runs the action picked by kind; first and second are cast to the types that action expects, so a
 * mismatched pair throws ClassCastException. Kind 3 shows a slide of a SlideshowPlaybackFragment.
 */
public final class ShowSlideTask implements Runnable {
    /**
     * Selects the action in run(); only 3 is handled, and any other value throws
     * IllegalArgumentException.
     */
    public final byte kind;
    public final Object first;
    public final Object second;

    public ShowSlideTask(Object first, Object second, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3:
                SlideshowPlaybackFragment fragment = (SlideshowPlaybackFragment) this.first;
                ImageState imageState = (ImageState) this.second;
                // Skips the work if the fragment was detached while this task waited to run.
                if (!fragment.isAdded() || fragment.getActivity() == null) {
                    return;
                }
                // With no current pair, pair one becomes current and its frame's alpha animates to
                // 1 over 1000 ms.
                if (fragment.imageLayer == null || fragment.frameLayer == null) {
                    fragment.frameLayer = fragment.layerOne;
                    fragment.imageLayer = fragment.imageOne;
                    if (fragment.layerOne != null) {
                        fragment.layerOne.bringToFront();
                    }
                    if (fragment.frameLayer != null) {
                        ViewPropertyAnimator animate = fragment.frameLayer.animate();
                        if (animate != null) {
                            ViewPropertyAnimator alpha = animate.alpha(1.0f);
                            if (alpha != null) {
                                alpha.setDuration(1000L);
                            }
                        }
                    }
                } else if (fragment.imageLayer.equals(fragment.imageOne) && Objects.equals(fragment.frameLayer, fragment.layerOne)) {
                    SlideshowPlaybackFragment.crossFade(fragment.layerOne, fragment.layerTwo);
                    fragment.frameLayer = fragment.layerTwo;
                    fragment.imageLayer = fragment.imageTwo;
                } else {
                    SlideshowPlaybackFragment.crossFade(fragment.layerTwo, fragment.layerOne);
                    fragment.frameLayer = fragment.layerOne;
                    fragment.imageLayer = fragment.imageOne;
                }
                // Translations are scaled by the layer's width over a 3840-pixel reference. For
                // example, a 1920-wide layer gives 0.5, so translateX 100 moves the image by -50.
                float width = fragment.frameLayer.getWidth() / 3840.0f;
                ImageTransform imageTransform = imageState.transform;
                String url = imageState.url;
                if (imageTransform != null) {
                    float scale = imageTransform.scale;
                    if (fragment.imageLayer != null) {
                        fragment.imageLayer.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    if (fragment.frameLayer != null) {
                        // Scale goes on the frame, and the negated, width-scaled translation goes
                        // on the image inside it.
                        fragment.frameLayer.setScaleX(scale);
                        fragment.frameLayer.setScaleY(scale);
                    }
                    if (fragment.imageLayer != null) {
                        fragment.imageLayer.setTranslationX(imageTransform.translateX * width * -1.0f);
                        fragment.imageLayer.setTranslationY(imageTransform.translateY * width * -1.0f);
                    }
                } else {
                    SlideList slideList = fragment.controller;
                    // Without a transform, autofill crops to fill and otherwise the whole image
                    // fits; scale and translation are reset so a previous slide's transform does
                    // not carry over.
                    if (slideList != null && slideList.autofill) {
                        if (fragment.imageLayer != null) {
                            fragment.imageLayer.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    } else {
                        if (fragment.imageLayer != null) {
                            fragment.imageLayer.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                    }
                    if (fragment.frameLayer != null) {
                        fragment.frameLayer.setScaleX(1.0f);
                        fragment.frameLayer.setScaleY(1.0f);
                    }
                    if (fragment.imageLayer != null) {
                        fragment.imageLayer.setTranslationX(0.0f);
                        fragment.imageLayer.setTranslationY(0.0f);
                    }
                }
                String path = imageState.path;
                // Source order is a non-blank local path first, then a non-blank url, then the
                // placeholder drawable alone.
                if (path == null || StringsKt.isBlank(path)) {
                    if (url != null && !StringsKt.isBlank(url)) {
                        // The prefix test is case-sensitive and also matches https; any other url
                        // is read as a file path.
                        if (StringsKt.startsWith(url, "http", false)) {
                            RequestCreator request = Picasso.get().load(url);
                            request.placeholder(R.drawable.picture);
                            request.into(fragment.imageLayer);
                        } else {
                            RequestCreator request = Picasso.get().load(new File(url));
                            request.placeholder(R.drawable.picture);
                            request.into(fragment.imageLayer);
                        }
                    } else {
                        Picasso.get().load(R.drawable.picture).into(fragment.imageLayer);
                    }
                } else {
                    RequestCreator request = Picasso.get().load(new File(path));
                    request.placeholder(R.drawable.picture);
                    request.into(fragment.imageLayer);
                }
                // Throws NullPointerException here if the controller is null, even though the
                // autofill check above allowed null.
                fragment.controller.getClass();
                fragment.slideCount = fragment.controller.duration;
                // advanceTask runs one second later on the fragment's handler, after which the
                // listener, if set, is told the slide is shown.
                fragment.handler.postDelayed(fragment.advanceTask, 1000L);
                PlaybackListener playbackListener = fragment.playbackListener;
                if (playbackListener != null) {
                    playbackListener.onShown();
                }
                return;
            default:
                throw new IllegalArgumentException("Unknown kind " + this.kind);
        }
    }
}
