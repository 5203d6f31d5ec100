/*
 * Plays cached content through the player screen and samples each playback type as it comes up:
 * web page, slideshow, title slide and feed. Once per second of clock time, runUntil lets the body
 * inspect the fragment in the Playback slot. It collects loaded URLs, mixed-content modes, slide
 * indexes, titles, first-pixel colours and feed counters. GraphicsMode NATIVE gives real bitmap
 * pixels to read, and settle waits in real time for Picasso. The second test damages the
 * slideshow's cache and expects the player to move on.
 */
package unnamed

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import uk.co.dalreria.trilbytvplayer.R

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlaybackTypesTest : PlayerHarness() {

    @Test
    fun eachTypePlaysInTurnAsThePlayerHandsItOn() {
        start("content")
        val web = ArrayList<String?>()
        // LinkedHashSet keeps the first-seen order and drops the repeats that come from sampling
        // the same fragment over several seconds.
        val mixedContentModes = LinkedHashSet<Int>()
        val slideIndexes = LinkedHashSet<Int>()
        val titles = ArrayList<String>()
        // what each image shows: the colour of its picture's first pixel (the placeholder is grey)
        val slideColors = LinkedHashSet<Int>()
        val titleColors = LinkedHashSet<Int>()
        val counters = LinkedHashSet<String>()
        // Stops once five titles are seen, enough to come round to the web page again, or after
        // 150 seconds.
        runUntil(150) {
            when (val fragment = playing()) {
                is WebPlaybackFragment -> fragment.webView?.let {
                    web.add(shadowOf(it).lastLoadedUrl)
                    mixedContentModes.add(it.settings.mixedContentMode)
                }
                is SlideshowPlaybackFragment -> {
                    slideIndexes.add(fragment.slideIndex)
                    settle()
                    fragment.imageLayer?.color()?.let { slideColors.add(it) }
                }
                is TitleSlidePlaybackFragment -> fragment.view?.let {
                    titles.add(it.findViewById<TextView>(R.id.title_text).text.toString())
                    settle()
                    it.findViewById<ImageView>(R.id.title_image).color()?.let { titleColors.add(it) }
                }
                is InstagramFeedPlaybackFragment -> fragment.childFragmentManager.fragments.firstOrNull()?.view
                    ?.findViewById<TextView>(R.id.countdown)?.text?.toString()?.takeIf { it.isNotEmpty() }?.let { counters.add(it) }
            }
            seen.size >= 5
        }
        assertEquals(listOf("Harbour web page", "Harbour slides", "Opening hours", "Our feed", "Harbour web page"), seen.take(5))
        // mediaBase is the URL that {{media}} becomes in the served content.
        assertTrue(web.contains(server!!.mediaBase + "/page.html"))
        // the secure page loads no plain-text parts
        assertEquals(setOf(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW), mixedContentModes)
        // the slide without an image is skipped: its index is passed over
        assertEquals(listOf(0, 1, 2, 4), slideIndexes.toList())
        // the cached slides show in their own colours (red, blue, green), not only the placeholder
        assertTrue(slideColors.containsAll(listOf(0xC83C28, 0x2878C8, 0x28A050)))
        assertTrue(titles.contains("Opening hours"))
        assertTrue(0xF0C828 in titleColors)
        // Each feed counter is seen once, in order.
        assertEquals(listOf("1/2", "2/2"), counters.toList())
    }

    /** Picasso decodes on threads of its own and hands the picture over after 200 ms of real time. */
    private fun settle() {
        // Waits 400 ms, twice the hand-over time, then idles so the delivered picture is set on
        // the view before it is read.
        Thread.sleep(400)
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * Masks off alpha, so 0xFFC83C28 becomes 0xC83C28. The result is null when the view holds no
     * BitmapDrawable.
     */
    private fun ImageView.color(): Int? = (drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0)?.and(0xFFFFFF)

    @Test
    fun slideshowWithoutItsCacheHandsOnAtOnce() {
        start("content")
        // Replaces slides1's folder with only a metadata file and an unreadable data.json, so the
        // slideshow has nothing to show.
        java.io.File(app.cacheDir, "itemcache/slides1").deleteRecursively()
        java.io.File(app.cacheDir, "itemcache/slides1").mkdirs()
        java.io.File(app.cacheDir, "itemcache/slides1/slides1.json").writeText("{}")
        java.io.File(app.cacheDir, "itemcache/slides1/data.json").writeText("not json")
        // The slides title is still recorded before the player hands on to Opening hours.
        runUntil(60) { seen.size >= 3 }
        assertEquals(listOf("Harbour web page", "Harbour slides", "Opening hours"), seen.take(3))
    }
}
