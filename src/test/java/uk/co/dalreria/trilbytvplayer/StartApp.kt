package uk.co.dalreria.trilbytvplayer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSettings
import androidx.work.WorkManager
import signage.SignageServer
import uk.co.dalreria.trilbytvplayer.workers.CacheWorker
import uk.co.dalreria.trilbytvplayer.workers.onNetwork

/**
 * The README's start command: runs the app as a user would under Robolectric. It launches the
 * launcher activity of the manifest, follows each activity that it starts, prints each screen's
 * visible text and writes a PNG of it under target/screens. What a user does from outside the app
 * comes as system properties: -Dgrant=true grants display over other apps, -Dpress=id,id clicks
 * the views of those ids in turn on the screens shown. The stand-in signage server runs with the
 * content of -Dcontent (a folder, src/test/resources/content unless given); the run then waits
 * for the background refresh and caching, and prints what the stand-in and the cache hold.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class StartApp {
    private val app = RuntimeEnvironment.getApplication()
    private val out = File("target/screens").apply { deleteRecursively(); mkdirs() }
    private var shown = 0

    @Test
    fun start() {
        val server = SignageServer(File(System.getProperty("content", "src/test/resources/content")))
        onNetwork(app)
        try {
            run()
            waitForWork()
            report(server)
        } finally {
            server.stop()
        }
    }

    private fun waitForWork() {
        val work = WorkManager.getInstance(app)
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val infos = work.getWorkInfosForUniqueWork("refresh").get()
            if (infos.isNotEmpty() && infos.all { it.state.isFinished }) {
                infos.forEach { println("-> work ${it.tags.first { t -> t.contains('.') }.substringAfterLast('.')}: ${it.state}") }
                return
            }
            Thread.sleep(100)
        }
        println("-> background work still running after 60 s")
    }

    private fun report(server: SignageServer) {
        println("== stand-in server")
        server.players.values.forEach { println("   registered player ${it.code}") }
        println("   tokens issued: ${server.accessTokens.size}, device reports: ${server.reports.size}")
        println("   media fetched: ${server.mediaRequests.joinToString()}")
        println("== cache")
        File(app.cacheDir, "itemcache").walkTopDown().filter { it.isFile }
            .forEach { println("   ${it.relativeTo(app.cacheDir)}") }
        println("   failed items: ${CacheWorker.failedCacheIds}")
    }

    private fun run() {
        ShadowSettings.setCanDrawOverlays(System.getProperty("grant") == "true")
        val presses = ArrayDeque(System.getProperty("press", "").split(',').filter { it.isNotBlank() })
        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        while (shown < 20) {
            show(activity)
            val next = waitForStart() ?: presses.removeFirstOrNull()?.let { press(activity, it); waitForStart() } ?: break
            val cls = Class.forName(next.component?.className ?: run { println("-> outside the app: ${next.action}"); break })
            activity = Robolectric.buildActivity(cls.asSubclass(Activity::class.java), next).setup().get()
            activity.onWindowFocusChanged(true)
        }
    }

    private fun waitForStart(): Intent? {
        val end = System.currentTimeMillis() + 3_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun press(activity: Activity, idName: String) {
        println("-> press $idName")
        val id = activity.resources.getIdentifier(idName, "id", activity.packageName)
        activity.findViewById<View>(id).performClick()
    }

    private fun show(activity: Activity) {
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        val name = activity.javaClass.simpleName
        println("== screen ${++shown}: $name")
        texts(root).forEach { println("   $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(out, "%02d-%s.png".format(shown, name))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   (picture: $file)")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
