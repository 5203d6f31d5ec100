package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Shows the items of one post in order, each for a countdown of delaySeconds, playing an item as
 * video only when isVideo is set, and reports progress and completion through playbackCallback.
 */
public final class InstagramPostPlaybackFragment extends BaseFragment {
    private static final String TAG = "InstagramPostPlayback";
    
    public PostModel post;
    public UserModel user;
    public int foregroundPrimaryColor = 0xFF000000;
    public int foregroundSecondaryColor = 0xFF0000FF;
    public int backgroundColor = 0xFFFFFFFF;
    /**
     * Seconds each item stays on screen; showPost copies it into countdown for every item.
     */
    public int delaySeconds = 7;
    
    public int currentIndex;
    public int countdown;
    public boolean isVideo;
    
    public ExoPlayerImpl player;
    public String videoUrl;
    /**
     * playWhenReady, mediaItemIndex and resumePosition are captured by releasePlayer and read back
     * by playVideo, so a player rebuilt after a pause or stop resumes at the same item, position
     * and play state.
     */
    public boolean playWhenReady;
    public int mediaItemIndex;
    public long resumePosition;
    
    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread and
     * removeCallbacksAndMessages(null) in the lifecycle methods cancels all of them.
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
        // onPause, onDestroyView and onDestroy do the same; after the first call player is null,
        // so the later releasePlayer calls only cancel playerStartRunnable.
        releasePlayer();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        playVideo();
    }

    /**
     * Moves to the next item. Pending countdown and player-start runnables are cancelled first so
     * they cannot fire for the item being left.
     */
    public final void advance() {
        handler.removeCallbacks(countdownRunnable);
        handler.removeCallbacks(playerStartRunnable);
        if (isAdded()) {
            {
                currentIndex++;
                final PostModel p = post;
                if (p == null) {
                    {
                        final PlaybackCallback cb = playbackCallback;
                        if (cb != null) {
                            cb.onFinished();
                        }
                    }
                    return;
                }
                {
                    if (p.items.size() > currentIndex) {
                        // At index 0 nothing is on screen yet to fade out, so the item is shown at
                        // once.
                        if (currentIndex == 0) {
                            showPost();
                            return;
                        }
                        final View root = rootView;
                        final FrameLayout container = root != null ? (FrameLayout) root.findViewById(R.id.media_container) : null;
                        if (container == null) {
                            showPost();
                            return;
                        }
                        // Fades the current item out over 250 ms before the end action runs;
                        // showPost is the fallback when the container is missing.
                        container.animate().alpha(0.0F).withEndAction(new PlaybackRunnable(this, (byte) 5)).setDuration(250L);
                        return;
                    }
                }
                // Reached when currentIndex has run past the last item.
                fadeOutAndAdvance();
            }
        }
    }

    /**
     * Ends the post. With no view there is nothing to fade, so onFinished is reported at once;
     * otherwise the whole view fades out first.
     */
    public final void fadeOutAndAdvance() {
        if (isAdded()) {
            if (rootView == null) {
                final PlaybackCallback cb = playbackCallback;
                if (cb != null) {
                    cb.onFinished();
                }
            } else {
                requireView().animate().alpha(0.0F).withEndAction(new PlaybackRunnable(this, (byte) 1)).setDuration(250L);
            }
        }
    }

    /**
     * Shows the item at currentIndex. An index past the end routes to fadeOutAndAdvance, and a
     * null post reports onFinished.
     */
    public final void showPost() {
        handler.removeCallbacks(countdownRunnable);
        handler.removeCallbacks(playerStartRunnable);
        if (isAdded()) {
            {
                {
                    final PostModel p = post;
                    if (p != null) {
                        if (p.items.size() > currentIndex) {
                            // The previous item's player is released first so two players never
                            // coexist.
                            releasePlayer();
                            // Cleared so a later onStart or onResume does not restart the previous
                            // item's video; the video branch below sets it again.
                            videoUrl = null;
                            countdown = delaySeconds;
                            final PostItem item = (PostItem) post.items.get(currentIndex);
                            {
                                final View root = rootView;
                                final TextView countdownText = root != null ? (TextView) root.findViewById(R.id.countdown) : null;
                                if (countdownText != null) {
                                    {
                                        final String format = getString(R.string.countdown_format);
                                        Object[] args = new Object[2];
                                        // The label is 1-based: index 0 of 3 items shows the
                                        // numbers 1 and 3.
                                        args[0] = Integer.valueOf(currentIndex + 1);
                                        args[1] = post.items.size();
                                        {
                                            final String currentText = String.format(format, Arrays.copyOf(args, 2));
                                            countdownText.setText(currentText);
                                        }
                                    }
                                }
                                {
                                    final View root1 = rootView;
                                    final ImageView thumbView = root1 != null ? (ImageView) root1.findViewById(R.id.thumb) : null;
                                    if (thumbView != null) {
                                        thumbView.setImageDrawable(null);
                                        final ImageRequest request = ImageLoader.get().load(item.thumbnailUrl);
                                        final ImageRequestListener listener = new ImageRequestListener(getContext());
                                        // Attach the listener to the request before loading into the view.
                                        final ImageRequestData data = request.data;
                                        // The listener list is created lazily, so the request may
                                        // arrive with none.
                                        List listeners = data.listeners;
                                        if (listeners == null) {
                                            listeners = new ArrayList<>(2);
                                            data.listeners = listeners;
                                        }
                                        listeners.add(listener);
                                        request.into(thumbView);
                                    }
                                    // Video is played only when isVideo is set, the item type is
                                    // "VIDEO" and the URL is not blank; any other case falls
                                    // through to the still image.
                                    if (isVideo) {
                                        final String type = item.mediaType;
                                        final String url = item.mediaUrl;
                                        if (Objects2.areEqual(type, "VIDEO") && url != null && !StringUtilsKt.isBlank(url)) {
                                            videoUrl = url;
                                            // A new item always starts at its beginning and
                                            // paused; playback is switched on once the fade-in
                                            // ends, or directly below when there is no container.
                                            playWhenReady = false;
                                            resumePosition = 0L;
                                            mediaItemIndex = 0;
                                            playVideo();
                                            {
                                                final View root2 = rootView;
                                                final FrameLayout playerContainer = root2 != null ? (FrameLayout) root2.findViewById(R.id.media_container) : null;
                                                if (playerContainer == null) {
                                                    final ExoPlayerImpl pl = player;
                                                    if (pl != null) {
                                                        pl.setPlayWhenReady(true);
                                                    }
                                                } else {
                                                    playerContainer.animate().alpha(1.0F).withEndAction(new PlaybackRunnable(this, (byte) 6)).setDuration(250L);
                                                }
                                            }
                                            // Skips the image branch and the countdown, so a video
                                            // item gets no tick from this method.
                                            return;
                                        }
                                    }
                                    {
                                        final View root3 = rootView;
                                        final ImageView imageView = root3 != null ? (ImageView) root3.findViewById(R.id.image) : null;
                                        if (imageView != null) {
                                            imageView.setImageDrawable(null);
                                            imageView.setVisibility(0);
                                            // A video item shown as an image uses its thumbnail,
                                            // because mediaUrl points at the video.
                                            if (Objects2.areEqual(item.mediaType, "VIDEO")) {
                                                final ImageRequest request = ImageLoader.get().load(item.thumbnailUrl);
                                                request.errorResId = R.drawable.error;
                                                request.into(imageView);
                                            } else {
                                                final ImageRequest request = ImageLoader.get().load(item.mediaUrl);
                                                request.errorResId = R.drawable.error;
                                                request.into(imageView);
                                            }
                                        }
                                    }
                                    {
                                        final View root4 = rootView;
                                        final FrameLayout container = root4 != null ? (FrameLayout) root4.findViewById(R.id.media_container) : null;
                                        // Without a container the countdown starts at once;
                                        // otherwise it starts after the 250 ms fade-in.
                                        if (container == null) {
                                            tick();
                                        } else {
                                            container.animate().alpha(1.0F).withEndAction(new PlaybackRunnable(this, (byte) 0)).setDuration(250L);
                                        }
                                    }
                                }
                            }
                        } else {
                            fadeOutAndAdvance();
                        }
                    } else {
                        final PlaybackCallback cb1 = playbackCallback;
                        if (cb1 != null) {
                            cb1.onFinished();
                        }
                    }
                }
            }
        }
    }

    public final void hideProgress() {
        // Its own pending runnable is removed so a direct call is not followed by a second delayed
        // one.
        handler.removeCallbacks(hideProgressRunnable);
        final View root = rootView;
        final ProgressBar progress = root != null ? (ProgressBar) root.findViewById(R.id.progress_bar) : null;
        if (progress != null) {
            // 8 is View.GONE.
            progress.setVisibility(8);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        playVideo();
    }

    /**
     * Does nothing while videoUrl is null, so the onStart and onResume calls only affect video
     * items.
     */
    public final void playVideo() {
        final String url = videoUrl;
        if (url != null) {
            Log.d(TAG, "Play video ".concat(url));
            if (isAdded() && getActivity() != null) {
                // A player is built only when none exists; repeated lifecycle calls keep the
                // current one.
                if (player == null) {
                    final ExoPlayerBuilder builder = new ExoPlayerBuilder(requireContext());
                    // A builder may be built only once; the flag is set right after the check.
                    Assertions.checkState(!builder.buildCalled);
                    builder.buildCalled = true;
                    final ExoPlayerImpl pl = new ExoPlayerImpl(builder);
                    final View root = rootView;
                    final PlayerView pv = root != null ? (PlayerView) root.findViewById(R.id.player_view) : null;
                    if (pv != null) {
                        pv.setUseController(false);
                    }
                    if (pv != null) {
                        pv.setVisibility(0);
                    }
                    if (pv != null) {
                        pv.setPlayer(pl);
                    }
                    {
                        final String v = videoUrl;
                        // Restores the item index and position saved by releasePlayer; both are 0
                        // for a fresh item.
                        pl.setMediaItems(MediaItemFactory.listOf(UriParser.parse(v)), mediaItemIndex, resumePosition);
                    }
                    pl.setPlayWhenReady(playWhenReady);
                    pl.addListener(playerListener);
                    pl.prepare();
                    player = pl;
                }
                // Posted on every call with a 1 s delay, including when the player already
                // existed.
                handler.postDelayed(playerStartRunnable, 1000L);
            }
        }
    }

    public final void tick() {
        // Keeps at most one countdownRunnable pending, so repeated calls do not speed up the
        // countdown.
        handler.removeCallbacks(countdownRunnable);
        if (isAdded()) {
            {
                final PlaybackCallback cb = playbackCallback;
                if (cb != null) {
                    cb.onTick();
                }
            }
            // onTick is reported before the decrement, then the next tick is scheduled 1 s later.
            countdown--;
            handler.postDelayed(countdownRunnable, 1000L);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container) {
        final View root = inflater.inflate(R.layout.fragment_instagram_post_playback, container, false);
        if (root != null) {
            // Further setup runs on the root's message queue, after this method has returned the
            // view.
            root.post(new DeferredInflateTask(root, inflater, this, (byte) 5));
        }
        return root;
    }

    /**
     * Tears down the player and saves its position. Calling it with no player only cancels
     * playerStartRunnable.
     */
    public final void releasePlayer() {
        final ExoPlayerImpl pl = player;
        if (pl != null) {
            final View root = rootView;
            final PlayerView pv = root != null ? (PlayerView) root.findViewById(R.id.player_view) : null;
            if (pv != null) {
                pv.setVisibility(8);
            }
            if (pv != null) {
                pv.setPlayer(null);
            }
            // Position, index and play state must be read before the stop and clear below.
            resumePosition = pl.getCurrentPosition();
            mediaItemIndex = pl.getCurrentMediaItemIndex();
            playWhenReady = pl.getPlayWhenReady();
            // Removed before stopping so the stop and clear do not reach playerListener.
            pl.removeListener(playerListener);
            // Stop playback and drop all media items before releasing the player.
            pl.verifyApplicationThread();
            pl.stopInternal(null);
            final Object defaultGroup = MetadataGroup.DEFAULT;
            final PlayerCommandsHolder emptyCommands = PlayerConstants.EMPTY_COMMANDS;
            final EmptyMetadata emptyMetadata = EmptyMetadata.INSTANCE;
            final long positionUs = pl.playbackInfo.positionUs;
            pl.currentMetadataGroup = new MetadataGroup(emptyMetadata);
            {
                final ArrayList mediaSources = pl.mediaSourceHolders;
                {
                    pl.verifyApplicationThread();
                    final int size = mediaSources.size();
                    {
                        // min equals size, so the block removes every media item, and an empty
                        // list skips it.
                        final int min = Math.min(Integer.MAX_VALUE, size);
                        if (size > 0 && min != 0) {
                            {
                                final PlaybackInfo oldPlaybackInfo = pl.playbackInfo;
                                final int currentWindowIndex = pl.getCurrentWindowIndexInternal(oldPlaybackInfo);
                                final long currentPositionMs = pl.getContentPositionInternal(oldPlaybackInfo);
                                final MediaTimeline oldTimeline = oldPlaybackInfo.timeline;
                                // Counts the operation posted to the internal player below until
                                // it is acknowledged.
                                pl.pendingOperationAcks += 1;
                                // Removed from the end so the remaining indices do not shift
                                // during the loop.
                                for (int i = min - 1; i >= 0; i--) {
                                    mediaSources.remove(i);
                                }
                                // Rebuild the shuffle order without the removed indices.
                                final ShuffleOrder oldShuffleOrder = pl.shuffleOrder;
                                final int[] oldShuffled = oldShuffleOrder.shuffled;
                                // Entries below min are dropped and the rest shift down by min:
                                // removing 2 from shuffled [2,0,3,1] leaves [0,1].
                                final int[] newShuffled = new int[oldShuffled.length - min];
                                int removedCount = 0;
                                for (int j = 0; j < oldShuffled.length; j++) {
                                    int index = oldShuffled[j];
                                    if (index >= 0 && index < min) {
                                        removedCount++;
                                    } else {
                                        final int target = j - removedCount;
                                        // Negative entries are copied unchanged.
                                        if (index >= 0) {
                                            index -= min;
                                        }
                                        newShuffled[target] = index;
                                    }
                                }
                                // The new order is seeded from the old one's random, so shuffling
                                // stays reproducible from the old state.
                                final long nextLong = oldShuffleOrder.random.nextLong();
                                final Random random = new Random(nextLong);
                                pl.shuffleOrder = new ShuffleOrder(newShuffled, random);
                                final ArrayList mediaSourceHolders = pl.mediaSourceHolders;
                                final ShuffleOrder shuffleOrder = pl.shuffleOrder;
                                final PlaylistTimeline timeline = new PlaylistTimeline(mediaSourceHolders, shuffleOrder);
                                Pair p;
                                {
                                    // When both timelines have content, the old period position is
                                    // kept if its period still exists; otherwise playback moves to
                                    // the default position of the next resolvable period, or to no
                                    // position.
                                    if (!oldTimeline.isEmpty() && !timeline.isEmpty()) {
                                        p = oldTimeline.getPeriodPositionUs(pl.window, pl.period, currentWindowIndex, MathUtil.msToUs(currentPositionMs));
                                        final Object periodUid = p.first;
                                        if (timeline.getIndexOfPeriod(periodUid) == -1) {
                                            {
                                                final int previousPeriodIndex = TimelineUtils.resolveSubsequentPeriod(pl.window, pl.period, pl.repeatMode, pl.shuffleModeEnabled, periodUid, oldTimeline, timeline);
                                                if (previousPeriodIndex != -1) {
                                                    final int startWindowIndex = previousPeriodIndex;
                                                    {
                                                        final WindowInfo window = pl.window;
                                                        timeline.getWindow(startWindowIndex, window, 0L);
                                                        p = pl.maskWindowPosition(timeline, startWindowIndex, MathUtil.usToMs(window.defaultPositionUs));
                                                    }
                                                } else {
                                                    // -9223372036854775807L is Long.MIN_VALUE + 1, used
                                                    // here together with index -1 as an unset position.
                                                    p = pl.maskWindowPosition(timeline, -1, -9223372036854775807L);
                                                }
                                            }
                                        }
                                    } else {
                                        final boolean resetToDefaultPosition;
                                        {
                                            // Going from content to an empty timeline resets to
                                            // the default position instead of the old window and
                                            // position.
                                            if (!oldTimeline.isEmpty() && timeline.isEmpty()) {
                                                resetToDefaultPosition = true;
                                            } else {
                                                resetToDefaultPosition = false;
                                            }
                                        }
                                        p = pl.maskWindowPosition(timeline, resetToDefaultPosition ? -1 : currentWindowIndex, resetToDefaultPosition ? -9223372036854775807L : currentPositionMs);
                                    }
                                }
                                PlaybackInfo newPlaybackInfo = pl.maskTimelineAndPosition(oldPlaybackInfo, timeline, p);
                                {
                                    final int maskingState = newPlaybackInfo.playbackState;
                                    // If the removed range held the current window and no later
                                    // period can be resolved, the masked state becomes 4.
                                    if (maskingState != 1 && maskingState != 4 && currentWindowIndex >= 0 && currentWindowIndex < min) {
                                        final Object oldPeriodUid = oldPlaybackInfo.periodId.periodUid;
                                        if (TimelineUtils.resolveSubsequentPeriod(pl.window, pl.period, pl.repeatMode, pl.shuffleModeEnabled, oldPeriodUid, oldTimeline, timeline) == -1) {
                                            newPlaybackInfo = ExoPlayerImpl.withPlaybackState(newPlaybackInfo, 4);
                                        }
                                    }
                                }
                                {
                                    final TimelineUtils timelineUtils = pl.internalPlayer;
                                    final ShuffleOrder shuffleOrder1 = pl.shuffleOrder;
                                    final HandlerWrapper handlerWrapper = timelineUtils.handler;
                                    final MessageBuilder messageBuilder = HandlerWrapper.obtainMessageHolder();
                                    // Carries 0 and min as the removed range along with the new
                                    // shuffle order.
                                    messageBuilder.message = handlerWrapper.handler.obtainMessage(20, 0, min, shuffleOrder1);
                                    messageBuilder.sendToTarget();
                                }
                                pl.updatePlaybackInfo(newPlaybackInfo, 0, !newPlaybackInfo.periodId.periodUid.equals(pl.playbackInfo.periodId.periodUid), 4, pl.getCurrentPositionUsInternal(newPlaybackInfo), -1, false);
                            }
                        }
                    }
                }
            }
            pl.clearOutput();
            pl.release();
            this.player = null;
        }
        // Cancelled even when there was no player, so a pending start never finds a released
        // player.
        handler.removeCallbacks(playerStartRunnable);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = this.arguments;
        if (args != null) {
            {
                try {
                    {
                        final DecoderSession json = JsonDecoder.create(new ObjectMapperConfig((byte) 13));
                        {
                            final String jsonString = args.getString("post", "");
                            post = (PostModel) json.decodeFromString(SerializerUtils.nullable(PostModel.Companion.serializer()), jsonString);
                        }
                    }
                } catch (final Exception e) {
                    // A decoding failure leaves post null, which makes advance and showPost report
                    // onFinished at once.
                    Log.e(TAG, "Error loading post", e);
                    post = null;
                }
                try {
                    {
                        final DecoderSession json = JsonDecoder.create(new ObjectMapperConfig((byte) 14));
                        {
                            final String jsonString = args.getString("user", "");
                            user = (UserModel) json.decodeFromString(SerializerUtils.nullable(UserModel.Companion.serializer()), jsonString);
                        }
                    }
                } catch (final Exception e) {
                    Log.e(TAG, "Error loading user", e);
                    user = null;
                }
                // Defaults match the field initializers, so missing keys keep the initial values.
                foregroundPrimaryColor = args.getInt("foregroundPrimary", 0xFF000000);
                foregroundSecondaryColor = args.getInt("foregroundSecondary", 0xFF0000FF);
                backgroundColor = args.getInt("background", 0xFFFFFFFF);
                delaySeconds = args.getInt("delay", 7);
                isVideo = args.getBoolean("video", false);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        releasePlayer();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        releasePlayer();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        releasePlayer();
        handler.removeCallbacksAndMessages(null);
    }
}
