/*
 * Drives the player's receiver, activities, refresh worker and download service against a local
 * test server. That server serves a content folder and records registrations, tokens, completed
 * actions and media requests. Every test starts from reset stores with a network present. When
 * content is needed, a test runs the refresh worker directly, and it sends broadcasts by calling
 * the receiver itself. Activities the app starts are caught by polling the main looper, then built
 * with their intent so the next step can run.
 */
package uk.co.dalreria.trilbytvplayer

import android.content.Intent
import android.os.Looper
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.work.testing.TestListenableWorkerBuilder
import cache.AppCache
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import signage.SignageServer
import uk.co.dalreria.trilbytvplayer.service.AppService
import uk.co.dalreria.trilbytvplayer.workers.RefreshWorker
import uk.co.dalreria.trilbytvplayer.workers.onNetwork
import unnamed.codeStore
import unnamed.deviceStore
import unnamed.resetStores
import unnamed.tokenStore

@RunWith(RobolectricTestRunner::class)
class OlderScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A new server per test, so recorded requests and pending actions never carry over between
     * tests.
     */
    private lateinit var server: SignageServer

    @Before
    fun start() {
        server = SignageServer(File("src/test/resources/content"))
        // Clearing the stores keeps codes, tokens and content saved by an earlier test out of this
        // one.
        resetStores(app)
        onNetwork(app)
    }

    @After
    fun stop() = server.stop()

    /**
     * Runs RefreshWorker on the calling thread and blocks until it returns its result, so stored
     * content and pending actions exist before the next step.
     */
    private fun refresh() = runBlocking { TestListenableWorkerBuilder<RefreshWorker>(app).build().startWork().get() }

    /**
     * Calling onReceive directly runs the receiver synchronously, and only that receiver sees the
     * intent.
     */
    private fun broadcast(action: String) = PlayerDeviceReceiver().onReceive(app, Intent(action))

    /** Runs the main looper until an activity is started; null if none is within the time. */
    private fun nextStarted(seconds: Int = 10): Intent? {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            // idle runs everything posted to the main looper; the sleep that follows gives
            // background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle()
            // Each started activity is taken off the queue, so the next call returns the one
            // started after it.
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    @Test
    fun codeBroadcastShowsTheIssuedCodeAndPlaysOnceRegistered() {
        broadcast("Code")
        val intent = nextStarted()!!
        assertEquals(CodeActivity::class.java.name, intent.component!!.className)
        // Registering before the screen is built means the code view shows the one code the server
        // issued, which keys.single() also requires to be the only player.
        runBlocking { unnamed.AuthHelper.upgradeAndRegister(app) }
        val screen = Robolectric.buildActivity(CodeActivity::class.java, intent).setup().get()
        assertEquals(server.players.keys.single(), screen.findViewById<TextView>(R.id.code).text.toString())
        // the check logs in with the code and broadcasts Playback, which opens the actions screen
        val end = System.currentTimeMillis() + 10_000
        // The login check runs off the main thread, so the Playback broadcast is polled for up to
        // 10 s before the assertion.
        while (shadowOf(app).broadcastIntents.none { it.action == "Playback" } && System.currentTimeMillis() < end) Thread.sleep(50)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "Playback" })
        assertTrue(server.accessTokens.isNotEmpty())
    }

    @Test
    fun playbackCompletesEachPendingActionOnceThenOpensThePlayer() {
        server.pendingActions.add(buildJsonObject { put("id", "a1"); put("type", 7) })
        server.pendingActions.add(buildJsonObject { put("id", "a2"); put("type", 9) })
        // The refresh fetches both pending actions from the server before the Playback broadcast
        // acts on them.
        refresh()
        broadcast("Playback")
        val intent = nextStarted()!!
        assertEquals(ActionsActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(ActionsActivity::class.java, intent).setup()
        assertEquals(PlayerActivity::class.java.name, nextStarted()!!.component!!.className)
        // Both actions are completed exactly once, in the order the server queued them.
        assertEquals(listOf("a1", "a2"), server.completedActions)
        assertNull(AppCache.getInstance()!!.getPendingAction())
    }

    @Test
    fun resetActionForgetsTheSignInAndContent() {
        // Type 1 is the action this test treats as a reset.
        server.pendingActions.add(buildJsonObject { put("id", "r1"); put("type", 1) })
        refresh()
        // A cached item folder is created so the test can check that the reset removes the whole
        // item cache.
        File(app.cacheDir, "itemcache/video1").mkdirs()
        Robolectric.buildActivity(ActionsActivity::class.java).setup()
        assertEquals(PlayerActivity::class.java.name, nextStarted()!!.component!!.className)
        assertEquals(listOf("r1"), server.completedActions)
        assertEquals("", runBlocking { app.tokenStore.data.first().accessToken })
        assertEquals("", runBlocking { app.deviceStore.data.first().data })
        assertFalse(File(app.cacheDir, "itemcache").exists())
        // After the reset a new registration code is stored, even though tokens and content are
        // gone.
        assertTrue(runBlocking { app.codeStore.data.first().code }.isNotEmpty())
    }

    @Test
    fun logoutOpensTheLauncherAndAutoplayIsStoredFromTheContent() {
        broadcast("Logout")
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        refresh()
        broadcast("Playback")
        val prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app)
        assertTrue(prefs.getBoolean(app.getString(R.string.pref_autoplay), false))
        broadcast("Code")
        // The Code broadcast removes the autoplay preference entirely, rather than setting it to
        // false.
        assertFalse(prefs.contains(app.getString(R.string.pref_autoplay)))
    }

    @Test
    fun downloadServiceRewritesEachItemAndDelaysTheFailedOne() {
        refresh()
        // the first video is larger than the free space, so it is not downloaded
        runBlocking { app.deviceStore.updateData { it.toBuilder().setData(it.data.replaceFirst(Regex("\"size\":\\s*1032"), "\"size\": 1000000000000000")).build() } }
        // startCommand(0, 1) passes no flags and start id 1, as the first start of the service
        // would.
        val service = Robolectric.buildService(AppService::class.java).create().startCommand(0, 1).get()
        val downloads = File(app.cacheDir, "downloads")
        val end = System.currentTimeMillis() + 20_000
        // video2's file is taken as the sign that the download pass got far enough, waiting at
        // most 20 s.
        while (!File(downloads, "video2/video.mp4").exists() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val slides = File(downloads, "slides1/data.json").readText()
        // Slide data is rewritten to point at a local image path instead of the remote URL.
        assertTrue(slides.contains("\"imagepath\"") && !slides.contains("\"imageurl\""))
        assertTrue(File(downloads, "slides1/0.jpg").exists())
        assertTrue(File(downloads, "title1/image.png").exists())
        // org.json writes "/" as "\/"
        assertTrue(File(downloads, "insta1/data.json").readText().replace("\\/", "/").contains(File(downloads, "insta1/media-0-0.png").path))
        assertFalse(File(downloads, "broken").exists())
        assertFalse(File(downloads, "video1").exists())
        // the next tick skips what is current and what failed within the hour
        server.mediaRequests.clear()
        AppCache.getInstance()!!.refresh(service)
        // Twenty rounds of idle and 50 ms sleep give the second tick about a second to make any
        // requests.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertEquals(emptyList<String>(), server.mediaRequests)
        // Destroying the service stops its work before the next test resets the stores.
        service.onDestroy()
    }

    @Test
    fun playerContentIsRotatedByTheStoredRotation() {
        runBlocking {
            // Content holding only a rotation is enough: PlayerActivity reads it from the store as
            // it starts.
            app.deviceStore.updateData { it.toBuilder().setData("{\"rotation\":90}").build() }
        }
        val player = Robolectric.buildActivity(PlayerActivity::class.java).setup().get()
        val layout = player.findViewById<android.view.View>(R.id.player_container).parent as RotateLayout
        assertEquals(90f, layout.rotation)
        // the specs' sizes, not their modes, place the turned content
        layout.measure(MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1080, MeasureSpec.AT_MOST))
        // (1920 − 1080) / 2 = 420, so the turned content is shifted 420 right and 420 up to
        // recentre it.
        assertEquals(420f to -420f, layout.translationX to layout.translationY)
    }
}
