package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.media3.ui.PlayerView;

public final class PlaybackVideoFragment extends BaseFragment {
    public ProgressBar loadingIndicator;
    public PlayerView playerView;
    public VideoPlayer player;
    public final LazyViewModel viewModel$delegate = new LazyViewModel(Reflection.getOrCreateKotlinClass(PlayerViewModel.class), new ViewModelFactory(this, (byte) 0), new ViewModelFactory(this, (byte) 2), new ViewModelFactory(this, (byte) 1));
    public boolean playWhenReady = true;
    public int currentWindowIndex;
    public long playbackPosition;
    public ContentItem item;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ProgressTask updateProgressTask = new ProgressTask(this, (byte) 0);
    public final ProgressTask hideProgressTask = new ProgressTask(this, (byte) 1);
    public final PlayerEventListener playerListener = new PlayerEventListener(this, (byte) 1);
    public PlaybackListener playbackCallback;

    @Override
    public final void onStop() {
        this.called = true;
        releasePlayer();
    }

    @Override
    public final void onStart() {
        this.called = true;
        initializePlayer();
    }

    @Override
    public final void onResume() {
        this.called = true;
        initializePlayer();
    }

    @Override
    public final void onPause() {
        this.called = true;
        releasePlayer();
    }

    public final void hideProgress() {
        this.handler.removeCallbacks(this.hideProgressTask);
        ProgressBar progressBar = this.loadingIndicator;
        if (progressBar != null) {
            progressBar.setVisibility(8);
        }
    }

    public final void initializePlayer() {
        if (isAdded()) {
            if (this.item == null) {
                PlaybackListener playbackListener2 = this.playbackCallback;
                if (playbackListener2 != null) {
                    playbackListener2.onPlaybackFailed();
                    return;
                }
                return;
            } else if (getActivity() == null) {
                PlaybackListener playbackListener3 = this.playbackCallback;
                if (playbackListener3 != null) {
                    playbackListener3.onPlaybackFailed();
                    return;
                }
                return;
            } else {
                ContentItem contentItem = this.item;
                PlayerViewModel viewModel = (PlayerViewModel) this.viewModel$delegate.getValue();
                int variantIndex = viewModel.preferredVariant;
                String basePath = (String) viewModel.basePath.current();
                if (basePath == null) {
                    basePath = "";
                }
                Context applicationContext = requireActivity().getApplicationContext();
                String url = null;
                if (CacheHelpers.hasMedia(contentItem)) {
                    if (CacheHelpers.isDownloadable(contentItem) && CacheHelpers.isDownloaded(contentItem, applicationContext)) {
                        url = CacheHelpers.getLocalFile(contentItem, applicationContext).getAbsolutePath();
                    } else if (contentItem.type == 3) {
                        url = CacheHelpers.getStreamUrl(contentItem);
                    } else {
                        MediaVariant variant = CacheHelpers.findVariant(contentItem, variantIndex);
                        if (variant != null) {
                            url = CacheHelpers.buildUrl(variant.path, basePath);
                        }
                    }
                }
                if (url == null) {
                    PlaybackListener playbackListener4 = this.playbackCallback;
                    if (playbackListener4 != null) {
                        playbackListener4.onPlaybackFailed();
                        return;
                    }
                    return;
                }
                if (this.player == null) {
                    VideoPlayerBuilder playerBuilder = new VideoPlayerBuilder(requireContext());
                    Checks.checkState(!playerBuilder.buildCalled);
                    playerBuilder.buildCalled = true;
                    VideoPlayer videoPlayer = new VideoPlayer(playerBuilder);
                    PlayerView playerView = this.playerView;
                    if (playerView != null) {
                        playerView.setPlayer(videoPlayer);
                    }
                    videoPlayer.setMediaItems(MediaItemFactory.listOf(UriParser.fromUri(url)), this.currentWindowIndex, this.playbackPosition);
                    videoPlayer.setPlayWhenReady(this.playWhenReady);
                    videoPlayer.addListener(this.playerListener);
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
        VideoPlayer videoPlayer = this.player;
        if (videoPlayer != null) {
            PlayerView playerView = this.playerView;
            if (playerView != null) {
                playerView.setPlayer(null);
            }
            this.playbackPosition = videoPlayer.getCurrentPosition();
            this.currentWindowIndex = videoPlayer.getCurrentMediaItemIndex();
            this.playWhenReady = videoPlayer.getPlayWhenReady();
            videoPlayer.removeListener(this.playerListener);
            videoPlayer.release();
        }
        this.player = null;
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle bundle2 = this.arguments;
        if (bundle2 != null) {
            try {
                DecoderSession json = JsonDecoder.create(new JsonConfig((byte) 18));
                String string = bundle2.getString("Item", "");
                this.item = (ContentItem) json.decodeFromString((KSerializer) SerializerLookup.nullable(ContentItem.Companion.serializer()), string);
            } catch (Exception e) {
                Log.e("PlaybackVideo", "Error loading item", e);
                this.item = null;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(2131623994, viewGroup, false);
        this.loadingIndicator = (ProgressBar) inflate.findViewById(2131427805);
        PlayerView playerView = (PlayerView) inflate.findViewById(2131427939);
        this.playerView = playerView;
        if (playerView != null) {
            playerView.setUseController(false);
        }
        return inflate;
    }

    @Override
    public final void onDestroyView() {
        this.called = true;
        releasePlayer();
    }

    @Override
    public final void onDestroy() {
        this.called = true;
        releasePlayer();
    }
}
