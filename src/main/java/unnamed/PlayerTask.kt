/*
 * Reads the newest stored player info once, decodes its content JSON and hands it to the
 * activity's view model together with the time it was refreshed. The kind byte is used only to
 * tell the two tasks apart in the error log.
 */
package unnamed

import android.util.Log
import java.util.Date
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import uk.co.dalreria.trilbytvplayer.PlayerActivity

/**
 * Loads the stored player info into the view model: kind 0 after the refresh work succeeded,
 * kind 1 after it failed or before the first reload, so the stored content keeps playing.
 */
class PlayerTask(
    private val activity: PlayerActivity,
    completion: Continuation<*>?,
    private val kind: Byte
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val stored = activity.applicationContext.deviceStore.data.first()
        // Returning early on empty content means an empty store is neither decoded nor logged as
        // invalid.
        if (stored.data.isEmpty()) return
        try {
            val info = lenientJson.decodeFromString(MediaItemInfo.serializer(), stored.data)
            activity.viewModelLazy.value.update(info, Date(stored.refreshed))
        } catch (e: Exception) {
            // A decode or update failure is logged and swallowed, so the task still completes and
            // the view model keeps whatever it showed before.
            Log.e("PlayerActivity", "Stored player info not valid (task $kind)", e)
        }
    }
}
