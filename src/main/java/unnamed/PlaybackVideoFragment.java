/*
 * Fragment that plays one ContentItem with ExoPlayer. onCreate decodes the item from the Item
 * argument as lenient JSON. onCreateView finds the progress bar and the player view and turns off
 * the player's controls. onStart and onResume call initializePlayer, which picks a source URL,
 * builds and prepares a player only if none exists, and schedules a progress update. onStop,
 * onPause, onDestroyView and onDestroy call releasePlayer, which saves position, item index and
 * play-when-ready for the next initialize. A missing item, activity or URL is reported through
 * playbackCallback.onPlaybackFailed.
 */
package unnamed;

import uk.co.dalreria.trilbytvplayer.R;

import kotlin.jvm.internal.Reflection;
import androidx.lifecycle.ViewModelLazy;
import androidx.fragment.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.google.common.collect.ImmutableList;

import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.Json;

public final class PlaybackVideoFragment extends Fragment {
    public ProgressBar loadingIndicator;
    public PlayerView playerView;
    public ExoPlayer player;
    /**
     * The PlayerViewModel is created lazily on the first getValue call.
     */
    public final ViewModelLazy viewModelLazy = new ViewModelLazy(Reflection.getOrCreateKotlinClass(PlayerViewModel.class), new ViewModelSourceProvider(this, (byte) 0), new ViewModelSourceProvider(this, (byte) 2), new ViewModelSourceProvider(this, (byte) 1));
    /**
     * Starts true, so the first prepared player starts playing; afterwards it holds the value
     * saved by releasePlayer.
     */
    public boolean playWhenReady = true;
    /**
     * currentWindowIndex and playbackPosition start at 0 and are saved on release and restored on
     * initialize, so playback resumes where it stopped.
     */
    public int currentWindowIndex;
    public long playbackPosition;
    public ContentItem item;
    /**
     * Main-looper handler for the progress tasks; releasePlayer removes every callback and message
     * posted to it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * initializePlayer posts updateProgressTask after one second, and hideProgress removes
     * hideProgressTask.
     */
    public final ProgressTask updateProgressTask = new ProgressTask(this, (byte) 0);
    public final ProgressTask hideProgressTask = new ProgressTask(this, (byte) 1);
    public final PlayerEventListener playerListener = new PlayerEventListener(this, (byte) 1);
    public PlaybackListener playbackCallback;

    @Override
    public final void onStop() {
        super.onStop();
        // releasePlayer can be called with no player, because pause and stop both release.
        releasePlayer();
    }

    @Override
    public final void onStart() {
        super.onStart();
        initializePlayer();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // onStart has usually built the player already, and the player null check keeps this call
        // from building a second one.
        initializePlayer();
    }

    @Override
    public final void onPause() {
        super.onPause();
        releasePlayer();
    }

    public final void hideProgress() {
        this.handler.removeCallbacks(this.hideProgressTask);
        ProgressBar progressBar = this.loadingIndicator;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public final void initializePlayer() {
        // When the fragment is not attached nothing happens and no failure is reported.
        if (isAdded()) {
            if (this.item == null) {
                if (this.playbackCallback != null) {
                    this.playbackCallback.onPlaybackFailed();
                }
                return;
            } else if (getActivity() == null) {
                if (this.playbackCallback != null) {
                    this.playbackCallback.onPlaybackFailed();
                }
                return;
            } else {
                ContentItem contentItem = this.item;
                PlayerViewModel viewModel = (PlayerViewModel) this.viewModelLazy.getValue();
                int variantIndex = viewModel.variant;
                String basePath = viewModel.basePath.getValue();
                if (basePath == null) {
                    // A null base path becomes an empty string before URLs are built from it.
                    basePath = "";
                }
                Context applicationContext = requireActivity().getApplicationContext();
                String url = null;
                // Source priority: a cached file if the item is cacheable and cached, else the
                // stream URL for type 3, else the variant chosen by the view model's variant index
                // joined to the base path; an item without media leaves url null.
                if (CacheHelpers.hasMedia(contentItem)) {
                    if (CacheHelpers.isCacheable(contentItem) && CacheHelpers.hasCache(contentItem, applicationContext)) {
                        url = CacheHelpers.getCacheFile(contentItem, applicationContext).getAbsolutePath();
                    } else if (contentItem.type == 3) {
                        url = CacheHelpers.getStreamUrl(contentItem);
                    } else {
                        MediaVariant variant = CacheHelpers.getCacheInfo(contentItem, variantIndex);
                        if (variant != null) {
                            url = CacheHelpers.buildUrl(variant.path, basePath);
                        }
                    }
                }
                if (url == null) {
                    if (this.playbackCallback != null) {
                        this.playbackCallback.onPlaybackFailed();
                    }
                    return;
                }
                // An existing player is kept, so only the first initialize after a release builds
                // one.
                if (this.player == null) {
                    ExoPlayer videoPlayer = new ExoPlayer.Builder(requireContext()).build();
                    PlayerView playerView = this.playerView;
                    if (playerView != null) {
                        playerView.setPlayer(videoPlayer);
                    }
                    // Restores the saved item index and position, so a resumed fragment continues
                    // from the last release.
                    videoPlayer.setMediaItems(ImmutableList.of(MediaItem.fromUri(url)), this.currentWindowIndex, this.playbackPosition);
                    videoPlayer.setPlayWhenReady(this.playWhenReady);
                    videoPlayer.addListener(this.playerListener);
                    // The listener is added before prepare so it receives the state changes
                    // preparation causes.
                    videoPlayer.prepare();
                    this.player = videoPlayer;
                }
                this.handler.postDelayed(this.updateProgressTask, 1000L);
                PlaybackListener playbackListener = this.playbackCallback;
                if (playbackListener != null) {
                    playbackListener.setLoading(false);
                }
            }
        }
    }

    public final void releasePlayer() {
        ExoPlayer videoPlayer = this.player;
        if (videoPlayer != null) {
            PlayerView playerView = this.playerView;
            if (playerView != null) {
                playerView.setPlayer(null);
            }
            // Position, index and play-when-ready are read before release, while the player can
            // still report them.
            this.playbackPosition = videoPlayer.getCurrentPosition();
            this.currentWindowIndex = videoPlayer.getCurrentMediaItemIndex();
            this.playWhenReady = videoPlayer.getPlayWhenReady();
            videoPlayer.removeListener(this.playerListener);
            videoPlayer.release();
        }
        // Cleared unconditionally; removeCallbacksAndMessages(null) also drops pending progress
        // tasks.
        this.player = null;
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            try {
                Json json = ApiClientKt.getLenientJson();
                String itemJson = arguments.getString("Item", "");
                // The nullable serializer lets a JSON null decode to a null item.
                this.item = json.decodeFromString(BuiltinSerializersKt.getNullable(ContentItem.Companion.serializer()), itemJson);
            } catch (Exception e) {
                // Any decode failure is logged and leaves item null, so initializePlayer later
                // reports playback failure.
                Log.e("PlaybackVideo", "Error loading item", e);
                this.item = null;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The view is not attached here; the container adds the returned view.
        View view = layoutInflater.inflate(R.layout.video_playback, viewGroup, false);
        this.loadingIndicator = view.findViewById(R.id.progress_bar);
        PlayerView playerView = view.findViewById(R.id.video_view);
        this.playerView = playerView;
        if (playerView != null) {
            // Player controls are disabled on this view.
            playerView.setUseController(false);
        }
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        releasePlayer();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }
}
