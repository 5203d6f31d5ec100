package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import uk.co.dalreria.trilbytvplayer.R

/** The web page's tasks: 0 hides the spinner, 1 counts the page's seconds down and ends it. */
class WebPlaybackRunnable(private val fragment: WebPlaybackFragment, private val kind: Byte) : Runnable {
    override fun run() {
        if (kind.toInt() == 0) return fragment.hideProgress()
        fragment.durationSeconds--
        if (fragment.durationSeconds > 0) {
            fragment.handler.postDelayed(this, 1000L)
        } else {
            fragment.stopPlayback()
            fragment.playbackListener?.onFinished()
        }
    }
}

/** What a page may tell the player, as `jsInterface`: that it is done, or how long it shows. */
class JsBridge(private val fragment: WebPlaybackFragment) {
    @JavascriptInterface
    fun finished() {
        fragment.handler.post {
            fragment.stopPlayback()
            fragment.playbackListener?.onFinished()
        }
    }

    @JavascriptInterface
    fun setDuration(seconds: Int) {
        fragment.handler.post { fragment.durationSeconds = seconds }
    }
}

/** No poster over videos that a page has not started yet. */
class ChromeClient : WebChromeClient() {
    override fun getDefaultVideoPoster(): Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
}

/** Shows the spinner while a page loads and hides it once the page is there. */
class WebClient(private val fragment: WebPlaybackFragment) : WebViewClient() {
    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        if (url == "about:blank") return
        fragment.loadPending = true
        fragment.progressBar?.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView, url: String?) {
        if (url == "about:blank") return
        fragment.loadPending = false
        fragment.handler.postDelayed(fragment.hideProgressTask, 500L)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (request.isForMainFrame) Log.e("WebPlayback", "Page failed: ${error.description}")
    }
}

/**
 * The slideshow's tasks: 23 counts the shown slide's seconds down and moves to the next slide,
 * 24 clears the image of a layer that has faded out.
 */
class DelayedTask(private val target: Any, private val kind: Byte) : Runnable {
    override fun run() {
        if (kind.toInt() == 24) {
            (target as View).findViewWithTag<ImageView>("Image")?.setImageDrawable(null)
            return
        }
        val fragment = target as SlideshowPlaybackFragment
        // onStart and onResume both queue this task: one run stands for both.
        fragment.handler.removeCallbacks(this)
        fragment.slideCount--
        if (fragment.slideCount > 0) {
            fragment.handler.postDelayed(this, 1000L)
        } else {
            fragment.showNextSlide()
        }
    }
}

/** Loads the item's cached slide list into the slideshow, and its background colour. */
class SlideListLoadJob(
    private val fragment: SlideshowPlaybackFragment,
    private val view: View,
    completion: Continuation<*>?,
    private val kind: Byte
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val item = fragment.item ?: return
        val slides = try {
            withContext(Dispatchers.IO) {
                lenientJson.decodeFromString(SlideList.serializer(), CacheHelpers.getCacheFile(item, fragment.requireContext()).readText())
            }
        } catch (e: Exception) {
            Log.e("SlideshowPlayback", "Slides not cached for ${item.id}", e)
            null
        } ?: return
        fragment.slides.addAll(slides.slide)
        fragment.controller = slides
        slides.background?.let { runCatching { view.setBackgroundColor(Color.parseColor(it)) } }
    }
}

/** Seconds an item shows: its last field of kind 8, else 7. */
private fun ContentItem.durationSeconds(): Int = fields.lastOrNull { it.kind == 8 }?.value?.toIntOrNull() ?: 7

/** Reads an item's cached data.json as the given class, null when it is not there or not valid. */
private fun <T> Fragment.cached(serializer: kotlinx.serialization.KSerializer<T>): T? {
    val item = arguments?.getString("Item")?.let {
        runCatching { lenientJson.decodeFromString(ContentItem.serializer(), it) }.getOrNull()
    } ?: return null
    return runCatching { lenientJson.decodeFromString(serializer, CacheHelpers.getCacheFile(item, requireContext()).readText()) }
        .onFailure { Log.e("Playback", "No cached data for ${item.id}", it) }.getOrNull()
}

/** A title slide (item type 6): its cached image with its title and subtitle, for the item's time. */
class TitleSlidePlaybackFragment : Fragment() {
    @JvmField
    var playbackListener: PlaybackListener? = null
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.title_slide, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val slide = cached(TitleSlide.serializer())
        if (slide == null) {
            handler.post { playbackListener?.onFinished() }
            return
        }
        view.findViewById<TextView>(R.id.title_text).text = slide.title
        view.findViewById<TextView>(R.id.subtitle_text).text = slide.subtitle
        slide.background?.let { runCatching { view.setBackgroundColor(Color.parseColor(it)) } }
        val image = view.findViewById<ImageView>(R.id.title_image)
        val path = slide.localImagePath
        when {
            !path.isNullOrBlank() -> Picasso.get().load(File(path)).placeholder(R.drawable.picture).into(image)
            !slide.imageUrl.isNullOrBlank() -> Picasso.get().load(slide.imageUrl).placeholder(R.drawable.picture).into(image)
        }
        playbackListener?.onShown()
        val seconds = arguments?.getString("Item")?.let { lenientJson.decodeFromString(ContentItem.serializer(), it).durationSeconds() } ?: 7
        handler.postDelayed({ playbackListener?.onFinished() }, seconds * 1000L)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
    }
}

/** What an Instagram post tells its feed: a second passed, or the post is done. */
interface PlaybackCallback {
    fun onTick()
    fun onFinished()
}

/** An Instagram feed (item type 8): its cached posts one after another, then the next item. */
class InstagramFeedPlaybackFragment : Fragment(), PlaybackCallback {
    @JvmField
    var playbackListener: PlaybackListener? = null
    private var feed: InstagramItem? = null
    private var postIndex = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.instagram_feed, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        feed = cached(InstagramItem.serializer())
        if (savedInstanceState == null) view.post { onFinished() }
    }

    override fun onTick() {}

    /** Shows the next post, or ends the feed after the last. */
    override fun onFinished() {
        if (!isAdded) return
        val posts = feed?.post.orEmpty()
        postIndex++
        if (postIndex >= posts.size) {
            playbackListener?.onFinished()
            return
        }
        val post = InstagramPostPlaybackFragment()
        post.playbackCallback = this
        post.arguments = Bundle().apply {
            putString("post", lenientJson.encodeToString(PostModel.serializer(), posts[postIndex]))
            feed?.user?.let { putString("user", lenientJson.encodeToString(UserModel.serializer(), it)) }
            putInt("delay", feed?.delay ?: 7)
            putBoolean("video", feed?.video ?: false)
        }
        childFragmentManager.beginTransaction().replace(R.id.post_container, post).commit()
    }
}

/** The Instagram post's tasks, by kind; see each branch. */
class PlaybackRunnable(private val fragment: InstagramPostPlaybackFragment, private val kind: Byte) : Runnable {
    override fun run() {
        when (kind.toInt()) {
            // the item has faded in: start its countdown
            0 -> fragment.tick()
            // the post has faded out
            1 -> fragment.playbackCallback?.onFinished()
            2 -> if (fragment.countdown <= 0) fragment.advance() else fragment.tick()
            // a second after a video started: hide the spinner once it plays, else look again
            3 -> if (fragment.player?.playbackState == Player.STATE_READY) fragment.hideProgress()
                else if (fragment.player != null) fragment.handler.postDelayed(this, 1000L)
            4 -> fragment.hideProgress()
            // the item has faded out: show the next
            5 -> fragment.showPost()
            // the video has faded in: play it
            else -> fragment.player?.playWhenReady = true
        }
    }
}

/** Fills in the post's header (user, avatar, caption) and colours, then shows its first item. */
class DeferredInflateTask(
    private val root: View,
    private val inflater: LayoutInflater,
    private val fragment: InstagramPostPlaybackFragment,
    private val kind: Byte
) : Runnable {
    override fun run() {
        if (!fragment.isAdded) return
        root.setBackgroundColor(fragment.backgroundColor)
        root.findViewById<TextView>(R.id.user_name)?.apply {
            text = fragment.user?.name
            setTextColor(fragment.foregroundPrimaryColor)
        }
        root.findViewById<TextView>(R.id.caption)?.apply {
            text = fragment.post?.caption
            setTextColor(fragment.foregroundPrimaryColor)
        }
        root.findViewById<TextView>(R.id.countdown)?.setTextColor(fragment.foregroundSecondaryColor)
        val avatar = fragment.user?.profileImageUrl
        if (!avatar.isNullOrBlank()) Picasso.get().load(avatar).into(root.findViewById<ImageView>(R.id.avatar))
        fragment.showPost()
    }
}

/** Follows a player: kind 0 for an Instagram post, 1 for a video item. */
class PlayerEventListener(private val owner: Any, private val kind: Byte) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            (owner as? PlaybackVideoFragment)?.hideProgress()
            (owner as? InstagramPostPlaybackFragment)?.hideProgress()
        } else if (playbackState == Player.STATE_ENDED) {
            ended(false)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e("PlayerEventListener", "Playback failed", error)
        ended(true)
    }

    private fun ended(failed: Boolean) {
        if (kind.toInt() == 0) return (owner as InstagramPostPlaybackFragment).advance()
        val callback = (owner as PlaybackVideoFragment).playbackCallback ?: return
        if (failed) callback.onPlaybackFailed() else callback.onFinished()
    }
}

/** The video's tasks: 0 hides the spinner once the video plays, else looks again; 1 hides it. */
class ProgressTask(private val fragment: PlaybackVideoFragment, private val kind: Byte) : Runnable {
    override fun run() {
        val player = fragment.player
        if (kind.toInt() == 1 || player?.playbackState == Player.STATE_READY) {
            fragment.hideProgress()
        } else if (player != null) {
            fragment.handler.postDelayed(this, 1000L)
        }
    }
}

/** Blurs the thumbnail behind a post: it shrinks it tenfold and lets it be drawn large again. */
class BlurTransformation(private val context: Context?) : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val small = Bitmap.createScaledBitmap(source, (source.width / 10).coerceAtLeast(1), (source.height / 10).coerceAtLeast(1), true)
        if (small != source) source.recycle()
        return small
    }

    override fun key(): String = "blur"
}
