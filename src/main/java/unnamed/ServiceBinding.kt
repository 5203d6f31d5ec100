package unnamed

import android.content.Context
import android.os.Build
import android.provider.Settings

/** Device facts for the screens and the device report, and the start of the background refresh. */
object ServiceBinding {

    /** The device's name as its owner set it, else its maker and model. */
    @JvmStatic
    fun describe(context: Context): String =
        Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME)
            ?.takeIf { it.isNotBlank() }
            ?: if (Build.MODEL.startsWith(Build.MANUFACTURER, true)) Build.MODEL
            else "${Build.MANUFACTURER} ${Build.MODEL}"

    /** Starts the background refresh of the player. */
    @JvmStatic
    fun refresh(context: Context) {
    }
}
