package unnamed

import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import uk.co.dalreria.trilbytvplayer.R

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class PlaybackTypesTest : PlayerHarness() {

    @Test
    fun eachTypePlaysInTurnAsThePlayerHandsItOn() {
        start("content")
        val web = ArrayList<String?>()
        val slideIndexes = LinkedHashSet<Int>()
        val titles = ArrayList<String>()
        val counters = LinkedHashSet<String>()
        runUntil(150) {
            when (val fragment = playing()) {
                is WebPlaybackFragment -> web.add(fragment.webView?.let { shadowOf(it).lastLoadedUrl })
                is SlideshowPlaybackFragment -> slideIndexes.add(fragment.slideIndex)
                is ImagePresenter -> fragment.view?.let { titles.add(it.findViewById<TextView>(R.id.title_text).text.toString()) }
                is BasePlaybackFragment -> fragment.childFragmentManager.fragments.firstOrNull()?.view
                    ?.findViewById<TextView>(R.id.countdown)?.text?.toString()?.takeIf { it.isNotEmpty() }?.let { counters.add(it) }
            }
            seen.size >= 5
        }
        assertEquals(listOf("Harbour web page", "Harbour slides", "Opening hours", "Our feed", "Harbour web page"), seen.take(5))
        assertTrue(web.contains(server!!.mediaBase + "/page.html"))
        // the slide without an image is skipped: its index is passed over
        assertEquals(listOf(0, 1, 2, 4), slideIndexes.toList())
        assertTrue(titles.contains("Opening hours"))
        assertEquals(listOf("1/2", "2/2"), counters.toList())
    }

    @Test
    fun slideshowWithoutItsCacheHandsOnAtOnce() {
        start("content")
        java.io.File(app.cacheDir, "itemcache/slides1").deleteRecursively()
        java.io.File(app.cacheDir, "itemcache/slides1").mkdirs()
        java.io.File(app.cacheDir, "itemcache/slides1/slides1.json").writeText("{}")
        java.io.File(app.cacheDir, "itemcache/slides1/data.json").writeText("not json")
        runUntil(60) { seen.size >= 3 }
        assertEquals(listOf("Harbour web page", "Harbour slides", "Opening hours"), seen.take(3))
    }
}
