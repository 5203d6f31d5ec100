/*
 * Reads the player info and registration code from the app's stores and answers the older Java
 * screens and the download service, all through the one instance that create makes. Each read
 * blocks the calling thread and decodes the stored JSON afresh, so answers follow the latest
 * refresh; empty or undecodable data gives Info's defaults. Pending actions are handed out once
 * each per instance, and checkRegistration repeats the login until it yields a token. refresh and
 * cleanUp both use the union of the info's items and its default items: the first queues them for
 * download, the second deletes cached folders outside it.
 */
package cache

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import model.DownloadItem
import model.PlayerAction
import uk.co.dalreria.trilbytvplayer.PlayerActivity
import uk.co.dalreria.trilbytvplayer.PlayerDeviceReceiver
import uk.co.dalreria.trilbytvplayer.service.AppService
import unnamed.AuthHelper
import unnamed.AuthState
import unnamed.ContentItem
import unnamed.codeStore
import unnamed.deviceStore
import unnamed.lenientJson

/**
 * What the player's older screens and its download service read, taken from the current
 * program's stores: the registration code, the token through AuthHelper, and the player info
 * that the refresh stores (its items, pending actions, autoplay and screen rotation).
 */
class AppCache private constructor(private val context: Context) {

    /** The parts of the stored player info that the older screens use. */
    @Serializable
    private class Info(
        val id: String? = null,
        val player: String = "",
        val variant: Int = 0,
        val items: List<ContentItem> = emptyList(),
        val defaults: Defaults = Defaults(),
        val actions: List<Action> = emptyList(),
        val autoplay: Boolean = true,
        val rotation: Float = 0f,
        val cacheEnabled: Boolean = true
    )

    @Serializable
    private class Defaults(val items: List<ContentItem> = emptyList())

    @Serializable
    private class Action(val id: String, val type: Int)

    /** Ids of the actions already handed out. */
    private val handedOut = HashSet<String>()
    /**
     * Runs the delayed retry of checkRegistration on the main thread; that retry then starts a new
     * background thread of its own.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Blocks the caller until the device store yields its first value, then decodes its data
     * field. An empty string or any decode failure gives a default Info, so no exception leaves
     * here; with nothing stored, isAutoplay is true, getScreenRotation is 0 and the item lists are
     * empty.
     */
    private fun info(): Info = runBlocking {
        val data = context.deviceStore.data.first().data
        if (data.isEmpty()) Info() else runCatching { lenientJson.decodeFromString(Info.serializer(), data) }.getOrElse { Info() }
    }

    /** The next pending action, each one once. */
    @Synchronized
    fun getPendingAction(): PlayerAction? {
        // HashSet.add returns false for an id it already holds, so firstOrNull stops at the first
        // action not yet handed out. With stored actions a and b, the first call returns a, the
        // second b, the third null. Synchronized keeps two callers from taking the same id.
        val action = info().actions.firstOrNull { handedOut.add(it.id) } ?: return null
        return PlayerAction(action.id, action.type)
    }

    fun isAutoplay(): Boolean = info().autoplay

    fun getScreenRotation(): Float = info().rotation

    fun isCacheEnabled(): Boolean = info().cacheEnabled

    /**
     * Blocks until the code store yields its first value.
     */
    fun getPlayerCode(): String = runBlocking { context.codeStore.data.first().code }

    /** Opens the player. */
    fun startPlayback(context: Context) {
        context.startActivity(Intent(context, PlayerActivity::class.java).apply {
            // NEW_TASK lets a context that is not an activity start it; CLEAR_TASK drops any
            // screens already in that task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        })
    }

    /**
     * Checks in the background, every 10 seconds until it succeeds, whether the code shown has
     * been registered: the player's login with it is accepted. Then it tells the app to play.
     */
    fun checkRegistration(context: Context) {
        // The retries keep only the application context, so they do not hold the caller's context
        // alive.
        val app = context.applicationContext
        Thread {
            // Blocks this background thread, not the caller, on the login with the stored code.
            val token = runBlocking { AuthHelper.loginDevice(app) }
            if (token.isNotBlank()) {
                Log.d("AppCache", "Code registered")
                app.sendBroadcast(Intent("Playback").setClass(app, PlayerDeviceReceiver::class.java))
            } else {
                Log.d("AppCache", "Code not registered yet (status ${AuthState.status})")
                // A blank token counts as not registered yet; the check runs again 10 000 ms
                // later, with no limit on the number of retries.
                handler.postDelayed({ checkRegistration(app) }, 10_000L)
            }
        }.start()
    }

    /** Given the download service, hands it each item of the content. */
    fun refresh(context: Context) {
        // Does nothing unless it is called with the download service itself.
        val service = context as? AppService ?: return
        val info = info()
        (info.items + info.defaults.items).forEach { service.enqueue(DownloadItem(it, info.variant, info.player)) }
    }

    companion object {
        private var instance: AppCache? = null

        /** Made by the app when it starts. */
        @JvmStatic
        fun create(context: Context) {
            instance = AppCache(context.applicationContext)
        }

        /** The one AppCache; null until the app has made it. */
        @JvmStatic
        fun getInstance(): AppCache? = instance

        /** The access token, refreshed when forced or expired; null when the player has none. */
        @JvmStatic
        fun getAuthToken(context: Context, force: Boolean): String? =
            runBlocking { AuthHelper.refreshToken(context, force) }.ifBlank { null }

        /** Removes the downloads of items that the content no longer names. */
        @JvmStatic
        fun cleanUp(context: Context) {
            // Without an instance there is no list of items to keep, so nothing is deleted.
            val info = instance?.info() ?: return
            val ids = (info.items + info.defaults.items).map { it.id }.toSet()
            // Only the part of a name before its first dot is compared with the ids, so both the
            // <id> and <id>.download folders of a kept item stay. listFiles gives null when the
            // folder is missing, and then nothing happens.
            File(context.cacheDir, "downloads").listFiles()?.filter { it.name.substringBefore('.') !in ids }?.forEach {
                Log.d("AppCache", "${it.name} download deleted")
                it.deleteRecursively()
            }
        }
    }
}
