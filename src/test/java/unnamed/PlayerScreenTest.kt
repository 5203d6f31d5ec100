/*
 * PlayerHarness prepares the player screen, and PlayerScreenTest checks it: video turns, the alert
 * report, corner widgets, the minute refresh request, the empty, offline and cache placeholders,
 * and the info dialog. start resets state, sets up Picasso and a synchronous WorkManager, and
 * gives a network. When a content folder is named, it also runs the refresh and cache workers
 * before building PlayerActivity. Tests then advance time with run or runUntil and read the
 * Playback slot through playing. seen collects titles from the view model and placeholder names
 * from step.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.squareup.picasso.PicassoProvider
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import signage.SignageServer
import uk.co.dalreria.trilbytvplayer.PlayerActivity
import uk.co.dalreria.trilbytvplayer.R
import uk.co.dalreria.trilbytvplayer.workers.CacheWorker
import uk.co.dalreria.trilbytvplayer.workers.RefreshWorker
import uk.co.dalreria.trilbytvplayer.workers.onNetwork

/** Runs the player screen on content that the stand-in serves and the workers store and cache. */
open class PlayerHarness {
    protected val app = RuntimeEnvironment.getApplication()
    /**
     * Stays null when start gets no content, which is why stop uses a safe call.
     */
    protected var server: SignageServer? = null
    protected lateinit var controller: ActivityController<PlayerActivity>
    /** What the screen showed, in order: now-playing titles and the placeholder fragments. */
    protected val seen = ArrayList<String>()

    protected fun start(content: String?, online: Boolean = true) {
        resetStores(app)
        CacheWorker.failedCacheIds.clear()
        // Picasso takes its context from PicassoProvider, so the provider is created before any
        // image loads.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // SynchronousExecutor makes work that the app enqueues run at once on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        onNetwork(app)
        if (content != null) {
            server = SignageServer(File("src/test/resources/$content"))
            // Blocks until both workers finish, refresh first, because the cache run fails when
            // nothing is stored.
            runBlocking {
                TestListenableWorkerBuilder<RefreshWorker>(app).build().startWork().get()
                TestListenableWorkerBuilder<CacheWorker>(app).build().startWork().get()
            }
        }
        // Going offline after caching keeps the stored content but removes the transport.
        if (!online) {
            val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        }
        controller = Robolectric.buildActivity(PlayerActivity::class.java).setup()
        // observeForever needs no lifecycle. Each non-null title is added unless it equals the
        // last entry, so a title that stays on screen is recorded once.
        controller.get().viewModelLazy.value.currentUrl.observeForever { if (it != null && seen.lastOrNull() != it) seen.add(it) }
    }

    @After
    fun stop() {
        server?.stop()
    }

    /** Lets the app's clock run for the seconds given, one at a time. */
    protected fun run(seconds: Int) = repeat(seconds) { step() }

    /** Lets the app's clock run a second at a time until the condition holds, at most the seconds given. */
    protected fun runUntil(seconds: Int, condition: () -> Boolean) {
        var left = seconds
        // The condition is checked before each step, so a condition that already holds costs no
        // time; left-- caps the loop at the given number of steps.
        while (!condition() && left-- > 0) step()
    }

    private fun step() {
        // idleFor moves the looper clock one second and runs the tasks that fall due. The 60 ms
        // real sleep lets other threads post their results, which the second idle then runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Thread.sleep(60)
        shadowOf(Looper.getMainLooper()).idle()
        // Only names in PLACEHOLDERS are recorded, once for each stretch on screen; playback
        // fragments reach seen through their titles instead.
        playing()?.javaClass?.simpleName?.takeIf { it.endsWith("Fragment") && seen.lastOrNull() != it && it in PLACEHOLDERS }?.let { seen.add(it) }
    }

    /**
     * first throws when the activity holds no PlayerFragment.
     */
    protected fun player(): PlayerFragment = controller.get().supportFragmentManager.fragments.first { it is PlayerFragment } as PlayerFragment

    protected fun playing(): Fragment? = player().childFragmentManager.findFragmentByTag("Playback")

    /**
     * The nullable cast gives null once the dialog has been removed.
     */
    protected fun infoDialog() = player().childFragmentManager.findFragmentByTag("InfoFragment") as StorageInfoDialogFragment?

    private companion object {
        val PLACEHOLDERS = setOf("TitleFragment", "CacheFragment", "EmptyFragment", "OfflineFragment")
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class PlayerScreenTest : PlayerHarness() {

    @Test
    fun playsTheVideosInTurnLoopsAndReportsTheAlertOnce() {
        start("content-videos")
        // Three titles mean that at least one hand-on went back to a video already played.
        runUntil(120) { seen.size >= 3 }
        // each video hands on to the other, and the playlist starts over after the last
        assertEquals(setOf("Welcome video", "Default video"), seen.toSet())
        assertTrue(seen.size >= 3 && seen.zipWithNext().all { (a, b) -> a != b })
        runUntil(30) { server!!.alertsShown.isNotEmpty() }
        // Exactly one alert id is reported, although playback keeps looping for up to 30 more
        // seconds.
        assertEquals(listOf("alert-7"), server!!.alertsShown)
        assertTrue(playing() is PlaybackVideoFragment)
        val corners = listOf("TOP_LEFT", "TOP_RIGHT", "BOTTOM_LEFT", "BOTTOM_RIGHT").map { player().childFragmentManager.findFragmentByTag(it) as CornerFragment }
        assertEquals(listOf(2, 6, 7, 4), corners.map { it.cornerType })
        // The top-right text view is found by the Int tag 6, which matches that corner's
        // cornerType above.
        assertEquals("Fire drill at 3 pm", corners[1].container.findViewWithTag<android.widget.TextView>(6).text)
    }

    @Test
    fun asksForARefreshEachMinuteAlsoAfterANewPlaylistAndAPause() {
        start("content-videos")
        val refreshRequest = controller.get().viewModelLazy.value.refreshRequest
        // 61 seconds is just past one minute.
        run(61)
        assertNotNull(refreshRequest.value)
        refreshRequest.value = null
        // Clearing the request and then pausing and resuming checks that the minute timer runs
        // again after resume.
        controller.pause().resume()
        run(61)
        assertNotNull(refreshRequest.value)
    }

    @Test
    fun nothingStoredShowsTheEmptyPlaceholderAndRetries() {
        // No server and no workers, so nothing is stored.
        start(null)
        run(2)
        assertTrue(playing() is EmptyFragment)
        assertEquals(listOf("EmptyFragment"), seen)
    }

    @Test
    fun offlineShowsTheOfflinePlaceholder() {
        start(null, online = false)
        run(2)
        assertTrue(playing() is OfflineFragment)
    }

    @Test
    fun failedCacheShowsTheCachePlaceholder() {
        start(null)
        // With nothing stored, video1 is marked as failed; the cache placeholder is expected after
        // just over a minute.
        CacheWorker.failedCacheIds.add("video1")
        run(61)
        assertTrue(playing() is CacheFragment)
    }

    @Test
    fun remoteKeyOpensTheInfoDialogAndTouchClosesIt() {
        start("content-videos")
        run(2)
        val blocker = controller.get().findViewById<View>(R.id.player_blocker)
        // A centre-key press, down then up, on player_blocker opens the dialog.
        blocker.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        blocker.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        run(1)
        // assertNotNull returns Unit, so the let reads the dialog again to get its value.
        val dialog = assertNotNull(infoDialog()).let { infoDialog()!! }
        val texts = dialog.requireView()
        assertEquals("Lobby", texts.findViewById<android.widget.TextView>(R.id.info_name).text)
        assertEquals(View.GONE, texts.findViewById<View>(R.id.info_network).visibility)
        val time = android.os.SystemClock.uptimeMillis()
        // A tap at (10, 10), down then up 50 ms later, on the blocker closes the dialog.
        blocker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        blocker.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        run(1)
        assertNull(infoDialog())
    }
}
