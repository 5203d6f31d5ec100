/*
 * Shows the media items of one post in turn, each for a countdown driven by a main-thread Handler,
 * and reports progress and completion through PlaybackCallback. advance moves currentIndex and
 * fades the media container out, showPost loads the current item's images or, in video mode,
 * builds an ExoPlayer through playVideo, and tick counts down. Pending runnables are cancelled
 * whenever the item changes and on every lifecycle teardown. releasePlayer saves the player's
 * index, position and play state into fields, and playVideo reads them back when it rebuilds the
 * player.
 */
package unnamed;

import com.squareup.picasso.Picasso;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.google.common.collect.ImmutableList;
import com.squareup.picasso.RequestCreator;

import kotlin.text.StringsKt;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.Json;

import uk.co.dalreria.trilbytvplayer.R;


public final class InstagramPostPlaybackFragment extends Fragment {
    private static final String TAG = "InstagramPostPlayback";
    
    public PostModel post;
    public UserModel user;
    /**
     * These defaults equal the fallbacks used in onCreate, so they apply when no arguments bundle
     * is given.
     */
    public int foregroundPrimaryColor = 0xFF000000;
    public int foregroundSecondaryColor = 0xFF0000FF;
    public int backgroundColor = 0xFFFFFFFF;
    /**
     * Copied into countdown each time showPost displays an item.
     */
    public int delaySeconds = 7;
    
    /**
     * Index into post.items; advance increments it before checking bounds.
     */
    public int currentIndex;
    public int countdown;
    public boolean isVideo;
    
    public ExoPlayer player;
    /**
     * A non-null value means the current item plays as video; showPost clears it for every item,
     * so playVideo does nothing on image items.
     */
    public String videoUrl;
    /**
     * These three are saved by releasePlayer and passed to the next player that playVideo builds.
     */
    public boolean playWhenReady;
    public int mediaItemIndex;
    public long resumePosition;
    
    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    
    public PlaybackCallback playbackCallback;

    public final PlaybackRunnable hideProgressRunnable = new PlaybackRunnable(this, (byte) 4);

    public final PlaybackRunnable countdownRunnable = new PlaybackRunnable(this, (byte) 2);

    public final PlaybackRunnable playerStartRunnable = new PlaybackRunnable(this, (byte) 3);

    public final PlayerEventListener playerListener = new PlayerEventListener(this, (byte) 0);

    @Override
    public final void onStop() {
        super.onStop();
        releasePlayer();
        // Drops every pending runnable, including the countdown, so nothing fires after the
        // fragment stops.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Both onStart and onResume call playVideo; the null-player check stops a second player
        // from being built, but each call posts playerStartRunnable again.
        playVideo();
    }

    public final void advance() {
        // Cancels the previous item's pending countdown and player start so neither fires after
        // the move.
        handler.removeCallbacks(countdownRunnable);
        handler.removeCallbacks(playerStartRunnable);
        if (isAdded()) {
            currentIndex++;
            final PostModel currentPost = post;
            // Without a post there is nothing to show, so playback ends through onFinished.
            if (currentPost == null) {
                final PlaybackCallback callback = playbackCallback;
                if (callback != null) {
                    callback.onFinished();
                }
                return;
            }
            // With 3 items, indices 0 to 2 are shown; once currentIndex reaches 3 the whole view
            // fades out instead.
            if (currentPost.items.size() > currentIndex) {
                // The first item is shown at once, since there is no previous item to fade out.
                if (currentIndex == 0) {
                    showPost();
                    return;
                }
                final View root = getView();
                final FrameLayout container = root != null ? (FrameLayout) root.findViewById(R.id.media_container) : null;
                if (container == null) {
                    showPost();
                    return;
                }
                // Fades the current media out over 250 ms; the end action runs a PlaybackRunnable.
                // Without a container, showPost is called directly above.
                container.animate().alpha(0.0F).withEndAction(new PlaybackRunnable(this, (byte) 5)).setDuration(250L);
                return;
            }
            fadeOutAndAdvance();
        }
    }

    public final void fadeOutAndAdvance() {
        if (isAdded()) {
            // With no view there is nothing to animate, so completion is reported at once.
            if (getView() == null) {
                final PlaybackCallback callback = playbackCallback;
                if (callback != null) {
                    callback.onFinished();
                }
            } else {
                requireView().animate().alpha(0.0F).withEndAction(new PlaybackRunnable(this, (byte) 1)).setDuration(250L);
            }
        }
    }

    public final void showPost() {
        handler.removeCallbacks(countdownRunnable);
        handler.removeCallbacks(playerStartRunnable);
        if (isAdded()) {
            final PostModel currentPost = post;
            if (currentPost != null) {
                if (currentPost.items.size() > currentIndex) {
                    // Releases the previous item's player and clears the URL, so playVideo stays
                    // idle unless this item turns out to be a playable video.
                    releasePlayer();
                    videoUrl = null;
                    countdown = delaySeconds;
                    final PostItem item = post.items.get(currentIndex);
                    final View root = getView();
                    final TextView countdownText = root != null ? (TextView) root.findViewById(R.id.countdown) : null;
                    if (countdownText != null) {
                        final String format = getString(R.string.countdown_format);
                        Object[] args = new Object[2];
                        // Shown one-based: the first of 4 items gives arguments 1 and 4.
                        args[0] = Integer.valueOf(currentIndex + 1);
                        args[1] = post.items.size();
                        final String currentText = String.format(format, args);
                        countdownText.setText(currentText);
                    }
                    final View root1 = getView();
                    final ImageView thumbView = root1 != null ? (ImageView) root1.findViewById(R.id.thumb) : null;
                    if (thumbView != null) {
                        // Clears the previous item's image so it does not show while the new
                        // blurred thumbnail loads.
                        thumbView.setImageDrawable(null);
                        final RequestCreator request = Picasso.get().load(item.thumbnailUrl);
                        final BlurTransformation blur = new BlurTransformation(getContext());
                        // The thumbnail is drawn through the transformation as the backdrop.
                        request.transform(blur);
                        request.into(thumbView);
                    }
                    if (isVideo) {
                        final String type = item.mediaType;
                        final String url = item.mediaUrl;
                        // The video path needs video mode, a VIDEO item and a non-blank URL;
                        // otherwise the item falls through to the still-image path below.
                        if ("VIDEO".equals(type) && url != null && !StringsKt.isBlank(url)) {
                            videoUrl = url;
                            // A new item starts from position 0, paused; playback is switched on
                            // after the fade-in, or straight away when there is no container.
                            playWhenReady = false;
                            resumePosition = 0L;
                            mediaItemIndex = 0;
                            playVideo();
                            final View root2 = getView();
                            final FrameLayout playerContainer = root2 != null ? (FrameLayout) root2.findViewById(R.id.media_container) : null;
                            if (playerContainer == null) {
                                final ExoPlayer exoPlayer = player;
                                if (exoPlayer != null) {
                                    exoPlayer.setPlayWhenReady(true);
                                }
                            } else {
                                playerContainer.animate().alpha(1.0F).withEndAction(new PlaybackRunnable(this, (byte) 6)).setDuration(250L);
                            }
                            // Returning here skips the image path and the tick call at the end, so
                            // no countdown starts for a video item.
                            return;
                        }
                    }
                    final View root3 = getView();
                    final ImageView imageView = root3 != null ? (ImageView) root3.findViewById(R.id.image) : null;
                    if (imageView != null) {
                        imageView.setImageDrawable(null);
                        imageView.setVisibility(View.VISIBLE);
                        // VIDEO items shown as stills use their thumbnail, since mediaUrl points
                        // to the video itself.
                        if ("VIDEO".equals(item.mediaType)) {
                            final RequestCreator request = Picasso.get().load(item.thumbnailUrl);
                            request.error(R.drawable.error);
                            request.into(imageView);
                        } else {
                            final RequestCreator request = Picasso.get().load(item.mediaUrl);
                            request.error(R.drawable.error);
                            request.into(imageView);
                        }
                    }
                    final View root4 = getView();
                    final FrameLayout container = root4 != null ? (FrameLayout) root4.findViewById(R.id.media_container) : null;
                    if (container == null) {
                        // Without a container the countdown starts immediately; otherwise the
                        // fade-in's end action runs a PlaybackRunnable.
                        tick();
                    } else {
                        container.animate().alpha(1.0F).withEndAction(new PlaybackRunnable(this, (byte) 0)).setDuration(250L);
                    }
                } else {
                    // The index is past the last item, so the post ends with a fade-out.
                    fadeOutAndAdvance();
                }
            } else {
                final PlaybackCallback callback = playbackCallback;
                if (callback != null) {
                    callback.onFinished();
                }
            }
        }
    }

    public final void hideProgress() {
        // Also cancels any pending scheduled call, so the bar is not hidden a second time later.
        handler.removeCallbacks(hideProgressRunnable);
        final View root = getView();
        final ProgressBar progress = root != null ? (ProgressBar) root.findViewById(R.id.progress_bar) : null;
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        playVideo();
    }

    public final void playVideo() {
        final String url = videoUrl;
        if (url != null) {
            Log.d(TAG, "Play video ".concat(url));
            // Requires attachment to an activity because requireContext is needed to build the
            // player.
            if (isAdded() && getActivity() != null) {
                if (player == null) {
                    final ExoPlayer exoPlayer = new ExoPlayer.Builder(requireContext()).build();
                    final View root = getView();
                    final PlayerView playerView = root != null ? (PlayerView) root.findViewById(R.id.player_view) : null;
                    if (playerView != null) {
                        playerView.setUseController(false);
                    }
                    if (playerView != null) {
                        playerView.setVisibility(View.VISIBLE);
                    }
                    if (playerView != null) {
                        playerView.setPlayer(exoPlayer);
                    }
                    // Restores the index and position saved by releasePlayer, so a player rebuilt
                    // after pause or stop continues where it left off; showPost resets both to 0
                    // for a new item.
                    exoPlayer.setMediaItems(ImmutableList.of(MediaItem.fromUri(videoUrl)), mediaItemIndex, resumePosition);
                    exoPlayer.setPlayWhenReady(playWhenReady);
                    exoPlayer.addListener(playerListener);
                    exoPlayer.prepare();
                    player = exoPlayer;
                }
                // Posted on every call, whether or not a new player was built here.
                handler.postDelayed(playerStartRunnable, 1000L);
            }
        }
    }

    public final void tick() {
        // Removes any pending countdown first, so calling tick early never leaves two countdowns
        // pending.
        handler.removeCallbacks(countdownRunnable);
        if (isAdded()) {
            final PlaybackCallback callback = playbackCallback;
            if (callback != null) {
                callback.onTick();
            }
            // With delaySeconds 7 the first tick leaves countdown at 6, then posts
            // countdownRunnable one second later.
            countdown--;
            handler.postDelayed(countdownRunnable, 1000L);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_instagram_post_playback, container, false);
        if (root != null) {
            // Posted to the view's message queue, so the task runs after onCreateView has returned
            // the view.
            root.post(new DeferredInflateTask(root, inflater, this, (byte) 5));
        }
        return root;
    }

    public final void releasePlayer() {
        final ExoPlayer exoPlayer = player;
        if (exoPlayer != null) {
            final View root = getView();
            final PlayerView playerView = root != null ? (PlayerView) root.findViewById(R.id.player_view) : null;
            if (playerView != null) {
                playerView.setVisibility(View.GONE);
            }
            if (playerView != null) {
                playerView.setPlayer(null);
            }
            // Read before release, so playVideo can resume this item from the same point.
            resumePosition = exoPlayer.getCurrentPosition();
            mediaItemIndex = exoPlayer.getCurrentMediaItemIndex();
            playWhenReady = exoPlayer.getPlayWhenReady();
            exoPlayer.removeListener(playerListener);
            // Stop playback and drop all media items before releasing the player.
            exoPlayer.stop();
            exoPlayer.clearMediaItems();
            exoPlayer.release();
            this.player = null;
        }
        // Runs even when no player exists, cancelling any start posted by playVideo.
        handler.removeCallbacks(playerStartRunnable);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            try {
                final Json json = ApiClientKt.getLenientJson();
                final String jsonString = args.getString("post", "");
                // A decoding failure is logged and leaves post null, which later ends playback
                // through onFinished.
                post = (PostModel) json.decodeFromString(BuiltinSerializersKt.getNullable(PostModel.Companion.serializer()), jsonString);
            } catch (final Exception e) {
                Log.e(TAG, "Error loading post", e);
                post = null;
            }
            try {
                final Json json = ApiClientKt.getLenientJson();
                final String jsonString = args.getString("user", "");
                // As with post, a failure leaves user null instead of aborting creation.
                user = (UserModel) json.decodeFromString(BuiltinSerializersKt.getNullable(UserModel.Companion.serializer()), jsonString);
            } catch (final Exception e) {
                Log.e(TAG, "Error loading user", e);
                user = null;
            }
            // Each missing key falls back to the same value as its field initializer.
            foregroundPrimaryColor = args.getInt("foregroundPrimary", 0xFF000000);
            foregroundSecondaryColor = args.getInt("foregroundSecondary", 0xFF0000FF);
            backgroundColor = args.getInt("background", 0xFFFFFFFF);
            delaySeconds = args.getInt("delay", 7);
            isVideo = args.getBoolean("video", false);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // releasePlayer does nothing when the player is already null, so repeating it across
        // pause, stop and destroy is harmless.
        releasePlayer();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        releasePlayer();
        // The view is going away, so the PlayerView is detached and pending runnables that look up
        // views are dropped.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        releasePlayer();
        // Final teardown repeats the same release, in case earlier lifecycle steps were skipped.
        handler.removeCallbacksAndMessages(null);
    }
}
