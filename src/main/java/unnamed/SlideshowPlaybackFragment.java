/*
 * Plays a content item as a slideshow, cross-fading between two stacked layers. onCreate decodes
 * the item from the "Item" argument, and onCreateView binds the two layers and images.
 * onViewCreated then launches SlideListLoadJob in the lifecycle scope, or tells the listener
 * playback finished when there is no item. A main-thread handler runs advanceTask one second after
 * start or resume, and the stop, pause and destroy callbacks clear it. showNextSlide walks slides
 * by slideIndex, posting a ShowSlideTask per slide and reporting completion when no controller or
 * slides remain.
 */
package unnamed;

import uk.co.dalreria.trilbytvplayer.R;

import androidx.fragment.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleOwnerKt;

import java.util.ArrayList;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.Json;

public final class SlideshowPlaybackFragment extends Fragment {
    /**
     * Slides in play order; slideIndex points at the next one to show and only ever grows.
     */
    public final ArrayList<ImageState> slides;
    public FrameLayout frameLayer;
    public ImageView imageLayer;
    public int slideIndex;
    public int slideCount;
    public SlideList controller;
    public boolean started;
    public ContentItem item;
    public FrameLayout layerOne;
    public FrameLayout layerTwo;
    public ImageView imageOne;
    public ImageView imageTwo;
    /**
     * Bound to the main looper, so every task posted here runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DelayedTask advanceTask = new DelayedTask(this, (byte) 23);
    /**
     * Every path null-checks this before use, so it may be left unset.
     */
    public PlaybackListener playbackListener;

    public SlideshowPlaybackFragment() {
        this.slides = new ArrayList<>();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Bundle arguments = getArguments();
        if (arguments != null) {
            try {
                // A missing key falls back to an empty string; any decoding failure is caught
                // below and leaves item null.
                String encoded = arguments.getString("Item", "");

                Json decoder = ApiClientKt.getLenientJson();

                // The serializer is wrapped as nullable, so a JSON null decodes to a null item
                // instead of throwing.
                this.item = decoder.decodeFromString(BuiltinSerializersKt.getNullable(ContentItem.Companion.serializer()), encoded);

            } catch (Exception e) {
                Log.e("SlideshowPlayback", "Error loading item", e);
                this.item = null;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slideshow_playback, viewGroup, false);

        // Without an item, the layer and image fields stay null, and showNextSlide treats that as
        // a reason to skip slides.
        if (this.item != null) {
            this.layerOne = (FrameLayout) view.findViewById(R.id.layer_one);
            FrameLayout layerOne = this.layerOne;
            if (layerOne != null) {
                // Both layers start fully transparent so that crossFade can reveal whichever layer
                // becomes the incoming one.
                layerOne.setAlpha(0.0f);
            }

            this.layerTwo = (FrameLayout) view.findViewById(R.id.layer_two);
            FrameLayout layerTwo = this.layerTwo;
            if (layerTwo != null) {
                layerTwo.setAlpha(0.0f);
            }

            this.imageOne = (ImageView) view.findViewById(R.id.image_one);
            ImageView imageOne = this.imageOne;
            if (imageOne != null) {
                imageOne.setTag("Image");
            }

            this.imageTwo = (ImageView) view.findViewById(R.id.image_two);
            ImageView imageTwo = this.imageTwo;
            if (imageTwo != null) {
                imageTwo.setTag("Image");
            }
        }

        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // advanceTask first runs one second after the fragment starts.
        this.handler.postDelayed(this.advanceTask, 1000L);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.handler.postDelayed(this.advanceTask, 1000L);
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Passing null removes every pending callback and message on this handler, including
        // advanceTask.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onPause() {
        super.onPause();

        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        this.handler.removeCallbacksAndMessages(null);
    }

    public final void showNextSlide() {
        // When the fragment is not added nothing happens, not even the finish callback.
        if (this.isAdded()) {
            if (this.controller == null) {
                PlaybackListener listener = this.playbackListener;
                if (listener != null) {
                    listener.onFinished();
                }
                return;
            }

            if (this.slideIndex >= this.slides.size()) {
                PlaybackListener listener = this.playbackListener;
                if (listener != null) {
                    listener.onFinished();
                }
                return;
            }

            ImageState imageState = this.slides.get(this.slideIndex);

            // The index is incremented before the checks below so a skipped slide is never
            // revisited, which also ends the recursion. For example, with 3 slides, index 1 and
            // empty URLs on the last two, the calls reach index 3 and report finished.
            this.slideIndex++;

            // Slides without an image, or a layout without both layers, are skipped
            String imageUrl = imageState.url;
            if (imageUrl == null || imageUrl.length() == 0 || this.layerOne == null || this.layerTwo == null || this.imageOne == null || this.imageTwo == null) {
                this.showNextSlide();
            } else {
                View view = getView();
                if (view != null) {
                    // The slide is shown by a task posted to the view, so it runs later on the UI
                    // thread, not inside this call.
                    view.post(new ShowSlideTask(this, imageState, (byte) 3));
                }
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        ContentItem item = this.item;
        if (item != null) {
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SlideListLoadJob(this, view, null, (byte) 8));
        } else {
            PlaybackListener listener = this.playbackListener;
            if (listener != null) {
                listener.onFinished();
            }
        }
    }

    // Fades the outgoing layer out and the incoming one in over one second
    public static void crossFade(View outgoing, View incoming) {
        // bringToFront draws the incoming layer above the outgoing one while both fade.
        incoming.bringToFront();
        // The end action runs only after the outgoing view's fade-out completes.
        DelayedTask task = new DelayedTask(outgoing, (byte) 24);
        outgoing.animate().alpha(0.0f).withEndAction(task).setDuration(1000L);
        incoming.animate().alpha(1.0f).setDuration(1000L);
    }
}
