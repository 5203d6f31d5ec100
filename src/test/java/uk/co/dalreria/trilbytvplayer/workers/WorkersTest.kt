/*
 * Runs RefreshWorker and CacheWorker against a SignageServer that serves
 * src/test/resources/content. It checks what the workers report to the server, store in
 * deviceStore and tokenStore, and write under cacheDir/itemcache. CacheWorker and AppSettings keep
 * state in global fields (failedCacheIds, retryCount, firstRefreshDone), so start resets them
 * together with the stores and a Wi-Fi network. Most tests run RefreshWorker first, because
 * CacheWorker fails when nothing is stored. onNetwork is shared with the player tests.
 */
package uk.co.dalreria.trilbytvplayer.workers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import signage.SignageServer
import unnamed.AppSettings
import unnamed.SlideList
import unnamed.deviceStore
import unnamed.lenientJson
import unnamed.resetStores
import unnamed.tokenStore

@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: SignageServer
    private val itemCache get() = File(app.cacheDir, "itemcache")

    @Before
    fun start() {
        server = SignageServer(File("src/test/resources/content"))
        resetStores(app)
        onNetwork(app)
        // The refresh test expects appVersion only in the first report, so each test starts with
        // this flag false.
        AppSettings.firstRefreshDone = false
        CacheWorker.failedCacheIds.clear()
        // With ten retries, the caching test ends with failedCacheIds empty. Tests that set the
        // count to 0 instead see {"broken"} remain after one run.
        CacheWorker.retryCount = 10
    }

    @After
    fun stop() = server.stop()

    /**
     * Finds the hash given for an item id in content.json with a regex instead of parsing the
     * JSON. DOT_MATCHES_ALL lets the match span lines, and the lazy .*? takes the first "hash"
     * after that id: "id": "slides1" … "hash": "abc" gives abc. The regex needs the exact spacing
     * "id": "x".
     */
    private fun blobHash(id: String) = Regex("\"id\": \"$id\".*?\"hash\": \"(\\w+)\"", RegexOption.DOT_MATCHES_ALL)
        .find(File("src/test/resources/content/content.json").readText())!!.groupValues[1]

    /**
     * Builds the worker for the test application and blocks on the future that startWork returns,
     * giving the worker's Result.
     */
    private inline fun <reified W : ListenableWorker> run(): ListenableWorker.Result =
        runBlocking { TestListenableWorkerBuilder<W>(app).build().startWork().get() }

    @Test
    fun refreshReportsTheDeviceAndStoresTheContent() {
        assertEquals(ListenableWorker.Result.success(), run<RefreshWorker>())
        val stored = runBlocking { app.deviceStore.data.first() }
        // data holds the content JSON as text, and its top-level id must be the server's
        // content-1.
        assertEquals("content-1", lenientJson.parseToJsonElement(stored.data).let { it as kotlinx.serialization.json.JsonObject }["id"]!!.jsonPrimitive.content)
        assertTrue(stored.refreshed > 0)
        // the app gave ServiceBinding its context when it started: the version is the manifest's
        assertEquals("1.0", server.reports[0]["appVersion"]!!.jsonPrimitive.content)
        run<RefreshWorker>()
        // Later reports leave out appVersion and carry the cache sizes instead.
        assertFalse(server.reports[1].containsKey("appVersion"))
        assertTrue(server.reports[1].containsKey("cacheTotal"))
        // The two free-space reads are taken at different moments, so they are compared within 1e8
        // bytes rather than exactly.
        assertEquals(app.cacheDir.freeSpace.toDouble(), server.reports[1]["cacheAvailable"]!!.jsonPrimitive.content.toDouble(), 1e8)
    }

    @Test
    fun rejectedTokenForcesARefreshAndFails() {
        run<RefreshWorker>()
        val old = runBlocking { app.tokenStore.data.first().accessToken }
        // After removal, bearer finds no token, so the next call gets 401 as if the token had been
        // revoked.
        server.accessTokens.remove(old)
        // The run fails, but the next line requires that a new token the server knows was stored
        // anyway.
        assertEquals(ListenableWorker.Result.failure(), run<RefreshWorker>())
        assertTrue(server.accessTokens.containsKey(runBlocking { app.tokenStore.data.first().accessToken }))
    }

    @Test
    fun cachingPutsEachItemInItsFolderAndPrunes() {
        // This folder's id is not in the content list, so the cache run must remove it.
        File(itemCache, "stale").mkdirs()
        run<RefreshWorker>()
        assertEquals(ListenableWorker.Result.success(), run<CacheWorker>())
        assertTrue(File(itemCache, "video1/video.mp4").exists() && File(itemCache, "video1/video1.json").exists())
        assertTrue(File(itemCache, "video2/video.mp4").exists())
        val slides = lenientJson.decodeFromString(SlideList.serializer(), File(itemCache, "slides1/data.json").readText())
        assertEquals(blobHash("slides1"), slides.hash)
        // Slide paths are stored as full paths under itemcache, in order; mapNotNull drops slides
        // that have no path.
        assertEquals(listOf("0.jpg", "1.jpg", "2.jpg").map { File(itemCache, "slides1/$it").path }, slides.slide.mapNotNull { it.path })
        assertTrue(slides.slide.mapNotNull { it.path }.all { File(it).exists() })
        assertTrue(File(itemCache, "title1/image.png").exists())
        assertTrue(File(itemCache, "insta1/data.json").readText().contains(blobHash("insta1")))
        // The item named broken fails to cache and leaves no folder behind.
        assertFalse(File(itemCache, "broken").exists())
        // the first run also fetched the content list: the stale folder went, failures are retried
        assertFalse(File(itemCache, "stale").exists())
        assertTrue(CacheWorker.failedCacheIds.isEmpty())
        assertFalse(AppSettings.storageWarning)
    }

    @Test
    fun unchangedItemsAndFailedOnesAreNotFetchedAgain() {
        // With no retries, the failure of broken stays recorded after one run.
        CacheWorker.retryCount = 0
        run<RefreshWorker>()
        run<CacheWorker>()
        assertEquals(setOf("broken"), CacheWorker.failedCacheIds)
        server.mediaRequests.clear()
        assertEquals(ListenableWorker.Result.success(), run<CacheWorker>())
        // The second run requests no media at all: unchanged items are skipped, and so is the item
        // that already failed.
        assertEquals(emptyList<String>(), server.mediaRequests)
    }

    @Test
    fun changedVideoIsFetchedAgain() {
        CacheWorker.retryCount = 0
        run<RefreshWorker>()
        run<CacheWorker>()
        File(itemCache, "video1/video1.json").delete()
        // The metadata file is deleted and the video's bytes are changed, so only video1.mp4 is
        // requested again; video2 and the slides are not.
        File(itemCache, "video1/video.mp4").appendText("changed")
        server.mediaRequests.clear()
        run<CacheWorker>()
        assertEquals(listOf("video1.mp4"), server.mediaRequests)
    }

    @Test
    fun contentWithoutIdClearsTheCache() {
        File(itemCache, "video1").mkdirs()
        // Stores content without an id directly, with no refresh. CacheWorker then deletes the
        // whole itemcache folder and still succeeds.
        runBlocking { app.deviceStore.updateData { it.toBuilder().setData("{}").build() } }
        assertEquals(ListenableWorker.Result.success(), run<CacheWorker>())
        assertFalse(itemCache.exists())
    }

    @Test
    fun offlineOrNothingStoredFails() {
        // The first run fails while online because nothing has been stored yet.
        assertEquals(ListenableWorker.Result.failure(), run<CacheWorker>())
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Empty capabilities carry no transport, which counts as offline here: the cache run after
        // this refresh fails.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        run<RefreshWorker>()
        assertEquals(ListenableWorker.Result.failure(), run<CacheWorker>())
    }
}

/** Gives the device an active Wi-Fi network. */
fun onNetwork(context: Context) {
    // Replaces the active network's capabilities with ones holding only the Wi-Fi transport. A
    // test goes offline by later setting empty capabilities on the same network.
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
}
