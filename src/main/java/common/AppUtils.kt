/*
 * Gathers static helpers that Java code reaches through JvmStatic: resetting the stored sign-in
 * and player info, clearing the cache, restarting the app, and small file, network and hash
 * utilities. The reset and clear helpers block on store writes or file deletion on the caller's
 * thread.
 */
package common

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import uk.co.dalreria.trilbytvplayer.MainActivity
import uk.co.dalreria.trilbytvplayer.PlayerInfo
import uk.co.dalreria.trilbytvplayer.workers.CacheWorker
import unnamed.ServiceBinding
import unnamed.Tokens
import unnamed.deviceStore
import unnamed.tokenStore

/** Helpers of the player's older screens and its download service. */
object AppUtils {
    /** Forgets the player's sign-in and content; it keeps its registration code. */
    @JvmStatic
    fun resetPlayer(context: Context) = runBlocking {
        // runBlocking waits for both writes, so a restart afterwards sees the emptied stores.
        context.tokenStore.updateData { Tokens() }
        context.deviceStore.updateData { PlayerInfo.getDefaultInstance() }
    }

    /** Deletes every cached file; failed items are tried again. */
    @JvmStatic
    fun clearCache(context: Context) {
        // Deletes everything under the cache folder, downloads included; listFiles gives null when
        // the folder is missing.
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        CacheWorker.failedCacheIds.clear()
    }

    /** Starts the app again from its launcher, in a new task. */
    @JvmStatic
    fun restartApp(context: Context) {
        context.startActivity(Intent(context.applicationContext, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        })
    }

    @JvmStatic
    fun getVersion(): String = ServiceBinding.appVersion()

    @JvmStatic
    fun deleteRecursive(file: File): Boolean = file.deleteRecursively()

    /** A Wi-Fi, cellular or Ethernet network is up. */
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, counts as unavailable.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork ?: return false) ?: return false
        return listOf(NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_ETHERNET)
            .any { capabilities.hasTransport(it) }
    }

    /** The file's MD5, 32 lower-case hex digits. */
    @JvmStatic
    fun getFileHash(path: String): String {
        val digest = MessageDigest.getInstance("MD5")
        File(path).inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                // read returns -1 at the end of the stream.
                if (read <= 0) break
                digest.update(buffer, 0, read)
            }
        }
        // BigInteger drops leading zero bytes, so the hex can be shorter than 32 digits. %32s pads
        // it on the left with spaces, which then become zeros; a digest starting with the byte
        // 0x0a therefore begins "0a", not "a".
        return String.format("%32s", BigInteger(1, digest.digest()).toString(16)).replace(' ', '0')
    }

    /** The extension of the URL's file, dot included, or the default when it has none. */
    @JvmStatic
    fun getFileExtension(url: String?, defaultExtension: String): String {
        // The query is cut off before the path, so for .../clip.mp4?v=2 the name is clip.mp4 and
        // the result is .mp4. A null url or a name without a dot gives the default.
        val name = url?.substringBefore('?')?.substringAfterLast('/') ?: return defaultExtension
        return if ('.' in name) "." + name.substringAfterLast('.') else defaultExtension
    }
}
