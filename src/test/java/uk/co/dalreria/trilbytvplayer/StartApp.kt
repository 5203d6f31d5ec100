/*
 * The flow runs as follows. start sets up the clock, network and server. run opens the launcher
 * activity, and follow walks each activity it starts, picturing every screen with show. It then
 * waits for the refresh chain and prints report. If asked, it sends a broadcast or a boot
 * broadcast and follows again. Finally watch observes the last screen. waitForStart is the one
 * polling loop, and besides catching the next started activity it runs any service the app started
 * and any pending JobService job, keeping them in step with the screens. The shown counter is
 * shared by follow, watch and show: it numbers the pictures and ends follow after 40 screens.
 */
package uk.co.dalreria.trilbytvplayer

import android.app.Activity
import android.app.job.JobScheduler
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.squareup.picasso.PicassoProvider
import java.time.Duration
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
import android.preference.PreferenceManager
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import uk.co.dalreria.trilbytvplayer.service.JobService
import uk.co.dalreria.trilbytvplayer.service.JobServiceRun
import uk.co.dalreria.trilbytvplayer.workers.CacheWorker
import uk.co.dalreria.trilbytvplayer.workers.onNetwork

/**
 * The README's start command: runs the app as a user would under Robolectric. It launches the
 * launcher activity of the manifest, follows each activity that it starts, prints each screen's
 * visible text and writes a PNG of it under target/screens. What a user does from outside the app
 * comes as system properties: -Dgrant=true grants display over other apps, -Dpress=id,id clicks
 * the views of those ids in turn on the screens shown. The stand-in signage server runs with the
 * content of -Dcontent (a folder, src/test/resources/content unless given); the run then waits
 * for the background refresh and caching, and prints what the stand-in and the cache hold. With
 * -Dwatch=N it then watches the last screen for N seconds of the app's clock, printing and
 * picturing each item and slide that plays; -Dkey=DPAD_CENTER presses that remote key, -Dtouch=true taps
 * the screen, after the first second; real time keeps pace with the app's clock, which starts at
 * the real date and time. -Doffline=true takes the network away: the app sees no active network
 * and the stand-in can't be reached. -Dactions=id:type,.. gives the stand-in pending actions;
 * -Dbroadcast=Code (or Playback, Logout) sends that broadcast to the app after the start;
 * -Djob=on (or off) sets autoplay and sends the boot broadcast. Services that the app starts (the
 * download service) and the jobs it enqueues (JobService's work) run as the system would run them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class StartApp {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The folder is emptied when the test class is created, so pictures from an earlier run never
     * mix with this one.
     */
    private val out = File("target/screens").apply { deleteRecursively(); mkdirs() }
    private var shown = 0

    @Test
    fun start() {
        val server = SignageServer(File(System.getProperty("content", "src/test/resources/content")))
        // "a1:7,b2:1" gives two actions, a1 of type 7 and b2 of type 1. Entries without a colon
        // are dropped, and a non-numeric type throws NumberFormatException.
        System.getProperty("actions", "").split(',').filter { ':' in it }.forEach {
            server.pendingActions.add(buildJsonObject { put("id", it.substringBefore(':')); put("type", it.substringAfter(':').toInt()) })
        }
        // The app's clock is set to the real time, so dates the app computes match the wall clock.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        if (System.getProperty("offline") == "true") {
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
            // Stopping the server as well means even a call that ignores the network state cannot
            // reach it.
            server.stop()
        } else {
            onNetwork(app)
        }
        // Picasso's provider captures the context that Picasso needs before any screen loads an
        // image.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        if (System.getProperty("log") == "true") org.robolectric.shadows.ShadowLog.stream = System.out
        try {
            var last = run()
            waitForWork()
            report(server)
            System.getProperty("broadcast")?.let {
                println("-> broadcast $it")
                app.sendBroadcast(Intent(it))
                // Following from the last screen means whatever the broadcast opens is pictured
                // and becomes the screen that watch observes.
                last = follow(last)
            }
            System.getProperty("job")?.let {
                println("-> boot broadcast with autoplay $it")
                // commit writes synchronously, so the preference is saved before the boot receiver
                // reads it.
                PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_autoplay), it == "on").commit()
                app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
                last = follow(last)
            }
            // With the default of 0 the loop in watch runs once, so the last screen is still
            // printed and pictured once more.
            watch(last, System.getProperty("watch", "0").toInt())
            println("   actions completed: ${server.completedActions}")
            println("== download service folders")
            File(app.cacheDir, "downloads").walkTopDown().filter { it.isFile }.forEach { println("   ${it.relativeTo(app.cacheDir)}") }
            println("== stand-in server after watching: alerts shown ${server.alertsShown}")
        } finally {
            server.stop()
        }
    }

    private fun watch(activity: Activity, seconds: Int) {
        // On any screen other than the player the model is null, so every second reports nothing
        // playing.
        val model = (activity as? PlayerActivity)?.viewModelLazy?.value
        // Starting with "-" ensures the first reading, even null, counts as a change.
        var playing: String? = "-"
        var slide: Int? = null
        var dialog = false
        // A changed screen is pictured again two seconds after the change, once the new content
        // has settled; unchanged seconds are otherwise not pictured.
        var changedAt = 0
        for (second in 0..seconds) {
            // Input is given once, at second 1, after the first screen has been pictured.
            if (second == 1) input(activity)
            // idleFor advances the looper's clock by one second and runs every task that falls due
            // within it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // WorkManager's delays, Picasso and the info dialog's timer run in real time: it keeps pace
            Thread.sleep(1000)
            // The second idle runs what background threads posted during the real-time sleep.
            shadowOf(Looper.getMainLooper()).idle()
            val now = model?.currentUrl?.value
            val fragments = (activity as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty()
            // The info dialog lives in a child fragment manager, so each top-level fragment's
            // children are searched.
            val open = fragments.any { it.childFragmentManager.findFragmentByTag("InfoFragment") != null }
            val playback = fragments.firstNotNullOfOrNull { it.childFragmentManager.findFragmentByTag("Playback") }
            val shownSlide = (playback as? unnamed.SlideshowPlaybackFragment)?.slideIndex
            if (now != playing || open != dialog || shownSlide != slide || second == 0) {
                println("-> at ${second} s: " + (if (now == null) "nothing playing" else "now playing $now") + if (open) ", info dialog open" else "")
                // Only slides after the first are printed, each with the slideshow's total.
                shownSlide?.takeIf { it > 0 }?.let { println("   slide $it of ${(playback as unnamed.SlideshowPlaybackFragment).slides.size}") }
                (playback as? unnamed.WebPlaybackFragment)?.webView?.let { println("   web page loaded: ${shadowOf(it).lastLoadedUrl}") }
                playing = now
                slide = shownSlide
                dialog = open
                changedAt = second
                show(activity)
            } else if (second == changedAt + 2) {
                show(activity)
            }
        }
    }

    private fun input(activity: Activity) {
        // Without the blocker view, for example on a screen that is not the player, no input is
        // sent.
        val blocker = activity.findViewById<View>(R.id.player_blocker) ?: return
        System.getProperty("key")?.let {
            // An unknown key name yields KEYCODE_UNKNOWN, which is still sent.
            val code = KeyEvent.keyCodeFromString("KEYCODE_$it")
            println("-> press remote key $it")
            blocker.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            blocker.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }
        if (System.getProperty("touch") == "true") {
            println("-> tap the screen")
            val time = SystemClock.uptimeMillis()
            // The tap lands at (100, 100), and the up event follows the down event 50 ms later.
            blocker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
            blocker.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 100f, 100f, 0))
        }
    }

    private fun waitForWork() {
        val work = WorkManager.getInstance(app)
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The unique name returns both workers of the chain, RefreshWorker and CacheWorker.
            val infos = work.getWorkInfosForUniqueWork("refresh").get()
            // CacheWorker is last in the chain, so once it has finished, whether succeeded, failed
            // or cancelled, the whole chain is done. WorkManager tags each request with its
            // worker's class name.
            if (infos.any { it.state.isFinished && it.tags.any { t -> t.endsWith("CacheWorker") } }) {
                // The tag that contains a dot is the class name, printed without its package.
                infos.filter { it.state.isFinished }.forEach { println("-> work ${it.tags.first { t -> t.contains('.') }.substringAfterLast('.')}: ${it.state}") }
                return
            }
            Thread.sleep(100)
        }
        // A timeout is only printed; the run goes on with whatever has finished.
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

    private fun run(): Activity {
        ShadowSettings.setCanDrawOverlays(System.getProperty("grant") == "true")
        // "-Dpress=a,b" queues a then b; they are used one per screen, and only on screens that
        // start nothing by themselves.
        val presses = ArrayDeque(System.getProperty("press", "").split(',').filter { it.isNotBlank() })
        return follow(Robolectric.buildActivity(MainActivity::class.java).setup().get(), presses)
    }

    /** Shows the screen, then follows each activity it starts, pressing what is to be pressed. */
    private fun follow(first: Activity, presses: ArrayDeque<String> = ArrayDeque()): Activity {
        var activity = first
        // The cap keeps activities that start each other from looping forever.
        while (shown < 40) {
            show(activity)
            // First the screen gets 3 s to start something on its own. If nothing starts, the next
            // queued press is clicked and the loop waits again. With no press left, or none that
            // starts anything, the loop stops.
            val next = waitForStart() ?: presses.removeFirstOrNull()?.let { press(activity, it); waitForStart() } ?: break
            // An intent without a component leads outside the app, so following stops there.
            val cls = Class.forName(next.component?.className ?: run { println("-> outside the app: ${next.action}"); break })
            // Building with the started intent gives the new activity that intent's extras.
            activity = Robolectric.buildActivity(cls.asSubclass(Activity::class.java), next).setup().get()
            // Window focus is reported by hand, as a shown window on a device would receive it.
            activity.onWindowFocusChanged(true)
        }
        return activity
    }

    private fun waitForStart(): Intent? {
        val end = System.currentTimeMillis() + 3_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let { return it }
            // Services the app started run inside this same poll, so their work proceeds while the
            // loop waits for the next screen.
            shadowOf(app).nextStartedService?.let { runService(it) }
            runJobs()
            Thread.sleep(20)
        }
        return null
    }

    /** Runs a service that the app started, as the system does. */
    private fun runService(intent: Intent) {
        println("-> service ${intent.component?.shortClassName} started")
        val cls = Class.forName(intent.component!!.className).asSubclass(android.app.Service::class.java)
        Robolectric.buildService(cls, intent).create().startCommand(0, 1)
    }

    /** Runs JobService's work that the app enqueued, as the system does. */
    private fun runJobs() {
        val scheduler = app.getSystemService(JobScheduler::class.java)
        scheduler.allPendingJobs.filter { it.service.className == JobService::class.java.name }.forEach {
            println("-> job ${it.service.shortClassName} runs")
            // Cancelling first keeps the next poll from running the same job again.
            scheduler.cancel(it.id)
            // The work runs synchronously on a freshly created JobService.
            JobServiceRun.onHandleWorkForRun(Robolectric.buildService(JobService::class.java).create().get())
        }
    }

    private fun press(activity: Activity, idName: String) {
        println("-> press $idName")
        // Ids are looked up by resource name in the app's package, so press takes the names used
        // in the layouts.
        val id = activity.resources.getIdentifier(idName, "id", activity.packageName)
        activity.findViewById<View>(id).performClick()
    }

    private fun show(activity: Activity) {
        // Idling first lets pending layout and drawing tasks finish before the screen is read.
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        val name = activity.javaClass.simpleName
        // shown is raised before use, so the first screen is numbered 1.
        println("== screen ${++shown}: $name")
        texts(root).forEach { println("   $it") }
        // The bitmap needs at least 1 pixel in each direction, because Bitmap.createBitmap throws
        // IllegalArgumentException for a zero width or height.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // a dialog has a window of its own, drawn over the screen
        dialogs((activity as? FragmentActivity)?.supportFragmentManager).forEach { dialog ->
            println("   dialog:")
            texts(dialog).forEach { println("      $it") }
            // The dialog's window is drawn from the canvas origin, over the screen already on it.
            dialog.draw(canvas)
        }
        // Screen 3 on MainActivity is written as 03-MainActivity.png.
        val file = File(out, "%02d-%s.png".format(shown, name))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   (picture: $file)")
    }

    /**
     * Only dialogs that are showing are kept, and child fragment managers are searched
     * recursively, so nested dialogs are found too.
     */
    private fun dialogs(manager: FragmentManager?): List<View> = manager?.fragments.orEmpty().flatMap { fragment ->
        listOfNotNull((fragment as? DialogFragment)?.dialog?.takeIf { it.isShowing }?.window?.decorView) +
            dialogs(fragment.childFragmentManager)
    }

    /**
     * A hidden view hides its whole subtree. Texts come depth-first in child order, and blank ones
     * are dropped. Buttons and other TextView subclasses count as text.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
